/*
 * Shows the help layout under its title; the back button only closes the screen, and nothing is
 * stored or read.
 */
package com.telrevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 帮助: shows the help text.
 */
public class HelpActivity extends BaseActivity {

	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		ViewUtils.inject(this);
		setTitleText(R.string.title_help);
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}
}
