/*
 * Applies a frequency cap for an ad group. The unit and freq pair becomes a minimum gap between
 * showings, and isNowTooEarly compares the time since the last showing with that gap.
 */
package com.callator.mobile.model.ad;

import com.callator.mobile.utils.log.Logger;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdGroup implements Serializable{

	private static final String TAG = "AdGroup";
	private static final long serialVersionUID = -4846946765201408667L;
	private String id;
	private String unit;
	private int freq;
	
	// Unit lengths are in seconds; getDelayMillis converts to milliseconds
	private static final long DAY_MILLIS = (long)24*3600;
	private static final Map<String, Long> UNIT_MILLIS = new HashMap<String, Long>() {{
		put("day", DAY_MILLIS);
		put("week", DAY_MILLIS * 7);
		put("month", DAY_MILLIS * 31);
	}};
	
	public int getFreq() {
		return freq;
	}
	
	public String getId() {
		return id;
	}
	
	public String getUnit() {
		return unit;
	}
	
	/**
	 * A null last date means nothing was shown yet, so it is never too early. For example, freq 2
	 * per day gives a 43,200,000 ms gap, so a showing one hour ago is too early.
	 */
	public boolean isNowTooEarly(Date last) {
		boolean result = false;
		if (last != null) {
			final long now = new Date().getTime();
			final long lastShown = last.getTime();
			final long distanceMillis = now - lastShown;              
			result = distanceMillis < getDelayMillis();
			Logger.d(TAG, String.format("isNowTooEarly(last=%s) returns %b (distance=%d for id=%s)", last.toString(), result, distanceMillis, id));
		} else {
			Logger.d(TAG, String.format("isNowTooEarly(null) returns false (first event for id=%s)", id));
		}
		return result;
	}

	/**
	 * unit must be non-null. An unknown unit or a freq of zero or less gives a 1 ms gap. For
	 * example, week with freq 7 gives round(604800 / 7) × 1000 = 86,400,000.
	 */
	private long getDelayMillis(){
		long delay = 1;
		String key = unit.toLowerCase();
		if( UNIT_MILLIS.containsKey(key) && freq > 0 ) {
		    double millis = UNIT_MILLIS.get(key);
			delay = Math.round(millis / freq) * 1000l;
		}
		Logger.d(TAG, String.format("getDelayMillis returns %d (id=%s, unit=%s, freq=%d)", delay, id, unit, freq));
		return delay;
	}
	
	public void setFreq(int freq) {
		this.freq = freq;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
}
