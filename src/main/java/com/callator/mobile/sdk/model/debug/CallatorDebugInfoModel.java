package com.callator.mobile.sdk.model.debug;

/** The texts that the debug screen's information page shows. */
public class CallatorDebugInfoModel {

    /**
     * Every value, numbers and flags included, is text ready to show as it is. Null means the item
     * was not filled in.
     */
    private String accountStatus;
    private String appId;
    private String appUuId;
    private String callatorSDK;
    private String clientVersion;
    private String configVersion;
    private String configurationInfo;
    private String configurationTime;
    /**
     * The count is held as text, not as a number, so the view shows it without formatting.
     */
    private String countAds;
    /**
     * All the deferred campaign ids, held together in one string.
     */
    private String deferredCampaignIds;
    private String deferredCampaignNumber;
    private String deviceBrand;
    private String deviceModel;
    private String deviceOs;
    private String endPoint;
    /**
     * The opt-out state is held as text, so it is shown as given.
     */
    private String isOptOut;
    private String networkCountryCode;
    private String screenInfo;
    private String subId;
    private String subUuid;
    /**
     * This is a flag, not a text. It says whether the debug page offers a button to get an ad, and
     * is set only through setGetAdButtonVisible.
     */
    private boolean getAdButtonVisible;

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppUuId() {
        return appUuId;
    }

    public void setAppUuId(String appUuId) {
        this.appUuId = appUuId;
    }

    public String getCallatorSDK() {
        return callatorSDK;
    }

    public void setCallatorSDK(String callatorSDK) {
        this.callatorSDK = callatorSDK;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public String getConfigurationInfo() {
        return configurationInfo;
    }

    public void setConfigurationInfo(String configurationInfo) {
        this.configurationInfo = configurationInfo;
    }

    public String getConfigurationTime() {
        return configurationTime;
    }

    public void setConfigurationTime(String configurationTime) {
        this.configurationTime = configurationTime;
    }

    public String getCountAds() {
        return countAds;
    }

    public void setCountAds(String countAds) {
        this.countAds = countAds;
    }

    public String getDeferredCampaignIds() {
        return deferredCampaignIds;
    }

    public void setDeferredCampaignIds(String deferredCampaignIds) {
        this.deferredCampaignIds = deferredCampaignIds;
    }

    public String getDeferredCampaignNumber() {
        return deferredCampaignNumber;
    }

    public void setDeferredCampaignNumber(String deferredCampaignNumber) {
        this.deferredCampaignNumber = deferredCampaignNumber;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceOs() {
        return deviceOs;
    }

    public void setDeviceOs(String deviceOs) {
        this.deviceOs = deviceOs;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getIsOptOut() {
        return isOptOut;
    }

    public void setIsOptOut(String isOptOut) {
        this.isOptOut = isOptOut;
    }

    public String getNetworkCountryCode() {
        return networkCountryCode;
    }

    public void setNetworkCountryCode(String networkCountryCode) {
        this.networkCountryCode = networkCountryCode;
    }

    public String getScreenInfo() {
        return screenInfo;
    }

    public void setScreenInfo(String screenInfo) {
        this.screenInfo = screenInfo;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getSubUuid() {
        return subUuid;
    }

    public void setSubUuid(String subUuid) {
        this.subUuid = subUuid;
    }

    public void setGetAdButtonVisible(boolean visible) {
        this.getAdButtonVisible = visible;
    }
}
