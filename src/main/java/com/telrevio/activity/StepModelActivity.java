/*
 * Shows whether steps are counted by the phone sensor or by the band (isGsensor) and lets the user
 * switch through a two-choice dialog. Confirming either choice records a switch timestamp, sets
 * the mode, zeroes the daily calorie, step and distance strings and saves config. It then pops all
 * activities, broadcasts a finish action for the main screen and opens the next screen: the main
 * screen for phone mode, device search for band mode. Switching to phone also stops the time
 * service and, if a band was connected, disconnects it and clears its saved address. Switching to
 * band stops the step service.
 */
package com.telrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.TimeService;
import com.telrevio.common.UI;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.UserConfig;
import com.telrevio.service.StepService;
import com.telrevio.view.SelectImageInfoView;
import com.telrevio.widgets.dialog.CameraDialog;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 计步模式
 *
 */
public class StepModelActivity extends BaseActivity implements CameraDialog.OnCameraConfirmListener {

	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;

	private CameraDialog dialog;

	private Context mContext;

	@ViewInject(R.id.step_model_describe_text)
	private TextView describeText;

	@ViewInject(R.id.step_model)
	private SelectImageInfoView stepModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step);
		mContext = this;
		ViewUtils.inject(this);
		setTitleText(R.string.activity_step_model);
		// Label and description follow the saved mode. They are set only here, since confirming a
		// choice finishes this screen.
		if (UserConfig.getInstance(mContext).isGsensor()) {
			stepModel.setMessageImageText(R.string.activity_step_model_phone);
			describeText.setText(R.string.activity_step_model_describe1);
		} else {
			stepModel.setMessageImageText(R.string.activity_step_model_device);
			describeText.setText(R.string.activity_step_model_describe);
		}

	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}

	@OnClick(R.id.step_model)
	public void setStepModel(View v) {
		dialog = new CameraDialog(StepModelActivity.this);
		dialog.setOnCameraConfirmListener(this);
		dialog.show();
		dialog.setText(getString(R.string.activity_step_model_phone), getString(R.string.activity_step_model_device));
	}

	@Override
	public void OnConfirm(boolean isPhone) {
		// Runs even when the chosen mode equals the current one, so choosing the same mode again
		// still zeroes the daily totals and restarts the screen stack.
		if (isPhone) {
			// 手机模式

			// 判断手环是否已经连接，如果已经连接，就先断开连接
			if (WristBandDevice.getInstance(mContext).isConnected()) {
				Intent intent = new Intent(mContext, TimeService.class);
				mContext.stopService(intent);
				ZeronerApplication.flag = false;
				// 断开手环
				WristBandDevice.getInstance(mContext).disconnect();
				// 清除配对的手环
				UserConfig.getInstance(mContext).setDerviceAddress("");
				UserConfig.getInstance(mContext).save(mContext);
			}
			// 切换的时间戳
			long time = System.currentTimeMillis();
			// 记录切换到手机模式时的时间
			UserConfig.getInstance(mContext).setSwitchPhone(time);
			
			// 设置为手机模式
			UserConfig.getInstance(mContext).setGsensor(true);
			// 清除用户以前使用手环记录的计步
			UserConfig.getInstance(mContext).setDailycalory("0");
			UserConfig.getInstance(mContext).setDailyStep("0");
			UserConfig.getInstance(mContext).setDailydistance("0");
			// Config is saved before the activity stack is cleared and the next screen is started.
			UserConfig.getInstance(mContext).save(mContext);
			ZeronerApplication application = (ZeronerApplication) getApplication();
			application.getScreenManager().popAllActivity();
			mContext.sendBroadcast(new Intent("com.kunket.ACTION_MAINACTIVITY_FINISH"));
			UI.startMain(this);
			finish();
		} else {
			// device model
			// 切换的时间戳
			long time = System.currentTimeMillis();
			// 记录切换到手环模式时的时间
			UserConfig.getInstance(mContext).setSwitchWristband(time);

			// 设置为手环模式
			UserConfig.getInstance(mContext).setGsensor(false);
			// 清除以前用户使用手机记录的计步
			UserConfig.getInstance(mContext).setDailycalory("0");
			UserConfig.getInstance(mContext).setDailyStep("0");
			UserConfig.getInstance(mContext).setDailydistance("0");
			UserConfig.getInstance(mContext).save(mContext);
			Intent stepServiceIntent = new Intent(mContext, StepService.class);
			// This branch only stops the step service. No band connection is made here before
			// device search opens.
			mContext.stopService(stepServiceIntent);
			ZeronerApplication application = (ZeronerApplication) getApplication();
			application.getScreenManager().popAllActivity();
			mContext.sendBroadcast(new Intent("com.kunket.ACTION_MAINACTIVITY_FINISH"));
			UI.startDeviceSearch(this);
			finish();
		}
	}

}
