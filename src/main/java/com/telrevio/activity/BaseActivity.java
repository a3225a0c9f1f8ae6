/*
 * Every screen of the app goes through this bookkeeping. onCreate pushes the screen onto
 * ScreenManager and onDestroy removes it, so the manager's list follows each screen from creation
 * to destruction. Subclasses call super.onCreate first, set their content view, and only then call
 * setTitleText, since the title view exists only after the layout is set.
 */
package com.telrevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.telrevio.common.ScreenManager;
import com.telrevio.moldel.UserConfig;
import com.telrevio.wolder.R;

/**
 * Base of the app's screens: registers itself with the ScreenManager while it lives, sets the
 * title of the title bar (layout title_bar) and gives the shared UserConfig.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		ScreenManager.getScreenManager().removeActivity(this);
		super.onDestroy();
	}

	public void setTitleText(int resId) {
		setTitleText(getString(resId));
	}

	public void setTitleText(String text) {
		// A screen whose layout has no title_text view gets null here, and the call then does
		// nothing.
		TextView title = findViewById(R.id.title_text);
		if (title != null) {
			title.setText(text);
		}
	}

	public UserConfig getUserConfig() {
		return UserConfig.getInstance(this);
	}
}
