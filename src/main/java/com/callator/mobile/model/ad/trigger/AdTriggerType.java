/*
 * Holds one ad trigger's kind, given by a VALUE_ code, together with the optional conditions that
 * narrow when it fires. These cover called numbers, call direction and duration, SMS sender, short
 * code, keyword and text, country code, Wi-Fi SSID, host app inactivity and geofence data. Callers
 * fill the fields through the setters, then ask the matcher methods whether an event qualifies.
 * Text conditions go through doMatch as whole-string regular expressions. Numbers and short codes
 * are trimmed and compared with PhoneNumberUtils.compare, against either one value or a
 * comma-separated list.
 */
package com.callator.mobile.model.ad.trigger;

import android.telephony.PhoneNumberUtils;
import android.text.format.DateUtils;

import com.callator.mobile.dao.AdValidator;
import com.callator.mobile.features.callinfo.CallDirection;
import com.callator.mobile.utils.StringUtils;
import com.callator.mobile.utils.log.Logger;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdTriggerType implements Serializable {

	private static final long serialVersionUID = -4270722069843293736L;

	private static final String TAG = "AdTriggerType";
	
	private Boolean isActiveAfterSmsIn;

	private Integer hostAppInactiveDays;

	private String callDirection;

	private String countryCode;

	/**
	 * Consulted only when phoneNumberMatch is empty; a non-empty regex takes over.
	 */
	private List<String> destinationNumbers = new ArrayList<String>();
	
	private String minCallDuration;
	
	private String networkCodeMatch;
	
	private String networkNameMatch;
	
	private String packageName;

	/**
	 * Transient, so after deserialization the validator is null and ignoreDailyLimit is false
	 * until they are set again.
	 */
	private transient AdValidator adValidator = null;
	
	private transient boolean ignoreDailyLimit = false;

	/**
	 * Regular expression matched against the whole call destination number
	 */
	private String phoneNumberMatch;
	
	private String roamingStatus;
	
	private String smsActivationNumber;
	
	private String smsActivationText;
	
	private String smsKeyword;
	
	private String smsShortCodeMatch;
	
	private Double geofenceLat;
	
	private Double geofenceLon;
	
	private Double geofenceRad;	
	
	private Boolean geofenceEnter;
	
	private Boolean geofenceExit;
	
	private String wifiSsidMatch;
	
	/**
	 * Codes returned by getValue that identify which event the trigger listens to. lookUpTrigger
	 * gives their display names, and the codes are not contiguous.
	 */
	public static final int VALUE_EOC = 0;

	public static final int VALUE_EOC_DESTINATION_NUMBER = 1;
	
	public static final int VALUE_WIFI = 2;
	
	public static final int VALUE_CHARGER = 3;
	
	public static final int VALUE_AIRPLANE = 4;

	public static final int VALUE_ROAMING = 5;
	
	public static final int VALUE_WIFI_TO_MOBILE = 6;
	
	public static final int VALUE_RESERVED_7 = 7;
	
	public static final int VALUE_IN_APP = 8;
	
	public static final int VALUE_SMS_IN = 9;

	public static final int VALUE_REBOOT = 12;

	public static final int VALUE_UNLOCK = 11;

	public static final int VALUE_UNINSTALL = 13;

	public static final int VALUE_LOCK = 14;

	public static final int VALUE_WIFI_AVAILABLE = 16;
	
	/**
	 * iOS only trigger for host app inactivity
	 */
	public static final int VALUE_IOS_ONLY_HOST_APP_INACTIVITY = 15;

	public static final int VALUE_TIME_OF_DAY = 17;

	public static final int VALUE_GEOFENCE = 23;
	
	public static final int VALUE_SC = 19;
	
	private int value;

	/**
	 * Built on the first lookUpTrigger call and kept for the life of the process.
	 */
	private static Map<Integer, String> triggerNames = null;

	/**
	 * Separates entries in smsShortCodeMatch and smsActivationNumber, and each entry is trimmed
	 * before comparison.
	 */
	public static final String SEPARATOR = ",";

	public AdTriggerType(int value) {
		this.value = value;
	}

	/**
	 * Logs a short code comparison: the configured code, the tested code and the match result
	 */
	private void logSmsInfo(String s, String t, boolean m) {
		// If either argument is null, only a fixed message is logged.
		if (s != null && t != null) {
			Logger.d(TAG, String.format("logSmsInfo: c:%s, t:%s, m:%b", s, t, m));
		} else {
			Logger.d(TAG, "logSmsInfo: Null param");
		}
		
	}

	/**
	 * Codes without an entry, such as VALUE_RESERVED_7, come back as "ID: 7".
	 */
	public static String lookUpTrigger(int trig) {
		if (triggerNames == null) {
			triggerNames = new HashMap<Integer, String>();
			triggerNames.put(AdTriggerType.VALUE_EOC, "End of Call");
			triggerNames.put(AdTriggerType.VALUE_EOC_DESTINATION_NUMBER, "End of Call - Dialed Number");
			triggerNames.put(AdTriggerType.VALUE_WIFI, "Wifi Connection");
			triggerNames.put(AdTriggerType.VALUE_CHARGER, "Charging");
			triggerNames.put(AdTriggerType.VALUE_AIRPLANE, "Airplane Mode");
			triggerNames.put(AdTriggerType.VALUE_ROAMING, "Roaming");
			triggerNames.put(AdTriggerType.VALUE_WIFI_TO_MOBILE, "Cellular");
			triggerNames.put(AdTriggerType.VALUE_IN_APP, "In App");
			triggerNames.put(AdTriggerType.VALUE_SMS_IN, "Sms In");
			triggerNames.put(AdTriggerType.VALUE_REBOOT, "Reboot");
			triggerNames.put(AdTriggerType.VALUE_UNLOCK, "Unlock");
			triggerNames.put(AdTriggerType.VALUE_UNINSTALL, "Uninstall");
			triggerNames.put(AdTriggerType.VALUE_LOCK, "Lock");
			triggerNames.put(AdTriggerType.VALUE_WIFI_AVAILABLE, "Wifi Available");
			triggerNames.put(AdTriggerType.VALUE_IOS_ONLY_HOST_APP_INACTIVITY, "iOS only trigger");
            triggerNames.put(AdTriggerType.VALUE_TIME_OF_DAY, "Time Of Day");
			triggerNames.put(AdTriggerType.VALUE_GEOFENCE, "Geofence");
			triggerNames.put(AdTriggerType.VALUE_SC, "Start of Call - Dialed number");
		}

		if (triggerNames.containsKey(trig)) {
			return triggerNames.get(trig);
		} else {
			return "ID: " + trig;
		}
	}

	/**
	 * Null entries are rejected, so the trim in the containsDestinationNumber loops always has a
	 * value.
	 */
	public void addDestinationNumber(String value) {
		if (value == null) {
			throw new IllegalArgumentException("Numbers must not be null");
		}
		destinationNumbers.add(value);
	}

	/**
	 * isActiveAfterSmsIn has three states. Null means no SMS activation condition (see
	 * containsActivationSmsIn), and this check is true only for an explicit TRUE.
	 */
	public boolean checkIfIsActive() {
		return Boolean.TRUE.equals(isActiveAfterSmsIn);
	}

	public boolean containsActivationSmsIn() {
		return isActiveAfterSmsIn != null;
	}

	/**
	 * An empty phoneNumberMatch falls back to the destination list and ignores direction. A regex
	 * applies only when the configured direction parses to BOTH or equals the given direction. A
	 * null configured direction parses to 2 and an unparsable one to -1.
	 */
	public boolean containsDestinationNumber(String dstNumber, CallDirection direction) {
		if (dstNumber == null) {
			return false;
		}
		
		if (StringUtils.isEmpty(phoneNumberMatch)) {
			for (String number : destinationNumbers) {
				if (PhoneNumberUtils.compare(number.trim(), dstNumber.trim())) {
					return true;
				}
			}
			return false;
		} else {
			int dir = parseCallDirection(this.callDirection);
			if (dir == CallDirection.BOTH.getCallDirectionValue() || dir == direction.getCallDirectionValue()) {
				return doMatch(dstNumber, phoneNumberMatch);
			}
			return false;
		}
	}

	/**
	 * Same as the direction-aware overload, but phoneNumberMatch applies whatever the call
	 * direction.
	 */
	public boolean containsDestinationNumber(String dstNumber) {
		if (dstNumber == null) {
			return false;
		}
		
		if (StringUtils.isEmpty(phoneNumberMatch)) {
			for (String number : destinationNumbers) {
				if (PhoneNumberUtils.compare(number.trim(), dstNumber.trim())) {
					return true;
				}
			}
			return false;
		} else {
			return doMatch(dstNumber, phoneNumberMatch);
		}
		
	}

	/**
	 * These three report only that a value is configured. Matching is done by
	 * matchSmsActivationNumber, matchSmsActivationText and matchSmsKeyword.
	 */
	public boolean containsSmsActivationNumber() {
		return !StringUtils.isEmpty(smsActivationNumber);
	}

	public boolean containsSmsActivationText() {
		return !StringUtils.isEmpty(smsActivationText);
	}

	public boolean containsSmsKeyword() {
		return !StringUtils.isEmpty(smsKeyword);
	}

	/**
	 * A null configured or tested code gives false. For example, a configuration of "1234, 5678"
	 * with input "5678" matches on the second entry after trimming.
	 */
	public boolean containsSmsShortCode(String smsShortCode) {
		// null check
		if (smsShortCodeMatch == null) {
			return false;
		}
		// has separator?
		if (smsShortCodeMatch.contains(SEPARATOR)) {
			// create list of short codes
			List<String> shortCodes = Arrays.asList(smsShortCodeMatch.split(SEPARATOR));
			// check list & loop list
			if (null != shortCodes && !shortCodes.isEmpty()) {
				boolean isMatched = false;
				for(String sc : shortCodes) {
					if (smsShortCode != null) {
						isMatched = PhoneNumberUtils.compare(sc .trim(), smsShortCode.trim());
						logSmsInfo(sc, smsShortCode, isMatched);
						if (isMatched) {
							return true;
						}
					}
				}
			}
		} else {
			if (smsShortCode != null) {
				boolean isMatched = PhoneNumberUtils.compare(smsShortCodeMatch.trim(), smsShortCode.trim());
				logSmsInfo(smsShortCodeMatch, smsShortCode, isMatched);
				if (isMatched) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A null SSID pattern never matches, so this is false when no Wi-Fi condition is configured.
	 */
	public boolean containsWifiSsid(String ssid) {
		return doMatch(ssid, wifiSsidMatch);
	}
	
	/**
	 * Checks matching by regex
	 * @param string
	 * @param regex
	 * @return true if the whole string matches the regex
	 */
	public boolean doMatch(String string, String regex) {
		// matches() requires the whole input to match, so pattern "12" does not match "123". An
		// invalid pattern is logged and treated as no match.
		if (string != null && regex != null) {
			try {
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(string);
				return matcher.matches();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		return false;
	}

	/**
	 * The country code is a regular expression over the whole mobile country code, and a null
	 * pattern gives false.
	 */
	public boolean filterByCountryCode(String mobileCountryCode) {
		return doMatch(mobileCountryCode, countryCode);
	}

	public AdValidator getAdValidator() {
		return adValidator;
	}

	public String getCallDirection() {
		return callDirection;
	}

	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * Returns a new array, so changes to it do not touch the stored list.
	 */
	public String[] getDestinationNumbers() {
		return destinationNumbers.toArray(new String[0]);
	}

	public Boolean getGeofenceEnter() {
		return geofenceEnter;
	}

	public Boolean getGeofenceExit() {
		return geofenceExit;
	}

	public Double getGeofenceLat() {
		return geofenceLat;
	}

	public Double getGeofenceLon() {
		return geofenceLon;
	}

	public Double getGeofenceRad() {
		return geofenceRad;
	}

	public Integer getHostAppInactiveDays() {
		return hostAppInactiveDays;
	}

	public boolean getIgnoreDailyLimit() {
		return ignoreDailyLimit;
	}

	public String getMinCallDuration() {
		return minCallDuration;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPhoneNumberMatch() {
		return phoneNumberMatch;
	}

	public String getRoamingStatus() {
		return roamingStatus;
	}

	public String getSmsActivationNumber() {
		return smsActivationNumber;
	}

	public String getSmsActivationText() {
		return smsActivationText;
	}

	public String getSmsKeyword() {
		return smsKeyword;
	}

	public String getSmsShortCodeMatch() {
		return smsShortCodeMatch;
	}

	public int getValue() {
		return value;
	}

	public String getWifiSsidMatch() {
		return wifiSsidMatch;
	}

	public boolean hasCountryCode() {
		return !StringUtils.isEmpty(countryCode);
	}

	public Boolean isActivationSmsIn() {
		return isActiveAfterSmsIn;
	}

	public boolean isAdWithInnAppTrigger() {
		return (this.value == AdTriggerType.VALUE_IN_APP);
	}


	/**
	 * Days are truncated to whole days, so 47 hours counts as 1. A null date makes daysSince
	 * throw; the error is logged and the gap stays 0. A null day limit becomes 0 on the object
	 * itself, so any past or null launch date then passes.
	 */
	public boolean isHostAppInactive(Date lastLaunchDate) {
		// init with default value
		if (hostAppInactiveDays == null) {
			hostAppInactiveDays = 0;
		}

		long xxx = 0;
		try {

			xxx = daysSince(lastLaunchDate);
			Logger.d(TAG, "The difference between " + DateFormat.getDateInstance().format(lastLaunchDate) + " and " + DateFormat.getDateInstance().format(new Date()) + " is " + xxx + " days.");
		} catch (Exception e) {
			Logger.d(TAG, "Error to get host app inactive days: " + e.getLocalizedMessage());
		}
		// A gap equal to the limit passes, since the comparison is >=; for example, 3 days against
		// a limit of 3.
		boolean check = xxx >= hostAppInactiveDays;

		return check;
	}

	/**
	 * A null minimum is filled from minLengthCallAdDisplay and kept on the object. The minimum is
	 * in seconds and compared strictly: "10" gives 10000, so a duration of 10000 fails and 10001
	 * passes. A null duration or an unparsable minimum gives false.
	 */
	public boolean isValidCallDuration(Long callStateOffhookDuration, int minLengthCallAdDisplay) {
		// init with default value
		if (this.minCallDuration == null) {
			try {
				this.minCallDuration = String.valueOf(minLengthCallAdDisplay);
			} catch (Exception e) {
				Logger.error(TAG, "Problem with minLengthCallAdDisplay: " + minLengthCallAdDisplay);
			}
		}

		// now check
		if (callStateOffhookDuration != null) {
			try {
				int dur = Integer.parseInt(this.minCallDuration) * 1000;
				return callStateOffhookDuration > dur;
			} catch (Exception e) {
				Logger.error(TAG, "Problem with minCallDuration: " + this.minCallDuration);
			}
		}
		return false;
	}

	/**
	 * Works like containsSmsShortCode without logging. A comma-separated list is tried entry by
	 * entry, and a null configuration or null input gives false.
	 */
	public boolean matchSmsActivationNumber(String number) {
		// null check
		if (smsActivationNumber == null) {
			return false;
		}
		// has separator?
		if (smsActivationNumber.contains(SEPARATOR)) {
			// create list of numbers
			List<String> numbers = Arrays.asList(smsActivationNumber.split(SEPARATOR));
			// check list
			if (null != numbers && !numbers.isEmpty() && number != null) {
				for (String n : numbers) {
					boolean isMatched = PhoneNumberUtils.compare(n.trim(), number.trim());
					if (isMatched) {
						return true;
					}
				}
			}
		} else {
			if (number != null) {
				boolean isMatched = PhoneNumberUtils.compare(smsActivationNumber.trim(), number.trim());
				if (isMatched) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Activation text and keyword are both whole-string regular expressions, so a pattern meant to
	 * match inside a longer message needs .* around it.
	 */
	public boolean matchSmsActivationText(String smsIn) {
		return doMatch(smsIn, smsActivationText);
	}

	/**
	 * checks sms keyword is matched
	 * @param smsKeywordIn
	 * @return
	 */
	public boolean matchSmsKeyword(String smsKeywordIn) {
		boolean isMatched = doMatch(smsKeywordIn, smsKeyword);
		return isMatched;
	}

	public void setActiveAfterSmsIn(Boolean isActiveAfterSmsIn) {
		this.isActiveAfterSmsIn = isActiveAfterSmsIn;
	}

	public void setAdValidator(AdValidator adValidator) {
		this.adValidator = adValidator;
	}

	public void setCallDirection(String callDirection) {
		this.callDirection = callDirection;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * Appends to the existing list rather than replacing it. A null element throws after the
	 * earlier elements have already been added.
	 */
	public void setDestinationNumbers(List<String> values) {
		if (values == null) {
			throw new IllegalArgumentException("Numbers list must not be null");
		}
		for (String value : values) {
			addDestinationNumber(value);
		}
	}

	public void setGeofenceEnter(Boolean geofenceEnter) {
		this.geofenceEnter = geofenceEnter;
	}

	public void setGeofenceExit(Boolean geofenceExit) {
		this.geofenceExit = geofenceExit;
	}	
	
	public void setGeofenceLat(Double geofenceLat) {
		this.geofenceLat = geofenceLat;
	}


	public void setGeofenceLon(Double geofenceLon) {
		this.geofenceLon = geofenceLon;
	}


	public void setGeofenceRad(Double geofenceRad) {
		this.geofenceRad = geofenceRad;
	}


	public void setHostAppInactiveDays(Integer hostAppInactiveDays) {
		this.hostAppInactiveDays = hostAppInactiveDays;
	}

	public void setIgnoreDailyLimit(boolean ignoreDailyLimit) {
		this.ignoreDailyLimit = ignoreDailyLimit;
	}

	public void setMinCallDuration(String minCallDuration) {
		this.minCallDuration = minCallDuration;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPhoneNumberMatch(String phoneNumberMatch) {
		this.phoneNumberMatch = phoneNumberMatch;
	}

	public void setRoamingStatus(String roamingStatus) {
		this.roamingStatus = roamingStatus;
	}

	public void setSmsActivationNumber(String smsActivationNumber) {
		this.smsActivationNumber = smsActivationNumber;
	}

	public void setSmsActivationText(String smsActivationText) {
		this.smsActivationText = smsActivationText;
	}

	public void setSmsKeyword(String smsKeyword) {
		this.smsKeyword = smsKeyword;
	}

	public void setSmsShortCodeMatch(String smsShortCodeMatch) {
		this.smsShortCodeMatch = smsShortCodeMatch;
	}

	public void setWifiSsidMatch(String wifiSsidMatch) {
		this.wifiSsidMatch = wifiSsidMatch;
	}

	/**
	 * Integer division truncates toward zero, and a future date gives a negative count.
	 */
	private long daysSince(Date lastLaunchDate) {
		long lastTime = lastLaunchDate.getTime();
		long currTime = new Date().getTime();
		long diff = currTime - lastTime;
		return diff / (DateUtils.DAY_IN_MILLIS);

	}

	/**
	 * Null yields 2, and a non-numeric string yields -1 after logging.
	 */
	private int parseCallDirection(String callDirection) {
		int result = callDirection == null ? 2 : -1;
		if (callDirection != null) {
			try {
				result = Integer.parseInt(callDirection);
			} catch (NumberFormatException e) {
				Logger.d(TAG, String.format("Error parse call direction: %s  -  %s", this.callDirection, e.getLocalizedMessage()));
			}
		}
		return result;
	}
		 
}
