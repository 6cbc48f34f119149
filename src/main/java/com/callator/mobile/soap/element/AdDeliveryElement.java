package com.callator.mobile.soap.element;

import com.callator.mobile.model.ad.trigger.AdTriggerType;
import com.callator.mobile.soap.element.addelivery.ContentType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One ad delivery of a getAdverts answer. It is kept (serialized) until its resource files are
 * downloaded. Its content is either the XML content types or the JSON text in content.
 */
public class AdDeliveryElement implements Serializable {

    /**
     * Deliveries are kept serialized, so changing this value or a field's type makes stored ones
     * unreadable. Every field's type, including DayPartElement, AdTriggerType and ContentType,
     * must stay Serializable, or writing a delivery fails.
     */
    private static final long serialVersionUID = 1L;

    /** What the user did with an earlier version of the same campaign. */
    public static class InheritedValues implements Serializable {
        /**
         * This object is serialized inside its delivery, so the same rule applies here.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Final, so a value is fixed once constructed.
         */
        public final boolean saved;
        public final boolean favourite;

        public InheritedValues(boolean saved, boolean favourite) {
            this.saved = saved;
            this.favourite = favourite;
        }
    }

    /**
     * Boxed fields stay null until set, so null means "not given". The primitive fields start at
     * false or 0, so for them a missing value cannot be told from false or 0.
     */
    private Long adId;
    private Long campaignId;
    private Long realCampaignId;
    private Long deliveryId;
    /**
     * Dates are mutable, and the getters and setters hand out the same objects, so a change
     * through one is seen by the other.
     */
    private Date adStart;
    private Date adEnd;
    private Integer adDailyLimit;
    private Integer adFrequency;
    private String adType;
    private String hotKey;
    private String hotKeyData;
    private String hotKeyData2;
    private Date couponExpiryDate;
    private Integer priority;
    /**
     * The day flags are independent fields. Nothing here keeps showAllWeekDays consistent with the
     * seven days.
     */
    private boolean showAllWeekDays;
    private boolean showOnMonday;
    private boolean showOnTuesday;
    private boolean showOnWednesday;
    private boolean showOnThursday;
    private boolean showOnFriday;
    private boolean showOnSaturday;
    private boolean showOnSunday;
    private String offerText;
    private String consentMessage;
    private String smsBodyMessage;
    private Double latitude;
    private Double longitude;
    private Double radius;
    private Integer adMaxClicks;
    private Integer timeout;
    private Integer videoSkipTimeout;
    private String campaignType;
    private String tags;
    private String reqApps;
    private String reqAppsNeg;
    private String correlationId;
    private String buttonText;
    private String rateType;
    private String callToActionButtonColour;
    private String callToActionButtonTextColour;
    private String callToActionButtonTextSize;
    private String callToActionButtonFontName;
    private String displayFormat;
    private String notificationHeader;
    private String notificationSubtext;
    private String adGroupId;
    private Boolean muteAvailable;
    private String muteButtonContentColor;
    private String muteButtonBackgroundColor;
    private String muteButtonFontSize;
    private String muteButtonFontName;
    private String muteButtonText;
    private String unmuteButtonText;
    private Boolean startsMuted;
    private String referrer;
    private Boolean timeDisplayAvailable;
    /**
     * Zero until set. The class gives no default size.
     */
    private int overlaySize;
    private String ratio;
    private Boolean adDelayTimerEnabled;
    private Integer alignmentX;
    private Integer alignmentY;
    /**
     * Zero until set, like overlaySize.
     */
    private int openType;
    private Boolean reminderNotificationEnabled;
    private String webViewUrl;
    private String trackingImpressionUrlTemplate;
    private boolean showFloatingNotification;
    /**
     * Both lists start empty and have no setter. Callers fill them through the getters, which
     * return the lists themselves.
     */
    private List<DayPartElement> dayParts = new ArrayList<DayPartElement>();
    private List<AdTriggerType> adTriggerTypes = new ArrayList<AdTriggerType>();
    private String contentPath;
    /**
     * The content bytes are serialized with the delivery, so large content makes the stored object
     * large.
     */
    private byte[] content;
    private ArrayList<ContentType> xmlAdContent;
    private boolean autoDisplay;
    private boolean fromCdn;
    /**
     * Null until set.
     */
    private InheritedValues inheritedValues;

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(Long campaignId) {
        this.campaignId = campaignId;
    }

    public Long getRealCampaignId() {
        return realCampaignId;
    }

    public void setRealCampaignId(Long realCampaignId) {
        this.realCampaignId = realCampaignId;
    }

    public Long getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(Long deliveryId) {
        this.deliveryId = deliveryId;
    }

    public Date getAdStart() {
        return adStart;
    }

    public void setAdStart(Date adStart) {
        this.adStart = adStart;
    }

    public Date getAdEnd() {
        return adEnd;
    }

    public void setAdEnd(Date adEnd) {
        this.adEnd = adEnd;
    }

    public Integer getAdDailyLimit() {
        return adDailyLimit;
    }

    public void setAdDailyLimit(Integer adDailyLimit) {
        this.adDailyLimit = adDailyLimit;
    }

    public Integer getAdFrequency() {
        return adFrequency;
    }

    public void setAdFrequency(Integer adFrequency) {
        this.adFrequency = adFrequency;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getHotKey() {
        return hotKey;
    }

    public void setHotKey(String hotKey) {
        this.hotKey = hotKey;
    }

    public String getHotKeyData() {
        return hotKeyData;
    }

    public void setHotKeyData(String hotKeyData) {
        this.hotKeyData = hotKeyData;
    }

    public String getHotKeyData2() {
        return hotKeyData2;
    }

    public void setHotKeyData2(String hotKeyData2) {
        this.hotKeyData2 = hotKeyData2;
    }

    public Date getCouponExpiryDate() {
        return couponExpiryDate;
    }

    public void setCouponExpiryDate(Date couponExpiryDate) {
        this.couponExpiryDate = couponExpiryDate;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public boolean isShowAllWeekDays() {
        return showAllWeekDays;
    }

    public void setShowAllWeekDays(boolean showAllWeekDays) {
        this.showAllWeekDays = showAllWeekDays;
    }

    public boolean isShowOnMonday() {
        return showOnMonday;
    }

    public void setShowOnMonday(boolean showOnMonday) {
        this.showOnMonday = showOnMonday;
    }

    public boolean isShowOnTuesday() {
        return showOnTuesday;
    }

    public void setShowOnTuesday(boolean showOnTuesday) {
        this.showOnTuesday = showOnTuesday;
    }

    public boolean isShowOnWednesday() {
        return showOnWednesday;
    }

    public void setShowOnWednesday(boolean showOnWednesday) {
        this.showOnWednesday = showOnWednesday;
    }

    public boolean isShowOnThursday() {
        return showOnThursday;
    }

    public void setShowOnThursday(boolean showOnThursday) {
        this.showOnThursday = showOnThursday;
    }

    public boolean isShowOnFriday() {
        return showOnFriday;
    }

    public void setShowOnFriday(boolean showOnFriday) {
        this.showOnFriday = showOnFriday;
    }

    public boolean isShowOnSaturday() {
        return showOnSaturday;
    }

    public void setShowOnSaturday(boolean showOnSaturday) {
        this.showOnSaturday = showOnSaturday;
    }

    public boolean isShowOnSunday() {
        return showOnSunday;
    }

    public void setShowOnSunday(boolean showOnSunday) {
        this.showOnSunday = showOnSunday;
    }

    public String getOfferText() {
        return offerText;
    }

    public void setOfferText(String offerText) {
        this.offerText = offerText;
    }

    public String getConsentMessage() {
        return consentMessage;
    }

    public void setConsentMessage(String consentMessage) {
        this.consentMessage = consentMessage;
    }

    public String getSmsBodyMessage() {
        return smsBodyMessage;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getRadius() {
        return radius;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }

    public Integer getAdMaxClicks() {
        return adMaxClicks;
    }

    public void setAdMaxClicks(Integer adMaxClicks) {
        this.adMaxClicks = adMaxClicks;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public Integer getVideoSkipTimeout() {
        return videoSkipTimeout;
    }

    public void setVideoSkipTimeout(Integer videoSkipTimeout) {
        this.videoSkipTimeout = videoSkipTimeout;
    }

    public String getCampaignType() {
        return campaignType;
    }

    public void setCampaignType(String campaignType) {
        this.campaignType = campaignType;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getReqApps() {
        return reqApps;
    }

    public void setReqApps(String reqApps) {
        this.reqApps = reqApps;
    }

    public String getReqAppsNeg() {
        return reqAppsNeg;
    }

    public void setReqAppsNeg(String reqAppsNeg) {
        this.reqAppsNeg = reqAppsNeg;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getRateType() {
        return rateType;
    }

    public void setRateType(String rateType) {
        this.rateType = rateType;
    }

    public String getCallToActionButtonColour() {
        return callToActionButtonColour;
    }

    public void setCallToActionButtonColour(String callToActionButtonColour) {
        this.callToActionButtonColour = callToActionButtonColour;
    }

    public String getCallToActionButtonTextColour() {
        return callToActionButtonTextColour;
    }

    public void setCallToActionButtonTextColour(String callToActionButtonTextColour) {
        this.callToActionButtonTextColour = callToActionButtonTextColour;
    }

    public String getCallToActionButtonTextSize() {
        return callToActionButtonTextSize;
    }

    public void setCallToActionButtonTextSize(String callToActionButtonTextSize) {
        this.callToActionButtonTextSize = callToActionButtonTextSize;
    }

    public String getCallToActionButtonFontName() {
        return callToActionButtonFontName;
    }

    public void setCallToActionButtonFontName(String callToActionButtonFontName) {
        this.callToActionButtonFontName = callToActionButtonFontName;
    }

    public String getDisplayFormat() {
        return displayFormat;
    }

    public void setDisplayFormat(String displayFormat) {
        this.displayFormat = displayFormat;
    }

    public String getNotificationHeader() {
        return notificationHeader;
    }

    public void setNotificationHeader(String notificationHeader) {
        this.notificationHeader = notificationHeader;
    }

    public String getNotificationSubtext() {
        return notificationSubtext;
    }

    public void setNotificationSubtext(String notificationSubtext) {
        this.notificationSubtext = notificationSubtext;
    }

    public String getAdGroupId() {
        return adGroupId;
    }

    public void setAdGroupId(String adGroupId) {
        this.adGroupId = adGroupId;
    }

    public Boolean getMuteAvailable() {
        return muteAvailable;
    }

    public void setMuteAvailable(Boolean muteAvailable) {
        this.muteAvailable = muteAvailable;
    }

    public String getMuteButtonContentColor() {
        return muteButtonContentColor;
    }

    public void setMuteButtonContentColor(String muteButtonContentColor) {
        this.muteButtonContentColor = muteButtonContentColor;
    }

    public String getMuteButtonBackgroundColor() {
        return muteButtonBackgroundColor;
    }

    public void setMuteButtonBackgroundColor(String muteButtonBackgroundColor) {
        this.muteButtonBackgroundColor = muteButtonBackgroundColor;
    }

    public String getMuteButtonFontSize() {
        return muteButtonFontSize;
    }

    public void setMuteButtonFontSize(String muteButtonFontSize) {
        this.muteButtonFontSize = muteButtonFontSize;
    }

    public String getMuteButtonFontName() {
        return muteButtonFontName;
    }

    public void setMuteButtonFontName(String muteButtonFontName) {
        this.muteButtonFontName = muteButtonFontName;
    }

    public String getMuteButtonText() {
        return muteButtonText;
    }

    public void setMuteButtonText(String muteButtonText) {
        this.muteButtonText = muteButtonText;
    }

    public String getUnmuteButtonText() {
        return unmuteButtonText;
    }

    public void setUnmuteButtonText(String unmuteButtonText) {
        this.unmuteButtonText = unmuteButtonText;
    }

    public Boolean getStartsMuted() {
        return startsMuted;
    }

    public void setStartsMuted(Boolean startsMuted) {
        this.startsMuted = startsMuted;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public Boolean getTimeDisplayAvailable() {
        return timeDisplayAvailable;
    }

    public void setTimeDisplayAvailable(Boolean timeDisplayAvailable) {
        this.timeDisplayAvailable = timeDisplayAvailable;
    }

    public int getOverlaySize() {
        return overlaySize;
    }

    public void setOverlaySize(int overlaySize) {
        this.overlaySize = overlaySize;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public Boolean getAdDelayTimerEnabled() {
        return adDelayTimerEnabled;
    }

    public void setAdDelayTimerEnabled(Boolean adDelayTimerEnabled) {
        this.adDelayTimerEnabled = adDelayTimerEnabled;
    }

    public Integer getAlignmentX() {
        return alignmentX;
    }

    public void setAlignmentX(Integer alignmentX) {
        this.alignmentX = alignmentX;
    }

    public Integer getAlignmentY() {
        return alignmentY;
    }

    public void setAlignmentY(Integer alignmentY) {
        this.alignmentY = alignmentY;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public Boolean getReminderNotificationEnabled() {
        return reminderNotificationEnabled;
    }

    public void setReminderNotificationEnabled(Boolean reminderNotificationEnabled) {
        this.reminderNotificationEnabled = reminderNotificationEnabled;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public void setWebViewUrl(String webViewUrl) {
        this.webViewUrl = webViewUrl;
    }

    public String getTrackingImpressionUrlTemplate() {
        return trackingImpressionUrlTemplate;
    }

    public void setTrackingImpressionUrlTemplate(String trackingImpressionUrlTemplate) {
        this.trackingImpressionUrlTemplate = trackingImpressionUrlTemplate;
    }

    public boolean isShowFloatingNotification() {
        return showFloatingNotification;
    }

    public void setShowFloatingNotification(boolean showFloatingNotification) {
        this.showFloatingNotification = showFloatingNotification;
    }




    /**
     * Returns the live list. Adding through it changes this delivery.
     */
    public List<DayPartElement> getDayParts() {
        return dayParts;
    }

    public List<AdTriggerType> getAdTriggerTypes() {
        return adTriggerTypes;
    }

    public String getContentPath() {
        return contentPath;
    }

    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getContent() {
        return content;
    }

    /**
     * Keeps a reference to the caller's array. Later changes to that array change this content.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    public ArrayList<ContentType> getXmlAdContent() {
        return xmlAdContent;
    }

    public boolean isAutoDisplay() {
        return autoDisplay;
    }

    public void setAutoDisplay(boolean autoDisplay) {
        this.autoDisplay = autoDisplay;
    }

    public boolean isFromCdn() {
        return fromCdn;
    }

    public InheritedValues getInheritedValues() {
        return inheritedValues;
    }

    public void setInheritedValues(InheritedValues inheritedValues) {
        this.inheritedValues = inheritedValues;
    }
}
