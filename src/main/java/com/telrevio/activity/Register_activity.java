/*
 * Collects an email address and a password typed twice, checks them in a fixed order and sends a
 * registration request to the server. The first failing check moves focus to its field, shakes the
 * matching layout and shows a message. When every check passes, the credentials are Base64-encoded
 * JSON under the "register" method. The listener turns the result code into sign-in or a message.
 */
package com.telrevio.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telrevio.common.UI;
import com.telrevio.moldel.Register;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Util;
import com.telrevio.util.Utils;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class Register_activity extends BaseActivity{
@ViewInject(R.id.register_name)
private EditText email;
@ViewInject(R.id.register_password)
private EditText password;
@ViewInject(R.id.register_password_again)
private EditText passwordAgain;
@ViewInject(R.id.to_register)
private Button register;
@ViewInject(R.id.button_back_menu)
Button backTo;
private Context context;
@ViewInject(R.id.register_email_layout)
private LinearLayout reg_email_bg;
@ViewInject(R.id.register_password_layout)
private LinearLayout reg_pass_bg;
@ViewInject(R.id.regster_password_again_bg)
private LinearLayout reg_passAgain_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		context=this;
		ViewUtils.inject(this);
		setTitleText(R.string.activity_title_register);
		    
	}
	
@OnClick(R.id.button_back_menu)
public void backTo(View v){
	finish();
}
@OnClick(R.id.to_register)
public void register(View v){
	// All three inputs are trimmed, so leading or trailing spaces never count toward the password
	// length.
	String user = email.getText().toString().trim();
	String pass = password.getText().toString().trim();
	String passOk = passwordAgain.getText().toString().trim();
	if (TextUtils.isEmpty(user)) {
		email.requestFocus();
		Utils.startShake(this,reg_email_bg);
		Toast.makeText(context, R.string.empty_username, Toast.LENGTH_SHORT).show();
		
		
	} else if (!Util.isEmail(user)) {
		email.requestFocus();
		Utils.startShake(this,reg_email_bg);
		Toast.makeText(context, R.string.email_error, Toast.LENGTH_SHORT).show();
		

	} else if (pass.length()<6) {
		password.requestFocus();
		Utils.startShake(this,reg_pass_bg);
		Toast.makeText(context, R.string.email_password_length, Toast.LENGTH_SHORT).show();
	} else if (TextUtils.isEmpty(pass)) {
		password.requestFocus();
		Utils.startShake(this, reg_pass_bg);
		Toast.makeText(context, R.string.empty_password, Toast.LENGTH_SHORT).show();
		
	} else if (TextUtils.isEmpty(passOk)) {
		passwordAgain.requestFocus();
		Utils.startShake(this, reg_passAgain_bg);
		Toast.makeText(context, R.string.empty_password, Toast.LENGTH_SHORT).show();
		
	}else if (!pass.equals(passOk)) {
		password.requestFocus();
		Utils.startShake(this, reg_pass_bg);
		Toast.makeText(context, R.string.person_oldpassword_ng, Toast.LENGTH_SHORT).show();
		
	}else{
		QueryNetworkDataAsyncTask task=new QueryNetworkDataAsyncTask(
				context,
				R.string.message_register_loading,
				R.string.message_login_success,true,registerEndedListener);
		HashMap<String,Object> requestParams;
		requestParams=new HashMap<String, Object>();
		Register register=new Register();
		register.setEmail(user);
		// At this point pass and passOk are equal, so it does not matter which of the two is sent.
		register.setPassword(passOk);
		String senString = register.toJson();
		String str = Base64.encode(senString.getBytes());
		requestParams=Utils.getRequestMap("register", str);
		QueryNetworkDataAsyncTask.QueryNetworkDataParam params=new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
				"register", requestParams);
		task.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam[]{params});
		// The name and password are stored locally as soon as the request starts, before the
		// server answers, and they stay even if registration fails.
		getUserConfig().setUserName(user);
		getUserConfig().setPassword(pass);
		getUserConfig().save(context);
	}
}
// Task监听
private QueryNetworkDataAsyncTask.OnTaskEndedListener registerEndedListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {
	@Override
	public void onTaskEnded(int result) {
		// Code 0 means success and opens sign-in; 2004 means the address is already registered;
		// 2001 shows the login error text. Any other code apart from NETWORK_ERROR leaves the
		// screen as it is, with no message.
		if (result == 0) {
			UI.startSignin(Register_activity.this);
			finish();
		}
		if(result ==2004 ){
			Toast.makeText(context, R.string.activity_user_exist, Toast.LENGTH_SHORT).show();
		}
		if (result ==2001) {
			Toast.makeText(context, R.string.message_login_error, Toast.LENGTH_SHORT).show();
		}
		if(result==QueryNetworkDataAsyncTask.NETWORK_ERROR){
			Toast.makeText(context, R.string.message_network_error, Toast.LENGTH_SHORT).show();
		}
	}
};

}
