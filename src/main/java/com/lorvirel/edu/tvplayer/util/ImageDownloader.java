/*
 * Loads an image from a URL on an AsyncTask and sets it on an ImageView on the main thread. The
 * view's tag records the last URL requested for it. A finished download is applied only if the tag
 * still matches, so a reused view ends up with its newest image.
 */
package com.lorvirel.edu.tvplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台下载图片并显示到ImageView上
 */
public class ImageDownloader {
	private static final String TAG = ImageDownloader.class.getSimpleName();

	/**
	 * @param cacheDir 缓存目录；调用方都传空串，图片不缓存
	 */
	public ImageDownloader(Context context, String cacheDir) {
	}

	public void download(final String url, final ImageView imageView) {
		// A null or empty URL, or a null view, is ignored, and the view's tag and image are left
		// unchanged.
		if (TextUtils.isEmpty(url) || imageView == null) {
			return;
		}
		// The view may be reused for another row before the image arrives; the tag tells.
		imageView.setTag(url);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... v) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					// decodeStream gives null for data it cannot decode, which onPostExecute
					// treats like a failed download.
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					return bitmap;
				} catch (Exception e) {
					Log_TvPlayer.i(TAG, "download " + url + " failed: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A failure leaves whatever the view already showed. A view asked for a and then b
				// keeps b's image even if a arrives last.
				if (bitmap != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
