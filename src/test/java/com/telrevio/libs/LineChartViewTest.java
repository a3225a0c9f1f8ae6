/*
 * Renders the hours line chart with Robolectric's native graphics, so drawing yields real pixels,
 * and checks the picture rather than the chart's state. It lets the show animation run on
 * simulated time, draws into a white bitmap and saves it as a PNG for inspection. It then scans
 * pixels for the line's slope and the number of dashed grid lines.
 */
package com.telrevio.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.view.LineChartView;
import com.db.chart.view.XController;
import com.db.chart.view.YController;
import com.db.chart.view.animation.Animation;
import com.db.chart.view.animation.easing.quint.QuintEaseOut;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineChartViewTest {

	private static final int LINE = Color.rgb(118, 118, 118);
	private static final int GRID = Color.rgb(0, 160, 233);

	/** The hours chart as SportFragment sets it up: values rising through the day. */
	@Test
	public void drawsTheRisingLineOverADashedGrid() throws Exception {
		LineChartView chart = new LineChartView(RuntimeEnvironment.getApplication());
		String[] labels = new String[24];
		float[] values = new float[24];
		// Only every third hour gets a label (0:00, 3:00, ...). Values run 0, 40, ... 920, so the
		// line climbs toward the top of the 0 to 1000 axis.
		for (int i = 0; i < 24; i++) {
			labels[i] = i % 3 == 0 ? i + ":00" : "";
			values[i] = i * 40;
		}
		Paint grid = new Paint();
		grid.setColor(GRID);
		grid.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));
		grid.setStyle(Paint.Style.STROKE);
		LineSet set = new LineSet();
		set.addPoints(labels, values);
		set.setDots(true).setDotsColor(Color.WHITE).setDotsRadius(Tools.fromDpToPx(3))
				.setDotsStrokeThickness(Tools.fromDpToPx(1)).setDotsStrokeColor(LINE)
				.setLineColor(LINE).setLineThickness(Tools.fromDpToPx(3));
		chart.reset();
		chart.addData(set);
		final boolean[] ended = new boolean[1];
		// An axis of 0 to 1000 in steps of 100 is what yields the eleven grid lines counted below.
		chart.setBorderSpacing(Tools.fromDpToPx(4)).setHorizontalGrid(grid).setXAxis(false)
				.setXLabels(XController.LabelPosition.OUTSIDE).setYAxis(false)
				.setYLabels(YController.LabelPosition.OUTSIDE).setAxisBorderValues(0, 1000, 100)
				.setLabelsMetric("").show(new Animation().setAlpha(-1).setEasing(new QuintEaseOut())
						.setOverlap(1, null).setStartPoint(-1, 0).setEndAction(() -> ended[0] = true));
		int w = 480, h = 240;
		chart.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, w, h);
		// Two simulated seconds let the animation finish, and the end action's flag shows it did
		// before anything is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(ended[0]);

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		chart.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/linechart.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// the line climbs: its highest pixel in the left quarter is lower than in the right quarter
		int leftTop = topmost(bitmap, LINE, 0, w / 4), rightTop = topmost(bitmap, LINE, w * 3 / 4, w);
		// Rows count from the top, so a higher line has a smaller y. The left quarter must sit
		// below mid-height (y > 120) and the right quarter in the top quarter (y < 60).
		assertTrue(leftTop > h / 2 && rightTop < h / 4);
		// the dashed grid: eleven lines (0 to 1000 by 100), each broken into dashes
		int rows = 0;
		boolean previous = false;
		for (int y = 0; y < h; y++) {
			int run = 0;
			for (int x = w / 4; x < w * 3 / 4; x++) {
				int c = bitmap.getPixel(x, y);
				// Grid pixels are strongly blue (0, 160, 233), while the grey line and the white
				// background have equal channels. Blue exceeding red by more than 60 therefore
				// singles out the grid.
				run += Color.blue(c) > Color.red(c) + 60 ? 1 : 0;
			}
			// Across the 240 middle pixels, a dashed row has between 49 and 229 grid pixels. A
			// 2-on, 2-off dash gives about 120, and a solid run of 240 is rejected.
			boolean dashed = run > w / 10 && run < w / 2 - 10;
			// Counting only rows where a dashed stretch begins makes a grid line several pixels
			// thick count once.
			rows += dashed && !previous ? 1 : 0;
			previous = dashed;
		}
		assertEquals(11, rows);
	}

	private static int topmost(Bitmap b, int color, int from, int to) {
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = from; x < to; x++) {
				if (b.getPixel(x, y) == color) {
					return y;
				}
			}
		}
		// No pixel of exactly that colour in the range yields Integer.MAX_VALUE.
		return Integer.MAX_VALUE;
	}
}
