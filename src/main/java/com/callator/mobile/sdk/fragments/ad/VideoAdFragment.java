/*
 * Plays a campaign video, then falls back to the same ad's image. initUi resolves both files, and
 * showVideo wires the skip timer, the mute toggle, the remaining-time counter and the completion
 * handler before starting playback through a FileProvider URI. On completion the fragment switches
 * to the image and starts the timeout, or asks to be closed when there is no image. At most one
 * playback result ("completed", "skipped" or "aborted") is broadcast, guarded by
 * playbackResultSent. onDetach stops the timers and hides the video.
 */
package com.callator.mobile.sdk.fragments.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.mobile.service.AdDeliveryHelper;
import com.callator.mobile.utils.AdUtils;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.io.File;

/**
 * Handles loading of video from disk plus assorted UI
 */
public class VideoAdFragment extends ImageAdFragment implements View.OnTouchListener {

	private static final String LOG_TAG = VideoAdFragment.class.getName();
	/**
	 * The anonymous time-update Runnable logs through this helper.
	 */
	static String getLogTag() {
		return LOG_TAG;
	}

	/**
	 * Resource key of the ad video file
	 */
	public static final String VIDEO_FILE_KEY = "videos_SINGLE";
	
	private File videoFile = null;
	/**
	 * Delay in seconds before the skip button appears; it stays -1 until showVideo runs, and a
	 * negative value means no skip timer.
	 */
	private int skipButtonDelay = -1;
	/**
	 * Set only when the timer actually shows the button, so stopSkipTimer hides the button only in
	 * that case.
	 */
	private boolean skipButtonShown = false;
	private View skipButton = null;
	/**
	 * Makes the first result final; later calls, such as "aborted" from onDetach after a
	 * completion, are ignored.
	 */
	private boolean playbackResultSent = false;
	private Handler skipHandler = null;

	/**
	 * Null until onPrepared runs; until then mute, unmute and the time display do nothing.
	 */
	private MediaPlayer mediaPlayer = null;
	
	private boolean muted = false;
	private Button muteButton = null;
	
	private boolean timeDisplayAvailable = false;
	private TextView timeDisplayView = null;
	
	/**
	 * Total length in milliseconds, read once the player is prepared.
	 */
	private int videoDuration = 0;

	/**
	 * Reposts itself every 200 ms through timeHandler until hideTimeDisplay removes it or reading
	 * the position throws.
	 */
	private Runnable timeUpdater = null;
	private Handler timeHandler = null;

	/**
	 * sendPlaybackResult sends nothing while this is null, that is, before initUi runs.
	 */
	private Context appContext2;

	/**
	 * Does not call the parent initUi, so the image and rating layout are set up only after the
	 * video completes.
	 */
	@Override
	protected void initUi() {
		appContext2 = getActivity().getApplicationContext();

		final AdDeliveryHelper helper = new AdDeliveryHelper(appContext2);
		videoFile = helper.getResourceFileForKey(mAd.getCampaignId(), VIDEO_FILE_KEY);
		mImageFile = helper.getResourceFileForKey(mAd.getCampaignId(), IMAGE_FILE_KEY);
		
		Logger.d(
			LOG_TAG,
			String.format(
				"mVideoFile: %s, exists: %b",
				(videoFile == null)? "null": videoFile.toString(),
				(videoFile != null) && videoFile.exists()
			)
		);
		
		Logger.d(
			LOG_TAG,
			String.format(
				"mImageFile: %s, exists: %b",
				(mImageFile == null)? "null": mImageFile.toString(),
				(mImageFile != null) && mImageFile.exists()
			)
		);
		
		setupOverlayIfNeeded();

		// The overlay is set up before the video starts.
		showVideo();
	}
	
	@Override
	public void onDetach() {
		// The result is sent before the playback views are torn down; if a result was already
		// sent, "aborted" is dropped.
		sendPlaybackResult("aborted");
		stopPlayback();
		hideVideoView();
		super.onDetach();
	}
	
	private void showVideo() {
		
		final Activity activity = getActivity();
		if (activity == null) { return; }
		// Without a readable video file nothing is shown and onCompletion never fires, so the
		// image fallback is never reached.
		if (videoFile == null || !videoFile.exists()) { return; }
		
		final VideoView videoView = (VideoView)activity.findViewById(R.id.callator_video_ad);

		final Integer defaultSkipButtonDelay = getResources().getInteger(R.integer.callator_video_skip_button_after_secs);
		final Integer deliverySkipButtonDelay	= mAd.getVideoSkipTimeout();
		
		// A delivered value of zero or more wins over the resource default. For example, a
		// delivered 5 gives 5 seconds; a null or -1 falls back to the default.
		skipButtonDelay = 
			(deliverySkipButtonDelay != null) && (deliverySkipButtonDelay >= 0)? deliverySkipButtonDelay: defaultSkipButtonDelay;
		
		Logger.d(
			LOG_TAG,
			String.format(
				"mSkipButtonDelay=%d (defaultSkipButtonDelay=%d, deliverySkipButtonDelay=%d)",
				skipButtonDelay,
				defaultSkipButtonDelay,
				(deliverySkipButtonDelay != null)? deliverySkipButtonDelay.intValue(): -1
			)
		);
		
		skipButton = activity.findViewById(R.id.callator_skip);

		skipButton.setTag(videoView);

		skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports "skipped", then asks the host to close the ad.
				sendPlaybackResult("skipped");
				notifyCloseMeRequest();
			}

		});
		
		// The skip button is never scheduled in the gallery; a delay of 0 posts it immediately.
		if (skipButtonDelay >= 0 && !mIsShownFromCallatorGalleryActivity) {
			skipHandler = new Handler();
			skipHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (skipButton != null) {
						skipButton.setVisibility(View.VISIBLE);
						skipButtonShown = true;
					}
				}
			}, skipButtonDelay * 1000L);
		}

		if(mIsAdClickEnabled) {
			// Touches on the video reach onTouch, which fires the inherited click because
			// doClickFromTouch returns true here.
			videoView.setOnTouchListener(this);
		}

		// A null setting counts as true, so muting is offered and playback starts muted unless the
		// ad turns them off explicitly.
		final boolean muteAvailable = mAd.getMuteAvailable() == null || mAd.getMuteAvailable();

		final boolean initiallyMuted = mAd.getStartsMuted() == null || mAd.getStartsMuted();

		muteButton = (Button) activity.findViewById(R.id.callator_mute);
		if (!muteAvailable) {
			muteButton.setVisibility(View.GONE);
		}

		// Unlike the mute settings, a null here means no time display.
		timeDisplayAvailable =
			mAd.getTimeDisplayAvailable() != null && mAd.getTimeDisplayAvailable();
		
		timeDisplayView = (TextView)activity.findViewById(R.id.callator_time_display);
		if (!timeDisplayAvailable) {
			timeDisplayView.setVisibility(View.GONE);
		}
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The prepared player is stored so that mute, unmute and the time updater can use
				// it.
				mediaPlayer = mp;
				if (initiallyMuted) {
					mute();
				} else {
					unmute();
				}

				// The mute toggle is wired and shown only when muting is offered.
				if (mp != null && muteAvailable) {
					muteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (muted) {
								unmute();
							} else {
								mute();
							}
						}
					});
					muteButton.setVisibility(View.VISIBLE);
				}

				if(timeDisplayAvailable) {
					startTimeDisplay();
				}
			}
		});
		
		final View parentView = activity.findViewById(R.id.callator_video_ad_parent);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The result is broadcast before the view switches to the image or the close
				// request is made.
				sendPlaybackResult("completed");
				onVideoCompleted(videoView, parentView);
			}
		});
		parentView.setVisibility(View.VISIBLE);

		// Play the video file through a FileProvider content URI
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName()+".callator.files", videoFile);

		Logger.d(LOG_TAG, String.format("Opening video content URI: %s", uri.toString()));

		// start is called right after setting the URI; the VideoView begins playback once the
		// player is prepared.
		videoView.setVideoURI(uri);
		videoView.start();

		// Styling buttons
		styleMuteButton(muteButton);
	}

	/**
	 * Shows the seconds left, starting from the full duration and refreshed every 200 ms.
	 */
	private void startTimeDisplay() {
		final MediaPlayer mp = this.mediaPlayer;
		if(timeDisplayView == null || mp == null) {
			return;
		}
		
		videoDuration = mp.getDuration();
		updateTimeDisplay(0);
		timeDisplayView.setVisibility(View.VISIBLE);
		this.timeUpdater = new Runnable() {
			@Override
			public void run() {
				final MediaPlayer mp = mediaPlayer;
				if(timeDisplayView == null || mp == null) {
					return;
				}
				// If reading the position throws, the update is not reposted, so the counter
				// freezes at its last value.
				try {
					updateTimeDisplay(mp.getCurrentPosition());
					timeHandler.postDelayed(timeUpdater, 200);
				} catch (Exception e) {
					Logger.d(getLogTag(), "Could not read mediaplayer position, skipping time update");
					Logger.logException(e);
				}
			}
		};

		// The Handler binds to the calling thread's looper, which here is the one running
		// onPrepared.
		timeHandler = new Handler();
		timeHandler.postDelayed(timeUpdater, 200);
		
	}

	/**
	 * Stops the skip timer and hides the controls, but does not stop the video itself.
	 */
	private void stopPlayback() {
		stopSkipTimer();
		hideMuteButton();
		hideTimeDisplay();
	}

	private void hideMuteButton() {
		if(muteButton != null) {
			muteButton.setVisibility(View.GONE);
		}
	}

	private void hideTimeDisplay() {
		if(timeHandler != null) {
			// stop the pending time updates
			timeHandler.removeCallbacksAndMessages(null);
		}
		if(timeDisplayView != null) {
			timeDisplayView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets both channels to zero volume and shows the mute icon. Without configured text, the
	 * button is made twice the icon's intrinsic width.
	 */
	private void mute() {
		if (mediaPlayer != null) {
			muted = true;
			mediaPlayer.setVolume(0.0f, 0.0f);
			
			Activity activity = getActivity();
			if (activity != null) {
				final Drawable drawable = AppCompatDrawableManager.get().getDrawable(getContext(), R.drawable.callator_ic_mute_wrap);

				if (mAd.getMuteButtonText() != null) {
					muteButton.setText(mAd.getMuteButtonText());
				} else {
					muteButton.setWidth(drawable.getIntrinsicWidth() * 2);
					muteButton.setMinimumWidth(drawable.getIntrinsicWidth() * 2);
				}
				muteButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				// Styling buttons
				styleMuteButton(muteButton);
			}
		}

	}

	/**
	 * Mirror of mute: full volume on both channels, with the unmute icon and text.
	 */
	private void unmute() {
		if (mediaPlayer != null) {
			muted = false;
			mediaPlayer.setVolume(1.0f, 1.0f);

			Activity activity = getActivity();
			if (activity != null) {
				final Drawable drawable = AppCompatDrawableManager.get().getDrawable(getContext(), R.drawable.callator_ic_unmute_wrap);

				if (mAd.getUnmuteButtonText() != null) {
					muteButton.setText(mAd.getUnmuteButtonText());
				} else {
					muteButton.setWidth(drawable.getIntrinsicWidth() * 2);
					muteButton.setMinimumWidth(drawable.getIntrinsicWidth() * 2);
				}
				muteButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				// Styling buttons
				styleMuteButton(muteButton);
			}
		}
	}

	/**
	 * Cancels any pending skip-button post, so it cannot appear after teardown.
	 */
	private void stopSkipTimer() {
		
		if (skipHandler != null) { 
			skipHandler.removeCallbacksAndMessages(null); 
		}
		if (skipButtonShown && skipButton != null) { 
			skipButton.setVisibility(View.GONE);
		}
	}

	private void hideVideoView() {
		final Activity activity = getActivity();
		if (activity == null) { return; }
		final VideoView videoView = (VideoView)activity.findViewById(R.id.callator_video_ad);
		// Returns early once the video view is GONE, as it is after completion with an image
		// fallback.
		if (videoView == null || videoView.getVisibility() == View.GONE) { return; }
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		videoView.setVisibility(View.GONE);			
		final View parentView = activity.findViewById(R.id.callator_video_ad_parent);
		parentView.setVisibility(View.GONE);
	}
	
	/**
	 * Rounds the remaining time up to whole seconds. For a 15000 ms video, position 0 shows 15 and
	 * position 14100 shows 1 (900 ms left).
	 */
	private void updateTimeDisplay(int pos) {
		if(timeDisplayView == null || mediaPlayer == null) {
			return;
		}

		String timeLeftSec =
				String.valueOf((int)Math.ceil((videoDuration - pos) / 1000F));
		timeDisplayView.setText(timeLeftSec);
	}


	/**
	 * Sends the result only when a context is available and no earlier result has been sent.
	 */
	private void sendPlaybackResult(String playbackResult) {
		final Context context = appContext2;
		if(context == null) { 
			return;
		}

		if(playbackResultSent) { 
			return;
		}
		playbackResultSent = true;

		Intent localIntent = new Intent("com.callator.VIDEO_PLAYBACK_RESULT");
		localIntent.putExtra("playback_result", playbackResult);

		// The hot key data is attached only when AdUtils reports a hot key package for this ad.
		if (AdUtils.hasHotKeyPackage(mAd)) {
			localIntent.putExtra("a_key_package", mAd.getHotKeyData());
		}

		String tags = mAd.getHumanReadableTags();
		if ((tags != null) && !tags.isEmpty()) {
			localIntent.putExtra("tags", tags);
		}

		Logger.d(LOG_TAG, String.format("%s, %s", localIntent.toString(), localIntent.getExtras().toString()));		

		// Sent with sendBroadcast on the application context.
		context.sendBroadcast(localIntent);
	}

	/**
	 * With an image file present, the view switches to the image, re-enabling one touch-click, and
	 * starts the timeout; otherwise the fragment asks to be closed.
	 */
	private void onVideoCompleted(VideoView videoView, View parentView) {
		if (mImageFile != null && mImageFile.exists()) {
			videoView.setVisibility(View.GONE);
			parentView.setVisibility(View.GONE);
			stopPlayback();
			setupImage();
			// The timeout starts here because startTimeoutOnShowAd does nothing in this class.
			startTimeout();
		} else {
			notifyCloseMeRequest();
		}
	}

	/**
	 * Applied after playback starts and again after each mute or unmute, since those calls replace
	 * the icon and text.
	 */
	private void styleMuteButton(Button muteButton) {
		if(mAd.getMuteButtonBackgroundColor() != null && !mAd.getMuteButtonBackgroundColor().isEmpty()) {
			muteButton.setBackgroundColor(parseColor(mAd.getMuteButtonBackgroundColor()));
		}
		if(mAd.getMuteButtonContentColor() != null && !mAd.getMuteButtonContentColor().isEmpty()) {
			muteButton.setTextColor(parseColor(mAd.getMuteButtonContentColor()));
			// Assumes the left compound drawable is a LayerDrawable with a callator_mute_icon layer,
			// as the mute and unmute drawables provide.
			LayerDrawable icon = (LayerDrawable) this.muteButton.getCompoundDrawables()[0];
			// The content colour tints only the icon layer, leaving the other layers of the
			// drawable as they are.
			Drawable iconLayer = icon.findDrawableByLayerId(R.id.callator_mute_icon);
			DrawableCompat.setTint(iconLayer, parseColor(mAd.getMuteButtonContentColor()));
		}
		if(mAd.getMuteButtonFontSize() != null && !mAd.getMuteButtonFontSize().isEmpty()) {
			muteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SurveyTheme.getPixelDimension(mAd.getMuteButtonFontSize(), getResources().getDisplayMetrics()));
		}
	}

	@Override
	protected boolean doClickFromTouch() {
		// Turns on the touch-to-click path in ImageAdFragment.onTouch for this fragment.
		return true;
	}

	@Override
	protected void startTimeoutOnShowAd() {
		// do nothing, as timeout is started in onCompletion of mediaPlayer
	}

	@Override
	protected boolean isOverlaySupported() {
		return true;
	}
}
