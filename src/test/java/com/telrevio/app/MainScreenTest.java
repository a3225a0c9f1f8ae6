/*
 * Each test starts from setUp's state: a running CloudServer, an account signed in through
 * Drive.signedIn, six stored alarms, and a BandStandIn that is attached but not yet advertising.
 * main() binds that band in UserConfig, opens MainActivity and waits for the first sync before a
 * test goes further. Tests then assert on the big figure, on intents or services the app starts,
 * on the band's received packets, or on bound connections and receivers. tearDown stops the server
 * after every test, whether it passed or failed.
 */
package com.telrevio.app;

import static com.telrevio.app.Drive.next;
import static com.telrevio.app.Drive.signedIn;
import static com.telrevio.app.Drive.tap;
import static com.telrevio.app.Drive.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telrevio.MainActivity;
import com.telrevio.activity.*;
import com.telrevio.chekversion.UpdateService;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.devices.BandStandIn;
import com.telrevio.fragment.SportFragment;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.moldel.UserConfig;
import com.telrevio.service.StepService;
import com.telrevio.stubs.cloud.CloudServer;
import com.telrevio.view.WheelView;
import com.telrevio.wolder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The main screen with a bound band, the menu, the step goal, step mode, device search, update. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private CloudServer server;
	private BandStandIn band;

	@Before
	public void setUp() throws Exception {
		server = CloudServer.start();
		signedIn(server, context, "dee@example.com");
		ClockDAO clocks = (ClockDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.CLOCK_DATA);
		// Stores six alarm rows, ids 1 through 6, before any screen reads them.
		for (int i = 1; i < 7; i++) {
			clocks.insert(new ClockEntity(i, 1)); // the alarms as the first launch stores them
		}
		// The band is attached here but advertises only when a test wants the app to find it, so
		// earlier scans see nothing.
		band = BandStandIn.attach(context, "Band-W5", true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns the main screen's large figure. Which metric it shows depends on the last sport
	 * button tapped.
	 */
	private String big(Activity main) {
		return ((TextView) main.findViewById(R.id.sportData_Text)).getText().toString();
	}

	/** The main screen of a bound band: it finds the band, connects and syncs. */
	private MainActivity main() {
		// The name and address are stored before the screen opens, so MainActivity starts out with
		// a band already bound.
		UserConfig.getInstance(context).setDerviceName("Band-W5");
		UserConfig.getInstance(context).setDerviceAddress(BandStandIn.ADDRESS);
		MainActivity main = Drive.open(MainActivity.class);
		// Six seconds of looper time run before the band advertises. The wait that follows needs
		// the band's day total, 4321, to reach the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		band.advertise();
		until(() -> "4321".equals(big(main)));
		// Discards the intents started during launch, so each later getNextStartedActivity sees
		// only starts caused by the test's own taps.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main;
	}

	@Test
	public void mainScreenShowsBandFiguresSyncsSwitchesMetricsAndMenuOpensEveryScreen() {
		MainActivity main = main();
		tap(Drive.open(HelpActivity.class), R.id.button_back_menu); // a screen closed over the main one
		// Opening this screen makes Drive.open tear down the finished Help screen and drop its
		// receivers while main stays open.
		Drive.open(TargetSettingActivity.class);
		// Changes the first entry of band.today so a fresh sync must replace 4321 on the screen.
		band.today[0] = 5000;
		tap(main, R.id.sync_data);
		until(() -> "5000".equals(big(main)));
		tap(main, R.id.sport_calories);
		// With 5000 steps the calories view is expected to read 187.5. Distance and time are
		// compared with whatever UserConfig stored, not with fixed numbers.
		assertEquals("187.5", big(main));
		tap(main, R.id.sport_distance);
		assertEquals(UserConfig.getInstance(context).getDailydistance(), big(main));
		tap(main, R.id.sport_time);
		assertEquals(UserConfig.getInstance(context).getDailyTime(), big(main));
		tap(main, R.id.sport_steps);
		assertEquals("5000", big(main));

		tap(main, R.id.content_menu_button);
		// Gives the menu a second of looper time to appear before its rows are asserted and
		// tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(main.findViewById(R.id.menu_person).isShown());
		// rows and screens are parallel arrays, so each tap must start exactly the class at the
		// same index. getNextStartedActivity consumes that start, so the next row checks only its
		// own. A tap that starts nothing leaves started null and fails the test.
		int[] rows = { R.id.menu_person, R.id.menu_target, R.id.menu_step_model, R.id.menu_device, R.id.menu_sleep,
				R.id.menu_clock, R.id.menu_sedentary, R.id.menu_message, R.id.menu_mirror, R.id.menu_update,
				R.id.menu_help, R.id.menu_bbs, R.id.menu_password };
		Class<?>[] screens = { PeronerCenter_activity.class, TargetSettingActivity.class, StepModelActivity.class,
				Device_setting_activity.class, Sleep_alarm_setting_activity.class, ClockActivity.class,
				SedentaryActivity.class, MessagePushActivity.class, MirrorActivity.class, UpdateActivity.class,
				HelpActivity.class, BBSActivity.class, ResetPassword_Activity.class };
		for (int i = 0; i < rows.length; i++) {
			tap(main, rows[i]);
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void newStepGoalReachesTheBand() {
		main();
		TargetSettingActivity target = Drive.open(TargetSettingActivity.class);
		tap(target, R.id.set_steps_target);
		// The picker is the latest dialog shown, and its content's first child is the WheelView.
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) ((ViewGroup) picker.findViewById(R.id.dialog_picker_content)).getChildAt(0)).setSelection(11);
		// The entry at index 11 is expected to reach the band as 12000.
		picker.findViewById(R.id.dialog_ok).performClick();
		// Waits until the band has received a packet with header 0x20.
		until(() -> band.headers().contains(0x20));
		// headers and packets share indices, so lastIndexOf picks the newest such packet. Bytes 8
		// and 9 are read low byte first, so 12000 (0x2EE0) arrives as 0xE0 then 0x2E.
		byte[] user = band.packets().get(band.headers().lastIndexOf(0x20));
		assertEquals(12000, (user[8] & 0xFF) | (user[9] & 0xFF) << 8);
	}

	/**
	 * Opens the step-mode screen, taps the mode row and clicks the given choice in the dialog that
	 * appears. The screen is returned still open.
	 */
	private StepModelActivity pickStepMode(int choice) {
		StepModelActivity step = Drive.open(StepModelActivity.class);
		tap(step, R.id.step_model);
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		return step;
	}

	@Test
	public void phoneStepModeStartsThePedometer() {
		// A StepService instance is created and registered as the binder for its component, so the
		// app's bindService calls connect and show up as bound connections.
		StepService pedometer = Robolectric.buildService(StepService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, StepService.class), pedometer.onBind(null));
		pickStepMode(R.id.choice_first);
		assertTrue(UserConfig.getInstance(context).isGsensor());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Choosing phone mode is expected to relaunch MainActivity. It is built from that intent
		// and opened through Drive so finished screens get cleaned up first.
		Intent opened = app.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, opened);
		Drive.open(main);
		Intent service = app.getNextStartedService();
		// Consumes started services in order until StepService turns up, skipping any others
		// started meanwhile.
		while (service != null && !StepService.class.getName().equals(service.getComponent().getClassName())) {
			service = app.getNextStartedService();
		}
		assertTrue(service != null);

		// paused, the screen lets the pedometer go; back, it binds it again; closed, it keeps no receiver
		int bound = app.getBoundServiceConnections().size();
		main.pause();
		assertEquals(bound - 1, app.getBoundServiceConnections().size());
		main.resume();
		assertEquals(bound, app.getBoundServiceConnections().size());
		main.pause().stop().destroy();
		// Receivers are matched by binary class name. After destroy, no SportFragment
		// StepBrocastReceiver may remain registered.
		for (ShadowApplication.Wrapper w : app.getRegisteredReceivers()) {
			assertFalse(w.broadcastReceiver.getClass().getName().equals(SportFragment.class.getName() + "$StepBrocastReceiver"));
		}
	}

	@Test
	public void bandStepModeOpensDeviceSearchWhereAFoundBandIsBound() {
		// choice_second is expected to open the device search, because no band is bound in this
		// test.
		pickStepMode(R.id.choice_second);
		DeviceManagerActivity search = next(DeviceManagerActivity.class);
		band.advertise();
		// One idle lets the scan result reach the list before its rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = search.findViewById(R.id.device_list);
		assertEquals(1, list.getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The click must store the band's address and name before the main screen is launched.
		assertEquals(BandStandIn.ADDRESS, UserConfig.getInstance(context).getDerviceAddress());
		assertEquals("Band-W5", UserConfig.getInstance(context).getDerviceName());
		next(MainActivity.class);
		// Waits on the WristBandDevice instance's own connected flag.
		until(() -> com.telrevio.bluebooth.WristBandDevice.getInstance(context).isConnected());
	}

	@Test
	public void updateShowsTheServersNewerVersionAndItsDialogStartsTheDownload() {
		main();
		// Waiting for getVer ensures the server's version answer is stored before the update
		// screen reads it.
		until(() -> UserConfig.getInstance(context).getVer() != null);
		UpdateActivity update = Drive.open(UpdateActivity.class);
		TextView version = update.findViewById(R.id.app_upgrade).findViewById(R.id.select_info_message);
		assertEquals("v.38", version.getText().toString());
		tap(update, R.id.checkVersion);
		// In the dialog that checkVersion shows, dialog_button1 is expected to start the download.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick();
		Intent service;
		// Consumes started services until UpdateService appears. If none is started,
		// getNextStartedService returns null and the loop throws a NullPointerException, which
		// fails the test.
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!UpdateService.class.getName().equals(service.getComponent().getClassName()));
	}
}
