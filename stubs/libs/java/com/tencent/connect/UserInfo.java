/*
 * QQ SDK stand-in: a plain sign-in stand-in for the outside QQ SDK, written for this app (not the QQ service).
 * getUserInfo answers with the signed-in local account's nickname and photo address (figureurl_2), or an
 * error when the token holds no valid session.
 */
package com.tencent.connect;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	private final Context context;
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.context = context;
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		Runnable answer;
		if (token == null || !token.isSessionValid()) {
			answer = new Runnable() {
				@Override
				public void run() {
					listener.onError(new UiError(100030, "not signed in", null));
				}
			};
		} else {
			SharedPreferences account = QQToken.account(context);
			// The SDK's answer holds more fields, such as msg, gender and other photo sizes, while
			// this one gives only ret, nickname and figureurl_2.
			final JSONObject info = new JSONObject();
			try {
				info.put("ret", 0);
				info.put("nickname", account.getString("nickname", "QQ user"));
				info.put("figureurl_2", account.getString("figureurl", ""));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			answer = new Runnable() {
				@Override
				public void run() {
					listener.onComplete(info);
				}
			};
		}
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
