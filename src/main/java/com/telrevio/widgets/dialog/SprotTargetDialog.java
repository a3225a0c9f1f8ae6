/*
 * A titled PickerDialog with one wheel of step goals, starting on the stored value. OK passes the
 * selected row's text to the listener, if set.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;

import com.telrevio.moldel.UserConfig;
import com.telrevio.view.WheelView;
import com.telrevio.wolder.R;

/**
 * Picks a daily step goal, 1000 to 50000 by 1000, starting at the stored goal (10000 if none).
 */
public class SprotTargetDialog extends PickerDialog {

	public interface OnTargetConfirmListener {
		void OnTargetConfirm(String target);
	}

	private final WheelView mWheel;
	private OnTargetConfirmListener mListener;

	public SprotTargetDialog(Context context) {
		super(context, R.string.title_steps_target);
		String target = UserConfig.getInstance(context).getTaget_step();
		// Fifty rows. A stored goal that is not a multiple of 1000 within the range matches no
		// row, so the wheel starts on 1000.
		mWheel = addWheel(TextWheelAdapter.range(1000, 50000, 1000), target == null ? "10000" : target);
	}

	public void setOnTargetConfirmListener(OnTargetConfirmListener listener) {
		mListener = listener;
	}

	@Override
	protected void onConfirm() {
		if (mListener != null) {
			// Hands on the row's text, not a number.
			mListener.OnTargetConfirm(((TextWheelAdapter) mWheel.getAdapter()).getItem(mWheel.getSelectedItemPosition()));
		}
	}
}
