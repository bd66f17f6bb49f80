/*
 * Builds a TabList on a bare scroll view, adds three tabs and taps two of them. The strip gets one
 * row holding a button per tab, and no tab is selected at first (-1). Each tap calls getView once,
 * after the selected id changes. The tapped button takes the selected colour and the others the
 * default colour.
 */
package com.custom.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tab strip: with a subclass as a library's caller hands it in. */
@RunWith(RobolectricTestRunner.class)
public class TabListTest {

	@Test
	public void aTappedTabIsSelectedInItsColourAndTheOthersGoBack() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		HorizontalScrollView strip = new HorizontalScrollView(screen);
		final List<Integer> shown = new ArrayList<>();
		TabList tabs = new TabList(screen, strip) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recording the id here shows which id getView sees: [1, 2] means the id is
				// updated before getView is called.
				shown.add(getLastSelectedId());
				return convertView;
			}
		};
		// The colours are passed as colour values, and the checks below compare the buttons' text
		// colours with them.
		tabs.setDefaultColorResource(Color.GRAY);
		tabs.setSelectedColorResource(Color.RED);
		tabs.addTab("Local");
		tabs.addTab("Travel");
		tabs.addTab("Shopping");
		LinearLayout row = (LinearLayout) strip.getChildAt(0);
		assertEquals(3, row.getChildCount());
		Button travel = (Button) row.getChildAt(1), shopping = (Button) row.getChildAt(2);
		assertEquals("Shopping", shopping.getText().toString());
		assertEquals(-1, tabs.getLastSelectedId());

		travel.performClick();
		shopping.performClick();
		assertEquals("[1, 2]", shown.toString());
		assertEquals(2, tabs.getLastSelectedId());
		assertEquals(true, shopping.isSelected());
		assertEquals(Color.RED, shopping.getCurrentTextColor());
		assertEquals(false, travel.isSelected());
		assertEquals(Color.GRAY, travel.getCurrentTextColor());
		assertEquals(Color.GRAY, ((Button) row.getChildAt(0)).getCurrentTextColor());
	}
}
