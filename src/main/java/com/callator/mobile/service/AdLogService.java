/*
 * Stores ad display logs through AdLogDao and reports each display as an "ad_display" tracking
 * event. logAdDisplay saves the log first and tracks only if the save does not throw
 * DbOpenException. A log counts as clicked when it has a date of action, and that flag drives both
 * the bundle's timestamps and which hot-key value is sent.
 */
package com.callator.mobile.service;

import android.content.Context;
import android.os.Bundle;

import com.callator.mobile.dao.AdLogDao;
import com.callator.mobile.model.Ad;
import com.callator.mobile.model.AdLog;
import com.callator.mobile.sdk.exception.DbOpenException;
import com.callator.mobile.sdk.service.TrackingService;
import com.callator.mobile.sdk.service.tracking.GenericInfoEvent;
import com.callator.mobile.utils.log.Logger;

import java.util.List;

public class AdLogService {
	private static final String TAG = "AdLogService";
	
	private Context context;
	private AdLogDao adLogDao;
	
	public AdLogService(Context context){
		this.context = context;
		adLogDao = new AdLogDao(this.context);
	}
	/**
	 * A DbOpenException is swallowed and reported as null, the same result as a missing log.
	 */
	public AdLog getAdLog(Long adLogId) {
		try {
			return adLogDao.getAdLog(adLogId);
		} catch (DbOpenException e) {
		}
		return null;
	}
	public List<AdLog> getAdLogs(long campaignId) {
		return adLogDao.getAdLogs(campaignId);
	}
	
	public void logAdDisplay(AdLog adLog, Ad ad,String triggerType, Bundle tags){
		try {
			adLogDao.saveAdLog(adLog);
			
		} catch (DbOpenException e) {
			// If the log cannot be saved, no tracking event is sent and the caller is not told.
			return;
		}
		
		//check was an Ad clicked or not
		boolean wasActionProcessed = (adLog.getDateOfAction() != null); 
		
		GenericInfoEvent event = new GenericInfoEvent("ad_display", null, null);
		// The event object only supplies the event name; its null arguments add nothing to the
		// bundle.
		Bundle eventData = buildTrackingBundle(adLog,ad,triggerType,tags,wasActionProcessed);
		
		TrackingService.track(context, event.getName(), eventData,ad.getCorrelationId());
	}
	
	public Bundle buildTrackingBundle(AdLog adLog, Ad ad, String triggerType, Bundle tags, boolean wasActionProcessed){
		Bundle data = new Bundle();		
		if (ad.getCampaignId()!= null){
			// The ad's campaign id goes under "version" and its real campaign id under
			// "campaignId".
			data.putLong("version", ad.getCampaignId());
		}
		if (ad.getRealCampaignId()!= null){
			data.putLong("campaignId", ad.getRealCampaignId());
		}

		// An ad id of -1 is treated as absent and left out.
		if (ad.getAdId()!= null && ad.getAdId() != -1){
			data.putLong("adId", ad.getAdId());
		}
		if (ad.getAdType() != null){
			data.putString("adType",ad.getAdType());
		}
		if (ad.getCampaignType() != null){
			data.putString("campaignType", ad.getCampaignType());
		}
		if (triggerType != null){
			data.putString("triggerType", triggerType);
		}
		if (ad.getHotKey() != null){
			data.putString("decorationType", ad.getHotKey());
		}
		
		// The action timestamp is sent only for a clicked log.
		if (adLog != null && wasActionProcessed){
			data.putLong("tsOfAction", adLog.getDateOfAction().getTime());
		}
		
		
		String hotKeyData = resolveHotKeyData(ad, adLog, wasActionProcessed);
		
		if (hotKeyData!=null){
			data.putString("decorationValue", hotKeyData);
		}
		if (ad.getDisplayFormat()!= null){
			data.putString("displayFormat", ad.getDisplayFormat());
		}
		
		if (adLog != null) {
			if(adLog.getAdViewDuration() != null){
				data.putLong("duration", adLog.getAdViewDuration());
			}
			data.putBoolean("clicked", wasActionProcessed);
			if (adLog.getDateOfView() != null) {
				data.putLong("tsOfView", adLog.getDateOfView().getTime());
			}
		}
		
		//add from tags
		if (tags != null && !tags.isEmpty()){
			// Tags are added after the built keys, so a tag such as "clicked" replaces the
			// computed value; "tagQueryCriteria" is put afterwards and wins over a tag of that
			// name.
			data.putAll(tags);
		}
		
		if (ad.getTags() != null) {
			data.putString("tagQueryCriteria", ad.getTags());
		}
		
		return data;
		
	}
	
	private String resolveHotKeyData(Ad ad, AdLog adLog,
			boolean wasActionProcessed) {
		String hotKeyData = null;
		// For hot key "R" the value comes from the log, and only when clicked, otherwise null; for
		// any other hot key, including null, it comes from the ad.
		if ("R".equals(ad.getHotKey())){
			if (wasActionProcessed){
				hotKeyData = adLog != null ? adLog.getHotKeyData() : null;
			} 
		}else{
			hotKeyData = ad.getHotKeyData();
		}
		Logger.d(TAG, String.format("getHotKeyData returns %s", hotKeyData));
		return hotKeyData;
}

}
