/*
 * Checks signing in from the search screen, reaching checkout through login from a deal's Buy Now
 * button, and the forgot-password screen, all against the test server and starting signed out in
 * San Francisco. The options menu is rebuilt by hand after sign-in to see which items the
 * signed-in state shows.
 */
package com.wellarex.bellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;

import com.bellefen.R;
import com.wellarex.model.UserDetails;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Sign in, forgot password, and the signed-in menus. */
public class LoginTest extends ScreenTest {

	@Before
	public void signedOut() {
		inSanFrancisco();
	}

	/**
	 * Builds a fresh MenuBuilder and runs the screen's onCreateOptionsMenu on it, so item
	 * visibility reflects the sign-in state at the moment of the call; it is called again after
	 * signing in.
	 */
	static Menu menu(belleFenActivity screen) {
		Menu menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void signingInTurnsTheMenuToTheSignedInItems() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		Menu menu = menu(search);
		assertTrue(menu.findItem(R.id.action_signin).isVisible());
		assertFalse(menu.findItem(R.id.action_voucher_list).isVisible());
		Login.show(search);
		Login login = next(Login.class);

		// An empty form fails before any request, with one line per missing field.
		login.findViewById(R.id.login).performClick();
		assertEquals("Email is required.\nPassword is required.\n", dialogMessage());
		pressOk();

		type(login, R.id.email, "jane@example.com");
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.login).performClick();
		waitUntil(login::isFinishing);
		// A successful sign-in finishes the login screen and stores user id 101.
		assertEquals("101", UserDetails.UserID(""));
		menu = menu(search);
		assertFalse(menu.findItem(R.id.action_signin).isVisible());
		assertTrue(menu.findItem(R.id.action_voucher_list).isVisible());
		assertTrue(menu.findItem(R.id.action_my_profile).isVisible());
	}

	@Test
	public void buyNowSignedOutOpensLoginAndThenTheDealsCheckout() {
		SingleDealList deal = Robolectric.buildActivity(SingleDealList.class,
				SingleDealList.intent(app(), "1001", "", "-1", "", "")).setup().get();
		waitUntil(() -> deal.findViewById(R.id.checkout).isShown());
		deal.findViewById(R.id.checkout).performClick();
		Login login = next(Login.class);

		type(login, R.id.email, "jane@example.com");
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.login).performClick();
		// After sign-in the deal screen is started again, hands off to Checkout and finishes. The
		// checkLogin extra marks that Checkout came this way.
		SingleDealList check = next(SingleDealList.class);
		Checkout checkout = next(Checkout.class);
		assertTrue(check.isFinishing());
		waitUntil(() -> text(checkout, R.id.title).length() > 0);
		assertEquals("$20 for $40 of Pizza and Drinks at Joe's Pizza", text(checkout, R.id.title));
		assertEquals("checkSingleDealLogin", checkout.getIntent().getStringExtra("checkLogin"));
	}

	@Test
	public void forgotPasswordAnswersAKnownEmail() {
		Login login = Robolectric.buildActivity(Login.class, new Intent(app(), Login.class).putExtra("checkLogin", "")).setup().get();
		login.findViewById(R.id.forgot_password).performClick();
		ForgotPassword forgot = next(ForgotPassword.class);

		type(forgot, R.id.email, "jane@example.com");
		forgot.findViewById(R.id.send).performClick();
		// The reset answer arrives asynchronously, so the test waits for the dialog text; pressing
		// OK then closes the screen.
		waitUntil(() -> dialogMessage().equals("Password reset instructions have been sent to jane@example.com."));
		pressOk();
		assertTrue(forgot.isFinishing());
	}
}
