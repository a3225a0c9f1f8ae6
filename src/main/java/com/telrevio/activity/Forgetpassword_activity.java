/*
 * Sends a forgot-password request. The e-mail is checked for being empty and for its form, put in
 * a JSON object under the key "email", Base64 encoded and sent as forgetPassword by
 * QueryNetworkDataAsyncTask. The task's result code reaches listener: 0 is success and leads back
 * to sign-in, 2001 is shown as a login error and NETWORK_ERROR as a network error, and any other
 * code shows nothing.
 */
package com.telrevio.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telrevio.common.UI;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.QueryNetworkDataAsyncTask.OnTaskEndedListener;
import com.telrevio.task.QueryNetworkDataAsyncTask.QueryNetworkDataParam;
import com.telrevio.util.Base64;
import com.telrevio.util.Util;
import com.telrevio.util.Utils;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * 忘记密码: the e-mail, checked as sign-in checks it, goes to the server, which sends a new
 * password to it. Sign-in opened this screen and finished, so leaving it opens sign-in again.
 */
public class Forgetpassword_activity extends BaseActivity {

	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	@ViewInject(R.id.forget_email)
	private EditText email;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_forget_password);
		ViewUtils.inject(this);
		setTitleText(R.string.title_forget_password);
	}

	@OnClick(R.id.forget_ok)
	public void send(View v) {
		String user = email.getText().toString().trim();
		if (TextUtils.isEmpty(user)) {
			Toast.makeText(mContext, R.string.empty_username, Toast.LENGTH_SHORT).show();
		} else if (!Util.isEmail(user)) {
			Toast.makeText(mContext, R.string.email_error, Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, String> body = new HashMap<String, String>();
			body.put("email", user);
			// The body is one JSON object with the single key email; its bytes, in the platform
			// charset, are Base64 encoded and passed to getRequestMap with the command name.
			String str = Base64.encode(new Gson().toJson(body).getBytes());
			// The loading and success messages are the sign-in ones.
			QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(mContext, R.string.message_login_loading,
					R.string.message_login_success, true, listener);
			task.execute(new QueryNetworkDataParam("forgetPassword", Utils.getRequestMap("forgetPassword", str)));
		}
	}

	private OnTaskEndedListener listener = new OnTaskEndedListener() {
		@Override
		public void onTaskEnded(int result) {
			if (result == 0) {
				Toast.makeText(mContext, R.string.forget_sent, Toast.LENGTH_SHORT).show();
				// Passing null is fine because backTomenu does not use its view; success takes the
				// same path as the back button.
				backTomenu(null);
			} else if (result == 2001) {
				Toast.makeText(mContext, R.string.message_login_error, Toast.LENGTH_SHORT).show();
			} else if (result == QueryNetworkDataAsyncTask.NETWORK_ERROR) {
				Toast.makeText(mContext, R.string.message_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		UI.startSignin(this);
		finish();
	}
}
