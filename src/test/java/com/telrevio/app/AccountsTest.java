/*
 * Walks the app's account flows end to end under Robolectric against a CloudServer that is started
 * before each test and stopped after it, with Drive.phone preparing the context first. Screens are
 * opened with Drive.open, and next takes the following screen as the given activity class, so each
 * test follows the real screen order. post calls the server directly to seed accounts or to read
 * back what the app saved. rows counts a table's rows through DaoFactory, and launch opens the
 * loading screen and advances the main looper by three seconds.
 */
package com.telrevio.app;

import static com.telrevio.app.Drive.next;
import static com.telrevio.app.Drive.post;
import static com.telrevio.app.Drive.tap;
import static com.telrevio.app.Drive.type;
import static com.telrevio.app.Drive.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrevio.MainActivity;
import com.telrevio.activity.GuideActivity;
import com.telrevio.activity.InitialGenderActivity;
import com.telrevio.activity.InitialHeadNickName;
import com.telrevio.activity.InitialHeightWeightActivity;
import com.telrevio.activity.LoadingActivity;
import com.telrevio.activity.Login_activity;
import com.telrevio.activity.Register_activity;
import com.telrevio.dao.DaoFactory;
import com.telrevio.moldel.UserConfig;
import com.telrevio.stubs.cloud.CloudServer;
import com.telrevio.widgets.dialog.DatetimePickerView;
import com.telrevio.wolder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Launch, sign-in, registration with the first profile setup, QQ sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private CloudServer server;

	@Before
	public void setUp() {
		server = CloudServer.start();
		Drive.phone(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private int rows(int dao) {
		// With all seven query arguments null, this counts every row of the table.
		return DaoFactory.getInstance(context).getDAO(dao).query(null, null, null, null, null, null, null).size();
	}

	private void launch() {
		Drive.open(LoadingActivity.class);
		// Three seconds of looper time lets the loading screen's delayed work run before the test
		// looks at what it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void firstLaunchWritesBaseRowsThenGuideLeadsToSignIn() {
		launch();
		// A first launch seeds 10 weight rows and 6 alarm rows.
		assertEquals(10, rows(DaoFactory.WEIGHT_USER_DATA));
		assertEquals(6, rows(DaoFactory.CLOCK_DATA));
		GuideActivity guide = next(GuideActivity.class);
		// Three taps page through the guide to the sign-in screen, which leaves the spalist
		// connect flag at 2.
		tap(guide, R.id.guide_next);
		tap(guide, R.id.guide_next);
		tap(guide, R.id.guide_next);
		next(Login_activity.class);
		assertEquals(2, UserConfig.getInstance(context).getSpalistConnectflag());

		// With the first flag set, a second launch skips the guide and goes straight to the main
		// screen.
		UserConfig.getInstance(context).setFirst(true); // as a sign-in leaves it
		launch();
		next(MainActivity.class);
	}

	@Test
	public void signInRefusesEmptyAndBadEmailAndWrongPasswordThenOpensMain() throws Exception {
		// The account is registered directly on the server, so only the sign-in screen is under
		// test.
		post(server, "register", "{\"email\":\"bo@example.com\",\"password\":\"secret1\"}");
		Login_activity login = Drive.open(Login_activity.class);
		tap(login, R.id.login_login);
		// Empty and malformed emails are refused before any request, so the toast is already there
		// after the tap. The wrong password needs the server's answer, hence the until.
		assertEquals(context.getString(R.string.empty_username), ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_login_email, "bo.example.com");
		tap(login, R.id.login_login);
		assertEquals(context.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_login_email, "bo@example.com");
		type(login, R.id.edit_login_password, "wrong1");
		tap(login, R.id.login_login);
		until(() -> context.getString(R.string.message_login_error).equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.edit_login_password, "secret1");
		tap(login, R.id.login_login);
		next(MainActivity.class);
		// A successful sign-in stores the email as the user name along with a positive uid.
		assertEquals("bo@example.com", UserConfig.getInstance(context).getUserName());
		assertTrue(UserConfig.getInstance(context).getNewUID() > 0);
	}

	@Test
	public void signInWithoutTheServerSaysNoNetwork() {
		// Stopping the server first makes the request fail, which the screen reports as a network
		// error. A new server is started at the end so tearDown has one to stop.
		server.stop();
		Login_activity login = Drive.open(Login_activity.class);
		type(login, R.id.edit_login_email, "bo@example.com");
		type(login, R.id.edit_login_password, "secret1");
		tap(login, R.id.login_login);
		until(() -> context.getString(R.string.message_network_error).equals(ShadowToast.getTextOfLatestToast()));
		server = CloudServer.start();
	}

	@Test
	public void registrationRefusesShortPasswordAndTakenEmail() throws Exception {
		post(server, "register", "{\"email\":\"ed@example.com\",\"password\":\"secret1\"}");
		Register_activity register = Drive.open(Register_activity.class);
		type(register, R.id.register_name, "ed@example.com");
		// A three-letter password is refused before any request is sent.
		type(register, R.id.register_password, "abc");
		type(register, R.id.register_password_again, "abc");
		tap(register, R.id.to_register);
		assertEquals(context.getString(R.string.email_password_length), ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_password, "secret1");
		type(register, R.id.register_password_again, "secret1");
		tap(register, R.id.to_register);
		// The server refuses the taken email and the screen stays open.
		until(() -> context.getString(R.string.activity_user_exist).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!register.isFinishing());
	}

	/** Touches a ruler, drags it to the offset (dp) and lets go. */
	private void drag(View ruler, int dp, boolean vertical) {
		// Converts dp to pixels with the display density; for example, 175 dp at density 1.5 is
		// 262.5, which rounds to 263 px.
		int px = Math.round(dp * context.getResources().getDisplayMetrics().density);
		long t = SystemClock.uptimeMillis();
		// A down event and an up event frame a direct scrollTo, so the ruler sees a touch that
		// ends at the new offset.
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ruler.scrollTo(vertical ? 0 : px, vertical ? px : 0);
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// Half a second of looper time lets the work posted after the release run before the value
		// texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void registrationLeadsThroughFirstProfileSetupKeptOnServer() throws Exception {
		Register_activity register = Drive.open(Register_activity.class);
		type(register, R.id.register_name, "cy@example.com");
		type(register, R.id.register_password, "secret1");
		// A repeat that does not match is refused with the person_oldpassword_ng message.
		type(register, R.id.register_password_again, "secret2");
		tap(register, R.id.to_register);
		assertEquals(context.getString(R.string.person_oldpassword_ng), ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_password_again, "secret1");
		tap(register, R.id.to_register);
		// Registration hands over to the sign-in screen instead of signing in.
		Login_activity login = next(Login_activity.class);
		type(login, R.id.edit_login_email, "cy@example.com");
		type(login, R.id.edit_login_password, "secret1");
		tap(login, R.id.login_login);
		next(MainActivity.class);

		tap(next(InitialGenderActivity.class), R.id.initial_gender_male);
		InitialHeightWeightActivity hw = next(InitialHeightWeightActivity.class);
		// 175 dp down the height ruler reads 180 and 422 dp across the weight ruler reads 75, as
		// the assertions check.
		drag(hw.findViewById(R.id.height_scrollview), 175, true);
		drag(hw.findViewById(R.id.weight_scrollview), 422, false);
		assertEquals("180", ((TextView) hw.findViewById(R.id.height_text_value)).getText().toString());
		assertEquals("75", ((TextView) hw.findViewById(R.id.weight_text_value)).getText().toString());
		tap(hw, R.id.initial_steup_highweight_next);
		InitialHeadNickName nick = next(InitialHeadNickName.class);
		type(nick, R.id.nickname, "Cy");
		((DatetimePickerView) nick.findViewById(R.id.select_initial_birthday)).set(1990, 5, 17);
		tap(nick, R.id.initial_steup_ok);
		next(MainActivity.class);

		// The profile is read back with the uid from a fresh login, to check that the height,
		// weight, nickname, birthday and the gender from the male button reached the server.
		JsonObject loginAnswer = post(server, "login", "{\"email\":\"cy@example.com\",\"password\":\"secret1\"}");
		JsonObject profile = post(server, "getProfile", "{\"uid\":" + loginAnswer.get("uid") + ",\"password\":\"secret1\"}")
				.getAsJsonObject("data");
		assertEquals(180, profile.get("height").getAsInt());
		assertEquals(75, profile.get("weight").getAsInt());
		assertEquals("Cy", profile.get("nickname").getAsString());
		assertEquals("1990-05-17", profile.get("birthday").getAsString());
		assertEquals("male", profile.get("gender").getAsString());
	}

	@Test
	public void anAccountWithItsProfileSignedInAfterARegistrationSkipsTheSetup() throws Exception {
		JsonObject old = post(server, "register", "{\"email\":\"di@example.com\",\"password\":\"secret1\"}");
		// The JSON is left open so the edtProfile and getProfile calls below can each close it
		// with their own fields.
		String account = "{\"uid\":" + old.get("uid") + ",\"password\":\"secret1\"";
		post(server, "edtProfile", account + ",\"height\":181,\"weight\":79,\"birthday\":\"1979-11-02\"}");
		Register_activity register = Drive.open(Register_activity.class);
		type(register, R.id.register_name, "new@example.com");
		type(register, R.id.register_password, "secret1");
		type(register, R.id.register_password_again, "secret1");
		// A new registration comes before signing in with the old account. Because that account's
		// profile already exists, the setup screens are skipped.
		tap(register, R.id.to_register);
		Login_activity login = next(Login_activity.class);
		type(login, R.id.edit_login_email, "di@example.com");
		type(login, R.id.edit_login_password, "secret1");
		tap(login, R.id.login_login);
		// Reaching MainActivity directly shows the skip, and height 181 on the server shows that
		// nothing was overwritten.
		assertFalse(next(MainActivity.class).isFinishing());
		assertEquals(181, post(server, "getProfile", account + "}").getAsJsonObject("data").get("height").getAsInt());
	}

	@Test
	public void qqSignInCreatesItsAccountAndSignsIn() throws Exception {
		Activity login = Drive.open(Login_activity.class);
		// The other-login button creates an account ending in @qq.com and signs in. The password
		// it saved must log in through the server with retCode 0.
		tap(login, R.id.other_login_pop);
		next(MainActivity.class);
		String email = UserConfig.getInstance(context).getUserName();
		assertTrue(email, email.endsWith("@qq.com"));
		JsonObject again = post(server, "login", "{\"email\":\"" + email + "\",\"password\":\""
				+ UserConfig.getInstance(context).getPassword() + "\"}");
		assertEquals(0, again.get("retCode").getAsInt());
	}
}
