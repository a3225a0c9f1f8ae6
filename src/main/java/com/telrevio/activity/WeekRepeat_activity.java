/*
 * Lets the user pick the weekdays on which something repeats. Each checkbox toggle sets or clears
 * that day's bit in weekByte as it happens. OK builds a space-separated list of day names from the
 * checkbox states, returns it with the byte under result code 0x14, and finishes. Back finishes
 * without setting a result.
 */
package com.telrevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

//select week repeat class
public class WeekRepeat_activity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.repeat_sun)
	private CheckBox sun;
	@ViewInject(R.id.repeat_mon)
	private CheckBox mon;
	@ViewInject(R.id.repeat_tue)
	private CheckBox tue;
	@ViewInject(R.id.repeat_wes)
	private CheckBox wed;
	@ViewInject(R.id.repeat_thir)
	private CheckBox thur;
	@ViewInject(R.id.repeat_fir)
	private CheckBox fri;
	@ViewInject(R.id.repeat_sat)
	private CheckBox sat;
	@ViewInject(R.id.ok_btn)
	private Button btnok;
	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	// high bit always set; Mon..Sat are 0x40..0x02, Sun is 0x01
	private byte weekByte = (byte)(0x80);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_week_repeat);
		// 将该Activity里面的视图和属性注册到ViewUtils
		ViewUtils.inject(this);

		// 初始化界面
		setTitleText(R.string.activity_weekrepeat_title);
		initView();
	}

	/**
	 * Each toggle after creation sets or clears one bit of weekByte. The week text is built from the
	 * checkbox states only when OK is pressed.
	 */
	private void initView() {
		mon.setOnCheckedChangeListener(this);
		tue.setOnCheckedChangeListener(this);
		wed.setOnCheckedChangeListener(this);
		thur.setOnCheckedChangeListener(this);
		fri.setOnCheckedChangeListener(this);
		sat.setOnCheckedChangeListener(this);
		sun.setOnCheckedChangeListener(this);

	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}

	@OnClick(R.id.ok_btn)
	public void saveWeekRepeat(View v) {
		Intent intent = new Intent();
		// Names are appended Sunday first, each followed by a space, so the text ends with a
		// space. With nothing checked, the text is empty.
		StringBuilder sb = new StringBuilder();

		if (sun.isChecked()) {
			sb.append(WeekRepeat_activity.this.getString(R.string.clock_week_sun)).append(" ");
		}
		if (mon.isChecked()) {
			sb.append(WeekRepeat_activity.this.getString(R.string.clock_week_mon)).append(" ");
		}
		if (tue.isChecked()) {
			sb.append(WeekRepeat_activity.this.getString(R.string.clock_week_tue)).append(" ");
		}
		if (wed.isChecked()) {
			sb.append(WeekRepeat_activity.this.getString(R.string.clock_week_wes)).append(" ");
		}
		if (thur.isChecked()) {
			sb.append(WeekRepeat_activity.this.getString(R.string.clock_week_thir)).append(" ");
		}
		if (fri.isChecked()) {
			sb.append(WeekRepeat_activity.this.getString(R.string.clock_week_fir)).append(" ");
		}
		if (sat.isChecked()) {
			sb.append(WeekRepeat_activity.this.getString(R.string.clock_week_sat)).append(" ");
		}

		intent.putExtra("week", sb.toString());
		intent.putExtra("weekByte", weekByte);
		// The caller has to match result code 0x14 (20) to read the "week" and "weekByte" extras.
		setResult(0x14, intent);
		finish();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Worked example: starting at 0x80, checking Mon gives 0xC0 and checking Sun gives 0xC1.
		// Unchecking Mon then gives 0xC1 & 0xbf = 0x81.
		if (isChecked) {
			if (buttonView.getId() == R.id.repeat_sun) weekByte |= 0x1;
			if(buttonView.getId() == R.id.repeat_mon)
			{
				weekByte |= 0x40;
			}
			if(buttonView.getId() == R.id.repeat_tue)
			{
				weekByte |= 0x20;
			}
			if(buttonView.getId() == R.id.repeat_wes)
			{
				weekByte |= 0x10;
			}
			if(buttonView.getId() == R.id.repeat_thir)
			{
				weekByte |= 0x8;
			}
			if(buttonView.getId() == R.id.repeat_fir)
			{
				weekByte |= 0x4;
			}
			if(buttonView.getId() == R.id.repeat_sat)
			{
				weekByte |= 0x2;
			}

		} else {
			// Each mask keeps every bit but the day's own, including 0x80, so the high bit
			// survives clearing. The compound assignment narrows the int result back to byte.
			if(buttonView.getId() == R.id.repeat_sun) weekByte &= 0xfe;
			if(buttonView.getId() == R.id.repeat_mon)
			{
				weekByte &= 0xbf;
			}
			if(buttonView.getId() == R.id.repeat_tue)
			{
				weekByte &= 0xdf;
			}
			if(buttonView.getId() == R.id.repeat_wes)
			{
				weekByte &= 0xef;
			}
			if(buttonView.getId() == R.id.repeat_thir)
			{
				weekByte &= 0xf7;
			}
			if(buttonView.getId() == R.id.repeat_fir)
			{
				weekByte &= 0xfb;
			}
			if(buttonView.getId() == R.id.repeat_sat)
			{
				weekByte &= 0xfd;
			}
		}}

}
