/*
 * A dialog pinned to the bottom edge at full width, laid out from dialog_message. Its title goes
 * into the layout and its message lines go into mMessages, which subclasses may fill with
 * addMessage. Each button wraps the caller's listener so that a click always closes the dialog
 * afterwards.
 */
package com.telrevio.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.wolder.R;

/**
 * A message at the bottom of the screen with a title and two buttons; a button runs its listener,
 * if any, and closes the dialog.
 */
public class BottomDialog extends Dialog {

	protected final LinearLayout mMessages;

	public BottomDialog(Context context) {
		super(context);
		// Must come before setContentView, because the platform rejects a feature request once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_message);
		mMessages = findViewById(R.id.dialog_messages);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The window has no title bar, so the title goes into the layout's own text view.
	 */
	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.dialog_title)).setText(title);
	}

	public void setMessage(String message) {
		mMessages.removeAllViews();
		addMessage(message);
	}

	/**
	 * Appends one line. setMessage clears the lines first, and VersionDialog.setMessages adds
	 * many.
	 */
	protected void addMessage(String message) {
		TextView line = new TextView(getContext());
		line.setText(message);
		line.setTextColor(0xff333333);
		mMessages.addView(line);
	}

	public void setButton1(String text) {
		setButton1(text, null);
	}

	public void setButton1(String text, View.OnClickListener listener) {
		setButton(R.id.dialog_button1, text, listener);
	}

	public void setButton2(String text, View.OnClickListener listener) {
		setButton(R.id.dialog_button2, text, listener);
	}

	/**
	 * The listener runs before dismiss, so it still sees the dialog open. With a null listener the
	 * button only closes the dialog.
	 */
	private void setButton(int id, String text, final View.OnClickListener listener) {
		Button button = findViewById(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dismiss();
			}
		});
	}
}
