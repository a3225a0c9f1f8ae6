/*
 * Puts a HeightviewView in an untitled PickerDialog. On OK the listener, if set, gets the text
 * that getResultHeight returns.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;

import com.telrevio.view.HeightviewView;
import com.telrevio.wolder.R;

/**
 * Picks a height on a HeightviewView: centimetres, or inches when English units are set.
 */
public class HeightDialog extends PickerDialog {

	public interface OnHeightConfirmListener {
		void OnConfirm(String height);
	}

	private final HeightviewView mHeightView;
	private OnHeightConfirmListener mListener;

	public HeightDialog(Context context) {
		super(context, 0);
		mHeightView = new HeightviewView(context);
		mContent.addView(mHeightView);
		// The result starts as the row the wheel shows, in the unit it shows.
		mHeightView.onEndFling(mHeightView.findViewById(R.id.picker_one));
	}

	public void setOnHeightConfirmListener(OnHeightConfirmListener listener) {
		mListener = listener;
	}

	@Override
	protected void onConfirm() {
		if (mListener != null) {
			// Runs when OK is pressed, before PickerDialog closes the dialog.
			mListener.OnConfirm(mHeightView.getResultHeight());
		}
	}
}
