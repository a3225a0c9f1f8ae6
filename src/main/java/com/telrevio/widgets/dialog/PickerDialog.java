/*
 * Base for the wheel dialogs: it builds the dialog_picker frame with its title and OK and Cancel
 * buttons. Subclasses add their picker or wheels to mContent and read them in onConfirm.
 */
package com.telrevio.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrevio.view.WheelView;
import com.telrevio.wolder.R;

/**
 * A dialog with a title, a picker and OK and Cancel; OK hands the picked value on and closes.
 */
abstract class PickerDialog extends Dialog {

	protected final FrameLayout mContent;

	PickerDialog(Context context, int titleId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_picker);
		mContent = findViewById(R.id.dialog_picker_content);
		TextView title = findViewById(R.id.dialog_picker_title);
		// Subclasses pass 0 for no title, and the title view is then removed from the layout.
		if (titleId == 0) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(titleId);
		}
		findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onConfirm runs before dismiss, so subclasses read their wheels while the dialog
				// is still open.
				onConfirm();
				dismiss();
			}
		});
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** Puts a wheel of the given rows in the dialog, showing the row equal to selected. */
	protected WheelView addWheel(String[] rows, String selected) {
		WheelView wheel = new WheelView(getContext());
		wheel.setAdapter(new TextWheelAdapter(getContext(), rows));
		wheel.setUnselectedAlpha(0.3f);
		// Every row is checked, so the last match wins. With no match the wheel stays on row 0,
		// where setAdapter put it.
		for (int i = 0; i < rows.length; i++) {
			if (rows[i].equals(selected)) {
				wheel.setSelection(i);
			}
		}
		// setScrollCycle is never called here, so these wheels stop at both ends.
		mContent.addView(wheel);
		return wheel;
	}

	protected abstract void onConfirm();
}
