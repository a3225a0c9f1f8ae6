/*
 * Builds a preference row from XML attributes for its title and checked state. It checks that
 * clicks on the row toggle the box, with each change reaching the listener. It also checks that
 * disabling the row greys the title and disables the box.
 */
package com.telrevio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.telrevio.wolder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckPrefViewTest {

	@Test
	public void rowTogglesItsBoxAndGreysItsTitleWhenDisabled() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CheckPrefView row = new CheckPrefView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.prefTitle, "Sleep reminder").addAttribute(R.attr.prefChecked, "true").build());
		List<Boolean> changes = new ArrayList<Boolean>();
		row.setOnCheckedChangeListener((b, checked) -> changes.add(checked));
		assertEquals("Sleep reminder", row.getTitle());
		assertTrue(row.isCheck());
		// Two clicks from checked give false, then true.
		row.performClick();
		row.performClick();
		assertEquals("[false, true]", changes.toString());
		row.setEnabled(false);
		TextView title = row.findViewById(R.id.view_set_item_title_tv);
		assertEquals(Color.rgb(123, 123, 123), title.getCurrentTextColor());
		assertEquals(false, row.findViewById(R.id.view_set_item_cb).isEnabled());
	}
}
