/*
 * Edits a sleep alarm (bedtime, wake-up time, repeat days and an on/off switch), keeps it in user
 * config and sends it to a wrist band. On create it registers a receiver for alarm-data
 * broadcasts, fills the views from config and, if the band is connected, queues a read of the
 * alarm characteristic. The receiver stores the returned bytes in the shared data array. Each edit
 * saves config, sets ALERT_FLAG to 1 and calls writeAlertDataToWristBand, which overwrites bytes 0
 * to 7 of data and queues a write task. Bytes from 8 on keep whatever the receiver last stored, or
 * zeros.
 */
package com.telrevio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.telrevio.bluebooth.InewAgreementListener;
import com.telrevio.bluebooth.OnWristBandListener;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.WristBand;
import com.telrevio.task.BackgroundThreadManager;
import com.telrevio.task.ReadOneDataTask;
import com.telrevio.task.WriteOldagreementOneDataTask;
import com.telrevio.util.Constants;
import com.telrevio.view.CheckPrefView;
import com.telrevio.view.SelectImageInfoView;
import com.telrevio.widgets.dialog.DatetimeDialog;
import com.telrevio.widgets.dialog.DatetimePickerView;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * 睡眠提醒设置
 *
 */
public class Sleep_alarm_setting_activity extends BaseActivity implements OnWristBandListener, InewAgreementListener {
	// 返回
	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;

	@ViewInject(R.id.wakeup_time_setting)
	private SelectImageInfoView wakeupTime;

	/**
	 * Disabled while either the bedtime or the wake-up string in config is empty, or when the band
	 * is not connected at start.
	 */
	@ViewInject(R.id.sleep_alarm_on_off_button)
	private CheckPrefView onOrOff;

	@ViewInject(R.id.sleep_time_setting)
	private SelectImageInfoView sleepTime;

	@ViewInject(R.id.sleep_repeat_setting)
	private SelectImageInfoView repeatDays;

	// 旧协议的闹钟数组
	byte data[] = new byte[32];

	/**
	 * Week byte written to the band: the saved week when the screen opens, then the week picker's
	 * result (result code 20).
	 */
	private byte weekByte = -1;

	private Context mContext;

	/**
	 * Kept in a field so onDestroy can dismiss it if it is still open.
	 */
	private DatetimeDialog wakeupDialog;

	private DatetimeDialog sleepDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_sleep_alarm_setting);
		ViewUtils.inject(this);
		setTitleText(R.string.activity_title_str);
		// Registered before initData queues the alarm read, and removed again in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telrevio.ACTION_ALERM_DATA");
		registerReceiver(mReceiver, filter);
		initView();
		initData();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Normalises the payload so indexes 0 to 7 always exist for writeAlertDataToWristBand.
			// Null gives 32 zeros, a 10-byte array is zero-padded to 32, and an array of 32 or
			// more bytes is kept as it is.
			if (intent.getAction().equals("com.telrevio.ACTION_ALERM_DATA")) {
				byte[] dataAlerm = intent.getByteArrayExtra("alermData");

				if (dataAlerm == null) {
					data = new byte[32];
				} else if (dataAlerm.length < 32) {
					data = Arrays.copyOf(dataAlerm, 32);
				} else {
					data = dataAlerm;
				}
			}
		}
	};

	private void initView() {
		// A hint is shown and the switch disabled until both times are set, but the checked state
		// below still comes from config.
		if (TextUtils.isEmpty(getUserConfig().getNightSleepTime()) || TextUtils.isEmpty(getUserConfig().getMorningWakeupTime())) {
			onOrOff.setEnabled(false);
			Toast.makeText(mContext, R.string.devices_setting_itme, Toast.LENGTH_SHORT).show();
		}
		onOrOff.setChecked(getUserConfig().isOpenOrClose());
		// The listener is attached after setChecked, so restoring the saved state does not save
		// config or write to the band.
		onOrOff.setOnCheckedChangeListener(checkChangeListener);
		// The saved week is narrowed to a byte, the same type the week picker returns.
		weekByte = (byte) getUserConfig().getWeek();
		sleepTime.setMessageImageText(getUserConfig().getNightSleepTime());
		wakeupTime.setMessageImageText(getUserConfig().getMorningWakeupTime());
		repeatDays.setMessageImageText(getUserConfig().getStrweek());
	}

	// The week picker answers with result code 20, read in onActivityResult.
	@OnClick(R.id.sleep_repeat_setting)
	public void setRepeatDays(View v) {
		startActivityForResult(new Intent(mContext, WeekRepeat_activity.class), 20);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binds this activity as the band listener again each time it returns to the front.
		WristBandDevice.getInstance(mContext).setListener(this, this);
	}

	private WristBandDevice getWristBand() {
		WristBandDevice.getInstance(mContext, this, this);

		return WristBandDevice.getInstance(mContext);
	}

	private void initData() {
		// Only a connected band gets the read request. Otherwise data stays 32 zeros unless a
		// broadcast arrives.
		if (getWristBand().isConnected()) {
			ReadOneDataTask task = new ReadOneDataTask(mContext, Constants.BAND_CHARACTERISTIC_ALARM);
			BackgroundThreadManager.getInstance().addTask(task);
		} else {
			onOrOff.setEnabled(false);
			Toast.makeText(mContext, R.string.devices_unconnect, Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}

	private DatetimeDialog.OnConfirmListener sleepListener = new DatetimeDialog.OnConfirmListener() {

		@Override
		public void OnConfirm(Date date, String dateStr) {
			// 设置就寝时间
			sleepTime.setMessageImageText(dateStr);
			// HOUR_OF_DAY gives 0 to 23, so hour and minute both fit in the byte casts made in
			// writeAlertDataToWristBand.
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			getUserConfig().setNightSleepTime(dateStr);
			getUserConfig().setNightHour(cal.get(Calendar.HOUR_OF_DAY));
			getUserConfig().setNightMin(cal.get(Calendar.MINUTE));
			getUserConfig().save(mContext);

			// If the switch was unchecked, setChecked(true) runs checkChangeListener, which saves
			// config, writes once and clears the flag. The lines below then write a second time.
			// If it was already checked, only the write below happens.
			if (TextUtils.isEmpty(getUserConfig().getNightSleepTime()) || TextUtils.isEmpty(getUserConfig().getMorningWakeupTime())) {
				onOrOff.setEnabled(false);
			} else {
				onOrOff.setEnabled(true);
				onOrOff.setChecked(true);
			}
			// The flag must be set first, or writeAlertDataToWristBand does nothing.
			ZeronerApplication.ALERT_FLAG = 1;
			writeAlertDataToWristBand();
		}
	};

	@OnClick(R.id.sleep_time_setting)
	public void setSleepTime(View v) {
		// The picker opens at the current time, not at the saved bedtime.
		sleepDialog = new DatetimeDialog(mContext, new Date(), DatetimePickerView.Type.TIME);
		sleepDialog.setOnConfirmListener(sleepListener);
		sleepDialog.show();
	}

	private DatetimeDialog.OnConfirmListener wakeUpListener = new DatetimeDialog.OnConfirmListener() {

		@Override
		public void OnConfirm(Date date, String dateStr) {
			// 设置起床时间
			wakeupTime.setMessageImageText(dateStr);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			getUserConfig().setMorningWakeupTime(dateStr);
			getUserConfig().setMorningHour(cal.get(Calendar.HOUR_OF_DAY));
			getUserConfig().setMorningMin(cal.get(Calendar.MINUTE));
			getUserConfig().save(mContext);

			// Same rule as for bedtime: when both strings are present, the switch is enabled and
			// checked.
			if (TextUtils.isEmpty(getUserConfig().getNightSleepTime()) || TextUtils.isEmpty(getUserConfig().getMorningWakeupTime())) {
				onOrOff.setEnabled(false);
			} else {
				onOrOff.setEnabled(true);
				onOrOff.setChecked(true);
			}
			ZeronerApplication.ALERT_FLAG = 1;
			writeAlertDataToWristBand();
		}
	};

	@OnClick(R.id.wakeup_time_setting)
	public void setWakeupTime(View v) {
		wakeupDialog = new DatetimeDialog(mContext, new Date(), DatetimePickerView.Type.TIME);
		wakeupDialog.setOnConfirmListener(wakeUpListener);
		wakeupDialog.show();
	}

	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The state is saved before the write, because writeAlertDataToWristBand reads
			// isOpenOrClose to choose bytes 0 and 4.
			if (isChecked) {
				getUserConfig().setOpenOrClose(true);
			} else {
				getUserConfig().setOpenOrClose(false);
			}
			getUserConfig().save(mContext);

			ZeronerApplication.ALERT_FLAG = 1;
			writeAlertDataToWristBand();

			// Result code 40 hands the switch state back to the caller. It is set on every change,
			// so the last toggle is what the caller receives.
			Intent intent = new Intent();
			intent.putExtra("openOrClose", getUserConfig().isOpenOrClose());
			setResult(40, intent);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sleepDialog != null) {
			sleepDialog.dismiss();
		}
		if (wakeupDialog != null) {
			wakeupDialog.dismiss();
		}

		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 20 must carry an Intent. If "weekByte" is missing, weekByte falls back to -1.
		if (20 == resultCode) {
			String week = data.getStringExtra("week");
			weekByte = data.getByteExtra("weekByte", (byte) -1);
			// This byte is also what writeAlertDataToWristBand puts into data[0] and data[4].
			getUserConfig().setWeek(weekByte);
			getUserConfig().setStrweek(week);
			getUserConfig().save(mContext);
			repeatDays.setMessageImageText(week);

			if (TextUtils.isEmpty(getUserConfig().getNightSleepTime()) || TextUtils.isEmpty(getUserConfig().getMorningWakeupTime())) {
				onOrOff.setEnabled(false);
			} else {
				onOrOff.setEnabled(true);
				onOrOff.setChecked(true);
			}
			ZeronerApplication.ALERT_FLAG = 1;
			writeAlertDataToWristBand();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The band listener callbacks below are required by the two interfaces, and this screen leaves
	 * them empty.
	 */
	@Override
	public void onWristBandFind(WristBand dev) {
	}

	@Override
	public void onWristBandConnected() {

	}

	@Override
	public void onWristBandWriteLit(boolean result) {

	}
	
	/**
	 * Bytes 0 to 3 and 4 to 7 form two groups. Bytes 0 and 4 hold weekByte, or 0 when the switch
	 * is off. Bytes 1 and 2 hold the wake-up minute and hour, 5 and 6 the bedtime minute and hour,
	 * and 3 and 7 the constants 1 and 2. For example, switch on, weekByte 5, wake 7:30 and bed
	 * 23:00 give 5, 30, 7, 1, 5, 0, 23, 2.
	 */
	private void writeAlertDataToWristBand(){
		// The flag gates the write and is reset to 0 after queuing, so each time it is set to 1
		// allows exactly one write.
		if (ZeronerApplication.ALERT_FLAG == 1) {
				if (getUserConfig().isOpenOrClose()) {
					data[0] = weekByte;
					data[4] = weekByte;
				} else {
					data[0] = 0;
					data[4] = 0;
				}

				data[1] = (byte) getUserConfig().getMorningMin();
				data[2] = (byte) getUserConfig().getMorningHour();
				data[3] = 1;
				data[5] = (byte) getUserConfig().getNightMin();
				data[6] = (byte) getUserConfig().getNightHour();
				data[7] = 2;
				WriteOldagreementOneDataTask task = new WriteOldagreementOneDataTask(mContext, Constants.BAND_CHARACTERISTIC_ALARM, data);
				BackgroundThreadManager.getInstance().addTask(task);
				ZeronerApplication.ALERT_FLAG = 0;
		}
	}

	@Override
	public void onWristBandFindNewAgreement(WristBand dev) {

	}

	@Override
	public void onWristBandCharacteristic() {

	}

	@Override
	public void onCharacteristicWriteData() {
	}
}
