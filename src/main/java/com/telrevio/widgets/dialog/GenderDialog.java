/*
 * Two-choice dialog built from dialog_choice. The choice buttons and cancel share one click
 * handler, which closes the dialog and reports only a choice, never cancel.
 */
package com.telrevio.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.telrevio.wolder.R;

/**
 * Male or female: OnConfirm(true) for male.
 */
public class GenderDialog extends Dialog implements View.OnClickListener {

	public interface OnGenderConfirmListener {
		void OnConfirm(boolean isBoy);
	}

	private final Button mMale;
	private OnGenderConfirmListener mListener;

	public GenderDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choice);
		// The first choice of the shared layout is male.
		mMale = findViewById(R.id.choice_first);
		Button female = findViewById(R.id.choice_second);
		mMale.setText(R.string.activity_personcenter_boy);
		female.setText(R.string.activity_personcenter_girl);
		mMale.setOnClickListener(this);
		female.setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	public void setOnGenderConfirmListener(OnGenderConfirmListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Reports true only for the male button.
		dismiss();
		if (v != findViewById(R.id.dialog_cancel) && mListener != null) {
			mListener.OnConfirm(v == mMale);
		}
	}
}
