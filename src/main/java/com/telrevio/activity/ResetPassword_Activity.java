/*
 * Checks the three fields, then sends uid, old password and new password as Base64-encoded JSON
 * with the resetPassword command through QueryNetworkDataAsyncTask, and handles the result code in
 * listener. The new password waits in the field password between the click and the end of the
 * task, because listener stores it only on success.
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
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.QueryNetworkDataAsyncTask.OnTaskEndedListener;
import com.telrevio.task.QueryNetworkDataAsyncTask.QueryNetworkDataParam;
import com.telrevio.util.Base64;
import com.telrevio.util.Utils;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * 修改密码: old, new and repeated password. The server checks the old one and keeps the new one;
 * UserConfig keeps it too, so later sign-ins use it.
 */
public class ResetPassword_Activity extends BaseActivity {

	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	@ViewInject(R.id.reset_old_password)
	private EditText oldPassword;
	@ViewInject(R.id.reset_new_password)
	private EditText newPassword;
	@ViewInject(R.id.reset_new_password_again)
	private EditText newPasswordAgain;

	private Context mContext;
	/**
	 * Set to the trimmed new password on each click and read by listener on success.
	 */
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_reset_password);
		ViewUtils.inject(this);
		setTitleText(R.string.title_reset_password);
	}

	@OnClick(R.id.reset_ok)
	public void reset(View v) {
		String old = oldPassword.getText().toString().trim();
		password = newPassword.getText().toString().trim();
		String again = newPasswordAgain.getText().toString().trim();
		// All three fields must be non-empty after trimming.
		if (TextUtils.isEmpty(old) || TextUtils.isEmpty(password) || TextUtils.isEmpty(again)) {
			Toast.makeText(mContext, R.string.empty_password, Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6 || !password.equals(again)) {
			Toast.makeText(mContext, R.string.email_password_length, Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, Object> body = new HashMap<String, Object>();
			// The map holds an Object value for uid, so Gson writes each value in its own JSON
			// type.
			body.put("uid", getUserConfig().getNewUID());
			body.put("password", old);
			body.put("newpassword", password);
			String str = Base64.encode(new Gson().toJson(body).getBytes());
			QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(mContext, R.string.person_loading,
					R.string.person_loading_success, true, listener);
			task.execute(new QueryNetworkDataParam("resetPassword", Utils.getRequestMap("resetPassword", str)));
		}
	}

	private OnTaskEndedListener listener = new OnTaskEndedListener() {
		@Override
		public void onTaskEnded(int result) {
			if (result == 0) {
				// The password is stored only after the server accepted the change, so a failed
				// reset leaves the saved one as it was.
				getUserConfig().setPassword(password);
				getUserConfig().save(mContext);
				Toast.makeText(mContext, R.string.reset_done, Toast.LENGTH_SHORT).show();
				finish();
			} else if (result == 2001) {
				Toast.makeText(mContext, R.string.person_oldpassword_ng, Toast.LENGTH_SHORT).show();
			} else if (result == QueryNetworkDataAsyncTask.NETWORK_ERROR) {
				Toast.makeText(mContext, R.string.message_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}
}
