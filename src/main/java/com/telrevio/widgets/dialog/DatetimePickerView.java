/*
 * A row of WheelViews for date or time, built by setType. mCalendar holds the picked value.
 * setDate writes mCalendar into the wheel positions and the text line, and onEndFling reads the
 * wheels back into mCalendar and then calls setDate, so wheels, calendar and text agree after
 * every move.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.view.TosGallery;
import com.telrevio.view.WheelView;
import com.telrevio.wolder.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Wheels for a date (year 1900 to 2100, month, day) or a time of day (hour, minute). The picked
 * value shows in picker_datetime_tv as "yyyy-MM-dd" or "HH:mm".
 */
public class DatetimePickerView extends LinearLayout implements TosGallery.OnEndFlingListener {

	public enum Type {
		DATE, TIME
	}

	private static final int MIN_YEAR = 1900;
	private Type mType = Type.DATE;
	/**
	 * In TIME mode the date part keeps whatever was last set.
	 */
	private final Calendar mCalendar = Calendar.getInstance();
	private final LinearLayout mWheels;
	private final TextView mText;
	private WheelView[] mWheelViews;

	public DatetimePickerView(Context context) {
		this(context, null);
	}

	public DatetimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_datetime_picker, this);
		mWheels = findViewById(R.id.picker_wheels);
		mText = findViewById(R.id.picker_datetime_tv);
		setType(Type.DATE);
	}

	public void setType(Type type) {
		mType = type;
		mWheels.removeAllViews();
		if (type == Type.DATE) {
			// The year wheel has 201 rows, with row 0 being 1900. The day wheel always has 31
			// rows; onEndFling cuts the day to the month's length.
			mWheelViews = new WheelView[] { addWheel(TextWheelAdapter.range(MIN_YEAR, 2100, 1)),
					addWheel(TextWheelAdapter.range(1, 12, 1)), addWheel(TextWheelAdapter.range(1, 31, 1)) };
		} else {
			mWheelViews = new WheelView[] { addWheel(TextWheelAdapter.range(0, 23, 1)),
					addWheel(TextWheelAdapter.range(0, 59, 1)) };
		}
		setDate(mCalendar.getTime());
	}

	private WheelView addWheel(String[] rows) {
		WheelView wheel = new WheelView(getContext());
		wheel.setAdapter(new TextWheelAdapter(getContext(), rows));
		wheel.setUnselectedAlpha(0.3f);
		wheel.setOnEndFlingListener(this);
		// Zero width with weight 1 shares the row equally among the wheels.
		mWheels.addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/** Shows the date; month runs from 1 (January) to 12. */
	public void set(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// clear zeroes the time of day, so the date is at midnight.
		cal.clear();
		// Calendar months start at 0, so 3 (March) becomes 2.
		cal.set(year, month - 1, day);
		setDate(cal.getTime());
	}

	public void setDate(Date date) {
		mCalendar.setTime(date);
		if (mType == Type.DATE) {
			// A row is the value minus the first row's value: 2024 is row 124, Calendar's 0-based
			// month is already the row, and day 1 is row 0. A year outside 1900..2100 is clamped
			// to an end row by setSelection.
			mWheelViews[0].setSelection(mCalendar.get(Calendar.YEAR) - MIN_YEAR);
			mWheelViews[1].setSelection(mCalendar.get(Calendar.MONTH));
			mWheelViews[2].setSelection(mCalendar.get(Calendar.DAY_OF_MONTH) - 1);
		} else {
			// Hour and minute rows start at 0, so each value is its row.
			mWheelViews[0].setSelection(mCalendar.get(Calendar.HOUR_OF_DAY));
			mWheelViews[1].setSelection(mCalendar.get(Calendar.MINUTE));
		}
		mText.setText(getText());
	}

	/** Reads the wheels into the date; a day past the month's end becomes its last day. */
	@Override
	public void onEndFling(TosGallery v) {
		// Whichever wheel comes to rest, all wheels are read.
		if (mType == Type.DATE) {
			// The day is set to 1 first so that setting the year and month cannot roll the date
			// over; March 31 moved to February would otherwise land in March.
			mCalendar.set(Calendar.DAY_OF_MONTH, 1);
			mCalendar.set(Calendar.YEAR, MIN_YEAR + mWheelViews[0].getSelectedItemPosition());
			mCalendar.set(Calendar.MONTH, mWheelViews[1].getSelectedItemPosition());
			// For February 2023 with row 30 (day 31) this gives min(31, 28) = 28, and setDate
			// below then moves the day wheel to 28.
			mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(mWheelViews[2].getSelectedItemPosition() + 1,
					mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		} else {
			mCalendar.set(Calendar.HOUR_OF_DAY, mWheelViews[0].getSelectedItemPosition());
			mCalendar.set(Calendar.MINUTE, mWheelViews[1].getSelectedItemPosition());
		}
		setDate(mCalendar.getTime());
	}

	public Date getDate() {
		return mCalendar.getTime();
	}

	public String getText() {
		// Locale.US keeps the digits ASCII whatever the device locale is.
		return new SimpleDateFormat(mType == Type.DATE ? "yyyy-MM-dd" : "HH:mm", Locale.US).format(mCalendar.getTime());
	}
}
