/*
 * xUtils stand-in: a small working replacement of the outside xUtils library, written for this app.
 * HttpUtils.download fetches a URL into a file on a background thread; the callback hears of it on the
 * main thread and the returned HttpHandler cancels it.
 */
package com.lidroid.xutils;

import java.io.File;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpUtils {

	/**
	 * Downloads url into target, replacing what the file held. The app sends no request params (null),
	 * no resume and keeps its own file name, so params, autoResume and autoRename change nothing here.
	 */
	public HttpHandler download(String url, String target, Object params, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		HttpHandler handler = new HttpHandler(url, new File(target), callBack);
		// Each download gets a new thread of its own, whereas the library queues downloads on a
		// shared pool.
		handler.start();
		return handler;
	}
}
