/*
 * Asks for a set of runtime permissions and reports the outcome as a CallatorPermissionResponse,
 * either by blocking (call) or through a callback (enqueue). Both first check
 * CallatorPermissionUtil.hasPermission and answer at once when it passes. Otherwise they hand the
 * request and a ResultReceiver to CallatorPermissionLauncher.startRequest and rebuild the response
 * from the Bundle sent back. Both paths write the shared response field.
 */
package com.callator.mobile.sdk.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.os.ResultReceiver;

/**
 * Permission Request Model
 *
 */

public class CallatorPermissionRequest {

	Context context;

	String[] permissions;
	int requestCode;

	/**
	 * The rationale title and message are only passed on to the launcher.
	 */
	String rationaleTitle;
	String rationaleMessage;

	/**
	 * Last result built by call or enqueue; call returns it once the receiver has filled it.
	 */
	CallatorPermissionResponse response;

	public CallatorPermissionRequest(Context context, String[] permissions, int requestCode, String title, String message) {

		this.context = context;
		this.permissions = permissions;
		this.requestCode = requestCode;
		this.rationaleTitle = title;
		this.rationaleMessage = message;
	}

	/**
	 * Blocks the calling thread until the result arrives. The receiver is dispatched on the main
	 * looper, so the caller must be another thread, or the receiver could never run while the
	 * caller waits.
	 */
	public CallatorPermissionResponse call() throws InterruptedException {

		if (!CallatorPermissionUtil.hasPermission(context, permissions)) {

			final Object lock = new Object();
			// A one-element array lets the anonymous receiver set the flag, because captured
			// locals must be effectively final.
			final boolean[] done = new boolean[1];

			CallatorPermissionLauncher.startRequest(context, permissions, requestCode, rationaleTitle, rationaleMessage,

			                                     new ResultReceiver(new Handler(Looper.getMainLooper())) {

				                                     @Override
				                                     protected void onReceiveResult(int resultCode, Bundle data) {

					                                     super.onReceiveResult(resultCode, data);

					                                     int[] grantResult = data.getIntArray(CallatorPermissionConst
							                                                                          .GRANT_RESULT);
					                                     String[] permissionsArray = data.getStringArray
							                                     (CallatorPermissionConst.PERMISSIONS_ARRAY);

					                                     response = new CallatorPermissionResponse
							                                     (permissionsArray, grantResult, resultCode);

					                                     // response is assigned before the flag is set under
					                                     // the lock, so the waiting thread sees it as soon as
					                                     // done is true.
					                                     synchronized (lock) {

						                                     done[0] = true;
						                                     lock.notifyAll();
					                                     }
				                                     }
			                                     });
			// Waits until the receiver has marked the result as delivered; there is no timeout.
			synchronized (lock) {

				// Looping on done covers both a result delivered before wait begins and a spurious
				// wakeup.
				while (!done[0]) {
					lock.wait();
				}
			}

		} else {

			// The grant array holds a single PERMISSION_GRANTED entry, whatever the number of
			// permissions.
			response = new CallatorPermissionResponse(permissions, new int[]{PackageManager.PERMISSION_GRANTED},
			                                       requestCode);

		}

		return response;
	}

	/**
	 * Returns at once. The callback runs later on the thread whose Looper backs new Handler(), so
	 * enqueue must be called from a thread that has a Looper. When the permissions are already
	 * held, the callback runs synchronously before enqueue returns.
	 */
	public void enqueue(final CallatorPermissionResultCallback callback) {

		if (!CallatorPermissionUtil.hasPermission(context, permissions)) {

			CallatorPermissionLauncher.startRequest(context, permissions, requestCode, rationaleTitle, rationaleMessage,

			                                     new ResultReceiver(new Handler()) {

				                                     @Override
				                                     protected void onReceiveResult(int resultCode, Bundle data) {

					                                     super.onReceiveResult(resultCode, data);

					                                     int[] grantResult = data.getIntArray(CallatorPermissionConst
							                                                                          .GRANT_RESULT);

					                                     String[] permissionsArray = data.getStringArray
							                                     (CallatorPermissionConst.PERMISSIONS_ARRAY);

					                                     response = new CallatorPermissionResponse
							                                     (permissionsArray, grantResult, resultCode);

					                                     // The callback gets its own response object, built
					                                     // from the same arrays as the stored field.
					                                     callback.onComplete(new CallatorPermissionResponse
							                                                         (permissionsArray, grantResult,
							                                                          resultCode));
				                                     }
			                                     });

		} else {

			callback.onComplete(new CallatorPermissionResponse(permissions, new int[]{PackageManager.PERMISSION_GRANTED},
			                                                requestCode));
		}
	}
}
