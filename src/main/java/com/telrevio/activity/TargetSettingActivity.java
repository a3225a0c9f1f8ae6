/*
 * Shows the step target from config and lets the user pick a new one in a dialog. When no target
 * is saved, it shows the text 10000. Confirming saves the target string, broadcasts the
 * target-changed action with flag 1, dismisses the dialog and closes the screen.
 */
package com.telrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telrevio.view.SelectImageInfoView;
import com.telrevio.widgets.dialog.SprotTargetDialog;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 目标设置
 *
 */
public class TargetSettingActivity extends BaseActivity {

	// 返回
	@ViewInject(R.id.button_back_menu)
	private Button backtomenu;

	// 步数
	@ViewInject(R.id.set_steps_target)
	private SelectImageInfoView stepsTarget;

	private SprotTargetDialog targetDialog;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_target_setting);
		mContext = this;
		ViewUtils.inject(this);
		setTitleText(R.string.title_steps_target);
		initView();
	}

	private void initView() {
		// Only null falls back to 10000, so an empty saved string is shown as empty.
		stepsTarget.setMessageImageText(getUserConfig().getTaget_step() == null ? "10000" : getUserConfig().getTaget_step());
	}

	@OnClick(R.id.set_steps_target)
	public void setStepsTarget(View v) {
		targetDialog = new SprotTargetDialog(mContext);
		targetDialog.setOnTargetConfirmListener(targetListener);
		targetDialog.show();
	}

	@Override
	protected void onDestroy() {
		// A dialog that is still open is dismissed before the activity is destroyed.
		if (targetDialog != null) {
			targetDialog.dismiss();
		}
		super.onDestroy();
	}

	private SprotTargetDialog.OnTargetConfirmListener targetListener = new SprotTargetDialog.OnTargetConfirmListener() {

		@Override
		public void OnTargetConfirm(String target) {
			stepsTarget.setMessageImageText(target);
			getUserConfig().setTaget_step(target);
			getUserConfig().save(mContext);
			// The intent carries only flag 1, not the target itself. Receivers have to read the
			// new value from saved config.
			Intent intent = new Intent("com.kunket.ACTION_TARGET_STEPS");
			intent.putExtra("flag", 1);
			mContext.sendBroadcast(intent);
			targetDialog.dismiss();
			finish();
		}
	};

	// 返回上一级
	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}
}
