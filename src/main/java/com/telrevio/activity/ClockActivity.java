/*
 * Edits up to six alarms, read from ClockDAO by ids 1 to 6. A tap remembers the row in editing and
 * opens a time dialog. Confirming saves the new time and starts the week picker, and its answer
 * adds the days and saves again. Every save switches the alarm on, reloads the list from the DAO
 * and pushes all alarms to the band. The receiver, registered in onCreate and unregistered in
 * onDestroy, does the same reload and push when a row's switch changes.
 */
package com.telrevio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.telrevio.adapter.ClockAnymoreAdapter;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.widgets.dialog.DatetimeDialog;
import com.telrevio.widgets.dialog.DatetimePickerView;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 闹钟: the six alarms of ClockDAO. A tap sets an alarm's time, then its days (WeekRepeat_activity,
 * result code 0x14); the alarm is switched on and stored. After an edit, and when a row's switch
 * changes (com.kunket.ACTION_CLOCK_CLOCKID), the alarms are written to a connected band.
 */
public class ClockActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	@ViewInject(R.id.clock_list)
	private ListView clockList;

	private Context mContext;
	private ClockDAO clockDAO;
	/**
	 * The adapter holds this same list object; loadClocks refills it in place, so the adapter
	 * never needs a new list.
	 */
	private List<ClockEntity> clocks = new ArrayList<ClockEntity>();
	private ClockAnymoreAdapter adapter;
	/**
	 * The alarm being edited. It is set on tap and read by both the dialog callback and
	 * onActivityResult, so it must stay set across the trip to the week picker.
	 */
	private ClockEntity editing;
	private DatetimeDialog timeDialog;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The reload comes first so the packets are built from what the DAO now stores.
			loadClocks();
			writeClocks();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_clock);
		ViewUtils.inject(this);
		setTitleText(R.string.title_clock);
		clockDAO = (ClockDAO) DaoFactory.getInstance(mContext).getDAO(DaoFactory.CLOCK_DATA);
		adapter = new ClockAnymoreAdapter(mContext, clocks);
		clockList.setAdapter(adapter);
		clockList.setOnItemClickListener(this);
		loadClocks();
		registerReceiver(mReceiver, new IntentFilter("com.kunket.ACTION_CLOCK_CLOCKID"));
	}

	private void loadClocks() {
		clocks.clear();
		// Each of ids 1 to 6 is queried; an id with no row is skipped, so the list can hold fewer
		// than six and a row's position need not equal its id minus one.
		for (int i = 1; i <= 6; i++) {
			ClockEntity clock = clockDAO.query((long) i);
			if (clock != null) {
				clocks.add(clock);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		editing = clocks.get(position);
		Calendar cal = Calendar.getInstance();
		// Only hour and minute are taken from the alarm; the date part stays today's, which the
		// time-only picker does not show.
		cal.set(Calendar.HOUR_OF_DAY, editing.getHour());
		cal.set(Calendar.MINUTE, editing.getMintune());
		timeDialog = new DatetimeDialog(mContext, cal.getTime(), DatetimePickerView.Type.TIME);
		timeDialog.setOnConfirmListener(new DatetimeDialog.OnConfirmListener() {
			@Override
			public void OnConfirm(Date date, String dateStr) {
				Calendar picked = Calendar.getInstance();
				picked.setTime(date);
				editing.setHour(picked.get(Calendar.HOUR_OF_DAY));
				editing.setMintune(picked.get(Calendar.MINUTE));
				// The time is saved before the days are chosen, so leaving the week picker without
				// an answer still keeps the new time and switches the alarm on.
				saveClock();
				startActivityForResult(new Intent(mContext, WeekRepeat_activity.class), 0x14);
			}
		});
		timeDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 0x14 && editing != null) {
			// The days arrive as one byte; & 0xff turns it into 0..255 so a set high bit does not
			// give a negative int. With no extra, 0x80 is used.
			editing.setWeek(data.getByteExtra("weekByte", (byte) 0x80) & 0xff);
			editing.setClockDate(data.getStringExtra("week"));
			saveClock();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void saveClock() {
		// Any edit switches the alarm on, whatever its switch showed before.
		editing.setClockOpenFlag(1);
		clockDAO.updateClock(editing);
		loadClocks();
		// The flag is set before writeClocks, so the old-protocol round started there includes the
		// alarm write.
		ZeronerApplication.ALERT_FLAG = 1;
		writeClocks();
	}

	/**
	 * New protocol: one packet (group 1, command 4) an alarm, laid out as WristBandDevice's own
	 * clock write: slot (id + 1), 0, days (0 when off), hour, minute. Old protocol: the band's
	 * read-and-write round ends with the 32-byte alarm write, which ALERT_FLAG 1 lets through.
	 */
	private void writeClocks() {
		WristBandDevice band = WristBandDevice.getInstance(mContext);
		if (!band.isConnected()) {
			return;
		}
		if (!ZeronerApplication.newAPI) {
			band.readCharacteristicOld();
			return;
		}
		for (ClockEntity clock : clocks) {
			// Example: clock id 2, switched on, week 0x1F, 7:30 gives {3, 0, 0x1F, 7, 30}; the
			// same alarm switched off gives {3, 0, 0, 7, 30}.
			byte[] data = { (byte) (clock.getClockId() + 1), 0,
					(byte) (clock.getClockOpenFlag() == 1 ? clock.getWeek() : 0), (byte) clock.getHour(),
					(byte) clock.getMintune() };
			ArrayList<byte[]> datas = new ArrayList<byte[]>();
			datas.add(data);
			// Each alarm is its own task, handed to the shared background manager in list order.
			WriteOneDataTask task = new WriteOneDataTask(mContext, band.writeWristBandData(true, band.form_Header(1, 4), datas));
			NewAgreementBackgroundThreadManager.getInstance().addTask(task);
		}
	}

	@Override
	protected void onDestroy() {
		// An open time dialog is dismissed so it does not outlive the window it belongs to.
		if (timeDialog != null) {
			timeDialog.dismiss();
		}
		// Pairs with the registration in onCreate; an unregistered receiver would keep a reference
		// to this destroyed screen.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}
}
