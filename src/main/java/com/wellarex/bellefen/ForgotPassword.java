/*
 * The send button checks that the email field is filled, then posts it to user/forgot with the
 * "ForgotPassword" tag. forgotPasswordWebResponse shows the server's message.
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
import com.custom.Validate;
import com.bellefen.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server (user/forgot) to send the password of an email; shows its answer, whose OK
 * closes this screen.
 */
public class ForgotPassword extends belleFenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);

		final EditText email = (EditText) findViewById(R.id.email);
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked, and a value of spaces alone counts as empty; the text
				// is sent as typed, with no format check.
				String message = Validate.Required(email.getText().toString(), "Email", "");
				if (!message.equals("")) {
					config.alertDialog(message, "", "");
				} else if (config.isNetworkConnected(true)) {
					JSONParse jParse = new JSONParse(ForgotPassword.this, true, UriList.get(UriList.USER_FORGOT_CALL), "Please wait...", "response", "ForgotPassword");
					jParse.addParams("email", email.getText().toString());
					jParse.execute(ForgotPassword.this);
				}
			}
		});
	}

	public static void show(Context context) {
		context.startActivity(new Intent(context, ForgotPassword.class));
	}

	public void forgotPasswordWebResponse(JSONObject json, String node) throws JSONException {
		// The message sits inside the node object; a missing one throws JSONException out of this
		// method. Passing "ForgotPassword" as from makes OK call Responses.finishResponses with
		// that tag.
		config.alertDialog(json.getJSONObject(node).getString("message"), "", "ForgotPassword");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reported on each start and paired with AnalyticsStop in onStop.
		AppConfig.AnalyticsScreen(this, "Forgot Password");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppConfig.AnalyticsStop(this);
	}
}
