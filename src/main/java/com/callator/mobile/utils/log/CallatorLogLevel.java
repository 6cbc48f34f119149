/*
 * Orders log levels by a numeric value and parses a level from its name case-insensitively,
 * falling back to a given default.
 */
package com.callator.mobile.utils.log;

import com.callator.mobile.utils.StringUtils;

/**
 * Log severity levels.
 */
public enum CallatorLogLevel
{
	OFF(0), INFO(1), WARNING(2), ERROR(3), DEBUG(4);	
	private int value;
	
	CallatorLogLevel(int value) {
		this.value = value;
	}
	
	/**
	 * True when this level's value is at least the other's: DEBUG(4) is wider than ERROR(3), and
	 * OFF is wider only than OFF.
	 */
	public boolean isWiderScopeThan (CallatorLogLevel anotherValue) {
		return this.value >= anotherValue.value;		
	}
	
	public static final CallatorLogLevel valueOf(String name, CallatorLogLevel errorDefault) {
		if (name == null)
			return errorDefault;
		
		if (StringUtils.isEmpty(name))
			return errorDefault;
		
		for (CallatorLogLevel level : CallatorLogLevel.values()) {
			if (level.toString().equalsIgnoreCase(name))
				return level;
		}
		
		return errorDefault;
	}
}
