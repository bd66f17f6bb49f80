/*
 * Opens deal detail screens in San Francisco against the test server, with Play Services shadowed
 * and native graphics so layout heights and the map fragment can be measured. One test reaches a
 * deal through the city's deal grid and follows its place, phone and website rows to the intents
 * they start. The other opens deals by id to cover sold-out, access, multi-place, partly located
 * and unavailable deals.
 */
package com.wellarex.bellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellefen.R;
import com.wellarex.maps.PlayServicesPresent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Deal details. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class DealDetailsTest extends ScreenTest {

	@Before
	public void city() {
		inSanFrancisco();
	}

	/**
	 * Starts a SingleDealList for the deal id and waits until its details show or it is finishing,
	 * so a deal that closes the screen also ends the wait.
	 */
	static SingleDealList open(String dealId) {
		SingleDealList screen = Robolectric.buildActivity(SingleDealList.class, SingleDealList.intent(app(), dealId, "", "-1", "", "")).setup().get();
		waitUntil(() -> screen.isFinishing() || screen.findViewById(R.id.dealListDetails).getVisibility() == View.VISIBLE);
		return screen;
	}

	/**
	 * Reads the next intent this screen started, which is how the link rows are checked without
	 * leaving the test.
	 */
	static Intent started(SingleDealList screen) {
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void aDealFromTheListShowsItsDetailsAndItsLinksOpenOtherApps() {
		// City 38 is the San Francisco deal city; BrowseTest's helpers load its deals and click
		// the first cell of grid 2.
		DealList list = Robolectric.buildActivity(DealList.class, DealList.intent(app(), 38)).setup().get();
		BrowseTest.deals(list, 2, 2);
		BrowseTest.grid(list, 2).performItemClick(null, 0, 0);
		SingleDealList screen = next(SingleDealList.class);
		waitUntil(() -> screen.findViewById(R.id.dealListDetails).getVisibility() == View.VISIBLE);

		assertEquals("$20 for $40 of Pizza and Drinks at Joe's Pizza", text(screen, R.id.deal_title));
		assertEquals("Joe's Pizza", text(screen, R.id.deal_merchant));
		assertEquals("$40.00 $20.00", text(screen, R.id.discount_price));
		// The image counter reads position over total, here the first of two images.
		assertEquals("1/2", text(screen, R.id.total_image_count));
		assertTrue(text(screen, R.id.terms_details).contains("Expires Dec 31, 2027"));
		assertEquals("$20 Buy Now!", text(screen, R.id.checkout));

		ListView places = (ListView) screen.findViewById(R.id.locations_address);
		// The places list is sized to its rows, so a single place keeps it under 150 pixels.
		assertTrue("one place, one row's height", places.getLayoutParams().height < 150);
		shadowOf(places).performItemClick(0);
		// The place's name and address, comma-separated and URL-encoded, follow the coordinates as
		// the q parameter.
		assertEquals("geo:37.763,-122.4194?q=Joe's%20Pizza%20Mission%2C%202101%20Mission%20St%2C%20CA%2C%2094110%2C%20US%20", started(screen).getData().toString());
		shadowOf((ListView) screen.findViewById(R.id.locations_phone)).performItemClick(0);
		assertEquals("tel:(415) 555-0101", started(screen).getData().toString());
		shadowOf((ListView) screen.findViewById(R.id.locations_website)).performItemClick(0);
		assertEquals("https://joes-pizza.example.com", started(screen).getData().toString());
	}

	@Test
	public void soldOutAccessAndExpiredDealsAndTheMapOfEveryLocation() {
		SingleDealList soldOut = open("1006");
		assertEquals("Sold out!", text(soldOut, R.id.single_deal_default_text));
		assertEquals(View.GONE, soldOut.findViewById(R.id.checkout).getVisibility());

		SingleDealList access = open("1004");
		assertEquals("Get Access", text(access, R.id.checkout));
		// Get Access starts a VIEW intent instead of opening the checkout.
		access.findViewById(R.id.checkout).performClick();
		assertEquals(Intent.ACTION_VIEW, started(access).getAction());

		SingleDealList twoPlaces = open("1005");
		assertTrue("two places, two rows' height", twoPlaces.findViewById(R.id.locations_address).getLayoutParams().height < 300);
		// With Play Services shadowed, the map fragment's view is a TextView that names how many
		// markers it placed.
		String map = ((TextView) twoPlaces.getSupportFragmentManager().findFragmentById(R.id.location_map).getView()).getText().toString();
		assertTrue(map, map.contains("2 markers"));

		// a first place without a name and a place without coordinates leave the others on the map
		SingleDealList chicago = open("1023");
		String places = ((TextView) chicago.getSupportFragmentManager().findFragmentById(R.id.location_map).getView()).getText().toString();
		assertTrue(places, places.contains("2 markers"));

		// Deal 1007 closes its screen instead of showing details.
		assertTrue(open("1007").isFinishing());
	}
}
