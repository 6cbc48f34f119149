/*
 * Builds a device and connectivity report, serializes it to JSON and POSTs it to a configured
 * endpoint with retries. sendPing fills a CallatorPingData field by field and fillOutConnectivity
 * adds the network state. sendToServer then reads the endpoint and hands the UTF-8 bytes to
 * simpleSendWithRetries, which calls send until it succeeds or doRetrySleep gives up. send reports
 * every failure, including any status other than 200, as ConnectionException. getTimeStamp and
 * saveTimeStamp keep a stored time in private SharedPreferences, apart from the send path.
 */
package com.callator.mobile.sdk.ping;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.callator.mobile.configuration.AppConfiguration;
import com.callator.mobile.model.AdvertisingInfo;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.ConnectionException;
import com.callator.mobile.sdk.service.tracking.ConnectivityState;
import com.callator.mobile.sdk.service.tracking.ConnectivityStateEx;
import com.callator.mobile.utils.AdvertisingInfoProvider;
import com.callator.mobile.utils.DeviceInfo;
import com.callator.mobile.utils.NetworkUtils;
import com.callator.mobile.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CallatorPingHelper {

	private static final String TAG = "CallatorPingHelper";

	/**
	 * First backoff pause; it doubles after each failed attempt until it exceeds
	 * MAX_RETRY_DELAY_MS.
	 */
	private static final int INITIAL_RETRY_DELAY_MS = 5 * 1000;

	/**
	 * Largest pause still taken: sleeps of 5000, 10000 and 20000 ms happen, while 40000 exceeds
	 * this and ends the retries.
	 */
	private static final int MAX_RETRY_DELAY_MS = 20 * 1000;

	private static final String CONTENT_TYPE = "application/json";

	//---------------
	// OBJECT LOCK
	//---------------
	public static final Object mLock = new Object();

	/**
	 * Connect and read each time out after 30 seconds.
	 */
	private static final int CONNECTION_TIMEOUT_MS = 30000;

	private static final int READ_TIMEOUT_MS = 30000;

	private static final String REQUEST_METHOD = "POST";

	/**
	 * @param delay time to sleep in milliseconds
	 * @return delay for next retry or -1 if no more retries
	 */
	public static int doRetrySleep(int delay) {

		// -1 stays the result unless the sleep completes, so an interrupted sleep also ends the
		// retries.
		int nextDelay = -1;

		if (delay <= MAX_RETRY_DELAY_MS) {

			Logger.d(TAG, "Transient error, sleeping for " + delay + "ms");
			try {

				Thread.sleep(delay);
				// Example: 5000 returns 10000, then 20000; 20000 is still slept because it is
				// within the maximum and returns 40000, which the next call rejects without
				// sleeping.
				nextDelay = delay * 2;

			} catch (InterruptedException iex) {

				Logger.d(TAG, "Backoff retry sleep got interrupted");
				Logger.logException(iex);
			}
		} else {

			Logger.d(TAG, "Backoff retry did not work out");
		}

		return nextDelay;
	}

	/**
	 * Never returns null: a null exception or a null message both become the text "null", so
	 * callers can log or wrap the result directly.
	 */
	private static String getMessage(Exception e) {

		String exResponse = (e == null ? null : e.getMessage());
		if (exResponse == null) {

			exResponse = "null";
		}

		return exResponse;
	}

	private static final String PREF_KEY_PREV_TIMESTAMP = "prts";

	private static final String PREFS_FILE_NAME = "madmepngh";

	/**
	 * Returns the stored epoch-millisecond time, or 0 when saveTimeStamp has never run; mode 0 is
	 * MODE_PRIVATE.
	 */
	public static long getTimeStamp(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
		return prefs.getLong(PREF_KEY_PREV_TIMESTAMP, 0);
	}

	/**
	 * Stores the current time in epoch milliseconds; commit writes synchronously, so a following
	 * getTimeStamp sees the new value.
	 */
	public static void saveTimeStamp(Context context) {

		Date now = new Date();
		context.getSharedPreferences(PREFS_FILE_NAME, 0).edit().putLong(PREF_KEY_PREV_TIMESTAMP, now.getTime()).commit();
	}

	/**
	 * Performs one HTTP exchange and returns normally only on status 200; every other outcome
	 * surfaces as ConnectionException. The output stream, input stream and connection are released
	 * in finally whichever way it ends.
	 */
	private static void send(byte[] packageData,
	                         String urlStr,
	                         String contentType,
	                         Map<String, String> headersMap,
	                         String requestMethod) throws ConnectionException {

		InputStream inputStream = null;
		int responseCode = 0;
		ByteArrayOutputStream baos = null;

		HttpURLConnection connectionObj = null;

		OutputStream os = null;

		// A null packageData means no request body, so output is never enabled and no fixed length
		// is set.
		final boolean hasBody = (packageData != null);

		try {

			Logger.i("CallatorPingHelper", urlStr);

			URL url = new URL(urlStr);

			// The connection is wrapped by Firebase Performance instrumentation before any setup,
			// so every later call goes through the wrapped object.
			connectionObj = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			connectionObj.setRequestMethod(requestMethod);

			if (contentType != null) {

				connectionObj.setRequestProperty("Content-Type", contentType);
			}

			connectionObj.setRequestProperty("Connection", "close");

			connectionObj.setConnectTimeout(CONNECTION_TIMEOUT_MS);
			connectionObj.setReadTimeout(READ_TIMEOUT_MS);

			connectionObj.setRequestProperty("Accept-Encoding", "identity");

			// Custom headers are applied after the defaults, so a key such as Content-Type in
			// headersMap replaces the default value.
			if (headersMap != null) {

				for (String key : headersMap.keySet()) {

					String headerValue = headersMap.get(key);

					Logger.d(TAG, String.format("Custom callaTor header: %s=%s", key, headerValue));

					connectionObj.setRequestProperty(key, headerValue);
				}
			}

			connectionObj.setUseCaches(false);

			if (hasBody) {

				// Enable write
				connectionObj.setDoOutput(true);

				int packageDataLength = packageData.length;

				// Fixed-length streaming sends the body without buffering it; the bytes written
				// must equal this length exactly, which holds because the whole array is written.
				connectionObj.setFixedLengthStreamingMode(packageDataLength);

				os = connectionObj.getOutputStream();
				os.write(packageData);
				os.close();
			}

			// connect has no effect when getOutputStream has already opened the connection;
			// otherwise it opens it here.
			connectionObj.connect();

			responseCode = connectionObj.getResponseCode();

			String response = connectionObj.getResponseMessage();

			Logger.i("CallatorPingHelper", "Status Line Code: " + responseCode);
			Logger.i("CallatorPingHelper", "Status Line Message: " + response);

			connectionObj.getHeaderFields();

			int length = 0;
			int rc = 0;

			// Only 200 counts as success. For example, a 204 raises ConnectionException with the
			// message "Connection problem. Response Code : 204".
			if (responseCode == HttpURLConnection.HTTP_OK) {
				rc = (int) 1;

			} else {

				rc = (int) 0;
			}

			if (rc == 0) {
				if (connectionObj != null) {
					response = "Connection problem. Response Code : " + responseCode;
				} else {
					response = "Connection problem.";
				}

				throw new ConnectionException(response);
			}

			// After a 200 the error stream is normally null, so the body is read from
			// getInputStream.
			inputStream = connectionObj.getErrorStream();
			if (inputStream != null) {

				Logger.i("CallatorPingHelper", "Error stream");

			} else {

				Logger.i("CallatorPingHelper", "Data stream");

				// Errors are not here, so it has to be data stream
				inputStream = connectionObj.getInputStream();
			}

			length = connectionObj.getContentLength();

			// With a known length, the body is read into an array of exactly that size, stopping
			// early if the stream ends first.
			if (length > 0) {

				Logger.i("CallatorPingHelper", "Length of content.. [" + length + "]");
				byte data[] = new byte[length];
				int count = 0;
				int read = 0;
				while (count < length) {

					if (inputStream != null) {

						read = inputStream.read(data, count, length - count);
					}

					if (-1 == read) {

						break;
					}

					count += read;
				}

			} else {
				// With an unknown length (getContentLength returns -1), the body is read in
				// 1000-byte chunks until the end of the stream.
				baos = new ByteArrayOutputStream();
				byte data[] = new byte[1000];
				length = 0;
				while (true) {
					if (((length = inputStream.read(data, 0, data.length)) == -1)) {
						break;
					}

					baos.write(data, 0, length);
				}

				baos.flush();
				baos.toByteArray();
			}

		} catch (Exception ex) {

			// Any failure, including the ConnectionException thrown above, is rewrapped with only
			// its message, so callers deal with a single exception type.
			throw new ConnectionException(getMessage(ex));

		} finally {

			// Each close has its own guard, so a failure closing one resource is logged and does
			// not skip the others.
			if (os != null) {

				try {

					os.close();

				} catch (Exception exIn) {

					Logger.w(TAG, getMessage(exIn));
				}
			}
			if (inputStream != null) {

				try {

					inputStream.close();

				} catch (Exception ex) {

					Logger.w(TAG, getMessage(ex));
				}
			}

			if (connectionObj != null) {

				try {

					connectionObj.disconnect();

				} catch (Exception ex) {

					Logger.w(TAG, getMessage(ex));
				}
			}
		}
	}

	/**
	 * Collects the payload and then sends it on the calling thread, so the call blocks through
	 * every network attempt and backoff sleep, up to 35 seconds of sleeping in total.
	 */
	public static void sendPing(Context context, boolean serviceDisabled, String accountStatus, String loginStatus,
	                            String prevPingTimeStamp) {

		CallatorPingData data = new CallatorPingData();

		// Each source is read in its own try block: a failure puts the exception message into that
		// field, and the remaining fields are still filled.
		try {

			data.packageName = context.getPackageName();

		} catch (Exception ex) {

			data.packageName = ex.getMessage();

			Logger.logException(ex);
		}

		try {

			data.deviceModel = Build.MODEL;

		} catch (Exception ex) {

			data.deviceModel = ex.getMessage();

			Logger.logException(ex);
		}

		try {

			data.deviceManufacturer = Build.MANUFACTURER;

		} catch (Exception ex) {

			data.deviceManufacturer = ex.getMessage();

			Logger.logException(ex);
		}

		try {

			data.deviceApiLevel = String.valueOf(Build.VERSION.SDK_INT);

		} catch (Exception ex) {

			data.deviceApiLevel = ex.getMessage();

			Logger.logException(ex);
		}

		data.serviceEnabled = String.valueOf(!serviceDisabled);

		data.accountStatus = accountStatus;

		data.loginStatus = loginStatus;

		data.prevPingTimeStamp = prevPingTimeStamp;

		try {

			// Reads an int from a separate preferences file, reporting -1 when the key is absent.
			data.killedApkVersion = String.valueOf(context.getSharedPreferences("ksw", 0)
					                                        .getInt("c", -1));

		} catch (Exception ex) {

			data.killedApkVersion = ex.getMessage();

			Logger.logException(ex);
		}

		// The outer try covers creating the DAO. If that fails, only subscriberUuid gets the
		// message and the other DAO-backed fields stay null.
		try {

			SubscriberSettingsDao subscriberSettingsDao = new SubscriberSettingsDao(context);

			try {

				data.subscriberUuid = subscriberSettingsDao.getSubscriberUuid();

			} catch (Exception ex) {

				data.subscriberUuid = ex.getMessage();

				Logger.logException(ex);
			}

			try {

				data.appUuid = subscriberSettingsDao.getAppUuid();

			} catch (Exception ex) {

				data.appUuid = ex.getMessage();

				Logger.logException(ex);
			}

			try {

				data.maxDailyAdsRequestCount = String.valueOf(subscriberSettingsDao.getMaxDailyAdsRequestCount());

			} catch (Exception ex) {

				data.maxDailyAdsRequestCount = ex.getMessage();

				Logger.logException(ex);
			}

			try {

				// Reported as epoch milliseconds. A null Date throws on getTime and lands in the
				// catch, so the field holds that exception's message.
				data.lastSuccessfulGetAdsTimeStamp = String.valueOf(subscriberSettingsDao.getLastAdvertisementRequestTime()
						                                                   .getTime());

			} catch (Exception ex) {

				data.lastSuccessfulGetAdsTimeStamp = ex.getMessage();

				Logger.logException(ex);
			}

		} catch (Exception ex) {

			data.subscriberUuid = ex.getMessage();

			Logger.logException(ex);
		}

		try {

			AdvertisingInfo advertisingInfo = AdvertisingInfoProvider.getAdvertisingInfo(context);
			// advertisingUuid stays null when the info reports itself as unavailable.
			if (advertisingInfo.isAvailable()) {

				data.advertisingUuid = advertisingInfo.getAdvertisingId();
			}

		} catch (Exception ex) {

			data.advertisingUuid = ex.getMessage();

			Logger.logException(ex);
		}

		data.uuid3 = DeviceInfo.getUuid3();

		data.uuid4 = DeviceInfo.getUuid4();

		data.sdkVersion = "5.1.0.3";

		fillOutConnectivity(context, data);

		Gson gson = new Gson();
		// Gson skips null fields by default, so any field left unset is absent from the JSON.
		String json = gson.toJson(data);
		if (!TextUtils.isEmpty(json)) {

			Logger.d(TAG, json);

			sendToServer(json);
		}
	}

	private static void sendToServer(String json) {

		try {

			// The endpoint comes from the url_ping configuration key; when it is empty, nothing is
			// sent and nothing is logged.
			String ep = AppConfiguration.getInstance().getValue("url_ping");

			if (!TextUtils.isEmpty(ep)) {

				// The body is the JSON encoded as UTF-8, sent with an empty header map, so only
				// the defaults set in send apply.
				simpleSendWithRetries(json.getBytes("UTF-8"), ep, CONTENT_TYPE, new HashMap<String, String>(),
				                      REQUEST_METHOD);
			}

		} catch (Exception ex) {

			Logger.logException(ex);
		}
	}

	/**
	 * Fills connectionNetwork, connectionType and connectionDetails. If the state cannot be read,
	 * it returns early, leaving connectionDetails null and connectionType holding the exception
	 * message.
	 */
	private static void fillOutConnectivity(Context context, CallatorPingData data) {

		NetworkInfo networkInfo;
		TelephonyManager telephonyManager;
		ConnectivityState.State state;

		try {

			networkInfo = NetworkUtils.getNetworkInfo(context);

			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ConnectivityStateEx connectivityState = ConnectivityStateEx.valueOf(telephonyManager, networkInfo);

			try {

				String network = connectivityState.getOperatorName();
				// An empty operator name leaves connectionNetwork null rather than storing an
				// empty string.
				if (!TextUtils.isEmpty(network)) {

					data.connectionNetwork = network;
				}

			} catch (Exception ex) {

				data.connectionNetwork = ex.getMessage();

				Logger.logException(ex);
			}

			try {

				state = connectivityState.getState();
				data.connectionType = state.name();

			} catch (Exception ex) {

				data.connectionType = ex.getMessage();

				Logger.logException(ex);

				return;
			}

		} catch (Exception ex) {

			data.connectionType = ex.getMessage();

			Logger.logException(ex);

			return;
		}

		// On Wi-Fi the details are the SSID; in any other state they are a comma-separated summary
		// of NetworkInfo.
		if (state == ConnectivityState.State.CONNECTED_WIFI) {

			try {

				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				data.connectionDetails = getConnectedSsid(wifiManager);

			} catch (Exception ex) {

				data.connectionDetails = ex.getMessage();

				Logger.logException(ex);
			}

		} else {

			// A null NetworkInfo leaves connectionDetails unset.
			if (networkInfo == null) {

				return;
			}

			try {

				String typeName = networkInfo.getTypeName();
				String subTypeName = networkInfo.getSubtypeName();

				// Empty type or subtype names become "-". Example: type name MOBILE, type 0, empty
				// subtype name, subtype 0, connected and not roaming gives
				// MOBILE,0,-,0,true,true,false,false.
				data.connectionDetails = String.format("%s,%d,%s,%d,%b,%b,%b,%b",
				                                       (TextUtils.isEmpty(typeName) ? "-" : typeName),
				                                       networkInfo.getType(),
				                                       (TextUtils.isEmpty(subTypeName) ? "-" : subTypeName),
				                                       networkInfo.getSubtype(), networkInfo.isConnected(),
				                                       networkInfo.isConnectedOrConnecting(), networkInfo.isRoaming(),
				                                       telephonyManager.isNetworkRoaming());

			} catch (Exception ex) {

				data.connectionDetails = ex.getMessage();

				Logger.logException(ex);
			}
		}
	}

	private static final String DBLQUOTE = "\"";

	/**
	 * Returns the current Wi-Fi SSID without surrounding quotes, or null when there is no
	 * connection info or the SSID is empty.
	 */
	private static String getConnectedSsid(WifiManager wifiManager) {

		WifiInfo info = wifiManager.getConnectionInfo();
		String ssid = (info == null ? null : info.getSSID());

		return getSsidWithoutDblQuotes(ssid);
	}

	private static String getSsidWithoutDblQuotes(String ssid) {

		/**
		 * Strip one pair of surrounding '"'s
		 */
		if (!TextUtils.isEmpty(ssid)) {

			int len = ssid.length();
			// A pair is removed only when it sits at both ends with at least one character
			// between: a quoted Home becomes Home, while a bare pair of quotes (length 2) or an
			// unquoted name is returned unchanged.
			if (len > 2 && ssid.startsWith(DBLQUOTE) && ssid.endsWith(DBLQUOTE)) {

				ssid = ssid.substring(1, len - 1);
			}

			return ssid;

		} else {

			return null;
		}
	}

	/**
	 * Calls send until an attempt succeeds or backoff ends. Starting from 5 s, that gives at most
	 * four attempts, separated by sleeps of 5, 10 and 20 seconds. Failures are only logged and
	 * never reach the caller.
	 */
	public static void simpleSendWithRetries(byte[] packageData,
	                                         String urlStr,
	                                         String contentType,
	                                         Map<String, String> headersMap,
	                                         String requestMethod) {

		int retryDelay = INITIAL_RETRY_DELAY_MS;

		do {

			try {

				Logger.d(TAG, "Executing request...");

				send(packageData, urlStr, contentType, headersMap, requestMethod);

				Logger.d(TAG, "Request successfully executed.");

				// -1 is the shared stop value, which doRetrySleep also returns when retries are
				// used up or the sleep is interrupted.
				retryDelay = -1;

			} catch (ConnectionException cex) {

				Logger.logException(cex);

				retryDelay = doRetrySleep(retryDelay);
			}

		} while (-1 != retryDelay);
	}

}
