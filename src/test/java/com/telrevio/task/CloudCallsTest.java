/*
 * Runs each cloud request the screens make through QueryNetworkDataAsyncTask against a local
 * server, which is started before and stopped after every test. Each test checks both the result
 * code the listener hears and what the task wrote into UserConfig or the download tables. Most
 * tests first register through account, which also stores the credentials in UserConfig. Later
 * requests then carry the new uid, and downloads can be looked up by the account's email.
 */
package com.telrevio.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DownloadSleepDataDAO;
import com.telrevio.dao.DownloadSportDAO;
import com.telrevio.moldel.DlPedoData;
import com.telrevio.moldel.EdtProfile;
import com.telrevio.moldel.FwupdateResponse;
import com.telrevio.moldel.Fwupdaterequest;
import com.telrevio.moldel.GetProfile;
import com.telrevio.moldel.PersonGrade;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.Register;
import com.telrevio.moldel.UploadData;
import com.telrevio.moldel.UploadEntity;
import com.telrevio.moldel.UserConfig;
import com.telrevio.moldel.VersionsDetection;
import com.telrevio.stubs.cloud.CloudServer;
import com.telrevio.task.QueryNetworkDataAsyncTask.QueryNetworkDataParam;
import com.telrevio.util.Base64;
import com.telrevio.util.Utils;
import com.telrevio.wolder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The cloud calls as the screens make them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudCallsTest {

	private static final String EMAIL = "ann@example.com";
	private final Context context = RuntimeEnvironment.getApplication();
	private CloudServer server;
	private UserConfig config;

	@Before
	public void setUp() {
		server = CloudServer.start();
		config = UserConfig.getInstance(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs one call the way the screens do and returns the code its listener heard. */
	private int call(String name, String method, String content) throws Exception {
		return call(context, false, name, method, content);
	}

	private int call(Context from, boolean showDialog, String name, String method, String content) throws Exception {
		// Starts at Integer.MIN_VALUE, so a listener that was never called shows as that value
		// rather than as a plausible code.
		final int[] heard = { Integer.MIN_VALUE };
		QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(from, R.string.message_login_loading,
				R.string.message_login_success, showDialog, result -> heard[0] = result);
		// The body is the content Base64-encoded and wrapped by Utils.getRequestMap under the
		// method. The name is the task's call name, which can differ from the method.
		task.execute(new QueryNetworkDataParam(name, Utils.getRequestMap(method, Base64.encode(content.getBytes()))));
		// get waits up to ten seconds for the background part. The listener runs from
		// onPostExecute on the main looper, so the looper is idled before heard is read.
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return heard[0];
	}

	private int account(String method, String password) throws Exception {
		Register register = new Register();
		register.setEmail(EMAIL);
		register.setPassword(password);
		// The download tables are later queried by this email, so it is stored in UserConfig along
		// with the password.
		config.setUserName(EMAIL);
		config.setPassword(password);
		return call(method, method, register.toJson());
	}

	@Test
	public void registerSignInAndRefusals() throws Exception {
		// A first registration gives 0 and stores a uid. The same email again must give 2004.
		assertEquals(0, account("register", "secret1"));
		long uid = config.getNewUID();
		assertTrue(config.isSpalish());
		assertEquals(2004, account("register", "secret1"));
		// The uid is zeroed so the login must bring the same uid back. A wrong password must then
		// give 2001.
		config.setNewUID(0);
		assertEquals(0, account("login", "secret1"));
		assertEquals(uid, config.getNewUID());
		assertEquals(2001, account("login", "wrong"));
	}

	@Test
	public void editedProfileAndPhotoComeBack() throws Exception {
		account("register", "secret1");
		EdtProfile profile = new EdtProfile();
		profile.setUid(config.getNewUID());
		profile.setPassword("secret1");
		profile.setNickname("Ann");
		profile.setHeight(168);
		profile.setWeight(57);
		profile.setBirthday("1990-04-02");
		profile.setGender("female");
		assertEquals(0, call("edtProfile", "edtProfile", profile.toJson()));
		// Built by hand, and sent under a call name unlike its method. A successful upload leaves
		// a photo URL in UserConfig.
		String icon = "{\"uid\":" + config.getNewUID() + ",\"password\":\"secret1\",\"icon\":\"iVBORw0KGgo=\"}";
		assertEquals(0, call("edtProfileUserphoto", "savemembericon", icon));
		String photo = config.getPhotoURL();

		// Clearing both makes getProfile the only way they can be filled again. The height sent as
		// a number comes back as the string 168.
		config.setUserInfo(null);
		config.setPhotoURL(null);
		GetProfile get = new GetProfile();
		get.setUid(config.getNewUID());
		get.setPassword("secret1");
		assertEquals(0, call("getProfile", "getProfile", get.toJson()));
		PersonInfo info = new Gson().fromJson(config.getUserInfo(), PersonInfo.class);
		assertEquals("Ann", info.getNickName());
		assertEquals("168", info.getHeight());
		assertEquals("female", config.getGender());
		assertEquals(photo, config.getPhotoURL());
		assertTrue(photo.startsWith(server.getBaseUrl()));
	}

	@Test
	public void uploadedRecordsComeBackAsDays() throws Exception {
		account("register", "secret1");
		// Two minutes of one day and an entry of the day before, which takes an extra trailing
		// argument. The download asks by day over a range covering both.
		UploadEntity upload = new UploadEntity(config.getNewUID(), "secret1", Arrays.asList(
				new UploadData("202612150810", "1", "120", "80", "5", 0),
				new UploadData("202612150811", "1", "30", "20", "1", 0),
				new UploadData("202612140900", "0", "9000", "6000", "300", 0, 45)));
		assertEquals(0, call("udPedoData", "udPedoData", upload.toJson()));
		DlPedoData dl = new DlPedoData();
		dl.setUid(config.getNewUID());
		dl.setPassword("secret1");
		dl.setGranu("day");
		dl.setData_type("sport");
		dl.setStartTime("197001010000");
		dl.setEndTime("202612152359");
		assertEquals(0, call("dlPedoData", "dlPedoData", dl.toJson()));
		// Both days must be in the table, with the later one as this account's newest date.
		DownloadSportDAO dao = (DownloadSportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
		assertTrue(dao.queryDatabyDate("20261214", EMAIL));
		assertEquals("20261215", dao.getDateMax(EMAIL));
	}

	@Test
	public void sleepAnswerLandsUnderItsOwnName() throws Exception {
		account("register", "secret1");
		JsonObject night = new JsonObject();
		night.addProperty("date", "20261214");
		// The night is given to the server directly. The request goes as a query string rather
		// than JSON, and the night must then be the newest date in the sleep download table.
		server.addSleep(EMAIL, night);
		String query = "uid=" + config.getNewUID() + "&password=secret1&startTime=197001010000&endTime=202612152359";
		assertEquals(0, call("user_download_sleep_data", "dlSleepData", query));
		DownloadSleepDataDAO dao = (DownloadSleepDataDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.SLEEP_DOWNLOAD_DATA);
		assertEquals("20261214", dao.getDateMax(EMAIL));
	}

	@Test
	public void versionGradeAndFirmwareFillTheConfig() throws Exception {
		account("register", "secret1");
		// The server offers version 40 against the app's 37. The task must record the new version,
		// its detail text, and a download URL on this server.
		server.setAppVersion(40, "One$Two");
		VersionsDetection version = new VersionsDetection();
		version.setOs("Android");
		version.setVer("37");
		assertEquals(0, call("appUpdate", "appUpdate", version.toJson()));
		assertEquals("40", config.getVer());
		assertEquals("One$Two", config.getUpdateDetail());
		assertTrue(config.getUrl().startsWith(server.getBaseUrl()));

		// Its result is not checked. It only has to come before getgrade, which must then give
		// level 1 and a ratio of one half.
		UploadEntity upload = new UploadEntity(config.getNewUID(), "secret1",
				Arrays.asList(new UploadData("202612140900", "0", "25000", "1", "1", 0)));
		call("udPedoData", "udPedoData", upload.toJson());
		PersonGrade grade = new PersonGrade();
		grade.setUid(config.getNewUID());
		grade.setPassword("secret1");
		assertEquals(0, call("getgrade", "getgrade", grade.toJson()));
		assertEquals(1, config.getLevel());
		assertEquals(0.5f, config.getUpdateRatio(), 0.001f);

		// Reports firmware version 3 and asks for firmware. The stored answer must call for an
		// update to another version, with the file on this server.
		Fwupdaterequest fw = new Fwupdaterequest();
		fw.setUid(config.getNewUID());
		fw.setPassword("secret1");
		fw.setDevicemodel("I5");
		fw.setNeedFW(1);
		fw.setPlatform("Nordic");
		fw.setDeviceversion(3);
		assertEquals(0, call("fwupdaterequest", "fwupdaterequest", fw.toJson()));
		FwupdateResponse response = new Gson().fromJson(config.getFmVersionInfo(), FwupdateResponse.class);
		assertEquals(1, response.getNeedupdate());
		assertNotEquals(3, response.getDeviceversion());
		assertTrue(response.getFw().startsWith(server.getBaseUrl()));
	}

	@Test
	public void serverDownGivesNoNetworkAfterTheLoadingText() throws Exception {
		// With the server stopped the call must give -3. The progress dialog still carries the
		// loading text and must be dismissed by the time the listener is heard.
		server.stop();
		Activity screen = Robolectric.setupActivity(Activity.class);
		assertEquals(-3, call(screen, true, "login", "login", "{\"email\":\"" + EMAIL + "\",\"password\":\"x\"}"));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.message_login_loading), shadowOf(dialog).getMessage().toString());
		assertFalse(dialog.isShowing());
	}
}
