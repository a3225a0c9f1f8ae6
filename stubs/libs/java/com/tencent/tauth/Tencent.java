/*
 * QQ SDK stand-in: a plain sign-in stand-in for the outside QQ SDK, written for this app (not the QQ service).
 * login() signs the one local account of this phone in (see QQToken.ACCOUNT_PREFS) without a sign-in page
 * and answers with its open id and a fresh access token; logout() ends the session.
 */
package com.tencent.tauth;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	private static final long EXPIRES_IN = 90L * 24 * 3600;

	private final Context context;
	private final QQToken token;

	private Tencent(String appId, Context context) {
		this.context = context.getApplicationContext();
		this.token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		// A new instance is made on every call, whereas the SDK keeps one static instance and so
		// shares its session.
		return new Tencent(appId, context);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	/** Signs the local account in; the listener hears openid, access_token and expires_in. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		SharedPreferences account = QQToken.account(context);
		String openId = account.getString("openid", null);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			account.edit().putString("openid", openId).commit();
		}
		token.setSession(openId, UUID.randomUUID().toString().replace("-", ""), EXPIRES_IN);
		final JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
			answer.put("openid", token.getOpenId());
			answer.put("access_token", token.getAccessToken());
			answer.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(answer);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		token.clear();
	}
}
