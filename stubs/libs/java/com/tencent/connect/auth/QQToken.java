/*
 * QQ SDK stand-in: a plain sign-in stand-in for the outside QQ SDK, written for this app (not the QQ service).
 * The session of a Tencent instance: who is signed in, with which access token, until when.
 */
package com.tencent.connect.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class QQToken {

	/**
	 * The one local account lives in these preferences: "openid" (made at the first sign-in), "nickname"
	 * and "figureurl" (the photo's address, none unless set).
	 */
	public static final String ACCOUNT_PREFS = "qq_standin_account";

	private final String appId;
	private String openId;
	private String accessToken;
	private long expiresAt;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	/**
	 * The SDK sets these through setOpenId and setAccessToken, the latter taking the expiry as a
	 * string of seconds.
	 */
	public void setSession(String openId, String accessToken, long expiresInSeconds) {
		this.openId = openId;
		this.accessToken = accessToken;
		this.expiresAt = System.currentTimeMillis() + expiresInSeconds * 1000;
	}

	public void clear() {
		openId = null;
		accessToken = null;
		expiresAt = 0;
	}

	public static SharedPreferences account(Context context) {
		return context.getApplicationContext().getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
	}
}
