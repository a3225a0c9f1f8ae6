/*
 * Runs the login screen, where an email and password form and a QQ sign-in both end in the same
 * "login" network request. That request's listener either loads the profile and opens the main
 * screen or, when the server rejects a QQ user, registers an account and logs in again.
 * Credentials, the QQ open id and token, and later the photo URL and encoded photo are written to
 * the UserConfig singleton and saved after each change, and later requests read the uid and
 * password back from it. Network calls report an int result code to the listener fields. A
 * separate friend-list request fills the local friends table only while it is empty.
 */
package com.telrevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telrevio.common.BitmapManager;
import com.telrevio.common.ImageUtils;
import com.telrevio.common.UI;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.HxFriendsDAO;
import com.telrevio.moldel.GetProfile;
import com.telrevio.moldel.HXFriendsEntity;
import com.telrevio.moldel.HxFriendList;
import com.telrevio.moldel.HxFriendListEntity;
import com.telrevio.moldel.HxFriendListResponse;
import com.telrevio.moldel.HxFriendListResponseEntity;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.Register;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.QueryNetworkDataAsyncTask.OnTaskEndedListener;
import com.telrevio.task.QueryNetworkDataAsyncTask.QueryNetworkDataParam;
import com.telrevio.task.QueryNetworkDataAsyncTaskObject;
import com.telrevio.task.QueryNetworkDataAsyncTaskObject.OnTaskEndedObjectListener;
import com.telrevio.task.QueryNetworkDataAsyncTaskObject.QueryNetworkDataParamObject;
import com.telrevio.util.Base64;
import com.telrevio.util.LogUtil;
import com.telrevio.util.Util;
import com.telrevio.util.Utils;
import com.telrevio.view.QQLoginPop;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_activity extends Activity{
	private Context context;
	@ViewInject(R.id.login_to_register)
	private Button btn_register;
	@ViewInject(R.id.login_to_forgetpassword)
	private Button btn_forgetPassword;
	@ViewInject(R.id.login_login)
	private Button btn_login;
	@ViewInject(R.id.other_login_pop)
	private RelativeLayout qq_pop;
	@ViewInject(R.id.arrow_btn_img)
	private ImageView arrowImg;
	@ViewInject(R.id.edit_login_email)
	private EditText login_email;
	@ViewInject(R.id.email_father)
	private LinearLayout emailFather;
	@ViewInject(R.id.edit_login_password)
	private EditText login_password;
	@ViewInject(R.id.password_father)
	private LinearLayout passwordFather;
	@ViewInject(R.id.login_background)
	private LinearLayout loginBg;
	@ViewInject(R.id.login_main)
	private RelativeLayout loginMain;
	/**
	 * Friends table accessor fetched in onCreate; getFriendListListener counts and inserts rows
	 * through it.
	 */
	private HxFriendsDAO dao;
	
	/**
	 * Sent from the photo download thread in personCenterListener once the encoded photo has been
	 * saved.
	 */
	private Intent intent = new Intent("com.kunket.ACTION_PERSONCENTER_USER_PHOTO_DOWNLOAD");
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		// Must run after setContentView so the @ViewInject fields are bound, and before initView,
		// which uses loginBg.
		ViewUtils.inject(this);
		Login_activity.mAppid = "YOUR_QQ_APP_ID";
		// The SDK instance is kept in a static field and used later by toPop and updateUserInfo.
		mTencent = Tencent.createInstance(mAppid, this.getApplicationContext());
		person = new PersonInfo();
		dao = (HxFriendsDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.HX_FRIENDS_LIST_DATA);
	
		initView();
	}

	private void initView() {
		loginBg.setBackground(ImageUtils.ControlBitMap(context,
				R.drawable.background_login));
	}
	/**
	 * 获取好友列表
	 * @param uid
	 */
	private void getFriendList(long uid,long getFriendTime) {
		// The body is JSON: the inner content carries the friend uid, and the outer entity carries
		// the current uid and password from UserConfig. The JSON bytes are Base64-encoded and
		// wrapped by Utils.getRequestMap under the action "userFriend#friendList".
		QueryNetworkDataAsyncTaskObject task = new QueryNetworkDataAsyncTaskObject(
				context, R.string.message_login_loading,
				R.string.message_login_success, true, getFriendListListener);
		HashMap<String, Object> params = new HashMap<String, Object>();
		HxFriendListEntity apply = new HxFriendListEntity();
		HxFriendList obj=apply.getContent();
		obj.setUid(uid);
		obj.setGetFriendTime(0);
		apply.setUid(UserConfig.getInstance(context).getNewUID());
		apply.setPassword(UserConfig.getInstance(context).getPassword());
		apply.setContent(obj);
		String str=Base64.encode(apply.toJson().getBytes());
	
				params = Utils.getRequestMap("userFriend#friendList", str);

		QueryNetworkDataParamObject p = new QueryNetworkDataParamObject(
				"userFriend#friendList", params);
		task.execute(p);
		
	
	}
	private QueryNetworkDataAsyncTaskObject.OnTaskEndedObjectListener getFriendListListener = new OnTaskEndedObjectListener() {

		@Override
		public void onTaskEnded(Object result) {
			// The object task delivers the parsed response as Object, and this cast depends on it
			// being an HxFriendListResponseEntity.
			HxFriendListResponseEntity object=(HxFriendListResponseEntity) result;
			List<HxFriendListResponse> list=object.getList();
			HXFriendsEntity entity=new HXFriendsEntity();
			int friendCount=dao.querySum();
			// Rows are inserted only while the table is empty, so repeated results never duplicate
			// friends, but a non-empty table is left as it is even if the server list changed.
			if(friendCount==0){
				for(int i=0;i<list.size();i++){
					entity.setFimage(list.get(i).getIcon());
					entity.setFnick(list.get(i).getNickname());
					entity.setFuid(list.get(i).getUid());
					// Each friend row is stamped with the current user's uid from UserConfig as
					// its owner.
					entity.setUid(UserConfig.getInstance(context).getNewUID());
					entity.setFbirthday(list.get(i).getBirthday());
					entity.setFgender(list.get(i).getGender());
					entity.setFcity(list.get(i).getCity());
					entity.setFheight(list.get(i).getHeight());
					entity.setFweight(list.get(i).getWeight());
					entity.setFsignature(list.get(i).getSignature());
					dao.insert(entity);
				}
			}
			

		}

	};

	@OnClick(R.id.other_login_pop)
	public void toPop(View v) {
		// Set before the SDK call so that loginEndedListener treats a later 2001 as a QQ user to
		// register; the flag is also persisted.
		isQQLogin = true;
		UserConfig.getInstance(context).setQQLogin(true);
		UserConfig.getInstance(context).save(context);
		// With no valid session the SDK login UI opens and loginListener continues the flow; with
		// a valid session it logs out and then calls updateUserInfo.
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", loginListener);
		} else {
			mTencent.logout(this);
			updateUserInfo();
		}
	}



	@OnClick(R.id.login_to_register)
	public void toRegister(View v) {
		UI.startSignup(this);
		// Finishing here means Back from the next screen does not return to login.
		this.finish();
	}

	@OnClick(R.id.login_to_forgetpassword)
	public void toForgetPasswrod(View v) {
		UI.startForgetPassword(this);
		this.finish();
	}

	@OnClick(R.id.login_login)
	public void toMain(View v) {
		// Cleared so that a 2001 result from this login shows an error toast instead of starting a
		// QQ registration.
		isQQLogin = false;
		UserConfig.getInstance(context).setQQLogin(false);
		UserConfig.getInstance(context).save(context);
		String user = login_email.getText().toString().trim();
		String pass = login_password.getText().toString().trim();
		// Checks run in order: empty email, then email format by Util.isEmail, then empty
		// password. The first failure focuses its field, shakes the container and shows a toast,
		// and no request is sent; for example, "   " trims to empty and gives empty_username.
		if (TextUtils.isEmpty(user)) {
			login_email.requestFocus();
			Utils.startShake(Login_activity.this, emailFather);
			Toast.makeText(context, R.string.empty_username,
					Toast.LENGTH_SHORT).show();
		} else if (!Util.isEmail(user)) {
			login_email.requestFocus();
			Utils.startShake(Login_activity.this, emailFather);
			Toast.makeText(context, R.string.email_error,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pass)) {
			login_password.requestFocus();
			Utils.startShake(Login_activity.this, passwordFather);
			Toast.makeText(context, R.string.empty_password,
					Toast.LENGTH_SHORT).show();
		} else {
			login(user, pass);
		}
	}

	private void login(String user, String pass) {
		QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(context,
				R.string.message_login_loading,
				R.string.message_login_success, true, loginEndedListener);
		HashMap<String, Object> params = new HashMap<String, Object>();
		Register register = new Register();
		register.setEmail(user);
		register.setPassword(pass);
		// The Register entity's JSON is Base64-encoded and sent under the action "login".
		String str = Base64.encode(register.toJson().getBytes());

		params = Utils.getRequestMap("login", str);
		QueryNetworkDataParam p = new QueryNetworkDataParam(
				"login", params);
		task.execute(p);
		// Saved right after the task starts, before any result, so the credentials stay stored
		// even if the login fails; downloadPersonData and getFriendList read the password back
		// from here.
		UserConfig.getInstance(context).setUserName(user);
		UserConfig.getInstance(context).setPassword(pass);
		UserConfig.getInstance(context).save(context);
	}

	private void downloadPersonData() {
		// 请求个人信息
		if (UserConfig.getInstance(context).getUserInfo() == null) {
			QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(
					Login_activity.this, R.string.message_login_loading,
					R.string.message_login_success, false, personCenterListener);
			HashMap<String, Object> params = new HashMap<String, Object>();
			GetProfile getProfile = new GetProfile();
			getProfile.setUid(UserConfig.getInstance(context).getNewUID());
			getProfile.setPassword(UserConfig.getInstance(context)
					.getPassword());
			String profileJson = getProfile.toJson();

			String profileBase64 = Base64.encode(profileJson.getBytes());
			params = Utils.getRequestMap("getProfile", profileBase64);

			QueryNetworkDataParam p = new QueryNetworkDataParam(
					"getProfile", params);
			task.execute(p);

		} else {
			UI.startMain(Login_activity.this);
			this.finish();
		}

	}
	
	
	
	private OnTaskEndedListener loginEndedListener = new OnTaskEndedListener() {

		@Override
		public void onTaskEnded(int result) {
			// A result of 0 means the login succeeded: the profile load starts and the first flag
			// is saved.
			if (result == 0) {
				downloadPersonData();
				
				UserConfig.getInstance(context).setFirst(true);
				UserConfig.getInstance(context).save(context);

			}
			// For a QQ login, 2001 starts a registration with the open-id address, and
			// registerEndedListener logs in again on success; for a form login it only shows a
			// toast.
			if (result == 2001) {
				if (isQQLogin) {
					register(openId+"@qq.com","YOUR_QQ_ACCOUNT_PASSWORD");
				} else {
					Toast.makeText(context, R.string.message_login_error,
							Toast.LENGTH_SHORT).show();
				}

			}

			if (result == QueryNetworkDataAsyncTask.NETWORK_ERROR) {
				Toast.makeText(context, R.string.message_network_error,
						Toast.LENGTH_SHORT).show();

			}
		}

	};
	private OnTaskEndedListener personCenterListener = new OnTaskEndedListener() {

		@Override
		public void onTaskEnded(int result) {

			// Opens the main screen and finishes for every result code, and a 2001 result also
			// shows the error toast.
			UI.startMain(Login_activity.this);
			Login_activity.this.finish();

			if (result == 2001) {// 登陆错误
				Toast.makeText(context, R.string.message_login_error,
						Toast.LENGTH_SHORT).show();
				
			}
			// The photo URL is set by updateUserInfo from the QQ profile. A background thread
			// downloads the image, stores it as a string from Util.bitmaptoString and sends the
			// broadcast. Any exception is printed, and then no broadcast is sent.
			if (UserConfig.getInstance(context).getPhotoURL() != null) {
				new Thread() {

					@Override
					public void run() {

						try {
							Bitmap b = BitmapManager
									.getImage(UserConfig.getInstance(context)
											.getPhotoURL());
							String strBitmap = Util.bitmaptoString(b);
							UserConfig.getInstance(context).setBitmap(
									strBitmap);
							UserConfig.getInstance(context).save(context);
							sendBroadcast(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}.start();
			}

		}
	};

	/**
	 * Same request shape as login but with the action "register"; the credentials are saved as
	 * soon as the task starts.
	 */
	private void register(String user, String passOk) {
		QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(this,
				R.string.message_register_loading,
				R.string.message_login_success, true, registerEndedListener);
		HashMap<String, Object> params = new HashMap<String, Object>();
		Register register = new Register();
		register.setEmail(user);
		register.setPassword(passOk);
		String str = Base64.encode(register.toJson().getBytes());

		params = Utils.getRequestMap("register", str);
		QueryNetworkDataParam p = new QueryNetworkDataParam(
				"register", params);
		task.execute(p);
		UserConfig.getInstance(this).setUserName(user);
		UserConfig.getInstance(this).setPassword(passOk);
		UserConfig.getInstance(context).save(context);

	}

	private OnTaskEndedListener registerEndedListener = new OnTaskEndedListener() {

		@Override
		public void onTaskEnded(int result) {
			if (result == 0) {
				// Completes the QQ chain: login gives 2001, register gives 0, then login runs
				// again with the same address and password.
				login(openId+"@qq.com","YOUR_QQ_ACCOUNT_PASSWORD");
			}
			// 2004 is shown as "user exists", and no login follows.
			if (result == 2004) {
				Toast.makeText(context, R.string.activity_user_exist,
						Toast.LENGTH_SHORT).show();

			}
			if (result == 2001) {
				Toast.makeText(context, R.string.message_login_error,
						Toast.LENGTH_SHORT).show();

			}

			if (result == QueryNetworkDataAsyncTask.NETWORK_ERROR) {
				Toast.makeText(context, R.string.message_network_error,
						Toast.LENGTH_SHORT).show();

			}
		}

	};

	/**
	 * Static, so it is shared by every instance of this activity; mAppid is assigned in onCreate
	 * just before createInstance reads it.
	 */
	public static Tencent mTencent;
	private UserInfo mInfo;
	public static String mAppid;
	private String openId;
	private String qqToken;
	private QQLoginPop qqWindow;
	private String qqNickName;
	private String qqHeadImg;
	private PersonInfo person;
	private boolean isQQLogin;

	/**
	 * After the base handling has saved the token and started the login, this fetches the QQ
	 * profile through updateUserInfo.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			updateUserInfo();
		}
	};

	/**
	 * 自定义监听器实现IUiListener接口后，需要实现的3个方法
	 * 
	 * @see IUiListener#onCancel() 取消时调用
	 * @see IUiListener#onComplete() 完成时调用
	 * @see IUiListener#onError() 错误时调用
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {

			// A null response is ignored, so neither the login nor the profile fetch runs.
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			try {
				// getString throws JSONException when a key is absent. The login is then skipped,
				// but the code still goes on to the doComplete check.
				openId = jsonResponse.getString("openid");
				qqToken = jsonResponse.getString("access_token");

				// The login starts before the open id and token are saved, since login only needs
				// the address and password passed to it.
				login(openId+"@qq.com","YOUR_QQ_ACCOUNT_PASSWORD");
				UserConfig.getInstance(context).setQqOpenId(openId);
				UserConfig.getInstance(context).setQqToken(qqToken);
				UserConfig.getInstance(context).save(context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (null != response) {
				JSONObject json = (JSONObject) response;
				// An empty JSON object stops here without calling doComplete.
				if (json.length() == 0) {
					return;
				}
				doComplete((JSONObject) response);
			}
		}

		/**
		 * Hook called after a non-empty response; it does nothing unless overridden, as
		 * loginListener does.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			
		}

		@Override
		public void onCancel() {
			
		}
	}

	private void updateUserInfo() {
		// Runs only with a live SDK session; otherwise nothing is fetched and no photo URL is
		// stored.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {

				}
				@Override
				public void onComplete(final Object response) {
					new Thread() {
						@Override
						public void run() {
							// Parsed on a new thread. The nickname goes only into person, while
							// figureurl_2 is saved as the photo URL that personCenterListener
							// later downloads.
							JSONObject json = (JSONObject) response;
							try {

								qqNickName = json.getString("nickname");
								qqHeadImg = json.getString("figureurl_2");
								UserConfig.getInstance(context).setPhotoURL(
										qqHeadImg);
								UserConfig.getInstance(context).save(context);
								person.setNickName(qqNickName);

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Logs the whole profile response after parsing, whether or not it
							// succeeded.
							LogUtil.i("APP", "\u6d93\ue043\u6c49\u74a7\u52ec\u67a1" + json.toString());
						}

					}.start();

				}
				@Override
				public void onCancel() {

				}
			};
			// UserInfo is built from the current session's token, and the listener above receives
			// the result.
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		}
	}
	

}
