/*
 * Shows a BottomDialog centred on the screen instead of at the bottom, and can fill it with many
 * message lines at once.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;
import android.view.Gravity;

/**
 * The new-version dialog: a BottomDialog in the middle of the screen, one line per message.
 */
public class VersionDialog extends BottomDialog {

	public VersionDialog(Context context) {
		super(context);
		getWindow().setGravity(Gravity.CENTER);
	}

	public void setMessages(String[] messages) {
		// Replaces any earlier lines; an empty array leaves none.
		mMessages.removeAllViews();
		for (String message : messages) {
			addMessage(message);
		}
	}
}
