/*
 * Tests how requests end, against the server that ServerTest runs. cities stores a country and
 * builds the city screen, whose request starts during setup. dialog waits until an alert is
 * showing and returns it. click presses one of its buttons and then drains the main looper, so the
 * button's handler has run before the next check.
 */
package com.app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bellefen.R;
import com.wellarex.bellefen.CityActivity;
import com.wellarex.bellefen.SingleDealList;
import com.wellarex.maps.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The request layer: answers reach the screen that Responses names; failures offer a retry. */
public class RoutingTest extends ServerTest {

	static CityActivity cities(String country) {
		new AppConfig(app());
		AppConfig.storage.setString(AppConfig.COUNTRY_NAME, country, null);
		return Robolectric.buildActivity(CityActivity.class).setup().get();
	}

	static AlertDialog dialog() {
		waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void click(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aFailedRequestIsSentAgainOnRetryAndCancelFinishesTheScreen() throws Exception {
		server.destroy();
		// Waiting for the server process to end makes sure the first request finds nothing
		// listening.
		server.waitFor();
		CityActivity screen = cities("us");
		assertEquals(new AppConfig(app()).check_internet, shadowOf(dialog()).getMessage().toString());

		startServer(port);
		// The retry reaches the restarted server, and the list fills with the country's three
		// cities.
		click(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> ((ListView) screen.findViewById(R.id.city_name_list)).getCount() == 3);

		server.destroy();
		server.waitFor();
		// A second failure, with the server stopped again, brings back the dialog, whose cancel
		// button finishes the screen.
		screen.execCall(false);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anAnswerWithoutTheNodeShowsTheServersMessageInstead() {
		cities("us");
		SingleDealList screen = Robolectric.buildActivity(SingleDealList.class, SingleDealList.intent(app(), "999", "", "-1", "", "")).setup().get();
		assertEquals("Deal not found.", shadowOf(dialog()).getMessage().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.single_deal_detail_page).getVisibility());
	}
}
