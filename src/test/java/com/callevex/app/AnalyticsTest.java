/*
 * Builds the About screen and checks that the tracker's "&cd" field, the screen name, holds "About
 * Screen" once onStart has run.
 */
package com.callevex.app;

import static org.junit.Assert.assertEquals;

import com.wellarex.bellefen.About;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each screen is tracked under its name. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Test
	public void aScreenThatStartsIsTrackedUnderItsName() {
		Robolectric.buildActivity(About.class).setup();
		assertEquals("About Screen", Analytics.tracker.get("&cd"));
	}
}
