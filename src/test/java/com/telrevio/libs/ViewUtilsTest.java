/*
 * Checks xUtils ViewUtils.inject on a plain object and a hand-built view tree. Annotated fields,
 * including a private one declared in the superclass, receive the views with matching ids. Both
 * methods annotated for the same id run on one click.
 */
package com.telrevio.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewUtilsTest {

	static class Base {
		@ViewInject(android.R.id.text1)
		private TextView title;
	}

	/** Like a screen: private fields, a field of its base class, two methods on one id. */
	static class Screen extends Base {
		final List<String> calls = new ArrayList<String>();
		@ViewInject(android.R.id.button1)
		private Button ok;

		@OnClick(android.R.id.button1)
		private void save(View v) {
			// Records whether the clicked view passed in is the very button injected into ok.
			calls.add("save " + (v == ok));
		}

		@OnClick(android.R.id.button1)
		public void close(View v) {
			calls.add("close");
		}
	}

	@Test
	public void injectFillsFieldsAndWiresClicks() {
		Context context = RuntimeEnvironment.getApplication();
		LinearLayout root = new LinearLayout(context);
		TextView text = new TextView(context);
		text.setId(android.R.id.text1);
		Button button = new Button(context);
		button.setId(android.R.id.button1);
		root.addView(text);
		root.addView(button);

		Screen screen = new Screen();
		ViewUtils.inject(screen, root);

		assertSame(button, screen.ok);
		// The cast is needed to reach Base's private field, which must hold the text view.
		assertSame(text, ((Base) screen).title);
		// Injection itself must not trigger any click handler.
		assertEquals(0, screen.calls.size());
		button.performClick();
		// One performClick runs both handlers; using contains leaves their order open.
		assertEquals(2, screen.calls.size());
		assertEquals(true, screen.calls.contains("save true"));
		assertEquals(true, screen.calls.contains("close"));
	}
}
