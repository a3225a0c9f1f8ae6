/*
 * QQ SDK stand-in: a plain sign-in stand-in for the outside QQ SDK, written for this app (not the QQ service).
 * Hears how a sign-in or user-info call ended; called on the main thread.
 */
package com.tencent.tauth;

public interface IUiListener {

	/** response is a JSONObject. */
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
