// A small stand-in for the xUtils 2 class HttpUtils: requests through HttpURLConnection on a background thread,
// every callback on the main thread.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * Runs each request on its own daemon thread over HttpURLConnection with 15-second timeouts, and
 * routes its callbacks through a per-request Reporter that skips them once the returned handler is
 * stopped or when there is no callback. send writes the params as a form body and reports the
 * reply body as text. download streams to the target file with progress. With autoResume and an
 * existing file it sends a Range header, appending only on a 206 reply, and can then rename the
 * file. Non-2xx codes go to onFailure with that code, and IOExceptions with code 0.
 */
public class HttpUtils {

	private static final int TIMEOUT = 15000;

	public HttpHandler send(HttpMethod method, String url, RequestCallBack<String> callback) {
		return send(method, url, null, callback);
	}

	/** Sends the params as a UTF-8 form body; the result is the body as text. */
	public HttpHandler send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callback) {
		final Reporter<String> reporter = new Reporter<String>(callback);
		start(new Runnable() {
			@Override
			public void run() {
				reporter.start();
				HttpURLConnection conn = null;
				try {
					String form = params == null ? "" : params.toFormString();
					conn = open(url);
					conn.setRequestMethod(method.name());
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
					int code = conn.getResponseCode();
					if (code / 100 != 2) {
						reporter.failure(code, conn.getResponseMessage());
						return;
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					InputStream in = conn.getInputStream();
					copy(in, body, null, 0, 0);
					in.close();
					reporter.success(body.toString("UTF-8"));
				} catch (IOException e) {
					reporter.failure(0, e.getMessage());
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		});
		return reporter.handler;
	}

	/**
	 * Streams url into target with progress. autoResume asks for the rest of an existing file and appends it;
	 * autoRename gives the file the name the reply's Content-Disposition names.
	 */
	public HttpHandler download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callback) {
		final Reporter<File> reporter = new Reporter<File>(callback);
		start(new Runnable() {
			@Override
			public void run() {
				reporter.start();
				HttpURLConnection conn = null;
				try {
					File file = new File(target);
					long existing = autoResume && file.isFile() ? file.length() : 0;
					conn = open(url);
					if (existing > 0)
						conn.setRequestProperty("Range", "bytes=" + existing + "-");
					int code = conn.getResponseCode();
					if (code == 416) {
						reporter.failure(code, "maybe the file has downloaded completely");
						return;
					}
					if (code / 100 != 2) {
						reporter.failure(code, conn.getResponseMessage());
						return;
					}
					boolean append = code == 206;
					long start = append ? existing : 0;
					long length = conn.getContentLengthLong();
					if (file.getParentFile() != null)
						file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, append);
					try {
						copy(in, out, reporter, start, length < 0 ? -1 : start + length);
					} finally {
						out.close();
						in.close();
					}
					if (reporter.handler.isStopped())
						return;
					String disposition = conn.getHeaderField("Content-Disposition");
					int at = disposition == null ? -1 : disposition.indexOf("filename=");
					if (autoRename && at >= 0) {
						String name = disposition.substring(at + 9).split(";")[0].replace("\"", "").trim();
						File renamed = new File(file.getParentFile(), name);
						if (name.length() > 0 && file.renameTo(renamed))
							file = renamed;
					}
					reporter.success(file);
				} catch (IOException e) {
					reporter.failure(0, e.getMessage());
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		});
		return reporter.handler;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static void start(Runnable request) {
		Thread thread = new Thread(request, "HttpUtils");
		thread.setDaemon(true);
		thread.start();
	}

	/** Copies until the end or a stop, reporting each chunk to the reporter when there is one. */
	private static void copy(InputStream in, OutputStream out, Reporter<?> reporter, long current, long total)
			throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			if (reporter != null && reporter.handler.isStopped())
				return;
			out.write(buffer, 0, n);
			current += n;
			if (reporter != null)
				reporter.loading(total, current);
		}
	}

	/** Posts the callbacks of one request to the main thread, none once its handler is stopped. */
	private static class Reporter<T> {
		final HttpHandler handler = new HttpHandler();
		final Handler main = new Handler(Looper.getMainLooper());
		final RequestCallBack<T> callback;

		Reporter(RequestCallBack<T> callback) {
			this.callback = callback;
		}

		void start() {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onStart();
				}
			});
		}

		void loading(final long total, final long current) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onLoading(total, current, false);
				}
			});
		}

		void success(final T result) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(new ResponseInfo<T>(result));
				}
			});
		}

		void failure(final int code, final String msg) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onFailure(new HttpException(code, msg), msg);
				}
			});
		}

		private void post(final Runnable call) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (!handler.isStopped() && callback != null)
						call.run();
				}
			});
		}
	}
}
