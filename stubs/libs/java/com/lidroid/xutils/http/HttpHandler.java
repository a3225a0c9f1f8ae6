/*
 * xUtils stand-in: a small working replacement of the outside xUtils library, written for this app.
 * One running download (GET into a file); cancel() stops it and silences its callback.
 */
package com.lidroid.xutils.http;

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
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler {

	private final String url;
	private final File target;
	private final RequestCallBack<File> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public HttpHandler(String url, File target, RequestCallBack<File> callBack) {
		this.url = url;
		this.target = target;
		this.callBack = callBack;
	}

	public void start() {
		new Thread("download " + target.getName()) {
			@Override
			public void run() {
				download();
			}
		}.start();
	}

	/**
	 * Cancelling silences every callback here, whereas the library tells the callback through
	 * onCancelled.
	 */
	public void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	private void download() {
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			int status = connection.getResponseCode();
			if (status / 100 != 2) {
				fail(new HttpException(status, connection.getResponseMessage()));
				return;
			}
			final long total = connection.getContentLengthLong();
			long done = 0;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buf = new byte[8192];
				for (int n; !cancelled && (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					done += n;
					final long current = done;
					// Progress is posted after every chunk of up to 8 KiB, while the library
					// throttles onLoading to the callback's rate, one second by default.
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(total, current, false);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			final ResponseInfo<File> info = new ResponseInfo<File>(target, status);
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(info);
				}
			});
		} catch (IOException | RuntimeException e) {
			// a cancel that cuts the connection while the answer is awaited ends here too, silenced
			fail(new HttpException(e));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void fail(final HttpException e) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}

	private void post(final Runnable r) {
		if (callBack == null || cancelled) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					r.run();
				}
			}
		});
	}
}
