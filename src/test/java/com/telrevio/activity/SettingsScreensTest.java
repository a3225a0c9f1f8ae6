/*
 * Opens three settings screens under Robolectric and checks what each one causes. The step-goal
 * dialog writes UserConfig and sends a broadcast. The share button sends the stored daily figures
 * through a chooser. The forum screen's WebView loads a page that the CloudServer actually serves.
 * wheel searches a view tree depth-first for a WheelView, so the test can reach the dialog's wheel
 * without knowing its id.
 */
package com.telrevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telrevio.moldel.UserConfig;
import com.telrevio.stubs.cloud.CloudServer;
import com.telrevio.view.WheelView;
import com.telrevio.wolder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The settings screens driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the first match in child order, or null when the subtree holds no WheelView.
	 */
	private static WheelView wheel(View view) {
		if (view instanceof WheelView) {
			return (WheelView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WheelView found = wheel(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void newStepGoalIsSavedAndBroadcast() {
		TargetSettingActivity screen = Robolectric.buildActivity(TargetSettingActivity.class).setup().get();
		screen.findViewById(R.id.set_steps_target).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Index 11 is the entry that the test expects to read back as 12000.
		wheel(dialog.getWindow().getDecorView()).setSelection(11); // 12000
		dialog.findViewById(R.id.dialog_ok).performClick();

		assertEquals("12000", UserConfig.getInstance(app).getTaget_step());
		// Only the last broadcast is checked, so broadcasts sent earlier do not matter. Its flag
		// extra must be 1, with 0 as the default when the extra is missing.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.kunket.ACTION_TARGET_STEPS", last.getAction());
		assertEquals(1, last.getIntExtra("flag", 0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shareSendsTodaysFiguresThroughTheChooser() {
		UserConfig config = UserConfig.getInstance(app);
		config.setDailyStep("8421");
		config.setDailycalory("312.5");
		config.setDailydistance("6.1");
		ShareActivity screen = Robolectric.buildActivity(ShareActivity.class).setup().get();
		screen.findViewById(R.id.share_button).performClick();

		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The actual send intent travels inside the chooser as EXTRA_INTENT. Its text holds the
		// three UserConfig strings set above, unchanged.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Today: 8421 steps, 312.5 kcal, 6.1 km", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void forumShowsTheCloudServersPage() throws Exception {
		CloudServer server = CloudServer.start();
		// The server is started before the screen is built, because the screen loads its URL
		// during setup. The finally block stops the server even when an assertion fails.
		try {
			BBSActivity screen = Robolectric.buildActivity(BBSActivity.class).setup().get();
			String url = shadowOf((WebView) screen.findViewById(R.id.bbs_webview)).getLastLoadedUrl();
			assertEquals(server.getBaseUrl() + "bbs", url);
			// A real HTTP request checks that the page comes back with status 200, an HTML content
			// type and a body starting with <html>.
			HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
			assertEquals(200, page.getResponseCode());
			assertTrue(page.getContentType().startsWith("text/html"));
			assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("<html>"));
		} finally {
			server.stop();
		}
	}
}
