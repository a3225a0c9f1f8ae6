/*
 * Keeps the band's sedentary reminder in step between the screen, the stored UserConfig and the
 * band. Any change made on the screen takes one path: it updates UserConfig, then saveAndWrite
 * stores it, redraws through showSetting and, when the band is connected, writes the four bytes.
 * The band's reply comes back as a broadcast, and mReceiver copies it into UserConfig and redraws.
 * The receiver is registered in onCreate before the read is asked for, and it is unregistered in
 * onDestroy.
 */
package com.telrevio.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.view.CheckPrefView;
import com.telrevio.view.SelectImageInfoView;
import com.telrevio.widgets.dialog.DatetimeDialog;
import com.telrevio.widgets.dialog.DatetimePickerView;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;
import java.util.Date;

/**
 * 久坐提醒: on/off, start and end hour, interval and repeat days, kept in UserConfig and written
 * to the band's sedentary characteristic as four bytes: repeat days (0 when off), start hour, end
 * hour, interval in minutes. The band answers a read with the same four bytes.
 */
public class SedentaryActivity extends BaseActivity {

	/**
	 * Interval choices in minutes, shown as the dialog's items; index 1 ("60") is used when none
	 * is stored. Every value is below 128, so it fits the signed byte sent to the band.
	 */
	private static final String[] INTERVALS = { "30", "60", "90", "120" };

	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	@ViewInject(R.id.sedentary_on_off)
	private CheckPrefView onOrOff;
	@ViewInject(R.id.sedentary_start_time)
	private SelectImageInfoView startTime;
	@ViewInject(R.id.sedentary_end_time)
	private SelectImageInfoView endTime;
	@ViewInject(R.id.sedentary_interval)
	private SelectImageInfoView interval;
	@ViewInject(R.id.sedentary_repeat)
	private SelectImageInfoView repeat;

	private Context mContext;
	/**
	 * Kept in a field only so that onDestroy can dismiss a dialog that is still open.
	 */
	private DatetimeDialog hourDialog;

	/**
	 * Reads the band's reply. A first byte of 0 means off, and the stored repeat days are left as
	 * they were, so turning the reminder back on brings them back. Replies shorter than four bytes
	 * are ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] data = intent.getByteArrayExtra("sedentaryData");
			if (data == null || data.length < 4) {
				return;
			}
			getUserConfig().setSendaryOpenorclose(data[0] != 0);
			if (data[0] != 0) {
				// The mask is read unsigned: the byte 0x80 is stored as 128, not -128.
				getUserConfig().setRepeatWeek(data[0] & 0xff);
			}
			getUserConfig().setStartHour(data[1]);
			getUserConfig().setEndHour(data[2]);
			getUserConfig().setSedentaryTime(String.valueOf(data[3] & 0xff));
			getUserConfig().save(mContext);
			// The listener is detached while this redraws, so showing the band's values does not
			// write them back to it.
			showSetting();
		}
	};

	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			getUserConfig().setSendaryOpenorclose(isChecked);
			saveAndWrite();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_sedentary);
		ViewUtils.inject(this);
		setTitleText(R.string.title_sedentary);
		showSetting();
		// Registered before the read below, so the band's reply cannot arrive before anyone
		// listens for it.
		registerReceiver(mReceiver, new IntentFilter("com.telrevio.ACTION_SEDENTARY_DATA"));
		// When no band is connected, the screen shows only the stored settings.
		if (WristBandDevice.getInstance(mContext).isConnected()) {
			WristBandDevice.getInstance(mContext).readWristBandSedentary();
		}
	}

	private void showSetting() {
		// The listener is off while the stored state is shown, so showing it writes nothing.
		onOrOff.setOnCheckedChangeListener(null);
		onOrOff.setChecked(getUserConfig().isSendaryOpenorclose());
		onOrOff.setOnCheckedChangeListener(checkChangeListener);
		startTime.setMessageImageText(getUserConfig().getStartHour() + ":00");
		endTime.setMessageImageText(getUserConfig().getEndHour() + ":00");
		interval.setMessageImageText(getInterval());
		repeat.setMessageImageText(getUserConfig().getStrWeekrepeat());
	}

	private String getInterval() {
		return getUserConfig().getSedentaryTime() == null ? INTERVALS[1] : getUserConfig().getSedentaryTime();
	}

	/**
	 * Storing comes first, so the config is kept even when no band is connected. Byte 0 is 0 when
	 * the reminder is off, but the repeat mask stays stored. For example, on with mask 0x7f, 9 to
	 * 18 and "90" sends {0x7f, 9, 18, 90}.
	 */
	private void saveAndWrite() {
		getUserConfig().save(mContext);
		showSetting();
		if (WristBandDevice.getInstance(mContext).isConnected()) {
			byte[] data = new byte[4];
			data[0] = getUserConfig().isSendaryOpenorclose() ? (byte) getUserConfig().getRepeatWeek() : 0;
			data[1] = (byte) getUserConfig().getStartHour();
			data[2] = (byte) getUserConfig().getEndHour();
			data[3] = (byte) Integer.parseInt(getInterval());
			ZeronerApplication.SENDARY_FLAG = 1;
			WristBandDevice.getInstance(mContext).writeWristBandSedentary(data);
		}
	}

	/**
	 * The dialog opens at the current time, and only the hour of the picked time is kept: picking
	 * 14:35 stores 14, which is shown as "14:00".
	 */
	private void pickHour(final boolean start) {
		hourDialog = new DatetimeDialog(mContext, new Date(), DatetimePickerView.Type.TIME);
		hourDialog.setOnConfirmListener(new DatetimeDialog.OnConfirmListener() {
			@Override
			public void OnConfirm(Date date, String dateStr) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				if (start) {
					getUserConfig().setStartHour(cal.get(Calendar.HOUR_OF_DAY));
				} else {
					getUserConfig().setEndHour(cal.get(Calendar.HOUR_OF_DAY));
				}
				saveAndWrite();
			}
		});
		hourDialog.show();
	}

	@OnClick(R.id.sedentary_start_time)
	public void setStartTime(View v) {
		pickHour(true);
	}

	@OnClick(R.id.sedentary_end_time)
	public void setEndTime(View v) {
		pickHour(false);
	}

	@OnClick(R.id.sedentary_interval)
	public void setInterval(View v) {
		new AlertDialog.Builder(mContext).setTitle(R.string.sedentary_interval)
				.setItems(INTERVALS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the position of the tapped item in INTERVALS, so the stored
						// value is always one of its strings.
						getUserConfig().setSedentaryTime(INTERVALS[which]);
						saveAndWrite();
					}
				}).show();
	}

	@OnClick(R.id.sedentary_repeat)
	public void setRepeat(View v) {
		// The week screen returns its answer to onActivityResult.
		startActivityForResult(new Intent(mContext, WeekRepeat_activity.class), 0x14);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The answer is taken when the week screen ends with result code 0x14. weekByte is its day
		// mask (0x80 when the extra is missing, stored as 128), and week is the text shown on the
		// repeat row.
		if (resultCode == 0x14) {
			getUserConfig().setRepeatWeek(data.getByteExtra("weekByte", (byte) 0x80) & 0xff);
			getUserConfig().setStrWeekrepeat(data.getStringExtra("week"));
			saveAndWrite();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Dismissed so that an open picker does not outlive the activity's window.
		if (hourDialog != null) {
			hourDialog.dismiss();
		}
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}
}
