package com.callator.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.callator.mobile.model.Ad;
import com.callator.mobile.model.ad.trigger.AdTriggerType;
import com.callator.mobile.sdk.dao.SettingsDao;
import com.callator.mobile.service.AdDeliveryHelper;
import com.callator.mobile.soap.element.AdDeliveryElement;
import com.callator.mobile.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The ads kept on the device. A terminated ad stays until it is cleaned away, but is no longer
 * offered; an ad is available while it is in its run (adStart..adEnd) and not used up (views below
 * its frequency, clicks below its maximum).
 */
public class AdsDao extends BaseDao<Ad> {

    public AdsDao(Context context) {
        super(context, "ads", Ad.class);
    }

    @Override
    protected void columns(Ad ad, ContentValues values) {
        // Only these fields can be used in selections; everything else is read from the JSON.
        values.put("campaign_id", ad.getCampaignId());
        values.put("real_campaign_id", ad.getRealCampaignId());
        // terminated is not written here, so saving an ad never changes it; only terminateAd sets
        // it.
        values.put("ad_group_id", ad.getAdGroupId());
    }

    /** Opens the database, which also marks the settings as ready to use. */
    public void forceMigration(int version) {
        db();
        // db throws DbOpenException when the database cannot open, so the flag is written only
        // after it has opened.
        context.getSharedPreferences(SettingsDao.PREFS_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SettingsDao.PREF_KEY_MIGRATED, true).commit();
    }

    private static boolean isAvailable(Ad ad, Date now) {
        // A null bound is open. The start is inclusive and the end exclusive: an ad starting now
        // is in its run, and one ending now is not.
        boolean inRun = (ad.getAdStart() == null || !ad.getAdStart().after(now))
                && (ad.getAdEnd() == null || ad.getAdEnd().after(now));
        // A null frequency means unlimited views; with frequency 3, an ad with 3 views is used up.
        boolean viewsLeft = ad.getAdFrequency() == null || ad.getViews() < ad.getAdFrequency();
        return inRun && viewsLeft && !isClickedOut(ad);
    }

    private static boolean isClickedOut(Ad ad) {
        // Clicks are unlimited when either count is null; with a maximum of 5, an ad with 5 clicks
        // is clicked out.
        return ad.getAdMaxClicks() != null && ad.getAdCurrentClicks() != null
                && ad.getAdCurrentClicks() >= ad.getAdMaxClicks();
    }

    public List<Ad> getUnfilteredAds() {
        return query(null);
    }

    public List<Ad> getAllAds() {
        // Leaves out terminated ads, which getUnfilteredAds keeps.
        return query("terminated = 0");
    }

    public List<Ad> getAvailableAds() {
        List<Ad> result = new ArrayList<Ad>();
        Date now = new Date();
        for (Ad ad : getAllAds()) {
            if (isAvailable(ad, now)) {
                result.add(ad);
            }
        }
        return result;
    }

    public List<Ad> loadAds() {
        return getAvailableAds();
    }

    /** Ads that reached their maximum of clicks but still have views left. */
    public List<Ad> getAdsToExpire() {
        List<Ad> result = new ArrayList<Ad>();
        for (Ad ad : getAllAds()) {
            // Ads with no frequency are never listed, even when clicked out.
            if (isClickedOut(ad) && ad.getAdFrequency() != null && ad.getViews() < ad.getAdFrequency()) {
                result.add(ad);
            }
        }
        return result;
    }

    /** Terminated or ended ads that the user didn't save. */
    public List<Ad> getInvalidAds() {
        List<Ad> result = new ArrayList<Ad>();
        Date now = new Date();
        // query reads only the id and json columns, so the terminated column is read separately
        // here.
        Cursor c = db().query("ads", new String[]{"id", "terminated"}, null, null, null, null, "id");
        List<Long> terminated = new ArrayList<Long>();
        try {
            while (c.moveToNext()) {
                if (c.getInt(1) != 0) {
                    terminated.add(c.getLong(0));
                }
            }
        } finally {
            c.close();
        }
        for (Ad ad : getUnfilteredAds()) {
            // Ended when adEnd is at or before now, the opposite of the exclusive end in
            // isAvailable.
            boolean ended = ad.getAdEnd() != null && !ad.getAdEnd().after(now);
            // A saved ad is kept even when it has ended or was terminated.
            if (!ad.getSaved() && (ended || terminated.contains(ad.getId()))) {
                result.add(ad);
            }
        }
        return result;
    }

    public List<Ad> getSmsActivationAds() {
        List<Ad> result = new ArrayList<Ad>();
        for (Ad ad : getAvailableAds()) {
            if (ad.isFilterableBySmsActivationNumber()) {
                result.add(ad);
            }
        }
        return result;
    }

    /** The available ads that the trigger may show, as its validator allows. */
    public List<Ad> getAdsForTrigger(AdTriggerType trigger) {
        List<Ad> result = new ArrayList<Ad>();
        for (Ad ad : getAvailableAds()) {
            for (AdTriggerType t : ad.getAdTriggerTypes()) {
                // Types are compared by value. The first match decides, so an ad listing the
                // trigger twice is added once.
                if (t.getValue() == trigger.getValue()) {
                    // A trigger with no validator accepts every ad.
                    if (trigger.getAdValidator() == null || trigger.getAdValidator().isValid(ad)) {
                        result.add(ad);
                    }
                    break;
                }
            }
        }
        return result;
    }

    public List<Ad> findInboxAds() {
        List<Ad> result = new ArrayList<Ad>();
        for (Ad ad : getAllAds()) {
            if (ad.getSaved() || ad.isFavourite()) {
                result.add(ad);
            }
        }
        return result;
    }

    public List<Ad> getAdsByIds(List<Long> ids) {
        // One placeholder per ID, so three IDs give "id IN (?, ?, ?)" with the values bound, not
        // spliced in.
        return query("id IN (" + placeholders(ids.size()) + ")", strings(ids));
    }

    public List<Ad> getAdsByCampaignIds(List<Long> campaignIds) {
        return query("terminated = 0 AND campaign_id IN (" + placeholders(campaignIds.size()) + ")", strings(campaignIds));
    }

    public List<Ad> getAdsByRealCampaignIds(List<Long> realCampaignIds) {
        return query("terminated = 0 AND real_campaign_id IN (" + placeholders(realCampaignIds.size()) + ")",
                strings(realCampaignIds));
    }

    public List<Long> getCampaignIdsByRealCampaignId(Long realCampaignId) {
        List<Long> result = new ArrayList<Long>();
        for (Ad ad : query("terminated = 0 AND real_campaign_id = ?", String.valueOf(realCampaignId))) {
            result.add(ad.getCampaignId());
        }
        return result;
    }

    public boolean containsCampaign(Long campaignId) {
        return !query("campaign_id = ?", String.valueOf(campaignId)).isEmpty();
    }

    public List<String> getAdGroupIds() {
        List<String> result = new ArrayList<String>();
        for (Ad ad : getAllAds()) {
            // Distinct group IDs, in the order of the ads' IDs.
            if (ad.getAdGroupId() != null && !result.contains(ad.getAdGroupId())) {
                result.add(ad.getAdGroupId());
            }
        }
        return result;
    }

    public Ad getLatestAd() {
        Ad latest = null;
        for (Ad ad : getAllAds()) {
            // Ads never seen are skipped, and on a tie the ad with the lower ID is kept. Returns
            // null when no ad has been seen.
            if (ad.getLastSeen() != null && (latest == null || ad.getLastSeen().after(latest.getLastSeen()))) {
                latest = ad;
            }
        }
        return latest;
    }

    public Long getLastShownCampaignId() {
        Ad latest = getLatestAd();
        return latest == null ? null : latest.getCampaignId();
    }

    /** How many ads were shown today. */
    public int getTodayDisplayCount() {
        int count = 0;
        Date now = new Date();
        for (Ad ad : getUnfilteredAds()) {
            // Counts ads, not views: one ad shown twice today counts once. Terminated ads are
            // counted too.
            if (DateUtils.isSameDay(ad.getLastSeen(), now)) {
                count++;
            }
        }
        return count;
    }

    public boolean addAd(Ad ad, AdDeliveryElement delivery, String contentPath) {
        ad.setContentPath(contentPath);
        File terms = new AdDeliveryHelper(context).getResourceFileForKey(delivery.getCampaignId(), Ad.TERMS_FILE_KEY);
        if (terms != null) {
            // Stored relative to the files directory, so a file at <filesDir>/a/terms is kept as
            // "a/terms".
            ad.setTermsPath(context.getFilesDir().toURI().relativize(terms.toURI()).getPath());
        }
        save(ad);
        // False only when the insert failed; an ad that already had an ID is updated and always
        // gives true.
        return ad.getId() != null;
    }

    public void updateAd(Ad ad) {
        save(ad);
    }

    public void removeAds(List<Ad> ads) {
        for (Ad ad : ads) {
            delete(ad);
        }
    }

    public void terminateAd(Ad ad) {
        ContentValues values = new ContentValues();
        values.put("terminated", 1);
        // Only the column changes; the stored JSON is left as it was.
        db().update("ads", values, "id = ?", new String[]{String.valueOf(ad.getId())});
    }

    /** Keeps, for a new version of a campaign, what the user did with the version already here. */
    public boolean populateInheritedValues(AdDeliveryElement delivery) {
        if (delivery.getRealCampaignId() == null) {
            return false;
        }
        // Terminated versions count too; the one with the highest ID is taken as the previous
        // version.
        List<Ad> previous = query("real_campaign_id = ?", String.valueOf(delivery.getRealCampaignId()));
        if (previous.isEmpty()) {
            return false;
        }
        Ad old = previous.get(previous.size() - 1);
        delivery.setInheritedValues(new AdDeliveryElement.InheritedValues(old.getSaved(), old.isFavourite()));
        return true;
    }

    public boolean restoreInheritedValues(Ad ad, AdDeliveryElement.InheritedValues values) {
        // Null means nothing was inherited. Either way the ad changes only in memory, and saving
        // it is left to the caller.
        if (values == null) {
            return false;
        }
        ad.setSaved(values.saved);
        ad.setFavourite(values.favourite);
        return true;
    }
}
