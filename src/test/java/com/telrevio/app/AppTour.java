/*
 * Walks the app end to end through Drive's helpers and pauses at each screen to call show. show
 * lets the main looper settle, collects the visible text and renders the decor view to a numbered
 * PNG. The shown counter is the only state kept between calls, so file names follow the order of
 * the show calls. The steps must follow the order in which the app opens screens, because each
 * next() call waits for, consumes and checks the one activity that the previous tap started.
 */
package com.telrevio.app;

import static com.telrevio.app.Drive.next;
import static com.telrevio.app.Drive.tap;
import static com.telrevio.app.Drive.type;
import static com.telrevio.app.Drive.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telrevio.MainActivity;
import com.telrevio.activity.DeviceManagerActivity;
import com.telrevio.activity.GuideActivity;
import com.telrevio.activity.InitialGenderActivity;
import com.telrevio.activity.InitialHeadNickName;
import com.telrevio.activity.InitialHeightWeightActivity;
import com.telrevio.activity.LoadingActivity;
import com.telrevio.activity.Login_activity;
import com.telrevio.activity.Register_activity;
import com.telrevio.devices.BandStandIn;
import com.telrevio.stubs.cloud.CloudServer;
import com.telrevio.wolder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Not part of the suite: the README's start command. Starts the cloud stand-in, puts the band
 * stand-in in range and runs the app from its launcher as a new user would (guide, registration,
 * sign-in, first profile setup, band search, main screen, menu), printing what each screen shows
 * and writing a PNG of each to target/tour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The path is relative to the working directory. tour() creates the directory before the first
	 * show call, because the FileOutputStream in show cannot create missing parent directories.
	 */
	private final File dir = new File("target/tour");
	/**
	 * Counts show calls so that each printed line and PNG name gets a two-digit prefix in visiting
	 * order. For example, the fourth call (Loading, then Guide1, Guide2, Guide3) writes
	 * 04-Guide3.png.
	 */
	private int shown;

	/**
	 * Walks the view tree depth first and appends the text of every non-empty TextView, EditTexts
	 * included, after a " | " separator. A view that is not shown is skipped together with its
	 * whole subtree.
	 */
	private void texts(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" | ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private void show(Activity a, String what) throws Exception {
		// Runs half a second of posted main-thread work so the screen is read and drawn in a
		// settled state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View decor = a.getWindow().getDecorView();
		StringBuilder out = new StringBuilder();
		texts(decor, out);
		// shown is incremented before formatting, so the first name is 01-..., and %02d keeps the
		// names sorting in order up to 99.
		String name = String.format("%02d-%s", ++shown, what);
		System.out.println(name + out);
		// The bitmap is sized from the decor view's laid-out size, so a window with zero width or
		// height would make createBitmap throw. With GraphicsMode NATIVE on the class, draw
		// produces real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// PNG is lossless, so the quality value 100 has no effect. Try-with-resources closes the
		// file even if compress throws.
		try (FileOutputStream png = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}

	@Test
	public void tour() throws Exception {
		dir.mkdirs();
		// The server is started before any screen opens, so registration and sign-in have
		// something to answer them.
		CloudServer server = CloudServer.start();
		Drive.phone(context);
		// The band is attached before any screen opens, but it only advertises once the device
		// search screen is up.
		BandStandIn band = BandStandIn.attach(context, "Band-W5", true);

		show(Drive.open(LoadingActivity.class), "Loading");
		// Advances three seconds of looper time on the loading screen before next starts polling
		// for the guide screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		GuideActivity guide = next(GuideActivity.class);
		// Each of the three guide pages is captured before its next button is tapped. After the
		// third tap the app is expected to open sign-in.
		for (int page = 1; page <= 3; page++) {
			show(guide, "Guide" + page);
			tap(guide, R.id.guide_next);
		}
		Login_activity login = next(Login_activity.class);
		show(login, "Login");
		// The first sign-in screen is only captured. The account is created through registration,
		// which is expected to return to sign-in.
		tap(login, R.id.login_to_register);
		Register_activity register = next(Register_activity.class);
		// The same email and password are typed again at sign-in, so they must stay identical to
		// what is registered here.
		type(register, R.id.register_name, "tour@example.com");
		type(register, R.id.register_password, "secret1");
		type(register, R.id.register_password_again, "secret1");
		show(register, "Register");
		tap(register, R.id.to_register);
		login = next(Login_activity.class);
		type(login, R.id.edit_login_email, "tour@example.com");
		type(login, R.id.edit_login_password, "secret1");
		tap(login, R.id.login_login);
		// After sign-in, MainActivity is expected first and then the gender screen. next asserts
		// each class in that order.
		next(MainActivity.class);
		InitialGenderActivity gender = next(InitialGenderActivity.class);
		show(gender, "Gender");
		tap(gender, R.id.initial_gender_female);
		InitialHeightWeightActivity hw = next(InitialHeightWeightActivity.class);
		show(hw, "HeightWeight");
		// Height and weight are left at whatever values the screen starts with.
		tap(hw, R.id.initial_steup_highweight_next);
		InitialHeadNickName nick = next(InitialHeadNickName.class);
		type(nick, R.id.nickname, "Tour");
		show(nick, "NicknameBirthday");
		tap(nick, R.id.initial_steup_ok);
		MainActivity main = next(MainActivity.class);
		// No band is bound yet, so this shot shows the main screen before any sync. Tapping sync
		// is then expected to open the device search.
		show(main, "MainNoBand");
		tap(main, R.id.sync_data);
		DeviceManagerActivity search = next(DeviceManagerActivity.class);
		band.advertise();
		show(search, "DeviceSearch");
		ListView list = search.findViewById(R.id.device_list);
		// Clicks row 0 with a row view built from the adapter, as a user would. The band must
		// already be listed, otherwise getView(0) has no item to show.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		main = next(MainActivity.class);
		// The lambda below needs an effectively final variable, and main is reassigned above.
		final MainActivity shownMain = main;
		// Waits, within Drive.until's limit, until the big figure reads 4321, the day total that
		// the band tests also expect.
		until(() -> ((TextView) shownMain.findViewById(R.id.sportData_Text)).getText().toString().equals("4321"));
		for (int i = 0; i < 10; i++) { // the band's stored minutes come after its day totals
			// Real sleeps are used alongside looper time because the band's data arrives on other
			// threads. This adds about three seconds of each in total.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		show(main, "Main");
		tap(main, R.id.content_menu_button);
		// The menu opens on the main activity itself, so the same activity is captured again.
		show(main, "Menu");
		server.stop();
	}
}
