/*
 * Exercises the picker and choice dialogs as a user would. Each dialog is shown, the looper is let
 * settle, each wheel is dragged by a row count with touch events, and OK is pressed. The values
 * the confirm listeners collected in picked are then compared. Wheels are found by walking the
 * dialog's view tree, so the i-th count goes to the i-th wheel in layout order. Units come from
 * UserConfig and switch to English part way.
 */
package com.telrevio.widgets.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telrevio.moldel.UserConfig;
import com.telrevio.view.HeightviewView;
import com.telrevio.view.WheelView;
import com.telrevio.wolder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private Activity activity;
	private final List<String> picked = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each test starts in metric units, whatever an earlier test set.
		UserConfig.getInstance(activity).setEnglishUnit(false);
	}

	private static void idle() {
		// Advances the main looper two seconds, so layout and any settling scroll can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static List<WheelView> wheels(View view, List<WheelView> found) {
		if (view instanceof WheelView) {
			found.add((WheelView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				wheels(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	/** Drags the wheel up by the given number of rows, as a finger would, and lets it settle. */
	private static void drag(WheelView wheel, int rows) {
		// The selected row's height is the unit of a drag. Moving up by rows times that height
		// turns the wheel forward by rows, and a negative count drags it back.
		int h = wheel.getSelectedView().getHeight();
		float y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, y - rows * h, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, y - rows * h, 0));
		idle();
	}

	/** Shows the dialog, turns its wheels by the given rows and presses OK. */
	private static void pick(Dialog dialog, int... rows) {
		dialog.show();
		// Idling first lays the dialog out, so the heights drag reads are no longer zero.
		idle();
		List<WheelView> found = wheels(dialog.getWindow().getDecorView(), new ArrayList<WheelView>());
		for (int i = 0; i < rows.length; i++) {
			drag(found.get(i), rows[i]);
		}
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertEquals(false, dialog.isShowing());
	}

	@Test
	public void heightWheelGivesCentimetresOrInches() {
		HeightDialog metric = new HeightDialog(activity);
		metric.setOnHeightConfirmListener(h -> picked.add(h));
		// From 170 cm, three rows forward gives 173.
		pick(metric, 3);
		HeightviewView retyped = new HeightviewView(activity);
		retyped.setType(HeightviewView.TypeHeight.HEGHT);
		List<WheelView> pickers = wheels(retyped, new ArrayList<WheelView>());
		assertEquals(1, pickers.size());
		// With the height type set, the view holds a single wheel of 140 entries.
		assertEquals(140, pickers.get(0).getAdapter().getCount());
		UserConfig.getInstance(activity).setEnglishUnit(true);
		HeightDialog english = new HeightDialog(activity);
		english.setOnHeightConfirmListener(h -> picked.add(h));
		// the wheel starts at 170 cm, 5f7in; a row back is 5f6in = 66 inches
		pick(english, -1);
		assertEquals("[173, 66]", picked.toString());
	}

	@Test
	public void weightAndTargetWheelsGiveThePickedNumber() {
		WeightDialog kg = new WeightDialog(activity);
		kg.setOnWeightConfirmListener(w -> picked.add(w));
		// The expected list pairs each drag with its answer: 15 rows forward to 75 kg, 10 rows
		// back to 120 lb, and 4 rows forward from a target of 8000 to 12000.
		pick(kg, 15);
		UserConfig.getInstance(activity).setEnglishUnit(true);
		WeightDialog lb = new WeightDialog(activity);
		lb.setOnWeightConfirmListener(w -> picked.add(w));
		pick(lb, -10);
		UserConfig.getInstance(activity).setTaget_step("8000");
		SprotTargetDialog target = new SprotTargetDialog(activity);
		target.setOnTargetConfirmListener(s -> picked.add(s));
		pick(target, 4);
		assertEquals("[75, 120, 12000]", picked.toString());
	}

	@Test
	public void datetimeDialogGivesDateAndTimeText() {
		Calendar start = new GregorianCalendar(1990, Calendar.JANUARY, 31, 7, 5);
		// The rows go to the year, month and day wheels. The two years make that February a leap
		// one, so the day clamps to 29.
		DatetimeDialog date = new DatetimeDialog(activity, start.getTime(), DatetimePickerView.Type.DATE);
		date.setOnConfirmListener((d, s) -> picked.add(s));
		// one month on from 31 January gives February's last day
		pick(date, 2, 1, 0);
		DatetimeDialog time = new DatetimeDialog(activity, start.getTime(), DatetimePickerView.Type.TIME);
		time.setOnConfirmListener((d, s) -> picked.add(s + " " + d.getHours()));
		// Hour 7 plus 15 gives 22 and minute 5 less 5 gives 00, so the text is 22:00 and the
		// date's hour is 22.
		pick(time, 15, -5);
		assertEquals("[1992-02-29, 22:00 22]", picked.toString());
	}

	@Test
	public void choiceAndMessageDialogsAnswerTheirButtons() {
		GenderDialog gender = new GenderDialog(activity);
		gender.setOnGenderConfirmListener(b -> picked.add("male " + b));
		gender.show();
		// The second choice gives false to the gender listener, and the first gives true to the
		// camera listener.
		gender.findViewById(R.id.choice_second).performClick();
		CameraDialog camera = new CameraDialog(activity);
		camera.setOnCameraConfirmListener(b -> picked.add("first " + b));
		camera.setText("Phone", "Band");
		camera.show();
		camera.findViewById(R.id.choice_first).performClick();
		VersionDialog version = new VersionDialog(activity);
		// split takes a regex, so the dollar sign is escaped rather than matching the end of
		// input, giving two messages.
		version.setMessages("a$b".split("\\$"));
		version.setButton1("OK", v -> picked.add("update"));
		// A null listener still lets the second button close the dialog, which is then shown again
		// for the first button.
		version.setButton2("Cancel", null);
		version.show();
		version.findViewById(R.id.dialog_button2).performClick();
		assertEquals(false, version.isShowing());
		version.show();
		version.findViewById(R.id.dialog_button1).performClick();
		assertEquals("[male false, first true, update]", picked.toString());
	}
}
