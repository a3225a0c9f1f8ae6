/*
 * Inflates the main content layout, wires its menu button to a broadcast, and puts a SportFragment
 * into the inner frame once.
 */
package com.telrevio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrevio.wolder.R;

/**
 * The main screen's content: a title bar whose menu button asks MainActivity to open the
 * sliding menu, above SportFragment.
 */
public class ContentFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_content, null);
		v.findViewById(R.id.content_menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The action text must match the filter of the receiver that opens the menu, or
				// the click does nothing.
				getActivity().sendBroadcast(new Intent("com.kunket.ACTION_SHOW_MENU"));
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On recreation the fragment manager restores the SportFragment itself, so it is only
		// added on first creation.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.content_sport_frame, new SportFragment()).commit();
		}
	}
}
