/*
 * Drives the reset-password and forgotten-password screens against a CloudServer that is started
 * before each test and stopped after it. setUp registers one account under EMAIL with password
 * secret1. The static account helper runs the same QueryNetworkDataAsyncTask the sign-in screen
 * uses and returns the code its listener heard, so tests can check which password the server now
 * accepts. nextToast waits for the screen's next toast, and reset fills the three password fields,
 * taps OK and returns that toast. The forgotten-password test captures System.out to read the
 * mailed password.
 */
package com.telrevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.telrevio.moldel.Register;
import com.telrevio.moldel.UserConfig;
import com.telrevio.stubs.cloud.CloudServer;
import com.telrevio.task.QueryNetworkDataAsyncTask;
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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Changing the password against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

	private static final String EMAIL = "pat@example.com";
	private final Context context = RuntimeEnvironment.getApplication();
	private CloudServer server;

	@Before
	public void setUp() throws Exception {
		server = CloudServer.start();
		// The register call must answer 0, so every test starts from this account with secret1 as
		// its password.
		assertEquals(0, account("register", "secret1"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private int account(String method, String password) throws Exception {
		return account(context, EMAIL, method, password);
	}

	/** Signs in (or registers) as the sign-in screen does; the code the listener heard. */
	static int account(Context context, String email, String method, String password) throws Exception {
		Register register = new Register();
		register.setEmail(email);
		register.setPassword(password);
		// An array lets the lambda write the result. MIN_VALUE is returned if the listener never
		// ran.
		final int[] heard = { Integer.MIN_VALUE };
		QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(context, R.string.message_login_loading,
				R.string.message_login_success, false, result -> heard[0] = result);
		// The Register JSON is Base64-encoded and passed to Utils.getRequestMap under the same
		// method name that the task is given.
		task.execute(new QueryNetworkDataParam(method, Utils.getRequestMap(method, Base64.encode(register.toJson().getBytes()))));
		// get blocks the test thread for up to ten seconds while the background work runs, and
		// throws if it does not finish in that time.
		task.get(10, TimeUnit.SECONDS);
		// The listener is called from onPostExecute on the main looper, so the looper must be
		// idled before heard[0] is read.
		shadowOf(Looper.getMainLooper()).idle();
		return heard[0];
	}

	/** Waits until the screen shows one more toast than before; its text. */
	static String nextToast(int shown) throws InterruptedException {
		// Polls at most 500 times at 20 ms each, about ten seconds, idling the main looper every
		// round so posted toasts get shown. On timeout it still returns the latest toast, and the
		// caller's assertEquals then shows the stale text.
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() <= shown; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private String reset(ResetPassword_Activity screen, String old, String password, String again) throws Exception {
		((EditText) screen.findViewById(R.id.reset_old_password)).setText(old);
		((EditText) screen.findViewById(R.id.reset_new_password)).setText(password);
		((EditText) screen.findViewById(R.id.reset_new_password_again)).setText(again);
		// The count is taken before the click so that nextToast waits for a toast raised by this
		// click, not an earlier one.
		int shown = ShadowToast.shownToastCount();
		screen.findViewById(R.id.reset_ok).performClick();
		return nextToast(shown);
	}

	@Test
	public void resetPasswordChecksTheOldOneAndKeepsTheNewOne() throws Exception {
		ResetPassword_Activity screen = Robolectric.buildActivity(ResetPassword_Activity.class).setup().get();
		assertEquals(context.getString(R.string.empty_password), reset(screen, "secret1", "", ""));
		assertEquals(context.getString(R.string.email_password_length), reset(screen, "secret1", "abc", "abc"));
		// A repeat that does not match gets the same length message as a too-short password.
		assertEquals(context.getString(R.string.email_password_length), reset(screen, "secret1", "newpass1", "newpass2"));
		// A wrong old password is refused, and the login that follows shows the server kept
		// secret1, because newpass1 still gets 2001.
		assertEquals(context.getString(R.string.person_oldpassword_ng), reset(screen, "wrong1", "newpass1", "newpass1"));
		assertEquals(2001, account("login", "newpass1"));

		// Only a successful reset finishes the screen and stores newpass1 in UserConfig and on the
		// server, after which secret1 is refused.
		assertEquals(context.getString(R.string.reset_done), reset(screen, "secret1", "newpass1", "newpass1"));
		assertTrue(screen.isFinishing());
		assertEquals("newpass1", UserConfig.getInstance(context).getPassword());
		assertEquals(0, account("login", "newpass1"));
		assertEquals(2001, account("login", "secret1"));
	}

	@Test
	public void forgottenPasswordChecksTheEmailMailsANewOneAndGoesBackToSignIn() throws Exception {
		Forgetpassword_activity screen = Robolectric.buildActivity(Forgetpassword_activity.class).setup().get();
		EditText email = screen.findViewById(R.id.forget_email);
		// Each case pairs an entry with the resource name of the toast it should raise: a
		// malformed address, an address with no account, then the registered one.
		String[][] cases = { { "pat@", "email_error" }, { "nobody@example.com", "message_login_error" },
				{ EMAIL, "forget_sent" } };
		PrintStream console = System.out;
		ByteArrayOutputStream mail = new ByteArrayOutputStream();
		// The mail is printed to System.out, captured here with autoflush. The finally block
		// restores the console even when an assertion fails.
		System.setOut(new PrintStream(mail, true));
		try {
			for (String[] c : cases) {
				email.setText(c[0]);
				int shown = ShadowToast.shownToastCount();
				screen.findViewById(R.id.forget_ok).performClick();
				// The string id is looked up by name, so the cases can stay a plain String table.
				int expected = context.getResources().getIdentifier(c[1], "string", context.getPackageName());
				assertEquals(context.getString(expected), nextToast(shown));
			}
		} finally {
			System.setOut(console);
		}
		assertTrue(screen.isFinishing());
		assertEquals(Login_activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The mailed password is whatever follows the fixed sentence up to the next whitespace.
		// After the mail, secret1 no longer signs in and the mailed password does.
		Matcher sent = Pattern.compile("Mail to " + EMAIL + ": your new password is (\\S+)").matcher(mail.toString());
		assertTrue(mail.toString(), sent.find());
		assertEquals(2001, account("login", "secret1"));
		assertEquals(0, account("login", sent.group(1)));
	}
}
