/*
 * Drives the checkout screen end to end against the test server. Each test signs in user 101 in
 * San Francisco, builds a Checkout from a deal fetched through the API, fills the form and presses
 * checkout. It then checks the screen that follows and reads the server's vouchers and sold counts
 * back. Coupon pricing, quantity limits, the chosen place and form validation all go through the
 * same checkout helper.
 */
package com.wellarex.bellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.bellefen.R;
import com.wellarex.model.UserDetails;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Buying a deal signed in as Jane, then the voucher list. */
public class CheckoutTest extends ScreenTest {

	/**
	 * Runs before each test, so every checkout starts in San Francisco with a signed-in user; the
	 * deal and voucher calls below pass user_id 101 to match.
	 */
	@Before
	public void signedIn() throws Exception {
		inSanFrancisco();
		signIn();
	}

	/**
	 * Fetches the deal's JSON as user 101 and hands its response object to Checkout as the
	 * dealData extra, with an empty checkLogin. It returns only once holder is set, so no test
	 * types into a form that is not yet filled.
	 */
	Checkout checkout(String dealId) throws Exception {
		String deal = api("deal/fetch?deal_id=" + dealId + "&user_id=101", null).getJSONObject("response").toString();
		Checkout checkout = Robolectric.buildActivity(Checkout.class,
				new Intent(app(), Checkout.class).putExtra("dealData", deal).putExtra("checkLogin", "")).setup().get();
		waitUntil(() -> checkout.holder != null);
		return checkout;
	}

	/**
	 * Types the code into the coupon box and presses apply; the result shows up later, so callers
	 * wait for the applied wrapper or the CouponData flag before reading totals.
	 */
	static void coupon(Checkout checkout, String code) {
		type(checkout, R.id.coupon, code);
		checkout.findViewById(R.id.coupon_apply).performClick();
	}

	@Test
	public void buyingWithCouponsPostsThePurchaseAndListsTheNewVouchers() throws Exception {
		// The billing fields start filled from the signed-in user's stored details, and one unit
		// of deal 1001 costs $20.00.
		Checkout checkout = checkout("1001");
		assertEquals("Jane", text(checkout, R.id.first_name));
		assertEquals("1 Market St", text(checkout, R.id.address1));
		assertEquals("San Francisco", text(checkout, R.id.city));
		assertEquals("94105", text(checkout, R.id.zip_code));
		assertEquals("California", ((Spinner) checkout.findViewById(R.id.state_list)).getSelectedItem());
		assertEquals("$20.00", text(checkout, R.id.grand_total));

		// a percentage coupon follows the quantity; a flat one is taken off once
		coupon(checkout, "SAVE10");
		waitUntil(() -> checkout.findViewById(R.id.coupon_applied_wrapper).getVisibility() == View.VISIBLE);
		// Ten percent off one $20.00 unit leaves $18.00.
		assertEquals("$18.00", text(checkout, R.id.coupon_discounted_amount));
		((Spinner) checkout.findViewById(R.id.quantity)).setSelection(1);
		// Idles the main looper so the quantity spinner's selection listener has run before the
		// totals are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Position 1 of the quantity spinner is two units: 2 × $20.00 = $40.00, and the 10% coupon
		// now takes $4.00, leaving $36.00.
		assertEquals("$40.00", text(checkout, R.id.grand_total));
		assertEquals("$36.00", text(checkout, R.id.coupon_discounted_amount));
		assertEquals("Promotional code applied: 10.0% off", text(checkout, R.id.coupon_applied_percent));
		// Removing the coupon first lets a second code be applied; the flat code then takes $5.00
		// off the $40.00 total, giving $35.00.
		checkout.findViewById(R.id.coupon_remove).performClick();
		coupon(checkout, "fiveoff");
		waitUntil(() -> checkout.findViewById(R.id.coupon_applied_wrapper).getVisibility() == View.VISIBLE);
		assertEquals("$35.00", text(checkout, R.id.coupon_discounted_amount));

		// The changed address is read back from UserDetails below, so a purchase also saves the
		// billing address it was made with.
		type(checkout, R.id.address1, "2 Main St");
		type(checkout, R.id.credit_card_number, "4111111111111111");
		type(checkout, R.id.cc_expiration_month, "3");
		type(checkout, R.id.cc_expiration_year, "30");
		type(checkout, R.id.cc_cvv2, "123");
		checkout.findViewById(R.id.checkout).performClick();
		// next returns the activity the checkout started; Checkout finishes once it hands off to
		// the voucher list.
		VoucherList vouchers = next(VoucherList.class);
		assertTrue(checkout.isFinishing());
		assertEquals("2 Main St", UserDetails.Address1(""));
		// The state is stored as its two-letter code while the spinner shows the full name.
		assertEquals("CA", UserDetails.StateName(""));
		// Two units bought give two vouchers, both in the on-screen grid and on the server, and
		// the deal's sold count reads 59 afterwards.
		waitUntil(() -> ((GridView) vouchers.findViewById(R.id.vouchers_list)).getCount() == 2);
		assertEquals(2, api("voucher/list?user_id=101", null).getJSONObject("response").getJSONArray("vouchers").length());
		assertEquals("59", api("deal/fetch?deal_id=1001", null).getJSONObject("response").getString("sold"));
	}

	@Test
	public void aNewCheckoutDropsTheLastCouponAndPostsThePickedPlace() throws Exception {
		// The first checkout leaves a coupon applied in the static CouponData, which outlives the
		// activity.
		coupon(checkout("1001"), "SAVE10");
		waitUntil(() -> Checkout.CouponData.couponApplied);

		// the places list leaves out the one without a name; the third place is the second entry
		Checkout checkout = checkout("1023");
		// Opening a new checkout must reset that static flag, so the old discount is not carried
		// into another deal.
		assertTrue(!Checkout.CouponData.couponApplied);
		((Spinner) checkout.findViewById(R.id.deal_locations)).setSelection(2);
		type(checkout, R.id.credit_card_number, "4111111111111111");
		// The month is typed with a leading zero here and without one in the first test; both
		// forms are accepted.
		type(checkout, R.id.cc_expiration_month, "03");
		type(checkout, R.id.cc_expiration_year, "30");
		type(checkout, R.id.cc_cvv2, "123");
		checkout.findViewById(R.id.checkout).performClick();
		next(VoucherList.class);
		// The voucher's valid_at name shows which place the purchase was posted with.
		assertEquals("Windy City Deep Dish Lincoln Park", api("voucher/list?user_id=101", null).getJSONObject("response")
				.getJSONArray("vouchers").getJSONObject(0).getJSONObject("valid_at").getString("name"));
	}

	@Test
	public void theQuantityIsCappedAndAnEmptyFormAndAnExpiredCardShowTheirMessages() throws Exception {
		// the massage allows 2 per customer and Jane has one already
		api("deal/purchase", "deal_id=1002&user_id=101&deal_quantity=1&billing_first_name=Jane&billing_last_name=Doe"
				+ "&billing_address1=1+Market+St&billing_city=San+Francisco&billing_state=CA&billing_zip=94105"
				+ "&card_number=4111111111111111&expiration_month=03&expiration_year=30&cvv2=123");
		// The quantity spinner offers only the remaining allowance, 2 − 1 = 1 entry.
		Checkout checkout = checkout("1002");
		assertEquals(1, ((Spinner) checkout.findViewById(R.id.quantity)).getCount());

		// Clears every prefilled billing field so each required-field message appears; state
		// position 0 is the placeholder, which counts as no state chosen.
		for (int id : new int[] {R.id.first_name, R.id.last_name, R.id.address1, R.id.city, R.id.zip_code}) {
			type(checkout, id, "");
		}
		((Spinner) checkout.findViewById(R.id.state_list)).setSelection(0);
		checkout.findViewById(R.id.checkout).performClick();
		// Every missing field yields its own line in one dialog, in a fixed order, each line
		// ending with a newline.
		assertEquals("Cardholder's First Name is required.\nCardholder's Last Name is required.\nCredit Card Number is required.\n"
				+ "Expiration Month is required.\nExpiration Year is required.\nSecurity Code is required.\nBilling Address is required.\n"
				+ "City is required.\nPlease select State / Province.\nZIP / Postal Code is required.\n", dialogMessage());
		// Dismisses the dialog before the form is edited again.
		pressOk();

		type(checkout, R.id.first_name, "Jane");
		type(checkout, R.id.last_name, "Doe");
		type(checkout, R.id.address1, "1 Market St");
		type(checkout, R.id.city, "San Francisco");
		type(checkout, R.id.zip_code, "94105");
		((Spinner) checkout.findViewById(R.id.state_list)).setSelection(1);
		type(checkout, R.id.credit_card_number, "4111111111111111");
		type(checkout, R.id.cc_expiration_month, "12");
		// Last year in two digits, for example "24" in 2025, so month 12 of it has already passed
		// and only the year is reported.
		type(checkout, R.id.cc_expiration_year, String.format("%02d", Calendar.getInstance().get(Calendar.YEAR) % 100 - 1));
		type(checkout, R.id.cc_cvv2, "123");
		checkout.findViewById(R.id.checkout).performClick();
		assertEquals("Invalid Expiration Year\n", dialogMessage());
		// The form keeps what was typed after a failed check.
		assertEquals("12", ((EditText) checkout.findViewById(R.id.cc_expiration_month)).getText().toString());
	}
}
