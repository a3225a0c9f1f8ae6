/*
 * xUtils stand-in: a small working replacement of the outside xUtils library, written for this app.
 * Told of a request's progress and end; every call comes on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * The library's callback also has onStart, onCancelled and setRate.
 */
public abstract class RequestCallBack<T> {

	/** total is -1 when the server gives no length. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
