/*
 * Shows ad thumbnails in ImageViews, either from an in-memory LRU cache or by decoding the ad's
 * cached image file on a dedicated background thread. start must run before loadThumbnail, since
 * it creates the cache, the delivery helper and the worker handler; stop quits the worker thread.
 * On a cache miss a stub image shows at once, and the worker decodes a downsampled bitmap, caches
 * it, and posts it back to the view.
 */
package com.callator.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.LruCache;
import android.widget.ImageView;

import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.service.AdDeliveryHelper;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.io.File;
import java.util.UUID;

public class ThumbnailHelper {
	private LruCache<Long, Bitmap> bitmapCache = null;
	private AdDeliveryHelper deliveryHelper = null;
	
	private HandlerThread workerThread = null;
	private Handler workerHandler = null;
	
	public void start() {
		bitmapCache = createBitmapCache();
		deliveryHelper = new AdDeliveryHelper(CallatorService.getApplicationContext());
		// A random name makes each started thread's name distinct.
		workerThread = new HandlerThread(UUID.randomUUID().toString());
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
	}
	
	public void stop() {
		// Quits the looper, so queued load tasks are dropped and later posts do not run.
		workerThread.quit();
	}

	public void loadThumbnail(long adId, ImageView adThumbnail) {
		Bitmap bitmap = bitmapCache.get(adId);
		if (bitmap != null) {
			adThumbnail.setImageBitmap(bitmap);
		} else {
			adThumbnail.setImageResource(R.drawable.callator_ic_stub);
			ThumbnailLoadTask thumbnailLoadTask = new ThumbnailLoadTask(adId, adThumbnail);
			workerHandler.post(thumbnailLoadTask);
		}
	}

	private LruCache createBitmapCache() {
	    // Sizes are in kilobytes to match sizeOf: a 64 MB heap gives 65536 KB and so a cache of
	    // 8192 KB, one eighth of the heap.
	    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	    final int cacheSize = maxMemory / 8;
	    return new LruCache<Long, Bitmap>(cacheSize) {
	        @Override
			protected int sizeOf(Long key, Bitmap bitmap) {
	        	return getBitmapSizeKb(key, bitmap);
	        }
	        
	        protected int getBitmapSizeKb(Long key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
	        }
	    };
	}		
	
	private class ThumbnailLoadTask implements Runnable {

		private final long adId;
		private final ImageView targetView;

		public ThumbnailLoadTask(long adId, ImageView targetView) {
			this.adId = adId;
			this.targetView = targetView;
		}

		@Override
		public void run() {
			Bitmap bitmap = decodeThumbnail();
			if (bitmap != null) {
				// Cached before display so a repeat request for the same ad is served from memory;
				// the view update is posted so that it runs on the view's UI thread.
				bitmapCache.put(adId, bitmap);
				targetView.post(new Runnable() {
					@Override
					public void run() {
						targetView.setImageBitmap(bitmap);
					}
				});
			}
		}

		private Bitmap decodeThumbnail() {
			File imageFile = deliveryHelper.getResourceFileForKey(adId, "images_SINGLE");
			if (imageFile != null && imageFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at one eighth of each dimension, so an 800x600 image becomes 100x75 and
				// uses about 1/64 of the memory.
				options.inSampleSize = 8;
				try {
					return BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
				} catch (Exception e) {
					// A decode failure is logged and falls through to null, which leaves the stub
					// image in place.
					Logger.error(e);
				}
			}
			return null;
		}
	}	
}
