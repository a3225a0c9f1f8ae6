/*
 * xUtils stand-in: a small working replacement of the outside xUtils library, written for this app.
 * What a finished request produced (for a download, the file written).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
