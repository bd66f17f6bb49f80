package com.wellarex.bellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.app.config.AppConfig;
import com.bellefen.R;
import com.wellarex.maps.ServerTest;
import com.wellarex.model.CityItems;
import com.wellarex.model.UserDetails;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 9: sign in, forgot password, and the signed-in menus. */
public class LoginTest extends ServerTest {

	@Before
	public void signedOut() {
		inSanFrancisco();
	}

	/* Country "us" and city 38, and the static flags of the screens reset */
	static void inSanFrancisco() {
		SingleDealList.show = false;
		SingleDealList.getDealList = true;
		SingleDealList.isNotification = false;
		Checkout.CouponData.clear();
		new AppConfig(app());
		AppConfig.storage.setString(AppConfig.COUNTRY_NAME, "us", null);
		UserDetails.setData();
		CityItems.setDealCityData(38, 1, "San Francisco");
	}

	/* Asks the stand-in server directly (POST when body is given); returns its answer */
	static JSONObject api(String base, String path, String body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(base + "api/" + path).openConnection();
		if (body != null) {
			http.setDoOutput(true);
			http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
		return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	/* Stores Jane as the signed-in user, as Login does with the server's answer */
	static void signIn(String base) throws Exception {
		UserDetails.setUserDetails(api(base, "user/login", "email=jane@example.com&password=secret1"), "response");
	}

	static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? "" : shadowOf(dialog).getMessage().toString();
	}

	static void pressOk() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static Menu menu(belleFenActivity screen) {
		Menu menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	static void type(belleFenActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void signingInFromTheMenuShowsTheServersMessageThenTheSignedInMenu() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		Menu menu = menu(search);
		assertTrue(menu.findItem(R.id.action_signin).isVisible());
		assertFalse(menu.findItem(R.id.action_voucher_list).isVisible());
		search.onOptionsItemSelected(menu.findItem(R.id.action_signin));
		Login login = next(Login.class);

		login.findViewById(R.id.login).performClick();
		assertEquals("Email is required.\nPassword is required.\n", dialogMessage());
		pressOk();

		type(login, R.id.email, "jane@example.com");
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login).performClick();
		waitUntil(() -> dialogMessage().equals("Invalid email or password."));
		pressOk();
		assertFalse(login.isFinishing());

		type(login, R.id.password, "secret1");
		login.findViewById(R.id.login).performClick();
		waitUntil(login::isFinishing);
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
		SingleDealList check = next(SingleDealList.class);
		Checkout checkout = next(Checkout.class);
		assertTrue(check.isFinishing());
		waitUntil(() -> text(checkout, R.id.title).length() > 0);
		assertEquals("$20 for $40 of Pizza and Drinks at Joe's Pizza", text(checkout, R.id.title));
		assertEquals("checkSingleDealLogin", checkout.getIntent().getStringExtra("checkLogin"));
	}

	@Test
	public void forgotPasswordAnswersAKnownEmailAndRefusesAnUnknownOne() {
		Login login = Robolectric.buildActivity(Login.class, new Intent(app(), Login.class).putExtra("checkLogin", "")).setup().get();
		login.findViewById(R.id.forgot_password).performClick();
		ForgotPassword forgot = next(ForgotPassword.class);

		type(forgot, R.id.email, "nobody@example.com");
		forgot.findViewById(R.id.send).performClick();
		waitUntil(() -> dialogMessage().equals("No account was found for that email address."));
		pressOk();
		assertFalse(forgot.isFinishing());

		type(forgot, R.id.email, "jane@example.com");
		forgot.findViewById(R.id.send).performClick();
		waitUntil(() -> dialogMessage().equals("Password reset instructions have been sent to jane@example.com."));
		pressOk();
		assertTrue(forgot.isFinishing());
	}
}
