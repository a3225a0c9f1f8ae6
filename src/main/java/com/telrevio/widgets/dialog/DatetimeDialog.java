/*
 * Wraps a DatetimePickerView in an untitled PickerDialog. On OK the listener, if set, gets the
 * picker's current Date together with its formatted text.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;

import java.util.Date;

/**
 * Picks a date or a time of day on a DatetimePickerView and hands on the Date and its text
 * ("yyyy-MM-dd" or "HH:mm").
 */
public class DatetimeDialog extends PickerDialog {

	public interface OnConfirmListener {
		void OnConfirm(Date date, String dateStr);
	}

	private final DatetimePickerView mPicker;
	private OnConfirmListener mListener;

	public DatetimeDialog(Context context, Date date, DatetimePickerView.Type type) {
		super(context, 0);
		mPicker = new DatetimePickerView(context);
		// setType rebuilds the wheels from the picker's calendar; setDate then moves them to the
		// given date.
		mPicker.setType(type);
		mPicker.setDate(date);
		mContent.addView(mPicker);
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		mListener = listener;
	}

	@Override
	protected void onConfirm() {
		if (mListener != null) {
			mListener.OnConfirm(mPicker.getDate(), mPicker.getText());
		}
	}
}
