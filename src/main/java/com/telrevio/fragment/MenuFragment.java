/*
 * Inflates the menu layout and registers itself as the click listener of every row in ROWS. On a
 * click it opens the matching screen through a UI helper, passing the hosting activity.
 */
package com.telrevio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrevio.common.UI;
import com.telrevio.wolder.R;

/**
 * The sliding menu: a row for each screen that is opened from the menu.
 */
public class MenuFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Every id here must exist in fragment_menu, because findViewById returning null would make
	 * setOnClickListener fail. A row left out of this list never reaches onClick.
	 */
	private static final int[] ROWS = { R.id.menu_person, R.id.menu_target, R.id.menu_step_model,
			R.id.menu_device, R.id.menu_sleep, R.id.menu_clock, R.id.menu_sedentary, R.id.menu_message,
			R.id.menu_mirror, R.id.menu_update, R.id.menu_help, R.id.menu_bbs, R.id.menu_password };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_menu, null);
		for (int id : ROWS) {
			v.findViewById(id).setOnClickListener(this);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		// getActivity is read at click time, so it is the activity hosting the fragment when the
		// row is tapped.
		Activity a = getActivity();
		// The if chain compares the clicked view's id with each row; an id that matches none opens
		// nothing.
		int id = v.getId();
		if (id == R.id.menu_person) {
			UI.startPersonCenter(a);
		} else if (id == R.id.menu_target) {
			UI.startSettingTarget(a);
		} else if (id == R.id.menu_step_model) {
			UI.startStepModel(a);
		} else if (id == R.id.menu_device) {
			UI.startDeviceSetting(a);
		} else if (id == R.id.menu_sleep) {
			UI.startSleepSetting(a);
		} else if (id == R.id.menu_clock) {
			UI.startAlerm(a);
		} else if (id == R.id.menu_sedentary) {
			UI.startSedentary(a);
		} else if (id == R.id.menu_message) {
			UI.startMessagePushActivity(a);
		} else if (id == R.id.menu_mirror) {
			UI.startMirrorActivity(a);
		} else if (id == R.id.menu_update) {
			UI.startUpdateActivity(a);
		} else if (id == R.id.menu_help) {
			UI.startHelp(a);
		} else if (id == R.id.menu_bbs) {
			UI.startBBS(a);
		} else if (id == R.id.menu_password) {
			UI.startRepeatpassword(a);
		}
	}
}
