/*
 * Base activity that keeps one shared message string and builds message, error, fatal-error,
 * loading, progress and SMS-waiting dialogs through the platform's managed dialog calls. Worker
 * code drives the dialogs by posting Messages to handler, whose 'dismiss' value picks the action.
 * Message text goes through setMessage, and dialogs read it back via getMessage. The progress text
 * survives recreation through the saved instance state. A pending dialog is removed before saving
 * so it is not restored. The class also renders a faded mirror reflection of a bitmap.
 */
package com.callator.mobile.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Toast;

import com.callator.mobile.configuration.ConfigurationStore;
import com.callator.mobile.utils.StringUtils;
import com.callator.sdk.R;

/**
* Base class for activities that show message and progress dialogs.
*/
@Deprecated
public abstract class AbstractActivity extends Activity {

	public static final String MESSAGE_KEY = "message";
	public static final String PROGRESS_MESSAGE_KEY = "progressMessage";
	
	public static final String DISMISS_ACTIVITY_ACTION = "DISMISS_ACTIVITY";
	
	/**
	 * These MSG_ values are read from the 'dismiss' int in the Message's data bundle, not from
	 * Message.what.
	 */
	public static final int MSG_FINISH = 101;
	public static final int MSG_SHOW_MESSAGE = 100;
	public static final int MSG_SHOW_OPTIONAL_MESSAGE = 102;
	public static final int MSG_SHOW_ERROR = 103;
	public static final int MSG_SHOW_FATAL_ERROR = 104;
	
	protected static final int DIALOG_MESSAGE = 10000;
	protected static final int DIALOG_PROGRESS = 10001;
	public static final int DIALOG_ERROR = 10002;
	public static final int DIALOG_FATAL_ERROR = 10003;
	public static final int DIALOG_LOADING = 10004;
	public static final int DIALOG_SMS_WAITING = 10005;
	
	/**
	 * Points at whichever of the progress or SMS-waiting dialogs was created last; handler updates
	 * its text.
	 */
	protected ProgressDialog progressDialog = null;
	
	private String message = null;
	private String progressMessage = null;
	/**
	 * Id of a dialog shown through showPendingDialog; null when none is outstanding.
	 */
	private Integer pendingDialogId = null;

	protected final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A missing 'dismiss' key reads as 0 and so falls through to the progress-text branch
			// at the end.
			int dismissType = msg.getData().getInt("dismiss");

			if (dismissType == MSG_SHOW_MESSAGE) {
        		setMessage(msg.getData().getString(MESSAGE_KEY));
                showDialog(DIALOG_MESSAGE);
                // The progress dialog is removed, not just dismissed, so its next show builds a
                // fresh one with the current progressMessage.
                removeDialog(DIALOG_PROGRESS);
                
			} else if (dismissType == MSG_FINISH) {
				removeDialog(DIALOG_PROGRESS);
				finish();
			}  else if (dismissType == MSG_SHOW_OPTIONAL_MESSAGE) {
				
                String message = msg.getData().getString(MESSAGE_KEY);
                
                // Subclasses learn whether a message arrived; a null message skips the dialog but
                // still removes the progress dialog.
                setHasMessage(message != null);
                
                if(message != null) {
                	setMessage(message);
                    showDialog(DIALOG_MESSAGE);
                }
                
                removeDialog(DIALOG_PROGRESS);
				
			} else if (dismissType == MSG_SHOW_ERROR) {
                setMessage(msg.getData().getString(MESSAGE_KEY));
                showDialog(DIALOG_ERROR);
                removeDialog(DIALOG_PROGRESS);
                removeDialog(DIALOG_SMS_WAITING);
            } else if (dismissType == MSG_SHOW_FATAL_ERROR) {
                setMessage(msg.getData().getString(MESSAGE_KEY));
                showDialog(DIALOG_FATAL_ERROR);
                removeDialog(DIALOG_PROGRESS);
            } else {				
				// Any other action only replaces the progress text, so progressDialog must already
				// exist from a DIALOG_PROGRESS or DIALOG_SMS_WAITING creation; the text is also
				// kept for onSaveInstanceState.
				progressMessage = msg.getData().getString(PROGRESS_MESSAGE_KEY);
                
                progressDialog.setMessage(progressMessage);
			}
		}
		
		
	};
	
	public String getMessage() {
		return message;
	}

	/**
	 * Hook called from the MSG_SHOW_OPTIONAL_MESSAGE branch with true when the message was
	 * non-null.
	 */
	protected void setHasMessage(boolean message) {
		// do nothing, can be overriden in children
	}
	
	protected void showPendingDialog(int dialogId){
		// Does nothing while a progress dialog is on screen, so nothing stacks over it and
		// pendingDialogId stays unchanged.
		if (progressDialog == null || !progressDialog.isShowing() ) {			
			pendingDialogId = dialogId;
			showDialog(dialogId);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null) {
			// Restores the text saved in onSaveInstanceState so a rebuilt progress dialog shows
			// the same message.
			progressMessage = savedInstanceState.getString(PROGRESS_MESSAGE_KEY);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return onCreateDialog(id, null);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Managed dialogs are built once and reused, so the current message is pushed in on each
		// show; DIALOG_FATAL_ERROR is not listed and keeps the text it was created with.
		if (id == DIALOG_MESSAGE || id == DIALOG_ERROR) {
			((AlertDialog) dialog).setMessage(getMessage());
		}

		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(pendingDialogId != null){
			// Removing the pending dialog keeps the platform from restoring it with the recreated
			// activity.
			removeDialog(pendingDialogId);
		}
		outState.putString(PROGRESS_MESSAGE_KEY, progressMessage);
		super.onSaveInstanceState(outState);
	}

	protected void dismissPendingDialog(int id) {
		if (pendingDialogId != null) {
			// Removes the given id rather than pendingDialogId, and only while some pending dialog
			// is recorded; the record is cleared either way.
			removeDialog(id);
		}
		pendingDialogId = null;
    }
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		AlertDialog.Builder builder;

		switch (id) {
			case DIALOG_MESSAGE:
				builder = new AlertDialog.Builder(this);
				builder
						.setMessage(getMessage())
						.setCancelable(true)
						.setNeutralButton(R.string.callator_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				dialog = alert;

				break;
	
			case DIALOG_LOADING:
			    // A fresh loading dialog that the back key cannot cancel; progressDialog is not
			    // pointed at it, so handler text updates do not reach it.
			    ProgressDialog loadingDialog = new ProgressDialog(this, R.style.CallatorStyledDialog);
				loadingDialog.setMessage(getResources().getText(R.string.callator_loading));
				loadingDialog.setCancelable(false);
				dialog = loadingDialog;
				
				break;

			case DIALOG_PROGRESS:
				progressDialog = new ProgressDialog(this, R.style.CallatorStyledDialog);
				
				if(progressMessage == null){
					progressDialog.setMessage(getResources().getText(R.string.callator_loading));
				} else {
                    progressDialog.setMessage(progressMessage);
                }
                
				progressDialog.setCancelable(false);
				dialog = progressDialog;

				break;
	
			case DIALOG_ERROR:
				builder = new AlertDialog.Builder(this);
				builder
						.setMessage(getMessage())
						.setCancelable(true)
						.setTitle(R.string.callator_error_title)
						.setNeutralButton(R.string.callator_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				dialog = builder.create();
				// Overrides the builder's setCancelable(true): the back key cannot close the error
				// dialog, only the OK button can.
				dialog.setCancelable(false);

				break;
				
			case DIALOG_FATAL_ERROR:
				builder = new AlertDialog.Builder(this);
				builder
						.setMessage(getMessage())
						.setCancelable(true)
						.setTitle(R.string.callator_error_title)
						.setNeutralButton(R.string.callator_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										// Unlike the plain error dialog, acknowledging a fatal
										// error also ends the activity.
										AbstractActivity.this.finish();
									}
								});
				dialog = builder.create();
				dialog.setCancelable(false);

				break;
				
			case DIALOG_SMS_WAITING:
			    // Reassigning progressDialog makes handler progress-text updates go to this
			    // dialog.
			    progressDialog = new ProgressDialog(this, R.style.CallatorStyledDialog);
                if(progressMessage == null){
                    progressDialog.setMessage(getResources().getText(R.string.callator_loading));
                } else {
                    progressDialog.setMessage(progressMessage);
                }
                progressDialog.setCancelable(false);
                dialog = progressDialog;

                // Value in seconds; for example 30 gives a delay of 30 * 1000 = 30000 ms below.
                int waitingPeriod = ConfigurationStore.getInstance().getInt(
                        "config_sms_based_waiting_period_in_seconds");

                // Each creation of this dialog starts a new HandlerThread whose Looper runs the
                // timeout callback off the main thread.
                HandlerThread thread = new HandlerThread("HandlerThread");
                thread.start();
                final Dialog smsDialog = dialog;

                // wait specified period and then dismiss SMS waiting dialog
                new Handler(thread.getLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Acts only if this very instance is still showing, so a dialog already
                        // dismissed or rebuilt is left alone.
                        if(smsDialog != null && smsDialog.isShowing()){
                            dismissSmsWaitingDialog();
                        }
                    }
                }, waitingPeriod * 1000);

                break;
	
			default:
				dialog = super.onCreateDialog(DIALOG_MESSAGE);
		}
		
		return dialog;
	}

	protected Bitmap createReflection(Bitmap originalImage) {
		// For a 100 x 200 image the reflection is the bottom 100 rows flipped. The result is 100 x
		// 300, with the original in rows 0-199, a 2-row transparent gap, and the reflection from
		// row 202. Odd heights round the half down, so 201 gives 100.
		int originalImageWidth = originalImage.getWidth();
		int originalImageHeight = originalImage.getHeight();
		
		// The gap we want between the reflection and the original image
		final int reflectionGap = 2;
		
		// This will not scale but will flip on the Y axis
		Matrix matrix = new Matrix();
		// Scaling y by -1 turns the cut bottom half upside down so it mirrors the image above it.
		matrix.preScale(1, -1);

		// Create a Bitmap with the flip matrix applied to it. 
		// We only want the bottom half of the image
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
				originalImageHeight / 2, originalImageWidth,
				originalImageHeight / 2, matrix, false);

		// Create a new Bitmap with transparent pixels which is the
		// same size as the original image and the reflection combined
		Bitmap bitmapWithReflection = Bitmap.createBitmap(originalImageWidth,
				(originalImageHeight + originalImageHeight / 2),
				Bitmap.Config.ARGB_8888);
	
		// Create a Canvas object that can be used to draw into the bitmap
		Canvas canvas = new Canvas(bitmapWithReflection);
		
		// Draw the original image
		canvas.drawBitmap(originalImage, 0, 0, null);
		
		// Draw the reflection below the original image, leaving a small gap
		canvas.drawBitmap(reflectionImage, 0, originalImageHeight + reflectionGap, null);
		
		// Create a linear gradient between the reflection image and
		// transparent pixels Paint dest
		Paint paint = new Paint();
		// The gradient runs from the original's bottom edge to just past the result's bottom,
		// fading from alpha 0x70 to 0; the white colour channels do not matter under DST_IN.
		LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 
				0, bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 
				0x00ffffff, Shader.TileMode.CLAMP);
		
		paint.setShader(shader);		
		// DST_IN keeps the pixels already drawn and multiplies their alpha by the gradient's, so
		// the reflection fades downward. The original stays untouched because the rectangle starts
		// at its bottom.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		// Draw the linear gradient from the bottom of the original image
		// to the bottom of the bitmap
		canvas.drawRect(0, originalImageHeight, originalImageWidth, bitmapWithReflection.getHeight() + reflectionGap, paint);
		
		return bitmapWithReflection;		
	}
		
	protected Bitmap createReflectionFromResource(int resourceId) {
		return createReflection(BitmapFactory.decodeResource(getResources(), resourceId));		
	}
	
	protected void showMessageFromIntent() {
		String message = getIntent().getStringExtra(AbstractActivity.MESSAGE_KEY);
			
		if (message != null) {
			setMessage(message);
			showDialog(DIALOG_MESSAGE);
		}
	}
	
	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	protected void dismissSmsWaitingDialog() {
        // Removing rather than dismissing means the next show rebuilds the dialog and starts a new
        // timeout.
        removeDialog(DIALOG_SMS_WAITING);
    }
	
    public void setMessage(String message) {
    	// Text that StringUtils.isEmpty reports as empty is replaced by the connection error
    	// string, so dialogs do not show blank text.
    	if(StringUtils.isEmpty(message)) {
    		this.message = getString(R.string.callator_connection_error);
    	} else {
    		this.message = message;
    	}
	}
}
