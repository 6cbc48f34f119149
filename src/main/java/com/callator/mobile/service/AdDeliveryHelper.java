/*
 * Downloads ad resource files to the device and keeps a stored queue of ad deliveries whose
 * downloads have not finished. Incoming delivery elements are serialized into failing records
 * through the storage helper. Then each element's resource files are fetched over the transport:
 * partial files resume with HTTP ranges, and transient errors are retried with a backoff. Records
 * whose downloads complete are removed, and the rest stay for retryFailingItems. Each resource
 * file sits in a resources folder under the app files directory, named by the hex form of its
 * resource id's UTF-8 bytes, and the cleanup methods compare that folder with the storage helper's
 * records. A count of ad-related auth failures kept in ad system settings triggers a logout once
 * it reaches five.
 */
package com.callator.mobile.service;

import android.content.Context;
import android.text.TextUtils;

import com.callator.mobile.configuration.AppConfiguration;
import com.callator.mobile.dao.AdsDao;
import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.dao.AdSystemSettingsDao;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.ConnectionException;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.service.AdStorageHelper;
import com.callator.mobile.sdk.service.FailingRecordConverter;
import com.callator.mobile.sdk.utils.PersistanceService;
import com.callator.mobile.service.FileList.FileInfo;
import com.callator.mobile.service.FileList.LocalFileState;
import com.callator.mobile.soap.Transport;
import com.callator.mobile.soap.Transport.PermanentRequestException;
import com.callator.mobile.soap.Transport.RequestException;
import com.callator.mobile.soap.Transport.ResponseStreamHandler;
import com.callator.mobile.soap.Transport.TransientRequestException;
import com.callator.mobile.soap.element.AdDeliveryElement;
import com.callator.mobile.utils.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the converter the storage helper calls back to turn stored failing-record bytes into
 * objects. It is also the resolver FileList uses to map resource ids to files.
 */
public class AdDeliveryHelper implements FailingRecordConverter<AdDeliveryHelper.FailingAdDeliveryRecord>,
        FileList.FileResolver {

    private static final String TAG = "AdDeliveryHelper";

    /**
     * Subfolder of the app files directory that holds every downloaded resource file; see resolve
     * for how files in it are named.
     */
    private static final String RESOURCES_DIR_NAME = "resources";

    /**
     * A hot key equal to this makes an ad a survey, whatever its ad type.
     */
    public static final String SURVEY_HOT_KEY = "SUR_KEY";
    public static final String VIDEO_AD_TYPE = "VIDEO";
    public static final String WEBVIEW_AD_TYPE = "WEB_VIEW";

    /**
     * Token in a resource link that downloadResourceFile replaces with the configured
     * survey_version, and only for survey elements.
     */
    public static final String SURVEY_VERSION_PLACEHOLDER = "{surveyVersion}";

    public static final String AUTH_HEADER_FORMAT = "CALLATOR_DEVICE_V1 credential=\"%s/%s/%s/survey\", token=\"%s\"";
    private static final Transport.RequestSigner AUTH_HEADER_BUILDER = new Transport.RequestSigner() {
        @Override
        public String sign(String method, long timestamp, String appKey, String installId,
                String handsetId, String sharedSecret) {
            return String.format(AUTH_HEADER_FORMAT, appKey, installId, handsetId, sharedSecret);
        }
    };

    /**
     * Size in bytes of each chunk read from a response stream and written to the resource file.
     */
    public static final int BUFFER_SIZE = 16384;

    private final Transport transport;
    private final SignatureGenerator requestSigner;
    private final SubscriberSettingsDao subscriberSettings;
    private final AdSystemSettingsDao adSystemSettings;
    private final Context context;
    private final PersistanceService persistence;
    private final AdStorageHelper adStorage;
    /**
     * App-private files directory, read once in the constructor; the resources folder is resolved
     * under it.
     */
    private final File filesDir;

    /** Whether the ad delivery processing was started from registration. */
    private boolean fromRegistration = false;

    /**
     * Builds each collaborator from the given context. The storage helper is the shared singleton,
     * so its state is common to every instance of this class.
     */
    public AdDeliveryHelper(Context context) {
        this.context = context;
        transport = new Transport(context);
        requestSigner = new SignatureGenerator();
        subscriberSettings = new SubscriberSettingsDao(context);
        adSystemSettings = new AdSystemSettingsDao(context);
        persistence = new PersistanceService(context);
        adStorage = AdStorageHelper.getInstance();
        filesDir = this.context.getFilesDir();
    }

    private File getResourcesDir() {
        return new File(filesDir, RESOURCES_DIR_NAME);
    }

    /**
     * A settings read failure counts as inactive, which ends the retry loop in
     * downloadResourceFile.
     */
    private boolean isSubscriberActive() {
        try {
            return subscriberSettings.isActivatedAndNotKilled();
        } catch (SettingsException e) {
            return false;
        }
    }

    /**
     * Deletes each file directly inside the resources folder without touching storage records; a
     * folder that does not exist is a no-op.
     */
    private void clearResourcesDir() {
        File resourcesDir = getResourcesDir();
        if (!resourcesDir.exists() || !resourcesDir.isDirectory()) {
            return;
        }
        File[] files = resourcesDir.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * The storage helper removes expired, unused resource records and returns their resource ids,
     * whose files are then resolved and deleted.
     */
    private void deleteExpiredResources() {
        ArrayList<String> expiredPaths = adStorage.deleteExpiredUnusedResources(context);
        deleteResources(expiredPaths, "deleteExpiredResources");
    }

    /**
     * Deletes files in the resources folder that no stored resource record points to.
     */
    private void deleteUnreferencedResources() {
        ArrayList<String> referencedResources = adStorage.getAllResources(context);
        // This list holds the absolute paths of referenced files, which are the ones kept.
        ArrayList<String> deletions = new ArrayList<String>();
        if (referencedResources != null) {
            for (String referencedResourcePath : referencedResources) {
                File referencedResource = resolve(referencedResourcePath);
                deletions.add(referencedResource.getAbsolutePath());
            }
        }
        File resourcesDir = getResourcesDir();
        if (!resourcesDir.exists() || !resourcesDir.isDirectory()) {
                return;
        }
        File[] resourceDirListing = resourcesDir.listFiles();
        for (File file : resourceDirListing) {
            String path = file.getAbsolutePath();
            // Only hex-named files can be deleted here, since resolve produces hex names; any
            // other file in the folder is left alone.
            if (!deletions.contains(path) && isHexString(file.getName())) {
                Logger.d(TAG, String.format("deleteUnreferencedResources: deleting %s", path));
                file.delete();
            }
        }
    }

    /**
     * Order matters: storage first gets the account-error cleanup, then every resource file is
     * removed, then storage is told of the subscriber change.
     */
    public void onSubscriberChanged() {
        Logger.d(TAG, "onSubscriberChanged()");
        onPermanentAccountError();
        clearResourcesDir();
        adStorage.onSubscriberChanged(context);
    }

    /**
     * The storage helper picks the old records and converts them into the list through
     * onConvertFailingRecord; each one is then removed together with its campaign's resources.
     */
    public void removeOldFailingRecords() {
        Logger.d(TAG, "removeOldFailingRecords()");
        ArrayList<FailingAdDeliveryRecord> needlessRecords =
                new ArrayList<FailingAdDeliveryRecord>();
        adStorage.getOldFailingRecords(context, this, needlessRecords);
        removeRecordsAndCleanup(needlessRecords);
    }

    public void removeFailingRecordsBeyondLimit() {
        Logger.d(TAG, "removeFailingRecordsBeyondLimit()");
        ArrayList<FailingAdDeliveryRecord> needlessRecords =
                new ArrayList<FailingAdDeliveryRecord>();
        // 50 is the limit handed to storage, which returns the records beyond it for removal.
        adStorage.getFailingRecordsBeyondLimit(context, this,
                50,
                needlessRecords);
        removeRecordsAndCleanup(needlessRecords);
    }

    /**
     * Expired files and records go first, then the sweep removes files that no remaining record
     * refers to.
     */
    public void cleanupResources() {
        deleteExpiredResources();
        deleteUnreferencedResources();
    }

    /**
     * Called by the storage helper for each stored failing record. It restores the record with
     * Java serialization and, if the record is kept, adds it to resultList and returns true.
     */
    @Override
    public boolean onConvertFailingRecord(long id, byte[] binaryData,
            List<FailingAdDeliveryRecord> resultList) {
        ByteArrayInputStream bais = new ByteArrayInputStream(binaryData);
        boolean result;
        try {
            ObjectInputStream s = new ObjectInputStream(bais);
            Object o = s.readObject();
            if (o instanceof FailingAdDeliveryRecord) {
                FailingAdDeliveryRecord fadr = (FailingAdDeliveryRecord) o;
                AdCategory adCategory = getElementAdCategory(fadr
                        .getAdDeliveryElement());
                if (!adCategory.isAtomicDelivery()) {
                    // The bytes were written before the row id existed, so the restored failure id
                    // is -1. It must be set from the row id here, because removeFailingRecord
                    // deletes by this id.
                    fadr.setFailureId(id);
                    resultList.add(fadr);
                    Logger.d(TAG, String.format("onConvertFailingRecord: Success. id:%d", id));
                    result = true;
                } else {
                    Logger.d(TAG, String.format("onConvertFailingRecord: Skipping atomic record id:%d", id));
                    result = false;
                }
            } else {
                Logger.d(TAG, String.format(
                        "onConvertFailingRecord: Could not deserialize id:%d", id));
                result = false;
            }
        } catch (IOException e) {
            Logger.d(TAG, String.format(
                    "onConvertFailingRecord: Could not deserialize id:%d (io)", id));
            Logger.logException(e);
            result = false;
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, String.format(
                    "onConvertFailingRecord: Could not deserialize id:%d (cnf)", id));
            Logger.logException(e);
            result = false;
        }
        return result;
    }

    boolean isSurveyAd(Ad ad) {
        return (getAdCategory(ad) == AdCategory.SURVEY);
    }

    public AdCategory getAdCategory(Ad ad) {
        return categorize(ad.getHotKey(), ad.getAdType());
    }

    boolean isSurveyElement(AdDeliveryElement ade) {
        return (getElementAdCategory(ade) == AdCategory.SURVEY);
    }

    public AdCategory getElementAdCategory(AdDeliveryElement ade) {
        return categorize(ade.getHotKey(), ade.getAdType());
    }

    /**
     * The hot key is checked before the ad type. For example, hot key SUR_KEY with type VIDEO
     * gives SURVEY, while a null hot key with type VIDEO gives VIDEO. Anything unmatched, nulls
     * included, is OTHER.
     */
    private AdCategory categorize(String hotKey, String adType) {
        AdCategory adCategory = AdCategory.OTHER;
        if (isSurveyHotKey(hotKey)) {
            adCategory = AdCategory.SURVEY;
        } else if (isVideoType(adType)) {
            adCategory = AdCategory.VIDEO;
        } else if (isWebViewType(adType)) {
            adCategory = AdCategory.WEBVIEW;
        }

        return adCategory;
    }

    private boolean isSurveyHotKey(String hotKey) {
        return SURVEY_HOT_KEY.equals(hotKey);
    }

    private boolean isVideoType(String adType) {
        return VIDEO_AD_TYPE.equals(adType);
    }

    private boolean isWebViewType(String adType) {
        return WEBVIEW_AD_TYPE.equals(adType);
    }

    /**
     * Maps a server error string to a RequestException subclass from the given map and creates it
     * through its no-argument constructor. An empty input, an unmapped string or a failed
     * instantiation all give a TransientRequestException, so the result is never null and unknown
     * errors are treated as retryable.
     */
    public RequestException createRequestException(
            HashMap<String, Class<? extends RequestException>> permanentErrorMap,
            String input) {
        RequestException result = null;

        if (!TextUtils.isEmpty(input)) {
            Class<? extends RequestException> exceptionClass = permanentErrorMap.get(input);
            if (exceptionClass != null) {
                try {
                    result = exceptionClass.newInstance();
                } catch (InstantiationException e) {
                    Logger.logException(e);
                } catch (IllegalAccessException e) {
                    Logger.logException(e);
                }
            }
        }

        if (result == null) {
            result = new TransientRequestException();
        }

        return result;
    }

    /**
     * When true, downloadAdResourcesIfNecessary downloads even when no user is logged in; the
     * value stays until set again here.
     */
    public void setFromRegistration(boolean fromRegistration) {
        this.fromRegistration = fromRegistration;
    }

    private void deleteCampaignForElement(AdDeliveryElement ade) {
        deleteCampaign(ade.getCampaignId());
    }

    public void deleteCampaignForAd(Ad ad) {
        deleteCampaign(ad.getCampaignId());
    }

    /**
     * Files used only by this campaign are deleted first, using the ids the storage helper
     * returns. Then the campaign's resource links are dropped from storage.
     */
    private void deleteCampaign(long campaignId) {
        removeExclusiveResources(campaignId);
        adStorage.deleteCampaignResourceRecords(context, campaignId);
    }

    /**
     * Downloads resources for a batch of deliveries in one of two modes. With
     * failingAdDeliveryRecords null, processedItems are first stored as failing records, and
     * failed elements are dropped from processedItems. Otherwise the given records are iterated,
     * and failed ones are dropped from that list through the iterator. One of the two lists must
     * be non-null.
     */
    void downloadAdResourcesIfNecessary(List<AdDeliveryElement> processedItems,
                                        List<FailingAdDeliveryRecord> failingAdDeliveryRecords) {
        int nAds = (processedItems == null ? -1 : processedItems.size());
        int nFailures = (failingAdDeliveryRecords == null ? -1 : failingAdDeliveryRecords.size());
        Logger.d(TAG, String.format("downloadAdResourcesIfNecessary(adsDeliveryCnt:%d, failingAdDeliveryRecordsCnt:%d), fromReg:%b",
                nAds, nFailures, fromRegistration));

        boolean useFailingAdDeliveryRecords = (failingAdDeliveryRecords != null);
        List<FailingAdDeliveryRecord> sourceList = (!useFailingAdDeliveryRecords ?
                persistFailingItems(processedItems) :
                failingAdDeliveryRecords);
        ListIterator<FailingAdDeliveryRecord> it = sourceList.listIterator();
        while (it.hasNext()) {
            FailingAdDeliveryRecord fadr = it.next();
            AdDeliveryElement ade = fadr.getAdDeliveryElement();
            boolean success;
            boolean remove;
            // Without a logged-in user, a download is tried only when started from registration.
            if (fromRegistration || isUserLoggedIn()) {
                try {
                    if (success = downloadElementResources(ade)) {
                        Logger.d(TAG, "Resource(s) downloaded successfully");
                    } else {
                        Logger.d(TAG, "Could not download resource(s)");
                    }
                    // A failed download keeps its stored record for a later retry but leaves the
                    // list in use.
                    remove = !success;
                } catch (PermanentRequestException e) {
                    Logger.d(TAG, "Resource(s) can not ever be downloaded for this item, " +
                            "throwing item away");
                    // A permanent error discards the campaign's resources. success is also set so
                    // the stored record is deleted and never retried.
                    deleteCampaignForElement(ade);
                    remove = success = true;
                    Logger.logException(e);
                }
            } else {
                Logger.d(TAG, "No user is logged in, can not download survey data, " +
                        "removing item");
                // The stored record is kept, so retryFailingItems can try again once a user is
                // logged in.
                success = false;
                remove = true;
            }
            if (success) {
                // A completed delivery no longer needs its stored failing record.
                removeFailingRecord(fadr);
            }
            if (remove) {
                removeAdElement(processedItems, useFailingAdDeliveryRecords, it, ade);
            }
        }
    }

    private boolean isUserLoggedIn() {
        try {
            return persistence.isUserLogged();
        } catch (SettingsException e) {
            return false;
        }
    }

    /**
     * For each record, the campaign's resources are deleted before the stored record is removed.
     */
    private void removeRecordsAndCleanup(List<FailingAdDeliveryRecord> needlessRecords) {
        for (FailingAdDeliveryRecord fadr : needlessRecords) {
            AdDeliveryElement ade = fadr.getAdDeliveryElement();
            Logger.d(TAG, String.format("removeRecordsAndCleanup: Removing %s", ade.getContentPath()));
            deleteCampaignForElement(ade);
            removeFailingRecord(fadr);
        }
    }

    private void removeFailingRecord(FailingAdDeliveryRecord fadr) {
        adStorage.removeFailingRecord(context, fadr.getFailureId());
    }

    /**
     * In records mode the iterator must do the removal, since removing from the list directly
     * during iteration would invalidate the iterator. In items mode the element is removed from
     * the caller's list by equality.
     */
    private void removeAdElement(List<AdDeliveryElement> params, boolean useFailingAdDeliveryRecords, ListIterator<FailingAdDeliveryRecord> it, AdDeliveryElement ade) {
        if (useFailingAdDeliveryRecords) {
            it.remove();
        } else {
            params.remove(ade);
        }
    }

    /**
     * Reads up to limit stored records, converted through onConvertFailingRecord, so records that
     * fail to deserialize are left out.
     */
    private List<FailingAdDeliveryRecord> getFailingRecords(int limit) {
        ArrayList<FailingAdDeliveryRecord> fadrs = new ArrayList<FailingAdDeliveryRecord>();
        adStorage.getFailingRecords(context, this, limit, fadrs);
        return fadrs;
    }

    /**
     * Serializes each non-atomic element into a new failing record and stores its bytes, returning
     * only the records that got a storage id.
     */
    private List<FailingAdDeliveryRecord> persistFailingItems(List<AdDeliveryElement> processedItems) {
        List<FailingAdDeliveryRecord> resultList = new ArrayList<FailingAdDeliveryRecord>();
        for (AdDeliveryElement ade : processedItems) {
            AdCategory adCategory = getElementAdCategory(ade);
            Long adId = ade.getAdId();
            // Used only for logging; a null ad id prints as null.
            String adIdStr = (adId == null ? "null" : adId.toString());
            if (!adCategory.isAtomicDelivery()) {
                Logger.d(TAG, String.format(
                        "persistFailingItems: Attempting to persist non-atomic delivery (type:%s, adId:%s)",
                        adCategory.toString(), adIdStr));
                FailingAdDeliveryRecord fadr = new FailingAdDeliveryRecord(ade);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream so = null;
                try {
                    so = new ObjectOutputStream(baos);
                    so.writeObject(fadr);
                    so.flush();
                    byte[] binaryData = baos.toByteArray();
                    long id = adStorage.addFailingRecord(context, binaryData);
                    // -1 means storage did not insert the row, and the element is then left out of
                    // the result. The id is set only after writing, so the stored bytes carry -1.
                    if (id != -1) {
                        fadr.setFailureId(id);
                        resultList.add(fadr);
                    } else {
                        Logger.d(TAG, "persistFailingItems: Could not add database record");
                    }
                } catch (IOException e) {
                    Logger.logException(e);
                } finally {
                    try {
                        if (so != null) {
                            so.close();
                        }
                    } catch (IOException e) {
                        Logger.logException(e);
                    };
                }
            } else {
                Logger.d(TAG, String.format(
                        "persistFailingItems: Skipping atomic delivery (type:%s, adId:%s)",
                        adCategory.toString(), adIdStr));
            }
        }
        return resultList;
    }

    /**
     * Downloads all resources of the specified element.
     *
     * @param ade delivery element
     * @return success indicator
     * @throws PermanentRequestException on an unsupported local file state
     */
    private boolean downloadElementResources(AdDeliveryElement ade)
            throws PermanentRequestException {
        boolean success;
        // FileList lists the element's resource files with their local states, with this object as
        // the resolver that locates each file.
        FileList fl = new FileList(this, ade, adStorage, context);
        if (!fl.hasEntries()) {
            Logger.d(TAG, "No resource files, sending success.");
            success = true;
        } else {
            int nFiles = fl.getCount();
            int nDownloadedFiles = 0;

            Logger.d(TAG, String.format("updateDelivery: fileCount=%d, fullFileCount=%d",
                    nFiles, nDownloadedFiles));

            // Example: with 3 files where 2 are FULL and the third, MISSING, downloads to a FULL
            // state, the count reaches 3 and success is true. If that download fails, the count
            // stays at 2 and success is false.
            for (int i = 0; i < nFiles; i++) {
                FileInfo fi = fl.getFileInfo(i);
                Logger.d(TAG, String.format("updateDelivery: Processing %s",
                        fi.toString()));

                switch (fi.status) {
                    // The file is already on disk: it is counted, and the campaign-resource link
                    // is recorded again.
                    case FULL: {
                        nDownloadedFiles++;
                        String resourceId = fl.getResourceId(i);
                        adStorage.addCampaignResourceRecord(context, ade.getCampaignId(), resourceId,
                                fi.name);
                        break;
                    }
                    case MISSING:
                    case PARTIAL:
                    case INVALID_PARTIAL: {
                        // Placeholders are null for non-survey elements, which leaves the link
                        // unchanged.
                        Map<String, String> permanentPlaceholders = buildSurveyPlaceholders(ade);
                        boolean completed = downloadResourceFile(fl, i, permanentPlaceholders,
                                ade.getCampaignId());
                        if (completed) {
                            // A completed request is not enough: the file state is read again, and
                            // only a FULL file counts.
                            FileInfo fiAfterDl = fl.getFileInfo(i);
                            if (fiAfterDl.status == LocalFileState.FULL) {
                                nDownloadedFiles++;
                            } else {
                                Logger.d(TAG, String.format("updateDelivery: " +
                                        "Invalid details after successful download = %s",
                                        fiAfterDl.toString()));
                            }
                        }
                        break;
                    }
                    default:
                        Logger.d(TAG, "Unsupported file state. Throwing item away.");
                        // Any other state ends work on this element; the caller treats the
                        // exception as permanent and discards the campaign.
                        throw new PermanentRequestException();
                }
            }

            Logger.d(TAG, String.format("updateDelivery: " +
                    "Result: fileCount=%d, fullFileCount=%d",
                    nFiles, nDownloadedFiles));

            success = (nDownloadedFiles >= nFiles);
        }

        // After success, the element leaves with non-null values. A missing ad id becomes -1 for
        // survey elements and the current time in milliseconds for others, and a null ad type
        // becomes an empty string.
        if (success) {
            if (isSurveyElement(ade)) {
                if (ade.getAdId() == null) {
                    ade.setAdId(new Long(-1));
                }
            } else {
                if (ade.getAdId() == null) {
                    ade.setAdId(new Long(System.currentTimeMillis()));
                }
            }
            if (ade.getAdType() == null) {
                ade.setAdType("");
            }
        }

        return success;
    }

    /**
     * Returns null for non-survey elements. For surveys it returns one mapping, from the survey
     * version token to the survey_version configuration value.
     */
    private Map<String, String> buildSurveyPlaceholders(AdDeliveryElement ade) {
        Map<String, String> permanentPlaceholders = null;
        if (isSurveyElement(ade)) {
            permanentPlaceholders = new HashMap<String, String>();
            String canonicalSurveyVersion = AppConfiguration.getInstance().getString(
                    "survey_version");
            permanentPlaceholders.put(SURVEY_VERSION_PLACEHOLDER, canonicalSurveyVersion);
        }
        return permanentPlaceholders;
    }

    /**
     * Downloads the file specified for the specified list and index, considering placeholders.
     *
     * @param fl list of resource files
     * @param i index of file to be downloaded
     * @param placeholders replacements (e.g. survey version)
     * @param campaignId campaign id
     * @return whether download completed successfully
     */
    private boolean downloadResourceFile(FileList fl, final int i, Map<String, String> placeholders,
            final long campaignId) {
        // Example: a link ending in /{surveyVersion}/index with survey_version 3 becomes /3/index;
        // every occurrence is replaced.
        String finalUrl = fl.getLink(i);
        if (!TextUtils.isEmpty(finalUrl) && placeholders != null && !placeholders.isEmpty()) {
            for (String placeholder : placeholders.keySet()) {
                finalUrl = finalUrl.replace(placeholder, placeholders.get(placeholder));
            }
        }

        // Starting delay passed to the transport's nextBackoffDelay; a result of -1 from it stops
        // the retries.
        int backoff = 5000;
        boolean success = false;
        // Retries run only while the subscriber is active. If the subscriber is not active on
        // entry, nothing is requested and false is returned.
        while (isSubscriberActive()) {
            FileInfo fiOriginal = fl.getFileInfo(i);
            // Before each attempt, an invalid partial file is deleted and its info read again, so
            // the request starts from the new state instead of resuming bad data.
            if (fiOriginal.status == LocalFileState.INVALID_PARTIAL) {
                Logger.d(TAG, "downloadResourceFile: Deleting invalid partial file...");
                fl.deleteFile(i);
                fiOriginal = fl.getFileInfo(i);
            }
            try {
                Logger.d(TAG, "downloadResourceFile: Executing request...");

                // A false result means an auth failure, which ends the loop without a retry.
                success = executeGetResourceFileRequest(finalUrl, fiOriginal, campaignId, fl.getCorrelationId(), fl.getResourceId(i), fl.isGenerated(i));

                Logger.d(TAG, "downloadResourceFile: Request successfully executed.");
                break;
            } catch (TransientRequestException e) {
                backoff = transport.nextBackoffDelay(backoff);
                if (backoff != -1) {
                    continue;
                } else {
                    break;
                }
            } catch (RequestException e) {
                Logger.d(TAG, "downloadResourceFile: Default exception handling, no retry");
                Logger.logException(e);
                break;
            }
        }

        return success;
    }

    /**
     * Performs the request and saves the response to the file described by the supplied file info.
     *
     * @param url url to fetch file from
     * @param expectedFileInfo supplies file details
     * @param correlationId correlation id sent with the request, if any
     * @param generated whether the resource is a generated one
     * @return success indicator
     * @throws TransientRequestException on temporary errors
     */
    private boolean executeGetResourceFileRequest(String url, FileInfo expectedFileInfo, long campaignId, String correlationId, String resourceId, boolean generated)
            throws TransientRequestException {
        // Only a PARTIAL file is resumed; every other state downloads the whole file.
        final boolean isResume = (expectedFileInfo.status == LocalFileState.PARTIAL);

        Map<String, String> headers = new HashMap<String, String>();
        // Sends the default locale's language, such as en, when one is set.
        String locale = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(locale)) {
            headers.put("Accept-Language", locale);
        }
        ResponseStreamHandler rsh = new ResourceDownloadHandler(expectedFileInfo, isResume, resourceId);
        if (isResume) {
            // Example: a partial file of 4096 bytes asks for bytes=4096-, which is the rest of the
            // file.
            String ranges = String.format("bytes=%d-", expectedFileInfo.size);
            Logger.d(TAG, String.format("executeGetResourceFileRequest: range=%s", ranges));
            headers.put("Range", ranges);
        }
        // The expected format, when known, is sent as the Accept header.
        if (!TextUtils.isEmpty(expectedFileInfo.format)) {
            headers.put("Accept", expectedFileInfo.format);
        }
        if (!TextUtils.isEmpty(correlationId)) {
            headers.put("x-correlation-id", correlationId);
        }

        boolean processingSuccessful;

        // The resource record is created and marked as downloading before the request, so storage
        // shows an unfinished download if the request fails.
        adStorage.addResourceRecord(context, resourceId, generated, campaignId);
        adStorage.setResourceRecordDownloadingState(context, resourceId, true, campaignId);

        try {
            transport.executeWithAuth(null, url, null, headers, "GET", true, rsh);
            // The handler reports whether it wrote the whole body. If it did not, the attempt
            // becomes a transient error and is retried by downloadResourceFile.
            processingSuccessful = rsh.isStreaming();
            if (processingSuccessful) {
                // The downloading flag is cleared and the campaign is linked to the resource only
                // after a full write.
                adStorage.setResourceRecordDownloadingState(context, resourceId, false, campaignId);
                adStorage.addCampaignResourceRecord(context, campaignId, resourceId, expectedFileInfo.name);
            } else {
                Logger.d(TAG, "executeGetResourceFileRequest: Processing was not successful, let's try the request later...");
                throw new TransientRequestException();
            }
        } catch (ConnectionException e) {
            // Transport errors are retried through a TransientRequestException. An auth failure
            // returns false instead and leaves the record marked as downloading.
            if (!e.isAuthFailure()) {
                Logger.d(TAG, "executeGetResourceFileRequest: Transport error, let's try the request later...");
                throw new TransientRequestException();
            } else {
                Logger.d(TAG, "executeGetResourceFileRequest: Auth did not work out. Dropping this for now.");
                processingSuccessful = false;
            }
        }

        return processingSuccessful;
    }

    /**
     * Matches one or more hex digits; null and empty strings do not match.
     */
    private boolean isHexString(String s) {
        return s != null && s.matches("[0-9A-Fa-f]+");
    }

    /**
     * Returns null when storage has no resource id for the key; the returned file is not checked
     * for existence.
     */
    public File getResourceFileForKey(long campaignId, String resourceKey) {
        String resourceId = adStorage.getResourceIdForKey(context, campaignId, resourceKey);
        return (!TextUtils.isEmpty(resourceId) ? resolve(resourceId) : null);
    }

    /**
     * Names the file after the hex form of the id's UTF-8 bytes read as an unsigned number: the id
     * ab has bytes 61 and 62, so it becomes file 6162 in the resources folder. A first byte below
     * 0x10 loses its leading zero. Returns null only if UTF-8 is reported unsupported.
     */
    @Override
    public File resolve(String resourceId) {
        File result = null;
        try {
            String s = String.format("%x", new BigInteger(1, resourceId.getBytes("utf-8")));
            result = new File(getResourcesDir(), s);
        } catch (UnsupportedEncodingException e) {
            Logger.logException(e);
        }
        return result;
    }

    /**
     * Entries are resource ids that are resolved to files; ids whose files no longer exist are
     * skipped.
     */
    private void deleteResources(ArrayList<String> paths, String origin) {
        if (paths != null) {
            for (String path : paths) {
                File f = resolve(path);
                if (f != null && f.exists()) {
                    Logger.d(TAG, String.format("deleteResources: deleting %s (%s)",
                            f.getAbsolutePath(), origin));
                    f.delete();
                }
            }
        }
    }

    private void removeExclusiveResources(long campaignId) {
        ArrayList<String> paths = adStorage.deleteExclusiveResources(context, campaignId);
        deleteResources(paths, "deleteExclusiveResources");
    }

    /**
     * Maps each resource key of the campaign to its file, leaving out keys whose file is not on
     * disk. The map is empty when storage returns no keys.
     */
    public Map<String, File> getCampaignResources(long campaignId) {
        Map<String,File> campaignResources = new HashMap<String,File>();
        Map<String, String> contentKeysMap = adStorage.getCampaignResourceMap(context, campaignId);
        if (contentKeysMap != null) {
            for (String resourceKey : contentKeysMap.keySet()) {
                String resourceId = contentKeysMap.get(resourceKey);
                File f = resolve(resourceId);
                if (f != null && f.exists()) {
                    campaignResources.put(resourceKey, f);
                }
            }
        }

        return campaignResources;
    }

    /**
     * Collects the distinct non-null ad group ids from all stored failing records, in record
     * order.
     */
    public List<String> getFailingItemsAdGroupIds() {
        List<String> resultList = new ArrayList<String>();

        List<FailingAdDeliveryRecord> fadrs = getFailingRecords(Integer.MAX_VALUE);

        int nFailingRequests = (fadrs == null ? 0 : fadrs.size());

        for (int i = 0; i < nFailingRequests; i++) {
            AdDeliveryElement ade = fadrs.get(i).getAdDeliveryElement();
            String adGroupId = ade.getAdGroupId();

            if (adGroupId != null && !resultList.contains(adGroupId)) {
                Logger.d(TAG, String.format("getFailingItemsAdGroupIds: Adding ad group ID: %s",
                        adGroupId));
                resultList.add(adGroupId);
            }
        }

        return resultList;
    }

    /**
     * Collects the non-null campaign ids from all stored failing records; duplicates are kept, one
     * entry per record.
     */
    public List<Long> getFailingItemsCampaignIds() {
        List<Long> resultList = new ArrayList<Long>();

        List<FailingAdDeliveryRecord> fadrs = getFailingRecords(Integer.MAX_VALUE);

        int nFailingRequests = (fadrs == null ? 0 : fadrs.size());

        for (int i = 0; i < nFailingRequests; i++) {
            AdDeliveryElement ade = fadrs.get(i).getAdDeliveryElement();
            Long campaignId = ade.getCampaignId();

            if (campaignId != null) {
                Logger.d(TAG, String.format("getFailingItemsCampaignIds: Adding campaign ID: %s",
                        campaignId.toString()));
                resultList.add(campaignId);
            }
        }

        return resultList;
    }

    /**
     * Removes each stored failing record whose campaign id is in the list, then deletes that
     * campaign's resources. A null or empty list does nothing.
     */
    public void removeFailingRecordsForCampaigns(List<Long> campaignIds) {
        int nCampaigns = (campaignIds == null ? 0 : campaignIds.size());

        if (nCampaigns > 0) {
            List<FailingAdDeliveryRecord> fadrs = getFailingRecords(Integer.MAX_VALUE);

            int nFailingRequests = (fadrs == null ? 0 : fadrs.size());

            for (int i = 0; i < nFailingRequests; i++) {
                FailingAdDeliveryRecord fadr = fadrs.get(i);
                AdDeliveryElement ade = fadr.getAdDeliveryElement();
                Long campaignId = ade.getCampaignId();

                if (campaignId != null && campaignIds.contains(campaignId)) {
                    Logger.d(TAG, String.format("removeFailingRecordsForCampaigns: " +
                            "Removing failing delivery for campaign ID: %s", campaignId.toString()));
                    removeFailingRecord(fadr);
                    deleteCampaignForElement(ade);
                }
            }
        }
    }

    /**
     * Retries up to i stored failing records, where i is a count limit; zero or a negative value
     * does nothing. downloadAdResourcesIfNecessary prunes the loaded list in place, so the
     * returned elements are those whose resources were all downloaded. The result is never null.
     */
    public List<AdDeliveryElement> retryFailingItems(int i) {
        Logger.d(TAG, String.format("retryFailingItems(limit:%d)", i));

        List<AdDeliveryElement> result = null;
        if (i > 0) {
            // retry failing items up to the provided limit
            List<FailingAdDeliveryRecord> fadrs = getFailingRecords(i);

            if (fadrs != null && fadrs.size() > 0) {
                Logger.d(TAG, String.format("retryFailingItems: Will retry %d failing items",
                        fadrs.size()));
                downloadAdResourcesIfNecessary(null, fadrs);
                // The size logged here is taken after pruning, so it is the number of items that
                // succeeded.
                Logger.d(TAG, String.format("retryFailingItems: %d items successfully updated",
                        fadrs.size()));

                result = new ArrayList<AdDeliveryElement>();
                for (FailingAdDeliveryRecord fadr : fadrs) {
                    result.add(fadr.getAdDeliveryElement());
                }
            } else {
                Logger.d(TAG, "retryFailingItems: No failing items to retry");
            }
        }

        if (result == null) {
            result = new ArrayList<AdDeliveryElement>();
        }

        return result;
    }

    /**
     * Counts ad-related auth failures in settings, and the fifth resets the counter and logs the
     * user out. Example: counts 1 to 4 only log a message, while count 5 resets the counter and
     * calls AdService.logout. A settings error means nothing happens.
     */
    public void handleAuthFailure() {
        int nAuthFailures;

        try {
            nAuthFailures = adSystemSettings.incrementAndGetNumberOfAdRelatedAuthFailures();

            if (nAuthFailures >= 5) {
                Logger.d(TAG, String.format("handleReregisterWithCounterException:Reregistering: %d>=%d",
                        nAuthFailures, 5));

                adSystemSettings.resetNumberOfAdRelatedAuthFailures();

                AdService.logout(context);
            } else {
                Logger.d(TAG, String.format(
                        "handleReregisterWithCounterException:Skipping: %d < %d",
                        nAuthFailures, 5));
            }
        } catch (SettingsException ignored) {}
    }

    /** The deliveries that the device holds, for the server to know them delivered. */
    public List<Long> getDeliveryIdsToConfirm() {
        List<Long> ids = new ArrayList<Long>();
        // Ads without a delivery id are left out.
        for (Ad ad : new AdsDao(context).getAllAds()) {
            if (ad.getDeliveryId() != null) {
                ids.add(ad.getDeliveryId());
            }
        }
        return ids;
    }

    public void resetAuthFailures() {
        try {
            // Settings errors are ignored, leaving the counter as it was.
            adSystemSettings.resetNumberOfAdRelatedAuthFailures();
        } catch (SettingsException ignored) {}
    }

    public void onPermanentAccountError() {
        Logger.d(TAG, "onPermanentAccountError()");
        adStorage.onPermanentAccountError(context);
    }

    /**
     * Stored form of a pending delivery: it is written with Java serialization into the storage
     * helper and read back by onConvertFailingRecord. The fixed serialVersionUID keeps bytes
     * stored earlier readable as long as the fields stay compatible. The element is written with
     * the record, so writeObject succeeds only if the element is serializable.
     */
    public static class FailingAdDeliveryRecord implements Serializable {
        private static final long serialVersionUID = -5792532953793387650L;

        private final AdDeliveryElement mAdDeliveryElement;
        /**
         * Storage row id: -1 until assigned, and the value the serialized bytes hold.
         */
        private long mFailureId = -1;

        public FailingAdDeliveryRecord(AdDeliveryElement adDeliveryElement) {
            this.mAdDeliveryElement = adDeliveryElement;
        }

        public AdDeliveryElement getAdDeliveryElement() {
            return mAdDeliveryElement;
        }

        public long getFailureId() {
            return mFailureId;
        }

        public void setFailureId(long failureId) {
            this.mFailureId = failureId;
        }
    }

    /**
     * Category of an ad, set by categorize. isAtomicDelivery decides whether a delivery is kept as
     * a failing record, and each constant here passes false.
     */
    public enum AdCategory {
        SURVEY(false),
        VIDEO(false),
        OTHER(false),
        WEBVIEW(false);

        private final boolean mIsAtomicDelivery;

        private AdCategory(boolean isAtomicDelivery) {
            mIsAtomicDelivery = isAtomicDelivery;
        }

        public boolean isAtomicDelivery() {
            return mIsAtomicDelivery;
        }
    }

    /**
     * Writes a GET response body into the resource's file, appending when resuming, and records
     * whether the whole body was written; executeGetResourceFileRequest reads that result through
     * isStreaming.
     */
    private class ResourceDownloadHandler implements ResponseStreamHandler {
        private final boolean partial;
        private final FileInfo resourceInfo;
        private boolean succeeded = false;
        private final String resourceKey;

        public ResourceDownloadHandler(FileInfo resourceInfo, boolean partial, String resourceKey) {
            this.resourceInfo = resourceInfo;
            this.partial = partial;
            this.resourceKey = resourceKey;
        }

        @Override
        public void onResponse(int statusCode, int contentLength, InputStream is,
                Map<String, List<String>> headers) throws ConnectionException {
            long expectedFullSize = resourceInfo.expectedSize;

            // A size below 1 counts as unknown. In that case the X-Callator-FileSize header may
            // supply the size, and it is stored for later resumes.
            boolean isSizeDefinedYet = (expectedFullSize >= 1);
            // take into consideration also header value (and possibly force the new expectedFullSize)
            if (headers != null && !isSizeDefinedYet) {
                // Only the first header value is used; a non-numeric value is logged, and the size
                // stays unknown.
                List<String> headerList = headers.get("X-Callator-FileSize");
                if (headerList != null && !headerList.isEmpty()) {
                    try {
                        expectedFullSize = Long.valueOf(headerList.get(0));
                        isSizeDefinedYet = (expectedFullSize >= 1);
                        if (isSizeDefinedYet) {
                            Logger.d(TAG, String.format("processStream: Missing expectedFullSize " +
                                    "populated from HEADER_X_CALLATOR_FILE_SIZE = %d", expectedFullSize));

                            // Stored so that a later resume of this resource knows the full size.
                            adStorage.setResourceRecordHeaderSize(context, resourceKey, expectedFullSize);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }

            // Example: a full size of 10000 with 4000 bytes on disk expects 6000 bytes with status
            // 206, while a fresh download expects 10000 bytes with status 200.
            long expectedSize = (partial ?
                    expectedFullSize - resourceInfo.size :
                    expectedFullSize);
            int expectedStatusCode = (partial ? 206 : 200);
            Logger.d(TAG, String.format("processStream(sc: %d, len: %d): Expected status code: %d, Expected size: %d",
                    statusCode, contentLength, expectedStatusCode, expectedSize));

            // The content length is checked only when the size is known; with an unknown size any
            // length is accepted.
            if (statusCode != expectedStatusCode || (contentLength != expectedSize && isSizeDefinedYet)) {
                throw new ConnectionException("Unexpected status code or content length");
            }

            FileOutputStream os = null;
            File resource = resourceInfo.file;
            try {
                if (partial) {
                    Logger.d(TAG, "processStream: Partial stream");
                } else {
                    Logger.d(TAG, "processStream: Full stream");
                    // A fresh download may need the resources folder created, while a resume
                    // writes to a file that already exists.
                    resource.getParentFile().mkdirs();
                }
                // Bytes still expected, used only for the progress log.
                long countdown = (isSizeDefinedYet ?
                        expectedSize :
                        contentLength);
                // Opens in append mode for a resume; otherwise any old content is truncated.
                os = new FileOutputStream(resource, partial);
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) >= 0) {
                    if (bytesRead > 0) {
                        os.write(buffer, 0, bytesRead);
                        countdown -= bytesRead;
                    }
                    Logger.d(TAG, String.format("processStream: %d bytes read (%d bytes to go)",
                            bytesRead, countdown));
                }
                // Makes the file readable by everyone, not just the owner.
                resource.setReadable(true, false);

                succeeded = true;
            } catch (IOException e) {
                Logger.logException(e);
                // Without a known size the file cannot be checked on resume, so a partial write is
                // closed and deleted. With a known size it is kept for a later Range request.
                if (!isSizeDefinedYet) {
                    closeQuietly(os);
                    Logger.d(TAG, String.format("processStream: Deleted non-resumable file: %b",
                            resource.delete()));
                }
                // Either way, the IO failure is rethrown as a ConnectionException, and succeeded
                // stays false.
                throw new ConnectionException("Download error");
            } finally {
                closeQuietly(os);
            }
        }

        private void closeQuietly(FileOutputStream os) {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                Logger.logException(e);
            }
        }

        /**
         * True only after the whole stream was written without an IO error.
         */
        @Override
        public boolean isStreaming() {
            return succeeded;
        }
    }
}
