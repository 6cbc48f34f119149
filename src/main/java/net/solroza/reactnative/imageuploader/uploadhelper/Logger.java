/*
 * Collects the device log and uploads it to a tracker endpoint on the same host as a capture's
 * URL, sent as a gzip file encoded in Base64 form data. uploadLogcat dumps logcat to a temporary
 * text file, gzipFile compresses it and removes the text file, and buildLogTrackerUrl works out
 * the target address. Every failure is swallowed, and the finally block removes both temporary
 * files.
 */
package net.solroza.reactnative.imageuploader.uploadhelper;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Timestamp;
import java.util.zip.GZIPOutputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logger for File 
 */
public class Logger 
{	
	public static final String TAG = "ImageUploaderLogger";
	public static String buildLogTrackerUrl(String sourceUrl) throws Exception {
		URL urlObj = new URL(sourceUrl);
		URL logTrackerUrlObj = new URL(urlObj.getProtocol(), urlObj.getHost(), "/logTracker.php");
		return logTrackerUrlObj.toString();
	}
	
	/**
	 *  Compresses the source file into the gzip target and deletes the source
	 * @param source
	 * @param target
	 */
	public static void gzipFile(File source, File target){

		// The source is deleted only after the gzip stream is finished and closed. On an
		// IOException the source is kept and the target may be partial.
		byte[] buffer = new byte[1024];
		try {
			GZIPOutputStream gzos = new GZIPOutputStream(new FileOutputStream(target));
			FileInputStream in = new FileInputStream(source);
			int len;
			while ((len = in.read(buffer)) > 0) {
				gzos.write(buffer, 0, len);
			}
			in.close();
			gzos.finish();
			gzos.close();
			source.delete();
		} catch(IOException ex){
			// compression failures are ignored
		}
	}

	
	/**
	 * Dumps the logcat to a file, compresses it and uploads it to the log tracker of the given URL's host
	 * @param orderID
	 * @param url
	 */
	public static void uploadLogcat(String orderID, String url){
		// The file name joins the order id with the current time in milliseconds, so calls made in
		// different milliseconds write different files.
		Timestamp tt = new Timestamp(System.currentTimeMillis());
		long t = tt.getTime();
		
		File logFile = new File(System.getProperty("java.io.tmpdir"), "logcat_" + orderID + "_" + t + ".txt");
		StringBuilder logBuilder  = new StringBuilder();

		Process process = null;
		try {
				// The -d flag dumps the current log buffer and exits, so the read loop ends once
				// logcat finishes its output.
				String[] args = { "logcat", "-d", "-v", "threadtime" };
				process = Runtime.getRuntime().exec(args);
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					logBuilder.append(line + "\n");
				}
				
				BufferedWriter out = new BufferedWriter(new FileWriter(logFile));
				int charsRemaining = logBuilder.length();
				char[] chunk = new char[1024];
				int index = 0; 
				int charsWritten;

				// Copies the log in chunks of up to 1024 characters. For example, 2500 characters
				// are written as 1024, 1024 and then 452.
				while (index < charsRemaining) {
				    charsWritten = Math.min(index + chunk.length, charsRemaining) - index; 
				    logBuilder.getChars(index, index+charsWritten, chunk, 0);
				    out.write(chunk, 0, charsWritten);
				    index += charsWritten;
				}
			    out.close();

			/* zip the log txt */
			File logFileZip = new File(logFile.getAbsolutePath() + ".gz");
			Logger.gzipFile(logFile, logFileZip);

			/* convert file to byte array */
			int size = (int) logFileZip.length();
			byte[] bytes = new byte[size];
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(logFileZip));
			int readStatus;
			try {
				readStatus = in.read(bytes, 0, size);
			} finally {
				in.close();
			}

			// An empty gzip file skips the request. A missing one makes the FileInputStream above
			// throw, and the exception is swallowed below.
			if (readStatus > 0) {
				String logTrackerUrl = Logger.buildLogTrackerUrl(url);
				Log.d(TAG,"logTrackerUrl " + logTrackerUrl);
				OkHttpClient client = new OkHttpClient();
				FormBody formBody = new FormBody.Builder()
					.add("id", orderID)
					.add("filename", logFileZip.getName())
					.add("file", Base64.encodeToString(bytes, Base64.DEFAULT))
					.add("my_pid", String.valueOf(android.os.Process.myPid()))
					.add("my_tid", String.valueOf(android.os.Process.myTid()))
					.build();

				Request request = new Request.Builder()
						.url(logTrackerUrl)
						.post(formBody)
						.build();

				Response reponseWs = FirebasePerfOkHttpClient.execute(client.newCall(request));

				// The response body is read only for logging. The outcome has no effect on the
				// caller, which gets nothing back.
				if (!reponseWs.isSuccessful()) {
					Log.d(TAG,"Log upload failed " + reponseWs.body().string());	
				} else {
					// delete the file 
					logFileZip.delete();
					Log.d(TAG,"Log upload success " + reponseWs.body().string());	
				}
			}				
			
		} catch (Exception e) {
			// failures while building or uploading the log are ignored
		} finally {
			// Runs in every case, so neither the text file nor the gzip file outlives this call,
			// even when the upload succeeded.
			logFile.delete();
			new File(logFile.getAbsolutePath() + ".gz").delete();
		}
	}
}
