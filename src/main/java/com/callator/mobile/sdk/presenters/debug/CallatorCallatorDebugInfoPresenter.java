/*
 * Gathers account, subscriber, ad, device, screen and configuration details into a
 * CallatorDebugInfoModel and hands it to the debug view, and can mail the same details as a
 * plain-text report. The constructor creates its DAOs and services from the given Context, works
 * out whether the host app is debuggable, then calls onStart at once, so the view gets its first
 * model while the presenter is still being built. createModel is the single place where data is
 * read; both onStart and sendRapport call it, so each refresh or report reads the stores again
 * rather than reusing an earlier model. Most lookups fall back to placeholder text when a value is
 * null or a checked exception is caught.
 */
package com.callator.mobile.sdk.presenters.debug;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.callator.mobile.configuration.AppConfiguration;
import com.callator.mobile.configuration.ConfigOverrideStore;
import com.callator.mobile.configuration.ConfigurationStore;
import com.callator.mobile.dao.DeferredCampaignDao;
import com.callator.mobile.model.DeferredCampaignInfo;
import com.callator.mobile.sdk.AccountStatus;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.DbOpenException;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.fragments.debug.CallatorDebugInfoFragment;
import com.callator.mobile.sdk.interfaces.debug.ICallatorDebugInfoPresenter;
import com.callator.mobile.sdk.interfaces.debug.ICallatorDebugInfoView;
import com.callator.mobile.sdk.model.debug.DebugInfo;
import com.callator.mobile.sdk.model.debug.CallatorDebugInfoModel;
import com.callator.mobile.sdk.utils.PackageManagerHelper;
import com.callator.mobile.sdk.utils.PersistanceService;
import com.callator.mobile.sdk.utils.SdkConfiguration;
import com.callator.mobile.service.AdService;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.util.List;

public class CallatorCallatorDebugInfoPresenter implements ICallatorDebugInfoPresenter {

    private Context context;
    private ICallatorDebugInfoView view;

    private final AdService adService;
    private SubscriberSettingsDao subscriberSettingsDao;
    private PersistanceService persistanceService;
    private SdkConfiguration sdkConfiguration;
    private DeferredCampaignDao deferredCampaignDao;
    /**
     * Decides whether the app id, config version and full configuration dump are added to the
     * model; it is set once in the constructor and not updated afterwards.
     */
    private boolean debuggable;

    public CallatorCallatorDebugInfoPresenter(Context context, CallatorDebugInfoFragment view) {
        this.context = context;
        this.view = view;
        adService = new AdService(context);
        subscriberSettingsDao= new SubscriberSettingsDao(context);
        persistanceService=new PersistanceService(context);
        sdkConfiguration = new SdkConfiguration();
        deferredCampaignDao = new DeferredCampaignDao(context);
        try {
            // Tests the FLAG_DEBUGGABLE bit of the host's ApplicationInfo; if that info is
            // unavailable, the flag is treated as not debuggable.
            debuggable = (PackageManagerHelper.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManagerHelper.ApplicationInfoNotAvailableException e) {
            debuggable = false;
        }
        // Runs as the last constructor step, after every collaborator is assigned, because
        // createModel reads all of them; the view must already accept updateView at this point.
        onStart();
    }

    /**
     * Each field is stored as already-formatted display text, built from a string-resource
     * template and a value, so the view and the report just print the strings.
     */
    private CallatorDebugInfoModel createModel() {
        CallatorDebugInfoModel debugInfoModel = new CallatorDebugInfoModel();
        AccountStatus st = CallatorService.getStatus(this.context).getAccountStatus();
        if (st != null) {
            debugInfoModel.setAccountStatus(String.format(this.context.getString(R.string.callator_debug_account_status),st));
        } else {
            debugInfoModel.setAccountStatus(String.format(this.context.getString(R.string.callator_debug_account_status),"UNKNOWN STATUS"));
        }
        debugInfoModel.setIsOptOut(String.format(this.context.getString(R.string.callator_debug_is_opt_out),
                Boolean.toString(this.subscriberSettingsDao.isOptOut())));
        // A SettingsException from any of the three lookups skips the remaining id fields, leaving
        // them as they were on the new model.
        try {
            if (subscriberSettingsDao != null && subscriberSettingsDao.getSubscriberId() != null )
                debugInfoModel.setSubId(String.format(this.context.getString(R.string.callator_debug_subscriber_id),subscriberSettingsDao.getSubscriberId()));
            else
                debugInfoModel.setSubId(String.format(this.context.getString(R.string.callator_debug_subscriber_id),"ID N/A"));
            if (subscriberSettingsDao != null && subscriberSettingsDao.getSubscriberUuid() != null)
                debugInfoModel.setSubUuid(String.format(this.context.getString(R.string.callator_debug_subscriber_uuid),subscriberSettingsDao.getSubscriberUuid()));
            else
                debugInfoModel.setSubUuid(String.format(this.context.getString(R.string.callator_debug_subscriber_uuid),"ID N/A"));
            if (subscriberSettingsDao != null && subscriberSettingsDao.getAppUuid() != null)
                debugInfoModel.setAppUuId(String.format(this.context.getString(R.string.callator_debug_app_uuid), subscriberSettingsDao.getAppUuid()));
            else
                debugInfoModel.setAppUuId(String.format(this.context.getString(R.string.callator_debug_app_uuid),"ID N/A"));
        }catch (SettingsException e) {

        }

        // When a registration state exists, the subscriber web-service URL is shortened for
        // display by removing its path segment, scheme and host suffix; otherwise the endpoint
        // reads as unknown.
        if (persistanceService != null && persistanceService.getRegistrationState()!= null)
            debugInfoModel.setEndPoint(String.format(this.context.getString(R.string.callator_debug_endpoint),
                    AppConfiguration.getInstance().getString("url_subscriber_ws").replace("subscriber-ws/","").replace("https://" ,"").replace(".adnetwork.example/","")));
        else
            debugInfoModel.setEndPoint(String.format(this.context.getString(R.string.callator_debug_endpoint),"UNKNOWN STATUS"));
        if (adService != null && adService.getUnfilteredAds() != null)
            debugInfoModel.setCountAds(String.format(this.context.getString(R.string.callator_debug_count_ads),this.adService.getUnfilteredAds().size()));
        else
            debugInfoModel.setCountAds(String.format(this.context.getString(R.string.callator_debug_count_ads),0));
        // A DbOpenException leaves the list null, so the count falls back to zero in the else
        // branch below.
        List<DeferredCampaignInfo> lDefCampaign = null;
        try {
            lDefCampaign = this.deferredCampaignDao.getDeferredCampaigns();
        } catch (DbOpenException e) {
        }
        if (deferredCampaignDao!=null && lDefCampaign != null) {
            debugInfoModel.setDeferredCampaignNumber(String.format(this.context.getString(R.string.callator_debug_count_ads_deferred), lDefCampaign.size()));
            StringBuffer sb = new StringBuffer();
            // Each id is followed by ", ", so campaigns 7 and 9 give "7, 9, "; the id line is set
            // only when at least one campaign exists.
            for (DeferredCampaignInfo campaignInfo : lDefCampaign) {
                sb.append(campaignInfo.getAdCampaignId() + ", ");
            }
            if (!sb.toString().isEmpty())
                debugInfoModel.setDeferredCampaignIds(String.format(this.context.getString(R.string.callator_debug_count_ads_deferred_ids), sb.toString()));
        } else
            debugInfoModel.setDeferredCampaignNumber(String.format(this.context.getString(R.string.callator_debug_count_ads_deferred), 0));
        debugInfoModel.setDeviceBrand(String.format(this.context.getString(R.string.callator_debug_device_info_brand),Build.MANUFACTURER));
        debugInfoModel.setDeviceModel(String.format(this.context.getString(R.string.callator_debug_device_info_model),Build.MODEL));
        debugInfoModel.setDeviceOs(String.format(this.context.getString(R.string.callator_debug_device_info_os_ver),Build.VERSION.RELEASE));
        debugInfoModel.setCallatorSDK(String.format(this.context.getString(R.string.callator_debug_device_info_sdk), "5.1.0.3"));
        debugInfoModel.setClientVersion(String.format(this.context.getString(R.string.callator_debug_device_info_client),getVersionName()));
        debugInfoModel.setScreenInfo(buildScreenInfo());
        ConfigOverrideStore CONFIG = AppConfiguration.getInstance();
        ConfigOverrideStore configurationStore = ConfigurationStore.getInstance();
        // Joins five numbers with commas and appends the job-intent-service text after a colon,
        // e.g. "100,200,300,400,500:info"; each %d argument must be an integral type or
        // String.format throws.
        String initTime = String.format("%d,%d,%d,%d,%d:%s", DebugInfo.mInitTime ,
                CONFIG.createdTime, CONFIG.appliedTime,
                configurationStore.createdTime, configurationStore.appliedTime,
                DebugInfo.getJobIntentServiceInfo());
        debugInfoModel.setConfigurationTime(String.format(this.context.getString(R.string.callator_debug_ti),initTime));
        // In a non-debuggable app, the app id, config version and configuration info are not set
        // here, so the report prints whatever the model holds for them by default.
        if (debuggable) {
            try {
                if (sdkConfiguration.getAppId() != null)
                    debugInfoModel.setAppId(String.format(this.context.getString(R.string.callator_debug_device_info_app_id), sdkConfiguration.getAppId()));
                else
                    debugInfoModel.setAppId("N/A");
            } catch (PackageManagerHelper.ApplicationInfoNotAvailableException e) {
                e.printStackTrace();
            }
            // The config version is shown as version and revision joined by an underscore, e.g.
            // "12_3".
            debugInfoModel.setConfigVersion(String.format(this.context.getString(R.string.callator_debug_device_info_config_ver), String.format("%s_%s", AppConfiguration.getInstance().getVersion(), AppConfiguration.getInstance().getRevision())));
            debugInfoModel.setConfigurationInfo(buildConfigurationInfo());
        }
        // Always sets the get-ad button to visible and adds the network country code, which may be
        // null.
        debugInfoModel.setGetAdButtonVisible(true);
        debugInfoModel.setNetworkCountryCode(getNetworkCountryCode());
        return debugInfoModel;
    }

    /**
     * Returns the network's ISO country code, or null when there is no telephony service or the
     * lookup throws; the exception is logged, not rethrown.
     */
    private String getNetworkCountryCode(){
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String ret = null;
        if(manager!=null) {
            try {
                ret = manager.getNetworkCountryIso();
            }catch(Exception e){
                Logger.log(e);
            }
        }
        return ret;
    }

    /**
     * Writes each key as "key : " followed by its value on the next line, with a blank line
     * between entries; keys a=1 and b=2 give "a : \n1\n\nb : \n2", and no keys give an empty
     * string.
     */
    private String buildConfigurationInfo() {
        ConfigOverrideStore configOverrideStore = AppConfiguration.getInstance();
        String[] keys = configOverrideStore.getKeys();
        StringBuilder configurationOverrideInfo = new StringBuilder();
        boolean isFirst = true;
        for (String key : keys) {
            if (!isFirst) {
                configurationOverrideInfo.append("\n\n");
            }
            configurationOverrideInfo.append(key + " : ");
            configurationOverrideInfo.append("\n");
            configurationOverrideInfo.append(configOverrideStore.getValue(key));
            isFirst = false;
        }
        return configurationOverrideInfo.toString();
    }

    /**
     * Fills the metrics from the default display of the window service and lists density, dpi,
     * pixel width and height, and scaled density on separate lines.
     */
    private String buildScreenInfo() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);

        return  "dens: " + metrics.density +
                "\ndens dpi: " + metrics.densityDpi +
                "\nw: " + metrics.widthPixels +
                "\nh: " + metrics.heightPixels +
                "\nscaled dens: " + metrics.scaledDensity;
    }

    /**
     * Falls back to "Unknown" when package info can't be read, so the client-version line always
     * has a value.
     */
    public String getVersionName() {
        try {
            return PackageManagerHelper.getPackageInfo().versionName;
        } catch (PackageManagerHelper.PackageInfoNotAvailableException pieExc) {
            return "Unknown";
        }
    }

    @Override
    public void onStart() {
        CallatorDebugInfoModel debugInfoModel = createModel();
        this.view.updateView(debugInfoModel);
    }

    @Override
    public void sendRapport() {
        // The recipient and subject come from string resources, and the body is rebuilt from a
        // fresh model so it reflects the current state.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { this.context.getString(R.string.callator_debug_report_email) });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,  this.context.getString(R.string.callator_debug_report_subject));
        CallatorDebugInfoModel debugInfoModel = createModel();
        // The body holds only this subset of model fields; opt-out, UUIDs, deferred campaigns and
        // the network country code are not included.
        emailIntent.putExtra(Intent.EXTRA_TEXT,
                debugInfoModel.getAccountStatus() + "\n" +
                debugInfoModel.getSubId() +"\n"+
                debugInfoModel.getEndPoint() +"\n"+
                debugInfoModel.getCountAds()+"\n"+
                debugInfoModel.getDeviceBrand()+"\n"+
                debugInfoModel.getDeviceModel()+"\n"+
                debugInfoModel.getDeviceOs()+"\n"+
                debugInfoModel.getCallatorSDK()+"\n"+
                debugInfoModel.getClientVersion() + "\n" +
                debugInfoModel.getAppId() + "\n" +
                debugInfoModel.getConfigVersion() + "\n" +
                "\nConfiguration info:\n" + debugInfoModel.getConfigurationInfo() + "\n" +
                "\nDevice Screen info:\n" + debugInfoModel.getScreenInfo());

        // When some activity handles a send intent, a chooser is shown; otherwise a store listing
        // for a mail app is opened through a market: URI, and if nothing handles that, through its
        // https store page.
        if (isEmailClientInstalled(context)) {
            try {
                context.startActivity(Intent.createChooser(emailIntent,
                        "Send email using..."));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(context, "No email clients installed.", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.google.android.gm")));
            } catch (ActivityNotFoundException ex) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gm")));
            }
        }
    }

    /**
     * Counts the activities that resolve an ACTION_SEND intent with type text/html; any non-zero
     * count is taken to mean an email client is present.
     */
    private static boolean isEmailClientInstalled(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        return context.getPackageManager().queryIntentActivities(emailIntent, 0).size() != 0;
    }

}
