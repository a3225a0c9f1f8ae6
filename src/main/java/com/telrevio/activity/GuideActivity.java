/*
 * Steps through three guide pages, each the image in PAGES with the text at the same index in
 * TEXTS; page holds the index shown. Next advances until the last page, then sets the spalist
 * connect flag to 2, saves UserConfig, opens sign-in and closes. It extends Activity directly, so
 * it is never registered with ScreenManager.
 */
package com.telrevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telrevio.common.UI;
import com.telrevio.moldel.UserConfig;
import com.telrevio.wolder.R;

/**
 * Guide pages shown after the first launch. The last page leads to sign-in and marks the main
 * screen's own last guide page (new_guide_five) to be shown once.
 */
public class GuideActivity extends Activity {
	/**
	 * PAGES and TEXTS must have the same length, since one index reads both.
	 */
	private static final int[] PAGES = { R.drawable.guide_page_one, R.drawable.guide_page_two, R.drawable.guide_page_three };
	private static final int[] TEXTS = { R.string.app_guide_one, R.string.app_guide_two, R.string.app_guide_three };
	@ViewInject(R.id.guide_image)
	private ImageView guideImage;
	@ViewInject(R.id.guide_text)
	private TextView guideText;
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewUtils.inject(this);
		showPage(0);
	}

	private void showPage(int index) {
		page = index;
		guideImage.setImageResource(PAGES[index]);
		guideText.setText(TEXTS[index]);
	}

	@OnClick(R.id.guide_next)
	public void next(View v) {
		// With three pages, pages 0 and 1 advance; next on page 2 takes the else branch and ends
		// the guide.
		if (page < PAGES.length - 1) {
			showPage(page + 1);
		} else {
			UserConfig.getInstance(this).setSpalistConnectflag(2);
			UserConfig.getInstance(this).save(this);
			UI.startSignin(this);
			finish();
		}
	}
}
