/*
 * Describes one error entry (code, message, source, date and category key). It also holds the
 * table and column names used to store it and the three category values for the key field.
 */
package com.callator.mobile.model;

import com.callator.mobile.sdk.model.DataObject;

import java.util.Date;

public class ErrorLog extends DataObject {

	/**
	 * Column names mirror the fields, plus an _id column that has no field in this class.
	 */
	public final static String TABLE_NAME = "ErrorLog"; 
	
	public final static String COLUMN_NAME_ID = "_id";
	public final static String COLUMN_NAME_CODE = "code";
	public final static String COLUMN_NAME_MESSAGE = "message";
	public final static String COLUMN_NAME_SOURCE = "source";
	public final static String COLUMN_NAME_DATE = "date";
	public final static String COLUMN_NAME_KEY = "key";
	
	/**
	 * Expected values for key, splitting errors into server, connection and client categories;
	 * setKey does not enforce them.
	 */
	public final static String KEY_SERVER_ERROR = "SERVER_ERROR";
	public final static String KEY_CONNECTION_ERROR = "CONNECTION_ERROR";
	public final static String KEY_CLIENT_ERROR = "CLIENT_ERROR";

	private String code;

	private Date date;

	private String key;
	
	private String message;
	
	private String source;
	
	public ErrorLog() {
	}
	
	
	public String getCode() {
		return code;
	}

	
	public Date getDate() {
		return date;
	}

	
	public String getKey() {
		return key;
	}

	
	public String getMessage() {
		return message;
	}

	
	public String getSource() {
		return source;
	}


	
	public void setCode(String code) {
		this.code = code;
	}


	
	public void setDate(Date date) {
		this.date = date;
	}


	
	public void setKey(String key) {
		this.key = key;
	}


	
	public void setMessage(String message) {
		this.message = message;
	}


	public void setSource(String source) {
		this.source = source;
	}
	
}
