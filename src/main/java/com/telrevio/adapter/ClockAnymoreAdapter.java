/*
 * Binds each alarm-clock entry to a list row that shows its day text, its time as hour:minute and
 * an on/off toggle. Rows are recycled through a ViewHolder kept in the row view's tag. Flipping a
 * toggle writes the new open flag for that clock through the clock DAO, sets the application-wide
 * ALERT_FLAG to 1 and sends a broadcast once the write call has returned.
 */
package com.telrevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.wolder.R;

import java.util.List;

/**
 * 闹钟列表adapter
 */
public class ClockAnymoreAdapter extends AbsListAdapter<ClockEntity> {

	/**
	 * Field initializers run after the superclass constructor, so this lookup sees whatever
	 * mContext that constructor left.
	 */
	private ClockDAO clockDAO = (ClockDAO) DaoFactory
			.getInstance(mContext).getDAO(DaoFactory.CLOCK_DATA);

	public ClockAnymoreAdapter(Context context, List<ClockEntity> mList) {
		super(context, mList);
	}

	class ViewHolder {
		private TextView clockDate;//星期
		private TextView clockTime;//几点
		private ToggleButton isClockOpen;//闹钟是否打开
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its three views looked up once; a recycled row reuses the
		// holder stored in its tag and skips the repeated findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.clockDate = convertView
					.findViewById(R.id.clock_date_ring);
			viewHolder.clockTime = convertView
					.findViewById(R.id.clock_time_ring);
			viewHolder.isClockOpen = convertView
					.findViewById(R.id.button_open_clock);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.clockDate.setText(getItem(position).getClockDate());
		// Minutes under 10 get a leading zero but hours do not: hour 7 and minute 5 show as 7:05,
		// hour 18 and minute 30 as 18:30.
		viewHolder.clockTime.setText(new StringBuilder().append(
				getItem(position).getHour()).append(":").append(
				(getItem(position).getMintune() < 10) ? "0"
						+ getItem(position).getMintune() : getItem(position)
						.getMintune()));
		// Any nonzero open flag shows as on; only 0 shows as off. The recycled row's listener is
		// dropped first, so showing this row's state changes no other clock.
		viewHolder.isClockOpen.setOnCheckedChangeListener(null);
		viewHolder.isClockOpen
				.setChecked((getItem(position).getClockOpenFlag() != 0));

		viewHolder.isClockOpen
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						// The item is read again at click time from the captured position, so the
						// id is whatever the list holds at that position when the toggle flips.
						int clockId = getItem(position).getClockId();
						// Only ids 1 to 6 are written, each with a new ClockEntity carrying 1 when
						// checked and 0 when not; any other id gets no write, yet the flag and
						// broadcast below still fire.
						if (isChecked) {
							if (clockId == 1) {
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(1));
							} else if (clockId == 2) {
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(1));
							}
							else if(clockId==3){
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(1));
							}
							else if(clockId==4){
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(1));
							}
							else if(clockId==5){
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(1));
								}
							else if(clockId==6){
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(1));
								}
						} else {
							if (clockId == 1) {
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(0));
							} else if (clockId == 2) {
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(0));
							}
							else if(clockId==3){
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(0));
								}
							else if(clockId==4){
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(0));
								}
							else if(clockId==5){
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(0));
								}
							else if(clockId==6){
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(0));
								}
						}
						// ALERT_FLAG and the broadcast follow every toggle in either direction,
						// after the DAO write call.
						ZeronerApplication.ALERT_FLAG = 1;
						Intent intent = new Intent(
								"com.kunket.ACTION_CLOCK_CLOCKID");
						mContext.sendBroadcast(intent);
					}
				});
		return convertView;
	}

}
