/*
 * A titled PickerDialog with one weight wheel whose unit is chosen from UserConfig when the dialog
 * is built. OK passes the selected row's text to the listener, if set.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;

import com.telrevio.moldel.UserConfig;
import com.telrevio.view.WheelView;
import com.telrevio.wolder.R;

/**
 * Picks a weight: whole kilograms (20 to 200), or pounds (44 to 440) when English units are set.
 */
public class WeightDialog extends PickerDialog {

	public interface OnWeightConfirmListener {
		void OnWeightConfirm(String weight);
	}

	private final WheelView mWheel;
	private OnWeightConfirmListener mListener;

	public WeightDialog(Context context) {
		super(context, R.string.uikit_weight);
		// The unit is read only here, so changing it later does not rebuild the wheel.
		if (UserConfig.getInstance(context).isEnglishUnit()) {
			// 397 rows starting at 130; the metric wheel has 181 rows starting at 60.
			mWheel = addWheel(TextWheelAdapter.range(44, 440, 1), "130");
		} else {
			mWheel = addWheel(TextWheelAdapter.range(20, 200, 1), "60");
		}
	}

	public void setOnWeightConfirmListener(OnWeightConfirmListener listener) {
		mListener = listener;
	}

	@Override
	protected void onConfirm() {
		if (mListener != null) {
			mListener.OnWeightConfirm(((TextWheelAdapter) mWheel.getAdapter()).getItem(mWheel.getSelectedItemPosition()));
		}
	}
}
