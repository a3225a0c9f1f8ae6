/*
 * First step of profile setup: the choice goes to InitialHeightWeightActivity as the extra
 * "gender", with the value "male" or "female".
 */
package com.telrevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telrevio.wolder.R;

/**
 * First profile setup, step one: male or female, handed on as the "gender" extra.
 */
public class InitialGenderActivity extends BaseActivity {
	@ViewInject(R.id.button_back_menu)
	private Button backtomenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_gender);
		ViewUtils.inject(this);
		setTitleText(R.string.app_gender_title);
		// The back button is hidden; INVISIBLE keeps its space in the title bar, so the title does
		// not move.
		backtomenu.setVisibility(View.INVISIBLE);
	}

	@OnClick(R.id.initial_gender_male)
	public void male(View v) {
		next("male");
	}

	@OnClick(R.id.initial_gender_female)
	public void female(View v) {
		next("female");
	}

	private void next(String gender) {
		Intent intent = new Intent(this, InitialHeightWeightActivity.class);
		intent.putExtra("gender", gender);
		startActivity(intent);
		// This screen finishes, so going back from the next step does not return here.
		finish();
	}
}
