/*
 * Two-choice dialog built from dialog_choice. Both choice buttons and cancel share one click
 * handler, which closes the dialog and then tells the listener which choice was taken. The button
 * texts can be replaced with setText.
 */
package com.telrevio.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.telrevio.wolder.R;

/**
 * Two choices, camera and photo album unless setText names others: the first answers
 * OnConfirm(true), the second OnConfirm(false).
 */
public class CameraDialog extends Dialog implements View.OnClickListener {

	public interface OnCameraConfirmListener {
		void OnConfirm(boolean first);
	}

	private final Button mFirst;
	private final Button mSecond;
	private OnCameraConfirmListener mListener;

	public CameraDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choice);
		mFirst = findViewById(R.id.choice_first);
		mSecond = findViewById(R.id.choice_second);
		// Default texts; setText replaces them.
		mFirst.setText(R.string.person_center_photofrom_camera);
		mSecond.setText(R.string.person_center_photofrom_photoalum);
		mFirst.setOnClickListener(this);
		mSecond.setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	public void setOnCameraConfirmListener(OnCameraConfirmListener listener) {
		mListener = listener;
	}

	public void setText(String first, String second) {
		mFirst.setText(first);
		mSecond.setText(second);
	}

	@Override
	public void onClick(View v) {
		// Closes the dialog on every click first, then reports. Cancel, or no listener, means the
		// dialog only closes.
		dismiss();
		if (v != findViewById(R.id.dialog_cancel) && mListener != null) {
			mListener.OnConfirm(v == mFirst);
		}
	}
}
