/*
 * Records a device mode period with start and end times and a sent flag, and newVacationLog builds
 * the vacation entry.
 */
package com.callator.mobile.model;

import com.callator.mobile.sdk.model.DataObject;

import java.util.Calendar;

public class DeviceLog extends DataObject {

	public static final String VACATION_MODE = "VACATION";
	
	private Calendar endDate;
	
	private String modeType;
	
	private Boolean sent;
	
	private Calendar startDate;

	/**
	 * Starts the period now in the default time zone and locale and marks it unsent. The end date
	 * stays null until setEndDate is called.
	 */
	public static DeviceLog newVacationLog () {
		DeviceLog log = new DeviceLog();
		log.setModeType(VACATION_MODE);
		log.setStartDate(Calendar.getInstance());
		log.setSent(false);
		return log;
	}
		
	public Calendar getEndDate() {
		return endDate;
	}

	
	public String getModeType() {
		return modeType;
	}

	
	public Boolean getSent() {
		return sent;
	}

	
	public Calendar getStartDate() {
		return startDate;
	}

	
	public void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}

	
	public void setModeType(String modeType) {
		this.modeType = modeType;
	}
	
	
	public void setSent(Boolean sent) {
		this.sent = sent;
	}

	
	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}
	
}
