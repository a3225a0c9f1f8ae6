/*
 * Gives the tests one way to drive screens. type and tap act on views by id, until pumps the main
 * looper while background work finishes, and next turns the app's next started intent into a live
 * activity through open. open keeps a static list of live controllers and, before each new screen,
 * tears down those whose activity is finishing, as the system would after finish(). gone and outer
 * sort registered receivers by owner so that only the dying screen's receivers are removed. phone,
 * signedIn and post set up device and account state without going through the screens.
 */
package com.telrevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.UserConfig;
import com.telrevio.stubs.cloud.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Base64;
import java.util.function.BooleanSupplier;

/** Drives the screens as a user would: typing, tapping, waiting for the next screen. */
final class Drive {

	private Drive() {
	}

	/** A phone with Bluetooth LE switched on, its clock (the framework's too) at today. */
	static void phone(Context context) {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// signedIn calls phone as well. Calling it twice is harmless, because both shadow setters
		// just overwrite their state.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
	}

	/** An account on the server, signed in on the phone with its profile set up. */
	static void signedIn(CloudServer server, Context context, String email) throws Exception {
		phone(context);
		// The reply must contain uid, which is read as a long below. Without it, get returns null
		// and the test fails there.
		JsonObject account = post(server, "register", "{\"email\":\"" + email + "\",\"password\":\"secret1\"}");
		UserConfig config = UserConfig.getInstance(context);
		config.setUserName(email);
		config.setPassword("secret1");
		config.setNewUID(account.get("uid").getAsLong());
		config.setFirst(true);
		config.setIsRequest(1); // as the launch screen leaves it
		PersonInfo info = new PersonInfo();
		info.setHeight("180");
		info.setWeight("75");
		info.setGender("male");
		info.setBirthday("1990-05-17");
		info.setNickName("Dee");
		// The profile is stored as a single Gson JSON string through setUserInfo, and is written
		// out by the save call that follows.
		config.setUserInfo(new com.google.gson.Gson().toJson(info));
		config.save(context);
	}

	/** Runs the main thread until the condition holds (the cloud answers on a worker thread). */
	static void until(BooleanSupplier condition) {
		// Runs at most 2000 rounds of 10 ms looper time plus 10 ms of real sleep, so about 20 s of
		// each before failing. The real sleep gives worker threads time, which idling the looper
		// alone would not. The condition is checked only after the first idle.
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt is turned into an unchecked exception, so callers need no throws
				// clause.
				throw new IllegalStateException(e);
			}
		}
		fail("waited in vain");
	}

	/** Waits for the next screen the app opens, checks it is the expected one and opens it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Class<T> expected) {
		// A one-element array lets the lambda hand out the intent it found, because a captured
		// local must be effectively final.
		final Intent[] started = new Intent[1];
		// Each poll consumes the next started intent. An earlier unexpected start is therefore
		// what gets compared, and the assertion fails instead of skipping it.
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		// The activity is built with the exact intent the app sent, so its extras reach the new
		// screen.
		return open(Robolectric.buildActivity(expected, started[0]));
	}

	/**
	 * Holds the controllers of screens that are still open. The list is static, so it survives
	 * across tests and is pruned in open by application identity.
	 */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Opens a screen as the system does: the screens that finished go away first. */
	static <T extends Activity> T open(ActivityController<T> screen) {
		for (Iterator<ActivityController<?>> i = screens.iterator(); i.hasNext();) {
			ActivityController<?> old = i.next();
			// Robolectric gives each test a new application, so controllers left over from an
			// earlier test are dropped without being touched.
			if (old.get().getApplication() != RuntimeEnvironment.getApplication()) {
				i.remove();
			} else if (old.get().isFinishing()) {
				gone(old.pause().stop());
				i.remove();
			}
		}
		// A screen that finishes during create is destroyed at once and is never started or added
		// to screens. Its already destroyed activity is still returned.
		if (screen.create().get().isFinishing()) {
			gone(screen);
		} else {
			// postCreate and visible complete the launch, which attaches the window so views can
			// be measured, clicked and drawn.
			screen.start().postCreate(null).resume().visible();
			screens.add(screen);
		}
		return screen.get();
	}

	/**
	 * Destroys the screen and, as the system does, drops the receivers it left registered. Under
	 * Robolectric all screens share one context, so its own receivers are those that it, or a
	 * fragment on it, holds as their outer instance, and those its fragments registered while it
	 * was destroyed (pending fragments start then).
	 */
	private static void gone(ActivityController<?> screen) {
		// Receivers owned by others are recorded before destroy. Any receiver registered during
		// destroy is therefore treated as the screen's own and removed as well.
		List<BroadcastReceiver> others = new ArrayList<BroadcastReceiver>();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			Object outer = outer(w.broadcastReceiver);
			// The owner is the receiver's enclosing instance: either the activity itself or a
			// support Fragment attached to it. Receivers of top-level or static classes have no
			// enclosing instance and always count as others.
			if (outer != screen.get() && !(outer instanceof Fragment && ((Fragment) outer).getActivity() == screen.get())) {
				others.add(w.broadcastReceiver);
			}
		}
		screen.destroy();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (!others.contains(w.broadcastReceiver)) {
				// Each receiver is unregistered through the context Robolectric recorded for its
				// registration.
				w.context.unregisterReceiver(w.broadcastReceiver);
			}
		}
	}

	/** The instance an inner or anonymous class was made in, or null. */
	private static Object outer(Object inner) {
		// Inner and anonymous classes keep their enclosing instance in a synthetic field whose
		// name starts with this$. setAccessible is needed because that field is not public. Static
		// nested and top-level classes have no such field, which gives null.
		for (Field field : inner.getClass().getDeclaredFields()) {
			if (field.getName().startsWith("this$")) {
				try {
					field.setAccessible(true);
					return field.get(inner);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}

	static <T extends Activity> T open(Class<T> screen) {
		// Builds the screen with a default intent that carries no extras.
		return open(Robolectric.buildActivity(screen));
	}

	/**
	 * type sets the text directly, so no key events are sent. The cast fails if the id is not an
	 * EditText.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id) {
		// performClick runs the listener synchronously. Any work the listener posts still needs
		// looper time, which next or until provide.
		a.findViewById(id).performClick();
	}

	/** Posts a form to the cloud stand-in as the app does and gives its JSON answer. */
	static JsonObject post(CloudServer server, String method, String json) throws Exception {
		// Every call goes to the same base URL, and the method name and payload travel as form
		// fields.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl()).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The JSON is Base64-encoded and then URL-encoded, because Base64 text can contain +,
			// / and =, which form decoding would otherwise alter.
			out.write(("method=" + URLEncoder.encode(method, "UTF-8") + "&content="
					+ URLEncoder.encode(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), "UTF-8"))
					.getBytes(StandardCharsets.UTF_8));
		}
		// An HTTP error status makes getInputStream throw, so a failed call surfaces as an
		// exception rather than as a JSON error.
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
