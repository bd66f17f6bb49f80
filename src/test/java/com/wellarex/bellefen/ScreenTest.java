package com.wellarex.bellefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.app.config.AppConfig;
import com.wellarex.maps.ServerTest;
import com.wellarex.model.CityItems;
import com.wellarex.model.UserDetails;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

/** Base of the screen tests: a user in San Francisco, the server's own answers, dialogs and views. */
public abstract class ScreenTest extends ServerTest {

	/* Country "us" with its cities stored and city 38 chosen, and the static flags of the screens reset */
	static void inSanFrancisco() {
		SingleDealList.readIntentExtras = false;
		SingleDealList.drawCachedDeal = true;
		SingleDealList.isNotification = false;
		Checkout.CouponData.clear();
		new AppConfig(app());
		AppConfig.storage.setString(AppConfig.COUNTRY_NAME, "us", null);
		UserDetails.setData();
		CityItems.checkCitiesStored("[{\"id\":\"37\",\"title\":\"New York\"},{\"id\":\"38\",\"title\":\"San Francisco\"}]", true);
		CityItems.load();
		CityItems.setDealCityData(38, 1, "San Francisco");
	}

	/* Asks the stand-in server directly (POST when body is given); returns its answer */
	JSONObject api(String path, String body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(base + "api/" + path).openConnection();
		if (body != null) {
			http.setDoOutput(true);
			http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
		return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	/* Stores Jane as the signed-in user, as Login does with the server's answer */
	void signIn() throws Exception {
		UserDetails.setUserDetails(api("user/login", "email=jane@example.com&password=secret1"), "response");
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

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
