/*
 * Runs a form POST off the main thread with AsyncTask and gives the trimmed reply to a callback on
 * the main thread. The Bundle's string values are URL-encoded into the body. The request uses
 * 10-second connect and read timeouts. A non-200 status and any exception both become an empty
 * string, so an empty result covers an empty reply and every failure.
 */
package com.lorvirel.edu.tvplayer.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 后台提交表单，在主线程回调结果
 */
public class AsyncTaskUtil {
	private static final String TAG = AsyncTaskUtil.class.getSimpleName();

	public interface Callback {
		/** 服务器的应答；提交失败时为空串 */
		void postResult(String result);
	}

	/**
	 * 以表单(POST)提交bundle中的字符串参数，完成后在主线程调用callback.postResult。
	 */
	public static void doPost(Context context, final String url, final Bundle params,
			final Callback callback) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... v) {
				try {
					StringBuilder body = new StringBuilder();
					// Null values, and non-String values for which getString gives null, are left
					// out. For example, a="1 2" and b="x&y" become a=1+2&b=x%26y, in whatever
					// order keySet yields.
					for (String key : params.keySet()) {
						String value = params.getString(key);
						if (value == null) {
							continue;
						}
						// The separator goes before every pair except the first.
						if (body.length() > 0) {
							body.append('&');
						}
						body.append(URLEncoder.encode(key, "UTF-8")).append('=')
								.append(URLEncoder.encode(value, "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					// The body is written as UTF-8, matching the encoding used for the pairs.
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					// Any status other than 200, including other 2xx codes, yields an empty
					// string.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return "";
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[1024];
					int n;
					while ((n = in.read(b)) != -1) {
						buf.write(b, 0, n);
					}
					in.close();
					conn.disconnect();
					// Trimming drops surrounding whitespace, such as a trailing newline.
					return buf.toString("UTF-8").trim();
				} catch (Exception e) {
					Log_TvPlayer.i(TAG, "doPost " + url + " failed: " + e);
					return "";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the main thread. With a null callback the result is discarded.
				if (callback != null) {
					callback.postResult(result);
				}
			}
		}.execute();
	}
}
