/*
 * Seven switches choose which apps' notifications are forwarded. SMS is stored only as a package
 * name; each of the others is stored as an open flag plus a package name. Each switch starts from
 * its stored value. Any change rereads all seven switches and saves the whole set, so one handler
 * serves them all. Two buttons open the system screens where notification access and accessibility
 * must be granted.
 */
package com.telrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.telrevio.view.CheckPrefView;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 消息推送: which apps' notifications reach the band. "On" stores the app's package name where
 * NotificationMonitor and RecorderService compare it, "off" clears it.
 */
public class MessagePushActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private static final String PACKAGE_SMS = "com.android.mms";
	private static final String PACKAGE_QQ = "com.tencent.mobileqq";
	private static final String PACKAGE_WECHAT = "com.tencent.mm";
	private static final String PACKAGE_FACEBOOK = "com.facebook.katana";
	private static final String PACKAGE_SKYPE = "com.skype.raider";
	private static final String PACKAGE_TWITTER = "com.twitter.android";
	private static final String PACKAGE_WHATSAPP = "com.whatsapp";

	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	@ViewInject(R.id.push_sms)
	private CheckPrefView sms;
	@ViewInject(R.id.push_qq)
	private CheckPrefView qq;
	@ViewInject(R.id.push_wechat)
	private CheckPrefView wechat;
	@ViewInject(R.id.push_facebook)
	private CheckPrefView facebook;
	@ViewInject(R.id.push_skype)
	private CheckPrefView skype;
	@ViewInject(R.id.push_twitter)
	private CheckPrefView twitter;
	@ViewInject(R.id.push_whatsapp)
	private CheckPrefView whatsapp;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_message_push);
		ViewUtils.inject(this);
		setTitleText(R.string.title_message_push);
		// SMS shows on when any package is stored; null or empty means off.
		sms.setChecked(!TextUtils.isEmpty(getUserConfig().getApkPackage()));
		qq.setChecked(getUserConfig().isQqOpen());
		wechat.setChecked(getUserConfig().isWeiChatOpen());
		facebook.setChecked(getUserConfig().isFacebookopen());
		skype.setChecked(getUserConfig().isSkypeopen());
		twitter.setChecked(getUserConfig().isTwitteropen());
		whatsapp.setChecked(getUserConfig().isWhatsappopen());
		// Listeners are attached after the stored state is shown, so showing it does not call
		// onCheckedChanged and save again.
		sms.setOnCheckedChangeListener(this);
		qq.setOnCheckedChangeListener(this);
		wechat.setOnCheckedChangeListener(this);
		facebook.setOnCheckedChangeListener(this);
		skype.setOnCheckedChangeListener(this);
		twitter.setOnCheckedChangeListener(this);
		whatsapp.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (sms.isCheck()) {
			// The phone's default SMS app is used; getDefaultSmsPackage gives null when there is
			// none, and the fixed package is stored instead.
			String smsPackage = Telephony.Sms.getDefaultSmsPackage(mContext);
			getUserConfig().setApkPackage(smsPackage == null ? PACKAGE_SMS : smsPackage);
		} else {
			// SMS off is stored as null, which the startup check above reads as off, like an empty
			// value.
			getUserConfig().setApkPackage(null);
		}
		getUserConfig().setQqOpen(qq.isCheck());
		// When a switch is off, its package name is cleared to empty, so no notification's package
		// compares equal to it.
		getUserConfig().setQqPackageName(qq.isCheck() ? PACKAGE_QQ : "");
		getUserConfig().setWeiChatOpen(wechat.isCheck());
		getUserConfig().setWeiChatPackageName(wechat.isCheck() ? PACKAGE_WECHAT : "");
		getUserConfig().setFacebookopen(facebook.isCheck());
		getUserConfig().setMessageFacebook(facebook.isCheck() ? PACKAGE_FACEBOOK : "");
		getUserConfig().setSkypeopen(skype.isCheck());
		getUserConfig().setMessageSkype(skype.isCheck() ? PACKAGE_SKYPE : "");
		getUserConfig().setTwitteropen(twitter.isCheck());
		getUserConfig().setMessageTwitter(twitter.isCheck() ? PACKAGE_TWITTER : "");
		getUserConfig().setWhatsappopen(whatsapp.isCheck());
		getUserConfig().setMessageWhatsapp(whatsapp.isCheck() ? PACKAGE_WHATSAPP : "");
		getUserConfig().save(mContext);
	}

	// NotificationMonitor only hears notifications once the user grants it access.
	@OnClick(R.id.push_notification_access)
	public void openNotificationAccess(View v) {
		startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
	}

	// RecorderService reads QQ and WeChat as an accessibility service.
	@OnClick(R.id.push_accessibility)
	public void openAccessibility(View v) {
		startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}
}
