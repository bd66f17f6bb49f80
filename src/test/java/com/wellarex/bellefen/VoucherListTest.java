package com.wellarex.bellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellefen.R;
import com.wellarex.maps.PlayServicesPresent;
import com.wellarex.model.ImageTextItems;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The voucher list and a voucher's redeemable and shippable screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class VoucherListTest extends ScreenTest {

	/* Jane buys the two orders (deal and its choices) with her card, then opens her voucher list */
	GridView vouchers(String first, String second) throws Exception {
		inSanFrancisco();
		signIn();
		// These card and billing fields are appended to each order's own deal fields, so both
		// purchases share them; with same_as_billing=1 the test expects this billing address back
		// as the shipping address.
		String card = "&user_id=101&deal_quantity=1&billing_first_name=Jane&billing_last_name=Doe&billing_address1=1+Market+St"
				+ "&billing_city=San+Francisco&billing_state=CA&billing_zip=94105&card_number=4111111111111111&expiration_month=03&expiration_year=30&cvv2=123";
		api("deal/purchase", first + card);
		api("deal/purchase", second + card);
		VoucherList list = Robolectric.buildActivity(VoucherList.class).setup().get();
		GridView grid = (GridView) list.findViewById(R.id.vouchers_list);
		// The purchases bypass the screen, so the grid counts them only after its own list request
		// returns; exactly two rows means both orders are listed.
		waitUntil(() -> grid.getCount() == 2);
		return grid;
	}

	@Test
	public void aVoucherOpensItsDetailsWithItsMapAndAShippedOneItsShippingLayout() throws Exception {
		GridView grid = vouchers("deal_id=1001", "deal_id=1003&deal_option=Blue&same_as_billing=1");
		// A null convertView inflates a fresh row for the second order, the one bought with the
		// Blue option.
		View shipped = grid.getAdapter().getView(1, null, grid);
		assertEquals("Blue", ((TextView) shipped.findViewById(R.id.deal_option)).getText().toString());
		// the shipped voucher, placeless and numberless, bound to the first voucher's recycled row
		View recycled = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
		assertEquals(View.GONE, recycled.findViewById(R.id.valid_at).getVisibility());
		assertEquals(View.GONE, recycled.findViewById(R.id.voucher_number).getVisibility());

		// The click runs the grid's item listener, which only records the start intent; next()
		// finds that intent and builds VoucherListSingle from it.
		shadowOf(grid).performItemClick(0);
		VoucherListSingle voucher = next(VoucherListSingle.class);
		assertEquals("ACTIVE", text(voucher, R.id.voucher_status));
		assertEquals("Dec 31, 2027", text(voucher, R.id.status_text));
		assertEquals("BF-0001-1", text(voucher, R.id.voucher_number));
		assertEquals("Present this voucher to your server before ordering.", text(voucher, R.id.default_top_text));
		assertEquals("Limit 1 per visit.\nNot valid with other offers.\nTax and gratuity not included.", text(voucher, R.id.terms_details));
		ListView places = (ListView) voucher.findViewById(R.id.locations_address);
		assertTrue("one place, one row's height", places.getLayoutParams().height < 150);
		assertEquals("<b>Joe's Pizza Mission</b>,<br>2101 Mission St,<br>CA, 94110,<br>US<br>", ((ImageTextItems) places.getItemAtPosition(0)).getText());
		assertEquals(View.VISIBLE, voucher.findViewById(R.id.single_deal_maps_wrapper).getVisibility());
		// The map fragment's view is the stub's TextView, so its text gives the map type and one
		// line per marker with its title and coordinates.
		String map = ((TextView) voucher.getSupportFragmentManager().findFragmentById(R.id.location_map).getView()).getText().toString();
		assertTrue(map, map.startsWith("Map (type 1), 1 markers\n\u25cf Joe's Pizza Mission , 2101 Mission St, CA, 94110, US (37.763, -122.4194)"));

		shadowOf(grid).performItemClick(1);
		VoucherListSingle shippable = next(VoucherListSingle.class);
		assertEquals("Wireless Over-Ear Headphones from Bay Audio", text(shippable, R.id.offer_text));
		assertEquals("Jane Doe\n1 Market St\nSan Francisco, CA\n94105\nUS\n", text(shippable, R.id.shipping_address));
		assertEquals("Colour chosen at checkout.\nShips within 5 business days.", text(shippable, R.id.terms_details).trim());
	}

	@Test
	public void aPlaceWithoutANameOrCoordinatesLeavesTheOthersOnTheMap() throws Exception {
		// Row 0 must list 1 marker and row 1 must list 2. As the test name says, a place that
		// lacks a name or coordinates is dropped, and the other places still appear.
		GridView grid = vouchers("deal_id=1023&location_id=12", "deal_id=1022");
		for (int i = 0; i < 2; i++) {
			shadowOf(grid).performItemClick(i);
			VoucherListSingle voucher = next(VoucherListSingle.class);
			String map = ((TextView) voucher.getSupportFragmentManager().findFragmentById(R.id.location_map).getView()).getText().toString();
			// A prefix match checks only the count; the marker lines after it are not compared.
			assertTrue(map, map.startsWith("Map (type 1), " + (i + 1) + " markers"));
		}
	}
}
