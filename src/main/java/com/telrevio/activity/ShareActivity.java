/*
 * Shows today's steps, calories and distance from UserConfig and shares the same three figures as
 * plain text through the system chooser. Both the labels and the shared text pass each figure
 * through value, so a figure that was never stored reads "0" in both places.
 */
package com.telrevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 分享: today's steps, calories and distance, shared as text through the system's chooser.
 */
public class ShareActivity extends BaseActivity {

	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	@ViewInject(R.id.share_steps)
	private TextView steps;
	@ViewInject(R.id.share_calories)
	private TextView calories;
	@ViewInject(R.id.share_distance)
	private TextView distance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		ViewUtils.inject(this);
		setTitleText(R.string.title_share);
		steps.setText(getString(R.string.health_title_steps) + ": " + value(getUserConfig().getDailyStep()));
		calories.setText(getString(R.string.health_title_calory) + ": " + value(getUserConfig().getDailycalory()));
		distance.setText(getString(R.string.health_title_distance) + ": " + value(getUserConfig().getDailydistance()));
	}

	/**
	 * Turns a missing figure into "0", so neither the label nor the shared text shows "null".
	 */
	private String value(String figure) {
		return figure == null ? "0" : figure;
	}

	@OnClick(R.id.share_button)
	public void share(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// share_text is a format string that takes the steps, calories and distance, in that
		// order.
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, value(getUserConfig().getDailyStep()),
				value(getUserConfig().getDailycalory()), value(getUserConfig().getDailydistance())));
		startActivity(Intent.createChooser(intent, getString(R.string.share_chooser)));
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}
}
