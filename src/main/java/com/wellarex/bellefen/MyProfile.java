/*
 * Shows the signed-in user's profile through a chain of requests. onCreate looks the user up by
 * the stored id, and myProfileDetailsResponse saves the details. When the cached state list is
 * expired or empty, it then requests the country's states, and stateListWebResponse caches them
 * before calling showProfile; otherwise showProfile runs at once. Either way, showProfile only
 * reads details that are already saved.
 */
package com.wellarex.bellefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.app.config.AppConfig;
import com.app.config.JSONParse;
import com.app.config.UriList;
import com.wellarex.model.UserDetails;
import com.custom.Configs;
import com.bellefen.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's profile, fetched with user/lookup and shown with the state's name from the
 * state list (state/list, when not cached); it opens the editor or signs out.
 */
public class MyProfile extends belleFenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile);

		findViewById(R.id.edit_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditMyProfile.show(MyProfile.this);
				// Finishing means Back from the editor does not return to this screen with the
				// values it had.
				finish();
			}
		});
		findViewById(R.id.sign_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserDetails.removeDetails();
				AppConfig.clearFacebookSession();
				finish();
			}
		});

		JSONParse jParse = new JSONParse(this, false, UriList.get(UriList.USER_LOOKUP_CALL), "Please wait...", "response", "MyProfileDetails");
		jParse.addParams("user_id", UserDetails.UserID(""));
		jParse.execute(this);
	}

	public static void show(Context context) {
		context.startActivity(new Intent(context, MyProfile.class));
	}

	public void myProfileDetailsResponse(JSONObject json, String node) {
		UserDetails.setUserDetails(json, node);
		// A list stored as the empty object "{}" is fetched again, as an expired one is.
		if (AppConfig.storage.isExpired(UserDetails.STATE_LIST) || UserDetails.StateList("", null).equals("{}")) {
			JSONParse jParse = new JSONParse(this, false, UriList.get(UriList.STATE_LIST_CALL), "", "response", "MyProfileStateList");
			jParse.addParams("country", Configs.toUpper(AppConfig.getCountryName()));
			jParse.execute(this);
		} else {
			showProfile();
		}
	}

	public void stateListWebResponse(JSONObject json, String node) throws JSONException {
		UserDetails.StateList(json.getJSONObject(node).toString(), config.expiredTime);
		showProfile();
	}

	public void showProfile() {
		UserDetails.loadStateList(UserDetails.StateName(""));
		// A non-empty selected name from loadStateList is shown; when it is empty, the stored
		// state value itself is shown.
		String state = UserDetails.getSelStateName().equals("") ? UserDetails.StateName("") : UserDetails.getSelStateName();
		// For example, "1 Main St", an empty second line, "San Francisco", "California" and
		// "94105" give "1 Main St\nSan Francisco, California 94105"; the second address line
		// appears only when it is non-empty.
		String address = UserDetails.Address1("") + "\n";
		if (!UserDetails.Address2("").equals("")) {
			address += UserDetails.Address2("") + "\n";
		}
		address += UserDetails.CityName("") + ", " + state + " " + UserDetails.Zip("");

		((TextView) findViewById(R.id.profile_name)).setText(UserDetails.FirstName("") + " " + UserDetails.LastName(""));
		((TextView) findViewById(R.id.profile_email)).setText(UserDetails.LastEmail(""));
		((TextView) findViewById(R.id.profile_address)).setText(address);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppConfig.AnalyticsScreen(this, "My Profile");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppConfig.AnalyticsStop(this);
	}
}
