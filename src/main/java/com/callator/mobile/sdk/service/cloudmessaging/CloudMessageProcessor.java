package com.callator.mobile.sdk.service.cloudmessaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.callator.mobile.dao.AdsDao;
import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.dao.AdSystemSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.service.AdStorageHelper;
import com.callator.mobile.sdk.service.CampaignHelperService;
import com.callator.mobile.sdk.service.CdnCampaignDownloadLogic;
import com.callator.mobile.sdk.service.CdnCampaignService;
import com.callator.mobile.sdk.service.DownloadService;
import com.callator.mobile.sdk.service.ad.ShowAdService;
import com.callator.mobile.service.AdDeliveryHelper;
import com.callator.mobile.service.AdService;
import com.callator.mobile.service.CallatorJobIntentService;
import com.callator.mobile.utils.job.JobHelper;
import com.callator.mobile.utils.tracking.AdPostTracker;
import com.callator.mobile.utils.log.Logger;

import java.util.Date;
import java.util.Map;

/**
 * This class is used for processing cloud messages coming from the server.
 * Based on the message type and the <b>cids</b> property of the message it schedules
 * a campaign download via {@link com.callator.mobile.sdk.service.DownloadService}, displays a campaign if
 * the campaign is already in cache, terminates campaigns or queues a CDN download.
 * 
 * <p>proto.info - holds information about the message payload format. The value has the following format:
 * "VERSION,NAMESPACE"
 * 
 * VERSION is the data format version, e.g "1" for version 1
 * NAMESPACE is the top level namespace for the message, e.g. "callator" 
 * example: proto.info = "1,callator"
 * 
 * Example message:
 * {
 *     "proto.info" : "1,callator",
 *     "callator.rid" : "1234",
 *     "callator.cids" : "101,102",
 *     "callator.t" : "1"
 * }
 */
public class CloudMessageProcessor {

    private static final String TAG = "CloudMessageProcessor";

    private static final String PROTO_INFO_KEY = "proto.info";

    private static final String VERSION_SUFFIX = ".v1";
    
    private static final String KEY_TYPE = "t";
    private static final String KEY_REQUEST_ID = "rid";
    private static final String KEY_CAMPAIGN_IDS = "cids";

    // Single CDN download
    private static final String KEY_LINK = "link";
    private static final String KEY_CHECKSUMS = "cks";
    private static final String KEY_CHECKSUM_FORMAT = "cks-format";

    /**
     * Ads list retrieval
     */
    private static final String TYPE_GET_ADS = "0";
    /**
     * Campaign IDs are specified for dowload
     */
    private static final String TYPE_DOWNLOAD_CAMPAIGNS = "1";
    /**
     * Campaign IDs are specified for display
     */
    private static final String TYPE_DISPLAY_CAMPAIGN = "2";
    /**
     * Terminate campaign(s); the SDK shouldn't display them anymore.
     */
    private static final String TYPE_TERMINATE_CAMPAIGNS = "3";
    /**
     * Campaign ID is specified, single CDN download
     */
    private static final String TYPE_DOWNLOAD_CDN = "4";


    /**
     * Turns the key/value push payload into a Bundle so both processMessage entry points share one
     * path. A null map gives a null Bundle, which isValidMessage then rejects.
     */
    private static Bundle toBundle(final Map<String, String> messageData) {
        Bundle b = null;

        if (messageData != null) {
            b = new Bundle();

            for (Map.Entry<String, String> e : messageData.entrySet()) {
                b.putString(e.getKey(), e.getValue());
            }
        }

        return b;
    }

    /**
     * A message counts as ours only when proto.info yields a namespace and both "<namespace>.t"
     * and "<namespace>.rid" are non-empty. With proto.info "1,callator" the keys read are "callator.t"
     * and "callator.rid".
     */
    private static boolean isValidMessage(Bundle messageData) {
        boolean valid = false;

        // Sanity checks
        if (messageData != null && messageData.containsKey(PROTO_INFO_KEY)) {
            String namespace = getNamespace(messageData);

            if (!TextUtils.isEmpty(namespace)) {
                String type = getMessageType(namespace, messageData);
                String reqId = getRequestId(namespace, messageData);

                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(reqId)) {
                    valid = true;
                }
            }
        }

        return valid;
    }

    private static boolean isDownloadCampaignsCommand(final String namespace, Bundle messageData) {
        return TYPE_DOWNLOAD_CAMPAIGNS.equals(getMessageType(namespace, messageData));
    }

    private static boolean isTerminateCampaignsCommand(final String namespace, Bundle messageData) {
        return TYPE_TERMINATE_CAMPAIGNS.equals(getMessageType(namespace, messageData));
    }

    private static boolean isDownloadCdnCommand(final String namespace, Bundle messageData) {
        return TYPE_DOWNLOAD_CDN.equals(getMessageType(namespace, messageData));
    }

    private static String getMessageType(final String namespace, Bundle messageData) {
        String key = namespace + "." + KEY_TYPE;

        String msgType = messageData.getString(key);

        return msgType;
    }

    private static String getRequestId(final String namespace, Bundle messageData) {
        String key = namespace + "." + KEY_REQUEST_ID;

        String requestId = messageData.getString(key);

        if (requestId == null) {
            requestId = "";
        }

        return requestId;
    }

    private static String getCampaignIds(final String namespace, Bundle messageData) {
        String key = namespace + "." + KEY_CAMPAIGN_IDS;

        String campaignIds = messageData.getString(key);

        if (campaignIds == null) {
            campaignIds = "";
        }

        return campaignIds;
    }

    private static String getLink(final String namespace, Bundle messageData) {
        // The CDN fields carry a version suffix, unlike t, rid and cids. With namespace "callator"
        // this key is "callator.link.v1", and the checksum keys follow the same pattern.
        String key = namespace + "." + KEY_LINK + VERSION_SUFFIX;

        String s = messageData.getString(key);

        if (s == null) {
            s = "";
        }

        return s;
    }

    private static String getChecksums(final String namespace, Bundle messageData) {
        String key = namespace + "." + KEY_CHECKSUMS + VERSION_SUFFIX;

        String s = messageData.getString(key);

        if (s == null) {
            s = "";
        }

        return s;
    }

    private static String getChecksumFormat(final String namespace, Bundle messageData) {
        String key = namespace + "." + KEY_CHECKSUM_FORMAT + VERSION_SUFFIX;

        String s = messageData.getString(key);

        if (s == null) {
            s = "";
        }

        return s;
    }

    public static boolean processMessage(Context context, Map<String, String> messageData) {
        return processMessage(context, toBundle(messageData));
    }

    public static boolean processMessage(Context context, Bundle messageData) {
        // The return value reports whether the payload looked like ours, not whether any work was
        // scheduled. It stays true for an unsupported type or for ids that all turn out to exist
        // already.
        boolean mightBeCallator = CallatorService.isEnabled() && isValidMessage(messageData);
        if (mightBeCallator) {
            String namespace = getNamespace(messageData);

            // Check if namespace is empty
            if (!TextUtils.isEmpty(namespace)) {
                Logger.d(TAG, String.format("NameSpace: %s", namespace));

                if (isGetAdsCommand(namespace, messageData)) {
                    Logger.d(TAG, "Received getAds command");

                    // this is a command to fetch an ad. set the proper flags
                    String requestId = getRequestId(namespace, messageData);

                    // put campaign ids to null since we want to drive the adsList call
                    scheduleCampaignDownload(context, requestId, null, false);

                } else if (isDownloadCampaignsCommand(namespace, messageData)){
                    Logger.d(TAG, "Received download campaigns command");

                    // download each of the campaigns we don't have

                    String newCids = filterNewCampaignIds(context, getCampaignIds(namespace, messageData));
                    if (!TextUtils.isEmpty(newCids)) {
                        String requestId = getRequestId(namespace, messageData);
                        scheduleCampaignDownload(context, requestId, newCids, false);
                    }
                } else if (isDisplayCampaignCommand(namespace, messageData)) {
                    Logger.d(TAG, "Received display campaign command");

                    String cids = getCampaignIds(namespace, messageData);
                    // Display handles a single campaign. Given cids "101,102", only "101" is shown
                    // and the rest are ignored.
                    String firstCid = getFirstSegment(cids);

                    // only use first segment in this case!!! this is a display command
                    if (!TextUtils.isEmpty(firstCid)) {
                        String requestId = getRequestId(namespace, messageData);
                        displayCampaign(context, firstCid, requestId);
                    }
                } else if (isTerminateCampaignsCommand(namespace, messageData)) {
                    Logger.d(TAG, "Received terminate campaigns command");

                    String cids = getCampaignIds(namespace, messageData);

                    if (!TextUtils.isEmpty(cids)) {
                        Intent helperServiceIntent = new Intent(context.getApplicationContext(), CampaignHelperService.class);
                        helperServiceIntent.putExtra("cmd", "tcs");
                        helperServiceIntent.putExtra("cids", cids);

                        // Termination is handed to CampaignHelperService as "tcs" with the raw
                        // cids list, unfiltered, so ids not present locally are passed along too.
                        CallatorJobIntentService.enqueueWork(34, helperServiceIntent, CampaignHelperService.class);
                    }
                } else if (isDownloadCdnCommand(namespace, messageData)) {
                    Logger.d(TAG, "Received download CDN campaign command");

                    String cids = getCampaignIds(namespace, messageData);

                    String newCids = filterNewCampaignIds(context, cids);

                    if (!TextUtils.isEmpty(newCids)) {
                        // The filter runs before the length check. Given "101,102" where 101
                        // already exists, "102" remains and is queued as a single CDN download.
                        // When two or more ids are new, nothing is queued.
                        String[] cidArray = newCids.split(",");

                        // for CDN downloads, the cids array should only have 1 element
                        if (cidArray != null && cidArray.length == 1) {
                            String requestId = getRequestId(namespace, messageData);
                            String link = getLink(namespace, messageData);

                            String checksums = getChecksums(namespace, messageData);
                            String checksumFormat = getChecksumFormat(namespace, messageData);

                            // All three CDN fields are required. Any missing one comes back as ""
                            // from its getter, and the command is then dropped silently.
                            if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(checksums) && !TextUtils.isEmpty(checksumFormat)) {
                                queueCdnDownload(context, link, checksums, checksumFormat, requestId, cidArray[0]);
                            }
                        }
                    }
                } else {
                    Logger.d(TAG, "Unsupported message type");
                }
            } else {
                Logger.d(TAG, "Empty namespace string");
            }
        } else {
            Logger.d(TAG, "Not our format or callaTor not enabled, skipping");
        }

        return mightBeCallator;
    }

    /**
     * Returns the first segment of a comma-separated id list, or an empty string.
     */
    private static String getFirstSegment(final String campaignIds) {
        // Always returns a non-null string. Empty or null input gives "". For ",5", split yields
        // "" as the first element, so the result is "".
        String s = null;

        if (!TextUtils.isEmpty(campaignIds)) {
            String[] ids = campaignIds.split(",");

            if (ids != null && ids.length > 0) {
                s = ids[0];
            }
        }

        if (s == null) {
            s = "";
        }

        return s;
    }

    /**
     * Checks whether the command is a display campaign one
     */
    private static boolean isDisplayCampaignCommand(final String namespace, Bundle messageData) {
        return TYPE_DISPLAY_CAMPAIGN.equals(getMessageType(namespace, messageData));
    }

    /**
     * Filters out campaign ids which already exist.
     * @param context
     * @param campaignIds comma-separated id list for this command
     * @return comma-separated list of the new ids, or an empty string
     */
    private static String filterNewCampaignIds(Context context, final String campaignIds) {
        // The original order of the ids is kept. The result is "" rather than null when the input
        // is empty or every id already exists. For "101,102,103" with 102 present, the result is
        // "101,103".
        String newCampaignIds = null;

        if (!TextUtils.isEmpty(campaignIds)) {
            String[] ids = campaignIds.split(",");

            // This instance is created but never read in this method.
            AdsDao adsDao = new AdsDao(context);

            boolean haveNew = false;
            StringBuilder newCampaignIdSB = new StringBuilder();

            AdDeliveryHelper helper = new AdDeliveryHelper(context);

            if (ids != null && ids.length > 0) {
                for (String id : ids) {
                    if (!CdnCampaignDownloadLogic.isExistingCampaign(context, helper, id)) {
                        if (haveNew) {
                            newCampaignIdSB.append(",");
                        } else {
                            haveNew = true;
                        }

                        newCampaignIdSB.append(id);
                    }
                }

                if (haveNew) {
                    newCampaignIds = newCampaignIdSB.toString();
                }
            }
        }

        if (newCampaignIds == null) {
            newCampaignIds = "";
        }

        return newCampaignIds;
    }

    /**
     * Retrieves namespace from the message payload.
     */
    private static String getNamespace(Bundle messageData) {
        // Only the second comma field is used as the namespace. The version field before it is not
        // checked. "1,callator" gives "callator", while "1" or an empty value gives null.
        String protoInfo = messageData.getString(PROTO_INFO_KEY);

        String namespace = null;

        String parts[] = (TextUtils.isEmpty(protoInfo)) ? null : protoInfo.split(",");

        // Check if proto info (namespace) was set properly
        if (parts != null && parts.length >= 2) {
            // format is <version_num>,<namespace>
            // version isn't used right now

            // proto.info[1] = namespace

            namespace = parts[1];
        }

        return namespace;
    }

    /**
     * Checks whether we should do get ads
     * @return true if we should do get ads
     */
    private static boolean isGetAdsCommand(String namespace, Bundle payload) {

        String gcmValue = getMessageType(namespace, payload);
        if (TYPE_GET_ADS.equals(gcmValue)) {
            return true;
        }
        return false;
    }

    /**
     * Stores the download request and starts the download service.
     * @param context
     * @param requestId
     * @param campaignIds NULL IS FOR GET ADS CALLS
     */
    private static void scheduleCampaignDownload(Context context, String requestId, String campaignIds, boolean showCampaign) {

        // These settings are written before the service starts, because DownloadService picks up
        // the request from them. A null campaignIds selects the get-ads list call instead of
        // specific campaigns. The attempt counter is reset to 0 for every new push.
        try {
            AdSystemSettingsDao adSystemSettingsDao = new AdSystemSettingsDao(context);

            adSystemSettingsDao.setCloudMessagingAttemptDownload(true);
            adSystemSettingsDao.setCloudMessagingAttemptedDownloads(0);
            adSystemSettingsDao.setCloudMessagingPushRef(requestId);
            adSystemSettingsDao.setCloudMessagingCampaignIds(campaignIds); // null is for getAds calls
            adSystemSettingsDao.setCloudMessagingShowCampaign(showCampaign);

            DownloadService.startServiceWithTryDownloadNow(context);
        } catch (SettingsException sdknue) {
        }
    }

    /**
     * Queues a CDN download of the cid.
     *
     * This method assumes that there is 1 cid only. So only 1 CDN download will happen.
     * @param context
     */
    private static void queueCdnDownload(Context context, String link, String checksums, String checksumFormat, String requestId, String cid) {

        Logger.d(TAG, String.format("doCdnDownload(%s, %s, %s, %s, %s)", link, checksums, checksumFormat, requestId, cid));

        AdStorageHelper storageHelper = AdStorageHelper.getInstance();

        // skip if already in queue

        if (storageHelper.hasCdnCampaignForCampaignId(context, cid)) {
            Logger.d(TAG, String.format("doCdnDownload: cid %s already in cdn queue, skipping", cid));
        } else {
            // now check if we already have the campaign
            AdDeliveryHelper helper = new AdDeliveryHelper(context);

            if (!CdnCampaignDownloadLogic.isExistingCampaign(context, helper, cid)) {

                storageHelper.addCdnCampaignRecord(context, link, cid, checksums, checksumFormat, new Date(), requestId);
                // This runs after each insert so the CDN record table stays bounded.
                storageHelper.maintainCdnCampaignRecordCount(context); // prevent the DB from growing out of control

                // The job is scheduled only when a new record was added.
                JobHelper.INSTANCE.schedule(context.getApplicationContext(), CdnCampaignService.class);

            } else {
                Logger.d(TAG, String.format("doCdnDownload: skipping cid %s", cid));
            }
        }
    }

    /**
     * Attempts to display a campaign with provided campaignId.
     * @param context
     * @param campaignId
     */
    public static void displayCampaign(Context context, String campaignId, String requestId) {

        // Get a campaign from cache
        AdsDao adDao = new AdsDao(context);
        Ad ad = CampaignHelperService.getAdFromCache(adDao, campaignId);

        if (ad != null) {
            // A cached ad is shown when ads are currently allowed, or when its display format is
            // an immediate one, which bypasses that check. Otherwise nothing happens and no
            // download is scheduled.
            if (AdService.isDeviceFullyInteractive(context) || (AdPostTracker.isNotificationFormat(ad.getDisplayFormat()))) {
                // If ad is found then we should try to display it
                ShowAdService.showAdAfterCmEvent(context, Long.valueOf(campaignId));
            }
        } else {
            // An ad with required id is not found in cache
            // so we should download it from the server and try to display it
            scheduleCampaignDownload(context, requestId, campaignId, true);
        }
    }
}
