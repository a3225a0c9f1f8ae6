/*
 * Shows six switches with the values stored in UserConfig and keeps the two in step. Power saving
 * has its own listener and its own direct write. The other five share onCheckedChanged, which
 * saves all five and queues one combined packet. Nothing reaches a band that is not connected, but
 * the values are still saved. Unbind tells a connected band to unbind, disconnects, clears the
 * stored name, address and bind flag and closes the screen.
 */
package com.telrevio.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.view.CheckPrefView;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 设备设置: power saving, gesture, backlight, 24-hour clock, English units and auto sleep, kept in
 * UserConfig and sent to a connected band; unbinding clears the bound band.
 */
public class Device_setting_activity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	@ViewInject(R.id.setting_power_saving)
	private CheckPrefView powerSaving;
	@ViewInject(R.id.setting_gesture)
	private CheckPrefView gesture;
	@ViewInject(R.id.setting_light)
	private CheckPrefView light;
	@ViewInject(R.id.setting_24_hours)
	private CheckPrefView hours24;
	@ViewInject(R.id.setting_english_unit)
	private CheckPrefView englishUnit;
	@ViewInject(R.id.setting_auto_sleep)
	private CheckPrefView autoSleep;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_device_setting);
		ViewUtils.inject(this);
		setTitleText(R.string.title_device_setting);
		// The stored state is shown before the listeners are attached, so it sends nothing.
		powerSaving.setChecked(getUserConfig().isPowerSaving());
		gesture.setChecked(getUserConfig().isGesture());
		light.setChecked(getUserConfig().isLight());
		hours24.setChecked(getUserConfig().isIs24Hours());
		englishUnit.setChecked(getUserConfig().isEnglishUnit());
		autoSleep.setChecked(getUserConfig().isAutoSleep());
		powerSaving.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getUserConfig().setPowerSaving(isChecked);
				getUserConfig().save(mContext);
				// Power saving goes straight to the band as one byte, 1 for on and 0 for off, not
				// through the background task queue.
				if (WristBandDevice.getInstance(mContext).isConnected()) {
					WristBandDevice.getInstance(mContext).writeWristBandPowerSaving(new byte[] { (byte) (isChecked ? 1 : 0) });
				}
			}
		});
		gesture.setOnCheckedChangeListener(this);
		light.setOnCheckedChangeListener(this);
		hours24.setOnCheckedChangeListener(this);
		englishUnit.setOnCheckedChangeListener(this);
		autoSleep.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// All five are read from the views, not just the one that changed, so every save stores
		// the whole screen state.
		getUserConfig().setGesture(gesture.isCheck());
		getUserConfig().setLight(light.isCheck());
		getUserConfig().setIs24Hours(hours24.isCheck());
		getUserConfig().setEnglishUnit(englishUnit.isCheck());
		getUserConfig().setAutoSleep(autoSleep.isCheck());
		getUserConfig().save(mContext);
		// The band takes gesture, backlight, units, 24 h and auto sleep in one packet.
		if (WristBandDevice.getInstance(mContext).isConnected()) {
			// The combined packet is queued on the shared background manager like the other band
			// writes.
			WriteOneDataTask task = new WriteOneDataTask(mContext, WristBandDevice.getInstance(mContext).setWristBandGestureAndLight());
			NewAgreementBackgroundThreadManager.getInstance().addTask(task);
		}
	}

	@OnClick(R.id.setting_unbind)
	public void unbind(View v) {
		WristBandDevice band = WristBandDevice.getInstance(mContext);
		if (band.isConnected()) {
			// The unbind command is sent only while connected, and before disconnect, since after
			// it there is no link to carry it.
			band.writeDataToWristBand(band.unbindWristband());
		}
		band.disconnect();
		// Empty name and address with the bind flag off leave UserConfig with no bound band; the
		// save below makes that last.
		getUserConfig().setDerviceAddress("");
		getUserConfig().setDerviceName("");
		getUserConfig().setBind(false);
		getUserConfig().save(mContext);
		Toast.makeText(mContext, R.string.setting_unbind_done, Toast.LENGTH_SHORT).show();
		finish();
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}
}
