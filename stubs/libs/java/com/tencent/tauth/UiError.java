/*
 * QQ SDK stand-in: a plain sign-in stand-in for the outside QQ SDK, written for this app (not the QQ service).
 * Why a call failed.
 */
package com.tencent.tauth;

public class UiError {

	public final int errorCode;
	public final String errorMessage;
	public final String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
