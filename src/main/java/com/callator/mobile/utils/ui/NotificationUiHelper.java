/*
 * Builds, posts and cancels the SDK's ad notifications and the ongoing LSF notification, all
 * through a shared static NotificationManager that initNotificationChannels must set before any
 * other method here posts, cancels or deletes channels. showAdNotification resolves an ad and
 * trigger context from extras, loads cached icon and body images, and postAdNotification builds
 * custom collapsed and expanded layouts, reports the impression and attaches click and removal
 * broadcasts for NotificationActionReceiver. postIntermediateNotification posts a text-only
 * notification, first applying a stored-timestamp throttle on Android 10+ for throttling sources,
 * and tracks every post or skip. Both kinds share one notification id tagged with the campaign id,
 * so each campaign shows at most one ad notification.
 */
package com.callator.mobile.utils.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.callator.mobile.sdk.utils.SdkConfiguration;
import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.RawAdHelper;
import com.callator.mobile.sdk.broadcast.NotificationActionReceiver;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.service.TrackingService;
import com.callator.mobile.sdk.service.ad.AdTrigger;
import com.callator.mobile.sdk.service.ad.AdTriggerContext;
import com.callator.mobile.sdk.utils.PackageManagerHelper;
import com.callator.mobile.sdk.utils.ResourcesHelper;
import com.callator.mobile.service.AdDeliveryHelper;
import com.callator.mobile.service.AdService;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class NotificationUiHelper {

	private static final String logTag = "NotificationUiHelper";

	/**
	 * Extra keys on the broadcast intents: adKey and stateKey carry bundles for full ad
	 * notifications, interadKey and presentationIdKey carry the campaign id and presentation id
	 * for intermediate ones, and triggerContextKey carries the parcelable trigger context on
	 * intermediate clicks.
	 */
	public static final String adKey = "ad";
	public static final String stateKey = "state";
	public static final String interadKey = "interad";
	public static final String presentationIdKey = "presid";
	public static final String triggerContextKey = "tctx";

	// specifies from which source notification was requested
	public enum NotificationSource {
		/**
		 * The first four sources return true from isThrottling and pass through the posting
		 * throttle; MASTER_MASTER and REMINDER never do.
		 */
		BLOCKED_START_ACTIVITY(true),
		TIME_SCREEN_OFF(true),
		TIME_OF_DAY_SCREEN_OFF(true),
		GEOFENCING_SCREEN_OFF(true),
		MASTER_MASTER(false),
		REMINDER(false),
		;

		private final boolean mIsThrottling;

		/**
		 * @param isThrottling whether notifications from this source are subject to throttling
		 */
		NotificationSource(final boolean isThrottling) {
			mIsThrottling = isThrottling;
		}

		/**
		 * @return true if notifications from this source are subject to throttling
		 */
		public boolean isThrottling() {
			return mIsThrottling;
		}
	}

	/**
	 * Cache key of the ad's icon image; the body image is looked up under "images_SINGLE".
	 */
	private static final String iconImageKey = "images_ICON";

	/**
	 * Full and intermediate ad notifications are all posted with this id and the campaign id as
	 * tag, so a new post for the same campaign replaces the shown one while different campaigns
	 * coexist.
	 */
	private static final int adNotificationId = 4657;
	/**
	 * Passed to getSystemService to get the NotificationManager and compared against by
	 * isNotificationSource.
	 */
	private static final String notificationServiceName = "notification";
	/**
	 * Channel for ad notifications on Android 8 and later; setChannel assigns it to every ad
	 * notification builder.
	 */
	private static final String channelId = "callator";

	/**
	 * The LSF notification uses its own channel and id, so cancelling ad notifications by
	 * adNotificationId leaves it in place.
	 */
	public static final String lsfChannelId = "callator2";
	public static final int lsfNotificationId = 4658;

	/**
	 * Set only by initNotificationChannels; posting, cancelling and channel deletion dereference
	 * it without a null check.
	 */
	private static NotificationManager notificationManager = null;
	/**
	 * Created lazily on the first throttled intermediate post and then reused for every later one.
	 */
	private static SubscriberSettingsDao subscriberSettingsDao = null;

	/**
	 * The manager is stored on every Android version; only the channel creation needs Android 8 or
	 * later.
	 */
	public static void initNotificationChannels(final Context context) {
		notificationManager = (NotificationManager) context.getSystemService(notificationServiceName);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannelHelper.createChannel(channelId, notificationManager, context.getResources());
		}
	}

	/**
	 * BitmapFactory returns null for an undecodable file, which callers treat like a missing icon.
	 */
	private static Bitmap loadBitmap(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Deletes the LSF channel from the notification manager.
	 */
	public static void removeLsfChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// remove channel
			NotificationChannelHelper.deleteChannel(lsfChannelId, notificationManager);
		}
	}

	/**
	 * Used both as the fallback small icon and as the fallback image inside the custom layouts.
	 */
	private static int getAppIconResId() throws PackageManagerHelper.ApplicationInfoNotAvailableException {
		ApplicationInfo appInfo = PackageManagerHelper.getApplicationInfo();
		return appInfo.icon;
	}

	/**
	 * Request code for PendingIntents: current milliseconds modulo Integer.MAX_VALUE, which always
	 * lands in 0 to Integer.MAX_VALUE - 1 and changes every millisecond, so successive
	 * notifications get distinct codes.
	 */
	private static int nextNotificationId() {
		return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
	}

	/**
	 * Creates the notification posted on the LSF channel.
	 *
	 * @return A standard no-action Android notification
	 */
	public static Notification createLsfNotification() {

		// Request code 0 with FLAG_UPDATE_CURRENT means every call reuses and refreshes the same
		// PendingIntent instead of creating a new one.
		Intent dummyInt = new Intent(CallatorService.getApplicationContext(), NotificationActionReceiver.class);
		dummyInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dummyInt.setAction(CallatorService.getApplicationContext().getPackageName() + ".callator.ACTION_NOTIFICATION_LSF_CLICK");
		PendingIntent pit = PendingIntent.getBroadcast(CallatorService.getApplicationContext(), 0, dummyInt, PendingIntent.FLAG_UPDATE_CURRENT);

		// Blank single-space texts, ongoing, minimum priority and secret visibility keep the
		// notification minimal and off the lock screen while it stays posted.
		NotificationCompat.Builder b = new NotificationCompat.Builder(CallatorService.getApplicationContext())
				.setContentText(" ")
				.setContentTitle(" ")
				.setSmallIcon(R.drawable.callator_lsf_icon)
				.setContentIntent(pit)
				.setOngoing(true)
				.setPriority(NotificationCompat.PRIORITY_MIN)
				.setVisibility(NotificationCompat.VISIBILITY_SECRET)
				.setWhen(System.currentTimeMillis());
		// The LSF channel is created here, right before the builder names it, so the channel
		// exists whenever this notification is posted on Android 8 or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannelHelper.createLsfChannel(lsfChannelId, notificationManager, CallatorService.getApplicationContext().getResources());
			b.setChannelId(lsfChannelId);
		}

		return b.build();
	}

	/**
	 * Check if this source is proper notification source.
	 *
	 * @param src the source name to check
	 */
	public static boolean isNotificationSource(String src) {
		// Matches only the "notification" service name, in any letter case.
		return notificationServiceName.equalsIgnoreCase(src);
	}

	/**
	 * Shows a notification for the ad and trigger context found in the extras.
	 */
	public static void showAdNotification(Context context, Bundle extras) {

		// extras is dereferenced on every path, so it must be non-null; when either the ad or the
		// trigger context cannot be found, only a debug line is logged and nothing is posted.
		AdService adService = new AdService(context);
		Ad ad = getAd(extras, adService);
		if (ad != null) {
			AdTriggerContext adTriggerContext = getAdTriggerContext(extras);
			if (adTriggerContext != null) {
				AdDeliveryHelper adDeliveryService = new AdDeliveryHelper(context);
				// Either file may be null or not exist yet; postAdNotification checks both before
				// decoding.
				File adBodyLocalFile = getLocalFile(ad, adDeliveryService, "images_SINGLE");
				File adIconLocalFile = getLocalFile(ad, adDeliveryService, iconImageKey);

				try {
					// When the application info is unavailable the exception is logged and no
					// notification is posted.
					postAdNotification(context, ad, adTriggerContext, adBodyLocalFile, adIconLocalFile);
				} catch (PackageManagerHelper.ApplicationInfoNotAvailableException e) {
					Logger.logException(e);
				}
			} else {
				Logger.d(logTag, "No trigger context for extras " + extras.toString());
			}
		} else {
			Logger.d(logTag, "No ad found for extras " + extras.toString());
		}
	}

	/**
	 * Creates and posts ad notification using passed parameters.
	 */
	private static void postAdNotification(Context context, Ad ad, AdTriggerContext adTriggerContext, File adBodyLocalFile, File adIconLocalFile) throws PackageManagerHelper.ApplicationInfoNotAvailableException {

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		int appIconResId = getAppIconResId();
		// A 0 id from ResourcesHelper means no such drawable, so the app icon becomes the small
		// icon instead.
		int smallIconId = ResourcesHelper.getDrawable(context, "callator_ic_ad_notification_small");
		notificationBuilder.setSmallIcon(smallIconId == 0 ? appIconResId : smallIconId);
		notificationBuilder.setDefaults(6);
		notificationBuilder.setContentTitle(ad.getNotificationHeader());
		notificationBuilder.setContentText(ad.getNotificationSubtext());
		notificationBuilder.setTicker(ad.getNotificationHeader());
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setTicker(ad.getNotificationHeader());

		// Tapping does not remove the notification; it stays until cancelled through
		// cancelNotification or cancelAllNotifications or dismissed by the user, which fires the
		// removal broadcast.
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setShowWhen(false);

		// Re-posting under the same tag and id updates the notification without alerting again.
		notificationBuilder.setOnlyAlertOnce(true);

		// the big layout is only used when the body image could be decoded
		Bitmap adLocalBody = null;
		if (adBodyLocalFile != null && adBodyLocalFile.exists()) {
			adLocalBody = decodeBitmapRegion(adBodyLocalFile);
		}

		// When the body image is missing or fails to decode, only the collapsed layout is built
		// and no expanded view is set.
		boolean makeBigNotification = adLocalBody != null;

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.callator_ad_notification);
		RemoteViews viewsBig = null;
		if (makeBigNotification) {
			viewsBig = new RemoteViews(context.getPackageName(), R.layout.callator_ad_notification_big);
		}

		Bitmap adLocalIcon = null;
		if (adIconLocalFile != null && adIconLocalFile.exists()) {
			adLocalIcon = loadBitmap(adIconLocalFile);
		}

		// The decoded ad icon goes into both layouts; otherwise both fall back to the app icon
		// resource.
		if (adLocalIcon != null) {
			views.setImageViewBitmap(R.id.callator_n_icon, adLocalIcon);
			if (makeBigNotification) {
				viewsBig.setImageViewBitmap(R.id.callator_n_icon, adLocalIcon);
			}
		} else {
			views.setImageViewResource(R.id.callator_n_icon, appIconResId);
			if (makeBigNotification) {
				viewsBig.setImageViewResource(R.id.callator_n_icon, appIconResId);
			}
		}

		views.setTextViewText(R.id.callator_n_title, ad.getNotificationHeader());
		views.setTextViewText(R.id.callator_n_text, ad.getNotificationSubtext());
		if (makeBigNotification) {
			viewsBig.setTextViewText(R.id.callator_n_title, ad.getNotificationHeader());
			viewsBig.setTextViewText(R.id.callator_n_text, ad.getNotificationSubtext());

			// set notification body image
			viewsBig.setImageViewBitmap(R.id.callator_big_picture, adLocalBody);
		}

		notificationBuilder.setContent(views);
		if (makeBigNotification) {
			notificationBuilder.setCustomBigContentView(viewsBig);
		}

		// Both bundles are filled from the ad, then the impression is reported, and only
		// afterwards are the intents built, so they carry the state bundle returned by
		// reportAdDisplayed.
		Bundle adBundle = new Bundle();
		Bundle stateBundle = new Bundle();

		AdTrigger adTrigger = null;
		if (adTriggerContext != null) {
			adTrigger = adTriggerContext.getAdTrigger();
		}

		// With no trigger, the trigger type recorded in the state bundle is that of
		// SHOW_ME_THE_OFFER.
		fillAdBundles(
				context,
				ad,
				adBundle,
				stateBundle,
				adTrigger == null ? AdTrigger.SHOW_ME_THE_OFFER.getTriggerTypeValue() : adTrigger.getTriggerTypeValue()
		);

		// report the impression
		stateBundle = RawAdHelper.reportAdDisplayed(context, stateBundle, true);

		// Click and removal intents carry the same bundles and differ only in action, which is how
		// NotificationActionReceiver tells them apart.
		Intent intent = new Intent(context, NotificationActionReceiver.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(context.getPackageName() + ".callator.ACTION_NOTIFICATION_CLICK");
		notificationBuilder.setContentIntent(createBundlePendingIntent(context, adBundle, stateBundle, intent));

		Intent clearIntent = new Intent(context, NotificationActionReceiver.class);
		clearIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		clearIntent.setAction(context.getPackageName() + ".callator.ACTION_NOTIFICATION_REMOVAL");
		notificationBuilder.setDeleteIntent(createBundlePendingIntent(context, adBundle, stateBundle, clearIntent));

		setChannel(notificationBuilder);

		Notification notification = notificationBuilder.build();

		// Both bitmaps are recycled only after build and notify, once the layouts have been handed
		// to the manager.
		notificationManager.notify(String.valueOf(ad.getCampaignId()), adNotificationId, notification);
		recycleBitmap(adLocalIcon);
		recycleBitmap(adLocalBody);
	}

	/**
	 * On versions before Android 8 there are no channels, so the builder is left unchanged.
	 */
	public static void setChannel(final NotificationCompat.Builder notificationBuilder) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationBuilder.setChannelId(channelId);
		}
	}

	// variant that uses the offer text instead of the notification header
	public static void postNotification(Context context, Ad ad, AdTriggerContext triggerContext, NotificationSource source) throws PackageManagerHelper.ApplicationInfoNotAvailableException {
		// Passing false makes the title always the offer text and the subtext the fixed string
		// resource; throttling still applies as for any intermediate post.
		postIntermediateNotification(context, ad, triggerContext, source, false);
	}

	/**
	 * Posts an intermediate notification for the ad unless it is throttled. If useToast is true, the ad's
	 * notification header and subtext are used when present.
	 */
	public static void postIntermediateNotification(final Context context, final Ad ad, final AdTriggerContext triggerContext,
													final NotificationSource source, final boolean useToast) throws PackageManagerHelper.ApplicationInfoNotAvailableException {

		// The throttle applies only on API 29+ to throttling sources whose context is not exempt;
		// every other call goes straight to posting, and triggerContext is dereferenced here for
		// throttling sources.
		if ((Build.VERSION.SDK_INT >= 29) && source.isThrottling() && !triggerContext.isExemptFromThrottling()) {

			boolean post;
			// The boolean resource switches throttled posting off entirely; such calls are tracked
			// as skipped.
			if (context.getResources().getBoolean(R.bool.callator_intermediate_notifications_enabled)) {
				if (subscriberSettingsDao == null) {
					subscriberSettingsDao = new SubscriberSettingsDao(context);
				}
				// configured timeout in seconds
				final int delaySecs = SdkConfiguration.getInstance().getInt("intermediate_notification_delay_secs", -1);

				// Holds the stored time of the last post; the delay is widened to long before the
				// multiplication by 1000, so large values such as 3,000,000 seconds (3e9 ms) do
				// not overflow int.
				long nextPostTime;
				// A failed read is treated like no stored timestamp (-1), which lets the post go
				// out.
				try {
					nextPostTime = subscriberSettingsDao.getLastIntermediateNotificationTimestamp();
				} catch (SettingsException e) {
					Logger.logException(e);
					nextPostTime = -1;
				}
				// Posting needs a configured delay; the first post (no stored last timestamp, -1)
				// goes out, and later ones wait that much time. With delaySecs 600 and a last post
				// at T, posting resumes only after T plus 600000 ms. A missing delay setting (-1)
				// suppresses posting.
				post = delaySecs != -1 && (nextPostTime == -1 ||
						 (((long)delaySecs * 1000) + nextPostTime) < System.currentTimeMillis());

				// The timestamp is stored before posting; if storing fails the post is skipped, so
				// no throttled post goes out without a recorded time.
				if (post) {
					try {
						subscriberSettingsDao.setLastIntermediateNotificationTimestamp();
					} catch (SettingsException e) {
						Logger.logException(e);
						post = false;
					}
				}

				Logger.d(logTag, String.format(Locale.US, "postIntermediateNotification: canPost=%b, lastPosted=%s, delaySecs=%d", post, nextPostTime == -1 ? "-1" : new Date(nextPostTime).toString(), delaySecs));
			} else {
				Logger.d(logTag, "postIntermediateNotification: disabled at build time");
				post = false;
			}

			// Skipped posts are still tracked, under "ad_notify_skipped" and with no presentation
			// id.
			if (!post) {
				trackNotification(context, ad, triggerContext, null, source, "ad_notify_skipped");
				return;
			}
		}

		Logger.d(logTag, "postIntermediateNotification: posting");
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		int appIconResId = getAppIconResId();
		int smallIconId = ResourcesHelper.getDrawable(context, "callator_ic_ad_notification_small");
		notificationBuilder.setSmallIcon(smallIconId == 0 ? appIconResId : smallIconId);
		notificationBuilder.setDefaults(6);

		// Title and text fall back independently: with useToast true, a non-empty header and empty
		// subtext give the header as title and the fixed string resource as text.
		if (useToast && !TextUtils.isEmpty(ad.getNotificationHeader())) {
			notificationBuilder.setContentTitle(ad.getNotificationHeader());
			notificationBuilder.setTicker(ad.getNotificationHeader());
		} else {
			notificationBuilder.setContentTitle(ad.getOfferText());
			notificationBuilder.setTicker(ad.getOfferText());
		}

		if (useToast && !TextUtils.isEmpty(ad.getNotificationSubtext())) {
			notificationBuilder.setContentText(ad.getNotificationSubtext());
		} else {
			notificationBuilder.setContentText(context.getResources().getString(R.string.callator_interm_ad_notif_subtext));
		}
		notificationBuilder.setWhen(System.currentTimeMillis());

		notificationBuilder.setAutoCancel(false);

		notificationBuilder.setShowWhen(false);

		notificationBuilder.setOnlyAlertOnce(true);

		// A fresh id per post goes into both intents and the "ad_notify" event, so a later click
		// or removal can be matched to this presentation.
		final String presentationId = UUID.randomUUID().toString();

		Intent intent = new Intent(context, NotificationActionReceiver.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only the click intent carries the trigger context; the removal intent carries just the
		// campaign and presentation ids.
		intent.putExtra(triggerContextKey, triggerContext);
		intent.setAction(context.getPackageName() + ".callator.ACTION_INTERMEDIATE_NOTIFICATION_CLICK");
		notificationBuilder.setContentIntent(createIntermediatePendingIntent(context, ad, intent, presentationId));

		Intent clearIntent = new Intent(context, NotificationActionReceiver.class);
		clearIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		clearIntent.setAction(context.getPackageName() + ".callator.ACTION_INTERMEDIATE_NOTIFICATION_REMOVAL");
		notificationBuilder.setDeleteIntent(createIntermediatePendingIntent(context, ad, clearIntent, presentationId));

		setChannel(notificationBuilder);

		Notification notification = notificationBuilder.build();
		// Same tag and id as postAdNotification, so an intermediate notification replaces a full
		// one for the same campaign and vice versa.
		notificationManager.notify(String.valueOf(ad.getCampaignId()), adNotificationId, notification);

		trackNotification(context, ad, triggerContext, presentationId, source, "ad_notify");
	}

	/**
	 * Tracks a notification event with the ad, trigger and source details.
	 */
	private static void trackNotification(final Context context, final Ad ad, final AdTriggerContext triggerContext,
										  final String presentationId, final NotificationSource source, final String eventName) {
		// Each field is added only when its value is non-null; ad itself must be non-null, since
		// its ids and correlation id are read unconditionally.
		final Bundle extras = new Bundle();
		// Copy of the notification presentation id
		if (presentationId != null) {
			extras.putString("presentationId", presentationId);
		}
		if (triggerContext != null && triggerContext.getAdTrigger() != null && triggerContext.getAdTrigger().getTriggerTypeValue() != null) {
			extras.putString("triggerType", triggerContext.getAdTrigger().getTriggerTypeValue());
		}

		// "version" receives getCampaignId while "campaignId" receives getRealCampaignId.
		if (ad.getCampaignId() != null) {
			extras.putLong("version", ad.getCampaignId());
		}
		if (ad.getRealCampaignId() != null) {
			extras.putLong("campaignId", ad.getRealCampaignId());
		}

		if (source != null) {
			extras.putString("interNotifSource", source.toString());
		}
		TrackingService.track(context, eventName, extras, ad.getCorrelationId());
	}

	/**
	 * FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before creating this one, so
	 * only the newest extras stay active.
	 */
	private static PendingIntent createBundlePendingIntent(Context context, Bundle adBundle, Bundle stateBundle, Intent i) {
		i.putExtra(adKey, adBundle);
		i.putExtra(stateKey, stateBundle);
		return PendingIntent.getBroadcast(context, nextNotificationId(), i, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	private static PendingIntent createIntermediatePendingIntent(Context context, Ad ad, Intent i, String presentationId) {
		// Unboxing requires a non-null campaign id here, unlike trackNotification, which tolerates
		// a null one.
		i.putExtra(interadKey, ad.getCampaignId().longValue());
		i.putExtra(presentationIdKey, presentationId);
		return PendingIntent.getBroadcast(context, nextNotificationId(), i, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Failures while recycling are logged rather than thrown, so posting still completes.
	 */
	private static void recycleBitmap(Bitmap bm) {
		if (bm != null) {
			try {
				bm.recycle();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Both bundles are cleared first, so whatever callers put in them is lost; the state bundle
	 * ends with just the ad id (0 if the public bundle lacks "id") and the trigger type.
	 */
	public static void fillAdBundles(Context c, Ad ad, Bundle adBundle, Bundle stateBundle, final String triggerType) {
		AdDeliveryHelper adDeliveryService = new AdDeliveryHelper(c);
		Bundle inBundle = CallatorService.createPublicAdBundle(c, adDeliveryService, ad, adDeliveryService.getAdCategory(ad), null);

		adBundle.clear();
		stateBundle.clear();

		adBundle.putAll(inBundle);

		stateBundle.putLong("id", adBundle.getLong("id"));
		stateBundle.putString("trigger_type", triggerType);
	}

	// decodes a top strip of the image whose height is half its width, at most the full height
	private static Bitmap decodeBitmapRegion(File localFile) {
		// First pass reads only the image size, without decoding pixels.
		BitmapFactory.Options popts = new BitmapFactory.Options();
		popts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localFile.getAbsolutePath(), popts);

		Bitmap resBitmap = null;
		// Non-positive bounds, as for a missing or undecodable file, return null, and the caller
		// then builds only the collapsed layout.
		if (popts.outHeight > 0 && popts.outWidth > 0) {
			int cutHeight = popts.outHeight;
			float ratio = 0.5f;
			// Candidate strip height is half the width: a 1000x800 image gives 500 (not above
			// 800), so the top 500 rows are decoded; a 400x100 image gives 200, above 100, so the
			// full height of 100 is kept.
			int cutWidth = (int) (popts.outWidth * ratio);
			if (cutWidth <= popts.outHeight) {
				cutHeight = cutWidth;
			}
			try {
				BitmapRegionDecoder d = BitmapRegionDecoder.newInstance(localFile.getAbsolutePath(), false);
				// Right and bottom are one less than the computed size, so the decoded region is
				// one pixel narrower and shorter than that size.
				Rect r = new Rect(0, 0, popts.outWidth - 1, cutHeight - 1);
				resBitmap = d.decodeRegion(r, null);
			} catch (IOException e) {
				// An I/O failure is logged and null is returned, which falls back to the
				// collapsed-only layout.
				Logger.logException(e);
			}
		}
		return resBitmap;
	}

	/**
	 * The lookup result may be null; the debug line records the path and whether the file exists
	 * on disk.
	 */
	private static File getLocalFile(Ad ad, AdDeliveryHelper adDeliveryService, String fileName) {
		File res = null;
		res = adDeliveryService.getResourceFileForKey(ad.getCampaignId(), fileName);
		Logger.d(logTag, String.format(Locale.US, "getLocalFileForKey: %s, exists: %b", res == null ? "null" : res.toString(), res != null && res.exists()));
		return res;
	}

	/**
	 * Any exception while reading or casting the parcelable yields null, and showAdNotification
	 * then posts nothing.
	 */
	private static AdTriggerContext getAdTriggerContext(Bundle extras) {
		AdTriggerContext adTriggerContext = null;

		try {
			// retrieve serialized adTrigger from extras
			adTriggerContext = (AdTriggerContext) extras.getParcelable("extra_ad_trigger_context");
		} catch (Exception e) {
			// no usable trigger context - treat as if there was none
		}
		return adTriggerContext;
	}

	private static Ad getAd(Bundle extras, AdService adService) {

		Ad ad = null;
		// A missing key defaults to -1, and only positive ids are looked up, so 0 or negative ids
		// also yield no ad.
		long adLocalId = extras.getLong("extra_ad_local_id", -1);
		if (adLocalId > 0) {
			// retrieve ad immediately
			ad = adService.getAdById(adLocalId);
		}
		return ad;
	}

	public static void cancelAdNotification(Ad ad) {
		// The campaign id is unboxed to long, so it must be non-null.
		cancelNotification(ad.getCampaignId());
	}

	/**
	 * @param campaignId expected campaign id
	 */
	public static void cancelNotification(final long campaignId) {
		// Removes only the ad notification tagged with this campaign id; the LSF notification uses
		// a different id and stays.
		notificationManager.cancel(String.valueOf(campaignId), adNotificationId);
	}

	public static void cancelAllNotifications() {
		// Ad notifications are tagged with their campaign id, so each one shown is cancelled by its
		// tag (the system lists them from Android 6 on).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (StatusBarNotification shown : notificationManager.getActiveNotifications()) {
				if (shown.getId() == adNotificationId) {
					notificationManager.cancel(shown.getTag(), adNotificationId);
				}
			}
		}
		// Also removes an untagged notification with this id; below Android 6 this is the only
		// cancel performed.
		notificationManager.cancel(adNotificationId);
	}

}
