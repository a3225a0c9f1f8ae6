/*
 * Tests WristBandDevice against a BandStandIn on both band protocols: scanning, the start-up
 * exchange, alarms written from the stored clocks, stored day and minute figures, and uploads to
 * CloudServer. connect() attaches a band, hands the newest found WristBand to the device and
 * connects. Meanwhile, screen answers the characteristic callback by asking for pairing.
 * Assertions read the band's recorded headers, packets or read/write log, as well as the DAOs and
 * UserConfig. The tests mix looper idling with real sleeps because the band answers on other
 * threads.
 */
package com.telrevio.bluebooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DialySportDAO;
import com.telrevio.dao.DownloadSportDAO;
import com.telrevio.dao.LocalSportDAO;
import com.telrevio.devices.BandStandIn;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.moldel.DailySport;
import com.telrevio.moldel.DateUtil;
import com.telrevio.moldel.Register;
import com.telrevio.moldel.FMdeviceInfo;
import com.telrevio.moldel.UserConfig;
import com.telrevio.moldel.WristBand;
import com.telrevio.stubs.cloud.CloudServer;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Constants;
import com.telrevio.util.Utils;
import com.telrevio.wolder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WristBandDeviceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Holds every band the scan reports, in order. connect() takes the last one, so a second
	 * connect uses the newest band.
	 */
	private final List<WristBand> found = new ArrayList<WristBand>();
	/**
	 * Set by connect(). screen's pairing callback uses it, so it must be set before the first
	 * callback arrives.
	 */
	private WristBandDevice wristBand;

	/** A screen as SportFragment is one: it pairs an old-protocol band when asked to. */
	private final OnWristBandListener screen = new OnWristBandListener() {
		public void onWristBandFind(WristBand dev) {
			found.add(dev);
		}

		public void onWristBandConnected() {
		}

		public void onWristBandWriteLit(boolean result) {
		}

		public void onWristBandCharacteristic() {
			wristBand.writeWristBandPair();
		}
	};

	/** The six alarms, on every day at 7:01, 8:02 ... 12:06. */
	@Before
	public void setUp() throws Exception {
		UserConfig.getInstance(context).setUserName("ann@example.com");
		ClockDAO clocks = (ClockDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.CLOCK_DATA);
		for (int id = 1; id <= 6; id++) {
			ClockEntity clock = new ClockEntity();
			clock.setClockId(id);
			clock.setClockOpenFlag(1);
			clock.setWeek(0x7F);
			clock.setHour(6 + id);
			clock.setMintune(id);
			clocks.insert(clock);
		}
	}

	/** The account ann@example.com on the cloud server, its password stored on the phone. */
	private void register() throws Exception {
		Register register = new Register();
		register.setEmail("ann@example.com");
		register.setPassword("secret1");
		UserConfig.getInstance(context).setPassword("secret1");
		QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(context, R.string.message_register_loading,
				R.string.message_login_success, false, result -> { });
		task.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam("register",
				Utils.getRequestMap("register", Base64.encode(register.toJson().getBytes()))));
		task.get(10, TimeUnit.SECONDS);
	}

	/** Runs the main thread until the user's rows of the date are marked as sent, or for 50 s; gives how many are. */
	private static int sent(DialySportDAO daily, String date) throws InterruptedException {
		// The selection arguments fill the two ? placeholders in order.
		String[] sent = { "ann@example.com", date };
		// Runs up to 100 rounds of 500 ms looper time plus 20 ms of sleep, which is 50 s of looper
		// time and about 2 s of real time. It returns 0 instead of failing, leaving the caller's
		// assertion to report the problem.
		for (int i = 0; i < 100 && daily.query(null, "EMAIL=? AND DATE=? AND _UPLOADED=1", sent, null, null, null,
				null).isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(20);
		}
		return daily.query(null, "EMAIL=? AND DATE=? AND _UPLOADED=1", sent, null, null, null, null).size();
	}

	private BandStandIn connect(String name, boolean newProtocol, long clockOffsetMillis) {
		BandStandIn band = BandStandIn.attach(context, name, newProtocol);
		// The offset is set before the band advertises, so it is in place when start-up syncs the
		// clock. Tests then expect it to be back at 0.
		band.clockOffsetMillis = clockOffsetMillis;
		wristBand = WristBandDevice.getInstance(context, screen, null);
		wristBand.startLeScan();
		band.advertise();
		// Relies on advertise having reported the band to screen. With no report, found is empty
		// and get throws.
		wristBand.setLeDevice(found.get(found.size() - 1));
		wristBand.connect();
		return band;
	}

	@Test
	public void scanReportsTheNameOrTheScanRecordName() {
		// A band with no name is expected to be reported under its scan record name, which is
		// Band-W5 here.
		connect(null, true, 0);
		connect("Band-X7", true, 0);
		assertEquals("Band-W5", found.get(0).getName());
		assertEquals("Band-X7", found.get(1).getName());
		assertEquals(BandStandIn.ADDRESS, found.get(1).getAddress());
	}

	@Test
	public void newProtocolStartsUpOneWriteAtATimeAndStoresWhatTheBandSends() throws Exception {
		BandStandIn band = connect("Band-W5", true, 5 * 60 * 1000);
		// Holding acknowledgements shows that the device waits: while the first packet is
		// unanswered, no second packet may be sent.
		band.holdAcks(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(band.awaitHeader(0x14, 2000));
		Thread.sleep(300);
		// After a 300 ms pause there must still be exactly one packet, which proves that nothing
		// else was written before the acknowledgement.
		assertEquals(1, band.packets().size());
		band.holdAcks(false);
		assertTrue(band.releaseAck());
		assertTrue(band.awaitHeader(0x10, 5000));

		// headers() gives one value per packet in send order. Start-up is expected to be eight
		// 0x14 packets followed by the eight listed, ending with 0x10.
		List<Integer> startUp = new ArrayList<Integer>(Collections.nCopies(8, 0x14));
		startUp.addAll(Arrays.asList(0x12, 0x00, 0x11, 0x27, 0x23, 0x25, 0x18, 0x10));
		assertEquals(startUp, band.headers());
		// after slots 0 and 1, each stored alarm: slot, 0, days, hour, minute
		assertArrayEquals(new byte[] { 0x21, (byte) 0xFF, 0x14, 5, 2, 0, 0x7F, 7, 1 }, band.packets().get(2));
		// The band's clock started five minutes off, and start-up is expected to have set it back
		// to 0.
		assertEquals(0, band.clockOffsetMillis);

		String today = new DateUtil().getSyyyyMMddDate();
		String email = "ann@example.com";
		DialySportDAO daily = (DialySportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.DIALOY_SPORT_DATA);
		// Expects one daily row for today under today's date followed by 0000, and two rows in
		// total for the user.
		assertEquals(1, daily.querySumByFlag("DATE", today + "0000", email));
		assertEquals(2, daily.query(new String[] { "STEPS" }, "EMAIL=?", new String[] { email }, null, null, null, null).size());
		DownloadSportDAO download = (DownloadSportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
		assertEquals(4321, download.queryDatabyDateStep(today, email));
		LocalSportDAO minutes = (LocalSportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.LOCAL_SPORT_DATA);
		assertEquals(2, minutes.querySumByFlagFlag("STEPS", "", "", "", "0", "B", email));
		UserConfig config = UserConfig.getInstance(context);
		DailySport sport = new Gson().fromJson(config.getDailySport(), DailySport.class);
		assertEquals(4321, sport.getSteps());
		assertEquals(new DateUtil().getYyyyMMddDate(), sport.getDaily_date());
		FMdeviceInfo info = new Gson().fromJson(config.getDevicesInfo(), FMdeviceInfo.class);
		// The model is compared exactly as stored, including its trailing space.
		assertEquals("W5+ ", info.getModel());
		assertEquals("1.0.3.7", info.getSwversion());
		assertEquals(2, config.getFont_lib());

		// The power read is queued on NewAgreementBackgroundThreadManager. The band's 0x01 answer
		// is then expected in UserConfig as "80" after a short pause.
		NewAgreementBackgroundThreadManager.getInstance().addTask(new WriteOneDataTask(context, wristBand.getPower()));
		assertTrue(band.awaitHeader(0x01, 3000));
		Thread.sleep(300);
		assertEquals("80", config.getPower());

		band.press(1);
		band.press(2);
		// reduce((a, b) -> b) picks the last broadcast sent, which must be the selfie action after
		// the two presses.
		assertEquals("com.telrevio.ACTION_SELFIE_DATA", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.stream().reduce((a, b) -> b).get().getAction());
		assertTrue(ZeronerApplication.mPlayer.isPlaying());
	}

	@Test
	public void oldProtocolPairsReadsItsCharacteristicsAndWritesTheAlarms() throws Exception {
		// ALERT_FLAG is a static field on ZeronerApplication, so it is set before connect for
		// start-up to see it.
		ZeronerApplication.ALERT_FLAG = 1;
		BandStandIn band = connect("Band-W5", false, 5 * 60 * 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Waits for nine log entries, then for 300 ms so the last answer can be handled.
		band.awaitLog(9, 5000);
		Thread.sleep(300);

		// Each log entry names the access, R or W, and its characteristic. The order is the
		// pairing write, three reads, two writes, then three more FF24 reads.
		assertEquals(Arrays.asList("W FF21", "R FF22", "R FF23", "R FF24", "W FF27", "W FF22", "R FF24", "R FF24", "R FF24"),
				band.log());
		assertEquals(0, band.clockOffsetMillis);
		byte[] alarms = band.value(Constants.BAND_CHARACTERISTIC_ALARM);
		// Only bytes 8 to 11 of the alarm characteristic are checked. 0x7F and 7 match the days
		// and hour of the first stored alarm.
		assertArrayEquals(new byte[] { 0x7F, 1, 7, 0 }, Arrays.copyOfRange(alarms, 8, 12));
		LocalSportDAO minutes = (LocalSportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.LOCAL_SPORT_DATA);
		assertEquals(2, minutes.querySumByFlagFlag("STEPS", "", "", "", "0", "B", "ann@example.com"));
		assertEquals(4321, new Gson().fromJson(UserConfig.getInstance(context).getDailySport(), DailySport.class).getSteps());
		// newAPI is a static flag. Its being false here confirms that the old protocol was chosen
		// for the connection.
		assertTrue(!ZeronerApplication.newAPI && wristBand.isConnected());

		wristBand.writeWristBandLit(true);
		// Lighting with true is expected to write the single byte 2 to the pair characteristic.
		assertArrayEquals(new byte[] { 2 }, band.value(Constants.BAND_CHARACTERISTIC_PAIR));
	}

	/** After an old-protocol band's days went up, the seventh daily read after it sends them again. */
	@Test
	public void oldProtocolUploadsTheDaysAgainAfterASuccessfulUpload() throws Exception {
		CloudServer server = CloudServer.start();
		try {
			register();
			ZeronerApplication.firstFlat = true;
			BandStandIn band = connect("Band-W5", false, 0);
			DialySportDAO daily = (DialySportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.DIALOY_SPORT_DATA);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			band.awaitLog(3, 5000);
			Thread.sleep(300);
			// Today's key is taken from the first stored row rather than computed, so it matches
			// whatever date format the DAO writes.
			String today = daily.query(null, null, null, null, null, null, null).get(0).getDate();
			assertEquals(1, sent(daily, today));
			// Seven more daily reads follow. The loop below waits up to about 5 s until FF23 has
			// been read eight times: once at start-up plus these seven.
			for (int i = 0; i < 7; i++) {
				wristBand.readCharacteristicOld();
			}
			for (int i = 0; i < 250 && Collections.frequency(band.log(), "R FF23") < 8; i++) {
				Thread.sleep(20);
			}
			Thread.sleep(300);
			// Right after those reads, today's row must no longer be marked as sent, and sent()
			// then waits for it to be uploaded again.
			assertEquals(0, daily.query(null, "DATE=? AND _UPLOADED=1", new String[] { today }, null, null, null, null).size());
			assertEquals(1, sent(daily, today));
		} finally {
			server.stop();
		}
	}

	/**
	 * The days a band sent go up to the account on the cloud at its next start-up and are marked as
	 * sent (yesterday's; today's row is replaced by the band's new figures meanwhile).
	 */
	@Test
	public void daysGoUpToTheCloudAtTheNextStartUp() throws Exception {
		CloudServer server = CloudServer.start();
		try {
			register();
			BandStandIn band = connect("Band-W5", true, 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
			// The first start-up must have sent 0x18 before the second connect begins.
			assertTrue(band.awaitHeader(0x18, 5000));
			// The second connect attaches a new band without yesterday's figures. The row stored
			// by the first start-up is expected to be uploaded and marked as sent.
			connect("Band-W5", true, 0).yesterday = null;
			DialySportDAO daily = (DialySportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.DIALOY_SPORT_DATA);
			// The date is moved back one day to give yesterday, and the DATE key is formed with
			// getSyyyyMMddDate followed by 0000.
			DateUtil yesterday = new DateUtil(new java.util.Date());
			yesterday.addDay(-1);
			assertEquals(1, sent(daily, yesterday.getSyyyyMMddDate() + "0000"));
		} finally {
			server.stop();
		}
	}
}
