/*
 * Signs a user in. The button sends the email and password only when both are filled and the
 * network check passes, and webResponse stores the returned details and closes the screen. When
 * show was called from SingleDealList, checkLogin is "check", and webResponse then reopens the
 * last single deal for the new user id.
 */
package com.wellarex.bellefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.app.config.AppConfig;
import com.app.config.JSONParse;
import com.app.config.UriList;
import com.wellarex.model.UserDetails;
import com.custom.Validate;
import com.bellefen.R;

import org.json.JSONObject;

/**
 * Sign in with email and password (user/login). Sent from a deal, the signed-in user goes back to
 * that deal in the "check" login mode, which continues to its checkout.
 */
public class Login extends belleFenActivity {

	/**
	 * Holds "check" when the screen was opened from the deal screen, and is empty otherwise.
	 */
	String checkLogin = "";
	EditText email, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		checkLogin = getIntent().getStringExtra("checkLogin");

		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		email.setText(UserDetails.LastEmail(""));

		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two checks' texts are joined, so an empty result means both fields are
				// filled; otherwise every missing field is reported in one dialog and no request
				// is made.
				String message = Validate.Required(email.getText().toString(), "Email", "")
						+ Validate.Required(password.getText().toString(), "Password", "");
				if (!message.equals("")) {
					config.alertDialog(message, "", "");
				} else if (config.isNetworkConnected(true)) {
					JSONParse jParse = new JSONParse(Login.this, true, UriList.get(UriList.USER_LOGIN_CALL), "Please wait...", "response", "Login");
					jParse.addParams("email", email.getText().toString());
					jParse.addParams("password", password.getText().toString());
					jParse.execute(Login.this);
				}
			}
		});
		findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgotPassword.show(Login.this);
			}
		});
	}

	public static void show(Context context) {
		Intent intent = new Intent(context, Login.class);
		// For example, started from SingleDealList the extra is "check"; started from the shared
		// menu of any other screen it is "".
		intent.putExtra("checkLogin", context instanceof SingleDealList ? "check" : "");
		context.startActivity(intent);
	}

	public void webResponse(JSONObject json, String node) {
		UserDetails.setUserDetails(json, node);
		// The login screen closes in both modes; in check mode the deal screen is then started for
		// the stored deal id with the new user id.
		finish();
		if (checkLogin.equals("check")) {
			SingleDealList.show(this, config.getLastSingleDealId(), UserDetails.UserID(""), "1", checkLogin, "", false, true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppConfig.AnalyticsScreen(this, "Login");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppConfig.AnalyticsStop(this);
	}
}
