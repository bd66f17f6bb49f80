/*
 * Signs in, opens the profile, edits it twice and signs out, checking the screen, the server's
 * user record and the stored UserDetails at each step. Each save finishes the editor and opens a
 * new MyProfile, which fills its address asynchronously, hence the waits on its text.
 */
package com.wellarex.bellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.app.config.AppConfig;
import com.bellefen.R;
import com.wellarex.model.UserDetails;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The profile, its editor, and signing out. */
public class MyProfileTest extends ScreenTest {

	@Test
	public void theProfileShowsTheUserAndAnEditIsSavedOnTheServerAndSignOutClearsTheUser() throws Exception {
		inSanFrancisco();
		signIn();
		MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
		waitUntil(() -> text(profile, R.id.profile_name).length() > 0);
		assertEquals("Jane Doe", text(profile, R.id.profile_name));
		assertEquals("jane@example.com", text(profile, R.id.profile_email));
		// Address lines are joined with newlines; city, state name and zip share the last line.
		assertEquals("1 Market St\nSan Francisco, California 94105", text(profile, R.id.profile_address));

		profile.findViewById(R.id.edit_profile).performClick();
		assertTrue(profile.isFinishing());
		EditMyProfile edit = next(EditMyProfile.class);
		assertEquals("Jane", ((EditText) edit.findViewById(R.id.first_name)).getText().toString());
		Spinner states = (Spinner) edit.findViewById(R.id.state_list);
		assertEquals("California", states.getSelectedItem());
		type(edit, R.id.address2, "Suite 5");
		type(edit, R.id.city, "New York");
		type(edit, R.id.zip_code, "10001");
		// Position 3 of the state list is New York, saved on the server as "NY".
		states.setSelection(3);
		edit.findViewById(R.id.save_profile).performClick();
		MyProfile saved = next(MyProfile.class);
		assertTrue(edit.isFinishing());
		waitUntil(() -> text(saved, R.id.profile_address).contains("10001"));
		// A filled Address 2 gets its own line between Address 1 and the city line.
		assertEquals("1 Market St\nSuite 5\nNew York, New York 10001", text(saved, R.id.profile_address));
		JSONObject user = api("user/lookup?user_id=101", null).getJSONObject("response");
		assertEquals("Suite 5 New York NY 10001", user.getString("billing_address_2") + " " + user.getString("city") + " "
				+ user.getString("state") + " " + user.getString("zip"));

		// a cleared Address 2 stays cleared
		saved.findViewById(R.id.edit_profile).performClick();
		EditMyProfile clear = next(EditMyProfile.class);
		type(clear, R.id.address2, "");
		clear.findViewById(R.id.save_profile).performClick();
		MyProfile cleared = next(MyProfile.class);
		waitUntil(() -> text(cleared, R.id.profile_address).length() > 0);
		// An empty Address 2 drops its line instead of leaving a blank one.
		assertEquals("1 Market St\nNew York, New York 10001", text(cleared, R.id.profile_address));

		cleared.findViewById(R.id.sign_out).performClick();
		assertTrue(cleared.isFinishing());
		// Signing out clears the logged-in flag and empties the stored user id.
		assertFalse(new AppConfig(app()).isLoggedIn());
		assertEquals("", UserDetails.UserID(""));
	}
}
