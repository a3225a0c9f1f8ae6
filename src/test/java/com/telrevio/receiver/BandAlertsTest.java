/*
 * Checks the phone-to-band alert path end to end: incoming calls, notification posts and
 * accessibility events should each end as packets at a BandStandIn. setUp gives every test a user,
 * the six default alarms and a connected band. alerts waits for a given number of 0x31-header
 * packets and returns them, and text decodes an alert's payload from byte 6. The tests compare
 * length, type and flag bytes and decoded text, and they check that a repeated post goes out once
 * and that the push is stored.
 */
package com.telrevio.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.telrevio.common.RecorderService;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.SoftPushDAO;
import com.telrevio.devices.BandStandIn;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.moldel.FMdeviceInfo;
import com.telrevio.moldel.UserConfig;
import com.telrevio.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BandAlertsTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private BandStandIn band;

	/** The phone's contacts: one, Alice, at 5550100. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { PhoneLookup.DISPLAY_NAME });
			// Only the one known number yields a row; any other lookup gets an empty cursor, which
			// is how the unknown-number case below arises.
			if ("5550100".equals(uri.getLastPathSegment())) {
				cursor.addRow(new Object[] { "Alice" });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		UserConfig.getInstance(context).setUserName("ann@example.com");
		ClockDAO clocks = (ClockDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.CLOCK_DATA);
		for (int i = 1; i < 7; i++) {
			clocks.insert(new ClockEntity(i, 1)); // the alarms as the first launch stores them
		}
		// Connected after the config and alarms are in place; the old-protocol test replaces this
		// band with one connected with false.
		band = BandStandIn.connect(context, true);
	}

	/** The alert packets (header 0x31) the band took since the start-up. */
	private List<byte[]> alerts(int expected) throws InterruptedException {
		// Waits up to three seconds for the expected count, then 300 ms more, so an unwanted extra
		// alert such as a duplicate would also be caught.
		long end = System.currentTimeMillis() + 3000;
		while (alertCount() < expected && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		List<byte[]> alerts = band.packets();
		alerts.removeIf(p -> p[2] != 0x31);
		return alerts;
	}

	private int alertCount() {
		return (int) band.headers().stream().filter(h -> h == 0x31).count();
	}

	private static String text(byte[] packet) {
		// Decodes everything after the first six bytes as UTF-8, which is where the tests read an
		// alert's text.
		return new String(packet, 6, packet.length - 6, StandardCharsets.UTF_8);
	}

	@Test
	public void ringingSendsTheContactNameOrTheNumberInTheBandsForm() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
		// Idling delivers the broadcast, which is queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		byte[] named = alerts(1).get(0);
		// Byte 4 is 1 for this call alert, and the text is the contact's name rather than the
		// number.
		assertEquals(1, named[4]);
		assertEquals("Alice", text(named));

		FMdeviceInfo plain = new FMdeviceInfo();
		plain.setModel("W4  ");
		// With device info for this model stored, the unknown number is sent as glyphs instead of
		// text. CallReceiver is called directly, so no broadcast is needed.
		UserConfig.getInstance(context).setDevicesInfo(plain.toJson());
		new CallReceiver().onReceive(context, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550199"));
		byte[] number = alerts(2).get(1);
		// type 1, then per digit a narrow flag and a glyph of 16 bytes
		assertEquals(1 + 7 * 17, number[3]);
		// Byte 3 held 1 + 7 * 17 = 120; byte 4 is the type and byte 5 is the first digit's narrow
		// flag, 0.
		assertEquals(1, number[4]);
		assertEquals(0, number[5]);
	}

	@Test
	public void smsAndFacebookGoToTheBandOnceAndThePushIsStored() throws Exception {
		UserConfig config = UserConfig.getInstance(context);
		// setApkPackage names the SMS app's package and setMessageFacebook the social app's; the
		// uid 42 is what the stored push is filed under.
		config.setApkPackage("com.android.mms");
		config.setMessageFacebook("com.facebook.katana");
		config.setNewUID(42);
		NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
		ShadowNotificationListenerService shadow = Shadow.extract(monitor);
		// An earlier notification without ticker text sits at index 0; only the one at index 1 is
		// posted.
		shadow.addActiveNotification("com.android.mms", 0, new Notification()); // no ticker text
		Notification sms = new Notification();
		sms.tickerText = "Bob: hi";
		shadow.addActiveNotification("com.android.mms", 1, sms);
		monitor.onNotificationPosted(monitor.getActiveNotifications()[1]);
		// Posting the same notification twice must give a single alert.
		monitor.onNotificationPosted(monitor.getActiveNotifications()[1]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("sms|Bob: hi"), Arrays.asList(alerts(1).stream().map(BandAlertsTest::text).toArray()));

		config.setApkPackage(null);
		Notification facebook = new Notification();
		facebook.tickerText = "Ann: hello";
		shadow.addActiveNotification("com.facebook.katana", 2, facebook);
		monitor.onNotificationPosted(monitor.getActiveNotifications()[2]);
		monitor.onNotificationPosted(monitor.getActiveNotifications()[2]);
		List<byte[]> alerts = alerts(2);
		// Two alerts in all, the SMS one and one for the two social posts, so the repeat is
		// dropped again.
		assertEquals(2, alerts.size());
		assertEquals("facebook|Ann: hello", text(alerts.get(1)));
		SoftPushDAO pushed = (SoftPushDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.SOFT_PUSH);
		// The social message is stored under uid 42 and found by its ticker text.
		assertEquals(42, pushed.queryMessagePush("42", "Ann: hello"));
	}

	/** An old-protocol band, which sends no device info, gets the SMS sender's name. */
	@Test
	public void smsSenderGoesToAnOldProtocolBand() throws Exception {
		band = BandStandIn.connect(context, false);
		UserConfig config = UserConfig.getInstance(context);
		config.setDevicesInfo(null);
		config.setApkPackage("com.android.mms");
		NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
		Notification sms = new Notification();
		sms.tickerText = "Bob: hi";
		((ShadowNotificationListenerService) Shadow.extract(monitor)).addActiveNotification("com.android.mms", 1, sms);
		// This check reads the value held for the phone-alert characteristic, not the 0x31 packets
		// the other tests count.
		monitor.onNotificationPosted(monitor.getActiveNotifications()[0]);
		// type 2 (message), three glyphs of 32 bytes (the capital makes them wide), the end of the alert
		assertArrayEquals(new byte[] { 2, 3 * 32, 1, 0x10 }, band.value(Constants.BAND_CHARACTERISTIC_PHONE_ALERT));
	}

	@Test
	public void recorderServiceSendsQqNotifications() throws Exception {
		// The configured package name is the same one the event carries below.
		UserConfig.getInstance(context).setQqPackageName("com.tencent.mobileqq");
		RecorderService service = Robolectric.buildService(RecorderService.class).create().get();
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName("com.tencent.mobileqq");
		event.getText().add("hi");
		service.onAccessibilityEvent(event);
		byte[] qq = alerts(1).get(0);
		// type 2 (message), then per letter a wide flag and a glyph of 32 bytes
		assertEquals(1 + 2 * 33, qq[3]);
		// Byte 3 held 1 + 2 * 33 = 67. Byte 4 is the type 2, byte 5 is the first letter's wide
		// flag, and byte 38, 33 bytes further on, is the second letter's.
		assertEquals(2, qq[4]);
		assertEquals(1, qq[5]);
		assertEquals(1, qq[38]);
	}
}
