/*
 * Fills the form from UserDetails in onCreate and checks it on save. It posts the form only when
 * every check passes and a network is up. editMyProfileResponse then stores the answer and
 * replaces this screen with MyProfile.
 */
package com.wellarex.bellefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.app.config.AppConfig;
import com.app.config.JSONParse;
import com.app.config.UriList;
import com.wellarex.model.UserDetails;
import com.custom.Validate;
import com.bellefen.R;

import org.json.JSONObject;

/**
 * The profile form, filled from the stored user: saved with user/update, then stored and shown in
 * MyProfile.
 */
public class EditMyProfile extends belleFenActivity {

	EditText first_name, last_name, address1, address2, city, zip_code;
	Spinner state_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_my_profile);

		first_name = (EditText) findViewById(R.id.first_name);
		last_name = (EditText) findViewById(R.id.last_name);
		address1 = (EditText) findViewById(R.id.address1);
		address2 = (EditText) findViewById(R.id.address2);
		city = (EditText) findViewById(R.id.city);
		zip_code = (EditText) findViewById(R.id.zip_code);
		state_list = (Spinner) findViewById(R.id.state_list);

		first_name.setText(UserDetails.FirstName(""));
		last_name.setText(UserDetails.LastName(""));
		address1.setText(UserDetails.Address1(""));
		address2.setText(UserDetails.Address2(""));
		city.setText(UserDetails.CityName(""));
		zip_code.setText(UserDetails.Zip(""));
		// The state list is loaded with the stored state name first, so getStateIndex can point
		// the spinner at it; a negative index leaves the spinner on its first item.
		UserDetails.loadStateList(UserDetails.StateName(""));
		config.getDropDown(this, UserDetails.getStateNames(), state_list, UserDetails.getStateIndex());

		findViewById(R.id.save_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is sent as the key behind the chosen row, not the row's text; the
				// spinner check compares that key with "-- Select --".
				String state = UserDetails.getStateKey(state_list.getSelectedItemPosition());
				// Each failing check adds one line, so a form missing first name and city gives
				// "First Name is required.\nCity is required.\n". The second address line is never
				// checked.
				String message = Validate.Required(first_name.getText().toString(), "First Name", "")
						+ Validate.Required(last_name.getText().toString(), "Last Name", "")
						+ Validate.Required(address1.getText().toString(), "Address", "")
						+ Validate.Required(city.getText().toString(), "City", "")
						+ Validate.Spinner(state, "State / Province", "-- Select --", "")
						+ Validate.Required(zip_code.getText().toString(), "ZIP / Postal Code", "");
				if (!message.equals("")) {
					config.alertDialog(message, "", "");
				} else if (config.isNetworkConnected(true)) {
					JSONParse jParse = new JSONParse(EditMyProfile.this, true, UriList.get(UriList.USER_UPDATE_CALL), "Please wait...", "response", "EditMyProfile");
					jParse.addParams("user_id", UserDetails.UserID(""));
					jParse.addParams("first_name", first_name.getText().toString());
					jParse.addParams("last_name", last_name.getText().toString());
					jParse.addParams("billing_address_1", address1.getText().toString());
					jParse.addParams("billing_address_2", address2.getText().toString());
					jParse.addParams("city", city.getText().toString());
					jParse.addParams("state", state);
					jParse.addParams("zip", zip_code.getText().toString());
					jParse.execute(EditMyProfile.this);
				}
			}
		});
	}

	public static void show(Context context) {
		context.startActivity(new Intent(context, EditMyProfile.class));
	}

	/**
	 * Stores the answer's user through UserDetails before MyProfile opens; finish removes the form
	 * so back does not return to it.
	 */
	public void editMyProfileResponse(JSONObject json, String node) {
		UserDetails.setUserDetails(json, node);
		MyProfile.show(this);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The screen name is reported each time the form becomes visible; onStop stops the
		// tracking.
		AppConfig.AnalyticsScreen(this, "Edit My Profile");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppConfig.AnalyticsStop(this);
	}
}
