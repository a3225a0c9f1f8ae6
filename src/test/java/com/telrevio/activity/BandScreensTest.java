/*
 * Robolectric tests that drive the band screens end to end. Each test connects a BandStandIn,
 * opens activities and clicks their views. It then checks what the band received, through packets
 * picked by header byte or through band.value of a characteristic, and what UserConfig and the
 * DAOs stored. Work that reaches the band does not finish within the click, so checks go through
 * await, which idles the main looper until a condition holds. pickMondayAndFriday is the shared
 * step for screens that ask WeekRepeat_activity for days.
 */
package com.telrevio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telrevio.bluebooth.OnWristBandListener;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.devices.BandStandIn;
import com.telrevio.firmwareDFU.DfuService;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.moldel.UserConfig;
import com.telrevio.receiver.NotificationMonitor;
import com.telrevio.stubs.cloud.CloudServer;
import com.telrevio.util.Constants;
import com.telrevio.widgets.dialog.DatetimePickerView;
import com.telrevio.wolder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The screens that talk to the band, against the band stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BandScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final UserConfig config = UserConfig.getInstance(app);

	@Before
	public void setUp() {
		config.setUserName("ann@example.com");
		ClockDAO clocks = (ClockDAO) DaoFactory.getInstance(app).getDAO(DaoFactory.CLOCK_DATA);
		// Stores ids 1 to 6; editedAndSwitchedAlarmsGoToTheBand later queries clock 1.
		for (int i = 1; i < 7; i++) {
			clocks.insert(new ClockEntity(i, 0)); // the alarms as the first launch stores them
		}
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Runs up to 250 rounds of idling the main looper and sleeping 20 ms, about five seconds
		// of wall time; the sleep lets other threads run. The final assert fails the test if the
		// condition never held.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The new-protocol packets with this header the band took. */
	private static List<byte[]> packets(BandStandIn band, int header) {
		List<byte[]> found = new ArrayList<byte[]>();
		for (byte[] packet : band.packets()) {
			// & 0xFF reads the byte unsigned, so headers of 0x80 and above compare equal to the
			// int.
			if ((packet[2] & 0xFF) == header) {
				found.add(packet);
			}
		}
		return found;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Searches depth first in child order, the view itself included, and returns the first
		// match or null.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens WeekRepeat_activity as the screen asked, picks Mon and Fri, and hands the answer back. */
	private static void pickMondayAndFriday(Activity screen) {
		// The intent the screen started for result. The same intent is handed back below so the
		// screen can match the result to its request.
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		WeekRepeat_activity week = Robolectric.buildActivity(WeekRepeat_activity.class, asked).setup().get();
		week.findViewById(R.id.repeat_mon).performClick();
		week.findViewById(R.id.repeat_fir).performClick();
		week.findViewById(R.id.ok_btn).performClick();
		// 0x14 is the result code the week screen sets on OK, and 0xC4 is the day byte it returns
		// for Monday and Friday. The tests below look for that byte on the band.
		assertEquals(0x14, shadowOf(week).getResultCode());
		Intent answer = shadowOf(week).getResultIntent();
		assertEquals((byte) 0xC4, answer.getByteExtra("weekByte", (byte) 0));
		// Delivers the result to the screen's onActivityResult with the same code.
		shadowOf(screen).receiveResult(asked, 0x14, answer);
	}

	@Test
	public void englishUnitsChangeTheProfileAndReachTheBand() throws Exception {
		BandStandIn band = BandStandIn.connect(app, true);
		// The stored profile has a metric height of 170 and a weight of 65; the pound weight is
		// stored separately with setWeightIn.
		config.setUserInfo("{\"nickName\":\"Ann\",\"birthday\":\"1990-04-02\",\"height\":\"170\",\"weight\":\"65\"}");
		config.setWeightIn("143");
		config.setEnglishUnit(false);
		PeronerCenter_activity profile = Robolectric.buildActivity(PeronerCenter_activity.class).setup().get();
		assertEquals("170cm", profile.<com.telrevio.view.SelectinfoView>findViewById(R.id.settings_height).getMessageText());

		// Counted before the switch so the wait below looks for a new 0x18 packet, and index sent
		// picks the first of them.
		int sent = packets(band, 0x18).size();
		Device_setting_activity settings = Robolectric.buildActivity(Device_setting_activity.class).setup().get();
		settings.findViewById(R.id.setting_english_unit).performClick();
		assertTrue(config.isEnglishUnit());
		await(() -> packets(band, 0x18).size() > sent);
		assertEquals(1, packets(band, 0x18).get(sent)[6]);

		// A fresh screen is built because the first one showed metric text. 5f7in matches 170 cm,
		// about 66.9 inches, rounded to 5 feet 7 inches.
		profile = Robolectric.buildActivity(PeronerCenter_activity.class).setup().get();
		assertEquals("5f7in", profile.<com.telrevio.view.SelectinfoView>findViewById(R.id.settings_height).getMessageText());
		assertEquals("143lbs", profile.<com.telrevio.view.SelectinfoView>findViewById(R.id.settings_weight).getMessageText());
	}

	@Test
	public void unbindTellsTheBandAndForgetsIt() throws Exception {
		BandStandIn band = BandStandIn.connect(app, true);
		config.setDerviceAddress(BandStandIn.ADDRESS);
		config.setBind(true);
		Device_setting_activity settings = Robolectric.buildActivity(Device_setting_activity.class).setup().get();
		settings.findViewById(R.id.setting_unbind).performClick();
		// The wait is only for the 0x05 packet; the stored address, the bind flag and the closing
		// screen are checked once it has arrived.
		await(() -> !packets(band, 0x05).isEmpty());
		assertEquals("", config.getDerviceAddress());
		assertFalse(config.isBind());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void sleepReminderWritesThePickedDaysToTheAlarmCharacteristic() throws Exception {
		BandStandIn band = BandStandIn.connect(app, false);
		// Sleep at 22:30 and wake at 07:15, each stored both as text and as separate hour and
		// minute.
		config.setNightSleepTime("22:30");
		config.setNightHour(22);
		config.setNightMin(30);
		config.setMorningWakeupTime("07:15");
		config.setMorningHour(7);
		config.setMorningMin(15);
		Sleep_alarm_setting_activity sleep = Robolectric.buildActivity(Sleep_alarm_setting_activity.class).setup().get();
		// Opens the week picker for result, which pickMondayAndFriday answers.
		sleep.findViewById(R.id.sleep_repeat_setting).performClick();
		pickMondayAndFriday(sleep);

		await(() -> band.value(Constants.BAND_CHARACTERISTIC_ALARM)[0] == (byte) 0xC4);
		byte[] alarm = band.value(Constants.BAND_CHARACTERISTIC_ALARM);
		// Only the first 8 bytes are compared. 15, 7 and 30, 22 are the wake and sleep minute and
		// hour set above, and each group is led by the day byte.
		assertArrayEquals(new byte[] { (byte) 0xC4, 15, 7, 1, (byte) 0xC4, 30, 22, 2 }, java.util.Arrays.copyOf(alarm, 8));
		assertEquals(0xC4, config.getWeek() & 0xFF);
		assertTrue(config.isOpenOrClose());

		// opened again, switched off and on: the saved days go to the band again
		sleep = Robolectric.buildActivity(Sleep_alarm_setting_activity.class).setup().get();
		// The first click switches the stored reminder off, clearing byte 0, and the second
		// switches it on again. Byte 4 then shows the days came back from storage, since no days
		// were picked on this screen.
		sleep.findViewById(R.id.sleep_alarm_on_off_button).performClick();
		await(() -> band.value(Constants.BAND_CHARACTERISTIC_ALARM)[0] == 0);
		sleep.findViewById(R.id.sleep_alarm_on_off_button).performClick();
		await(() -> band.value(Constants.BAND_CHARACTERISTIC_ALARM)[0] != 0);
		assertEquals((byte) 0xC4, band.value(Constants.BAND_CHARACTERISTIC_ALARM)[4]);
	}

	@Test
	public void editedAndSwitchedAlarmsGoToTheBand() throws Exception {
		ClockDAO clocks = (ClockDAO) DaoFactory.getInstance(app).getDAO(DaoFactory.CLOCK_DATA);
		BandStandIn band = BandStandIn.connect(app, false);
		ClockActivity screen = Robolectric.buildActivity(ClockActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.clock_list);
		// Clicking the first row opens a dialog holding a DatetimePickerView, which is found by
		// walking the dialog's views.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, 6);
		time.set(Calendar.MINUTE, 45);
		// Only the hour and minute are set; the rest of the current time is left as it is.
		find(dialog.getWindow().getDecorView(), DatetimePickerView.class).setDate(time.getTime());
		dialog.findViewById(R.id.dialog_ok).performClick();
		// After OK the screen asks for days, and they are answered here.
		pickMondayAndFriday(screen);

		ClockEntity first = clocks.query(1L);
		assertEquals(6, first.getHour());
		assertEquals(45, first.getMintune());
		assertEquals(0xC4, first.getWeek());
		assertEquals(1, first.getClockOpenFlag());
		// The first clock's slot on the alarm characteristic starts at byte 8: the day byte, then
		// minute 45, then hour 6.
		await(() -> band.value(Constants.BAND_CHARACTERISTIC_ALARM)[8] == (byte) 0xC4);
		assertEquals(45, band.value(Constants.BAND_CHARACTERISTIC_ALARM)[9]);
		assertEquals(6, band.value(Constants.BAND_CHARACTERISTIC_ALARM)[10]);

		// The row's open button switches clock 1 off in the DAO at once, and the band's day byte
		// clears after that.
		list.getChildAt(0).findViewById(R.id.button_open_clock).performClick();
		assertEquals(0, clocks.query(1L).getClockOpenFlag());
		await(() -> band.value(Constants.BAND_CHARACTERISTIC_ALARM)[8] == 0);
	}

	@Test
	public void sedentaryReminderReadsTheBandAndWritesItsSetting() throws Exception {
		BandStandIn band = BandStandIn.connect(app, false);
		// The test writes into the array band.value returns, and the checks below expect the
		// screen to read back start hour 9, end hour 18 and interval 30 from it.
		byte[] onBand = band.value(Constants.BAND_CHARACTERISTIC_SEDENTARY);
		onBand[0] = (byte) 0x84;
		onBand[1] = 9;
		onBand[2] = 18;
		onBand[3] = 30;
		// The band hands read data on only while a screen listens; the main screen does that in the app.
		WristBandDevice.getInstance(app).setListener((OnWristBandListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { OnWristBandListener.class }, (proxy, method, args) -> null), null);
		SedentaryActivity screen = Robolectric.buildActivity(SedentaryActivity.class).setup().get();
		// The end hour is the value waited for; the other settings are checked once it has
		// arrived.
		await(() -> config.getEndHour() == 18);
		assertTrue(config.isSendaryOpenorclose());
		assertEquals(9, config.getStartHour());
		assertEquals("30", config.getSedentaryTime());

		screen.findViewById(R.id.sedentary_repeat).performClick();
		pickMondayAndFriday(screen);
		await(() -> band.value(Constants.BAND_CHARACTERISTIC_SEDENTARY)[0] == (byte) 0xC4);
		// The whole characteristic is compared: the new day byte has replaced 0x84, and the times
		// are kept.
		assertArrayEquals(new byte[] { (byte) 0xC4, 9, 18, 30 }, band.value(Constants.BAND_CHARACTERISTIC_SEDENTARY));

		screen.findViewById(R.id.sedentary_on_off).performClick();
		assertFalse(config.isSendaryOpenorclose());
		await(() -> band.value(Constants.BAND_CHARACTERISTIC_SEDENTARY)[0] == 0);
	}

	@Test
	public void mirrorTakesAPictureWhenTheBandsButtonIsPressed() throws Exception {
		BandStandIn band = BandStandIn.connect(app, true);
		ActivityController<MirrorActivity> mirror = Robolectric.buildActivity(MirrorActivity.class).setup();
		await(() -> !packets(band, 0x40).isEmpty());
		// Opening the mirror sends a 0x40 packet with byte 4 set to 1; pausing it later sends a
		// second one with 0.
		assertEquals(1, packets(band, 0x40).get(0)[4]);

		// The band's button press makes the screen save one picture into the public DCIM folder;
		// the check counts on DCIM being empty beforehand.
		band.press(1);
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		await(() -> dcim.list() != null && dcim.list().length == 1);
		assertTrue(dcim.list()[0].startsWith("selfie_"));

		// Pausing, not finishing, is enough to send the second packet.
		mirror.pause();
		await(() -> packets(band, 0x40).size() == 2);
		assertEquals(0, packets(band, 0x40).get(1)[4]);
	}

	@Test
	public void facebookSwitchedOnReachesTheBand() throws Exception {
		BandStandIn band = BandStandIn.connect(app, true);
		MessagePushActivity push = Robolectric.buildActivity(MessagePushActivity.class).setup().get();
		// Switching the push on stores the package name whose notifications are passed on.
		push.findViewById(R.id.push_facebook).performClick();
		assertEquals("com.facebook.katana", config.getMessageFacebook());

		// The service is created but not bound, and onNotificationPosted is called directly with
		// the notification the shadow holds.
		NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
		ShadowNotificationListenerService shadow = Shadow.extract(monitor);
		Notification facebook = new Notification();
		facebook.tickerText = "Ann: hello";
		shadow.addActiveNotification("com.facebook.katana", 1, facebook);
		monitor.onNotificationPosted(monitor.getActiveNotifications()[0]);
		await(() -> !packets(band, 0x31).isEmpty());
		byte[] alert = packets(band, 0x31).get(0);
		// The text after the first six bytes is the app name and the ticker text joined by |.
		assertEquals("facebook|Ann: hello", new String(alert, 6, alert.length - 6));
	}

	@Test
	public void firmwareIsDownloadedAndSentToTheBandInUpdateMode() throws Exception {
		// Runs a local cloud server for the account and the firmware. It is stopped in finally
		// even when an assert fails.
		CloudServer server = CloudServer.start();
		try {
			assertEquals(0, PasswordScreensTest.account(app, "fw@example.com", "register", "secret1"));
			config.setPassword("secret1");
			BandStandIn band = BandStandIn.connect(app, true);
			server.setFirmwareVersion(0x01000308); // one after the band's 1.0.3.7 (model "W5+ ")
			config.setPower("80");
			config.setDerviceAddress(BandStandIn.ADDRESS);
			HardwareUpdateActivity screen = Robolectric.buildActivity(HardwareUpdateActivity.class).setup().get();
			View progress = screen.findViewById(R.id.tasks_view);
			// Waits for the progress view to become clickable; by then the downloaded file must be
			// on disk and start like Intel HEX, whose records begin with ':'.
			await(progress::isClickable);
			File firmware = new File(Environment.getExternalStorageDirectory(), "WiamLife/V6.hex");
			byte[] hex = Files.readAllBytes(firmware.toPath());
			assertTrue(hex.length > 16 && hex[0] == ':');

			progress.performClick();
			// Six seconds of main-looper time let delayed steps run. After that one 0x03 packet
			// has reached the band and the stored address is null.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			assertEquals(1, packets(band, 0x03).size());
			assertEquals(null, config.getDerviceAddress());

			// The band restarts in update mode: it advertises the DFU service under its update name.
			BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
			// A separate device that carries the update name.
			BluetoothDevice dfu = adapter.getRemoteDevice("C0:FF:EE:00:00:02");
			shadowOf(dfu).setName("Band-DFU");
			// 31 bytes, the size of a legacy advertising payload. The update service UUID follows
			// the leading bytes, written little-endian with its least significant half first.
			ByteBuffer record = ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN);
			record.put(new byte[] { 2, 0x01, 0x06, 17, 0x07 });
			record.putLong(Constants.UPDATE_SERVICE_MAIN.getLeastSignificantBits());
			record.putLong(Constants.UPDATE_SERVICE_MAIN.getMostSignificantBits());
			// it advertises twice before the scan ends: one update starts
			for (int twice = 0; twice < 2; twice++) {
				// Iterates over a copy because a callback may stop the scan and change the set
				// while it is being walked.
				for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
					scan.onLeScan(dfu, -50, record.array());
				}
			}
			List<Intent> updates = new ArrayList<>();
			// Drains every started service intent and keeps those for DfuService. Two adverts must
			// still start only one update.
			for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
				if (DfuService.class.getName().equals(next.getComponent().getClassName())) {
					updates.add(next);
				}
			}
			assertEquals(1, updates.size());
			Intent started = updates.get(0);
			// The update is aimed at the advertising device's address and at the downloaded file.
			assertEquals(dfu.getAddress(), started.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
			assertEquals(firmware.getPath(), started.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH"));
			assertEquals(4, started.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 0));
		} finally {
			server.stop();
		}
	}
}
