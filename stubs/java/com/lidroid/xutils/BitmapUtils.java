// A small stand-in for the xUtils 2 class BitmapUtils: loads images by URL on a thread pool into ImageViews,
// with a small memory cache (no disk cache).
package com.lidroid.xutils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;

public class BitmapUtils {

	private static final int TIMEOUT = 15000;

	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/** The URL each view waits for, so that a reused view shows only its latest image (main thread only). */
	private final Map<ImageView, String> waiting = new WeakHashMap<ImageView, String>();
	private ThreadPoolExecutor pool;
	private int loadingImage;
	private int loadFailedImage;

	public BitmapUtils(Context context) {
		this(context, null);
	}

	/**
	 * diskCachePath is ignored, with no disk cache, unlike xUtils, which caches images on disk.
	 */
	public BitmapUtils(Context context, String diskCachePath) {
		configThreadPoolSize(3);
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configThreadPoolSize(int size) {
		if (pool != null)
			pool.shutdown();
		pool = new ThreadPoolExecutor(size, size, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
	}

	/** Shows the loading image, then the image from url, or the failure image when it can't be had. */
	public void display(final ImageView view, final String url) {
		waiting.put(view, url);
		Bitmap cached = url == null ? null : memoryCache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0)
			view.setImageResource(loadingImage);
		final Handler main = new Handler(Looper.getMainLooper());
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null)
							memoryCache.put(url, bitmap);
						if (!TextUtils.equals(url, waiting.get(view)))
							return;
						waiting.remove(view);
						if (bitmap != null)
							view.setImageBitmap(bitmap);
						else if (loadFailedImage != 0)
							view.setImageResource(loadFailedImage);
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() / 100 != 2)
				return null;
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogUtils.e("image " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
