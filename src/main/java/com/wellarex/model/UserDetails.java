/*
 * Keeps the signed-in user's profile in AppConfig storage under keys suffixed with the current
 * country name, and builds a sorted state picker. setData must run to build the keys before any
 * accessor is used, and again after the country changes. setUserDetails copies a login response
 * into storage through the one-argument accessors, each of which passes its key to
 * getSetStoredData. loadStateList parses the cached state JSON from StateList into static lists
 * and selection fields that the getters return.
 */
package com.wellarex.model;

import android.content.Context;

import com.app.config.AppConfig;
import com.custom.Configs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetails extends AppConfig
{
    /**
     * Both lists are null until loadStateList runs, so getStateNames and getStateKeys return null
     * before that.
     */
    public static List<String> stateNames , stateKeys;

	/**
	 * Storage key names stay empty until setData fills them; LOGGED_IN_TEXT is the stored value,
	 * not a key.
	 */
	public static String IS_LOGGED_IN = "", LAST_EMAIL = "", USER_ID = "", FIRST_NAME = "", LAST_NAME = "", USER_DEAL_CITY_ID = "", BILLING_ADDRESS_1 = "", BILLING_ADDRESS_2 = "",
	CITY_NAME = "", STATE_NAME = "", ZIP = "", selectedStateKey = "", selectedStateName = "", LOGGED_IN_TEXT = "YES", STATE_LIST = "";

	/**
	 * A value of -1 means the selected state was not found among the keys.
	 */
	public static int stateIndex = -1; //state index for selected state

	public UserDetails(Context context)
	{
		super(context);
	}

	public static void setData() {
		// Every key gets the country name as a suffix, e.g. country "kenya" gives
		// "LOGGED_IN_kenya", so each country keeps a separate profile.
		IS_LOGGED_IN = "LOGGED_IN_"+getCountryName();
		LAST_EMAIL = "last_email_"+getCountryName();
		USER_ID = "user_id_"+getCountryName();
		FIRST_NAME = "user_first_name_"+getCountryName();
		LAST_NAME = "user_last_name_"+getCountryName();
		USER_DEAL_CITY_ID = "user_deal_city_id_"+getCountryName();
		BILLING_ADDRESS_1 = "user_billing_address_1_"+getCountryName();
		BILLING_ADDRESS_2 = "user_billing_address_2_"+getCountryName();
		CITY_NAME = "user_city_"+getCountryName();
		STATE_NAME = "user_state_"+getCountryName();
		ZIP = "user_zip_"+getCountryName();
		STATE_LIST = "state_list_"+getCountryName();
	}

	/* Sets login user details */
	public static void setUserDetails(JSONObject responseJSON, String user_key)
	{
		try
		{
			// A missing user object stores nothing; a missing later field throws partway through,
			// leaving the fields before it already written.
			JSONObject userJSON = responseJSON.getJSONObject(user_key);

			UserDetails.IsLoggedIn(LOGGED_IN_TEXT);
			UserDetails.UserID(Configs.toString(userJSON.get("id")));
			UserDetails.LastEmail(Configs.toString(userJSON.get("email")));
			UserDetails.FirstName(Configs.toString(userJSON.get("first_name")));
			UserDetails.LastName(Configs.toString(userJSON.get("last_name")));
			UserDetails.DealCityId(Configs.toString(userJSON.get("deal_city_id")));
			UserDetails.Address1(Configs.toString(userJSON.get("billing_address_1")));
			// billing_address_2 is written directly to storage, with a null third argument,
			// instead of going through Address2.
			storage.setString(BILLING_ADDRESS_2, Configs.toString(userJSON.get("billing_address_2")), null);
			UserDetails.CityName(Configs.toString(userJSON.get("city")));
			UserDetails.StateName(Configs.toString(userJSON.get("state")));
			UserDetails.Zip(Configs.toString(userJSON.get("zip")));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static String IsLoggedIn(String val)
	{
		return getSetStoredData(IS_LOGGED_IN, val, null);
	}

	public static String LastEmail(String val)
	{
		return getSetStoredData(LAST_EMAIL, val, null);
	}

	public static String FirstName(String val) {
		return getSetStoredData(FIRST_NAME, val, null);
	}

	public static String LastName(String val) {
		return getSetStoredData(LAST_NAME, val, null);
	}

	public static String UserID(String val) {
		return getSetStoredData(USER_ID, val, null);
	}

	public static String DealCityId(String val) {
		return getSetStoredData(USER_DEAL_CITY_ID, val, null);
	}

	public static String Address1(String val) {
		return getSetStoredData(BILLING_ADDRESS_1, val, null);
	}

	public static String Address2(String val) {
		return getSetStoredData(BILLING_ADDRESS_2, val, null);
	}

	public static String CityName(String val) {
		return getSetStoredData(CITY_NAME, val, null);
	}

	public static String StateName(String val) {
		return getSetStoredData(STATE_NAME, val, null);
	}

	public static String Zip(String val) {
		return getSetStoredData(ZIP, val, null);
	}

	public static String StateList(String val, Long expired) {
		// The literal text "null" is stripped first. A non-empty value is stored with the given
		// expiry and returned, while an empty one reads the cache, e.g. StateList("", null)
		// returns the cached JSON or "{}".
		val = replaceString(val, "null", "");
		if (!val.equals(""))
			storage.setString(STATE_LIST, val, expired);
		else
			val = storage.getString(STATE_LIST, "{}");
		return val;
	}

	/**
	 * STATE_LIST is not removed here, so the cached states survive a logout.
	 */
	public static void removeDetails() {
		storage.removeData(LAST_EMAIL);
		storage.removeData(FIRST_NAME);
		storage.removeData(LAST_NAME);
		storage.removeData(USER_ID);
		storage.removeData(IS_LOGGED_IN);
		storage.removeData(USER_DEAL_CITY_ID);
		storage.removeData(BILLING_ADDRESS_1);
		storage.removeData(BILLING_ADDRESS_2);
		storage.removeData(CITY_NAME);
		storage.removeData(STATE_NAME);
		storage.removeData(ZIP);
	}

	public static void loadStateList(String selectedState)
	{
		stateNames = new ArrayList<String>();
		stateKeys = new ArrayList<String>();

		try {
			// With the "{}" default, getJSONObject("states") throws; the lists are left empty
			// (even the placeholder is missing) and the old selection fields are kept.
			JSONObject stateJSON = new JSONObject(StateList("", null));
			stateJSON = stateJSON.getJSONObject("states");
			// States are nested under "states" and then under the upper-cased country name.
			stateJSON = stateJSON.getJSONObject(Configs.toUpper(UserDetails.getCountryName()));
			Iterator<String> iterStateKeys = stateJSON.keys();
			stateNames.add("-- Select --");
			stateKeys.add("-- Select --");
			stateIndex = -1;
			selectedStateKey = "";
			selectedStateName = "";
			while(iterStateKeys.hasNext())
			{
				String key = iterStateKeys.next();
				stateKeys.add(key);
			}
			// The sort includes the placeholder. '-' sorts before digits and letters, so for
			// alphanumeric keys it stays at index 0, which keeps stateNames and stateKeys
			// index-aligned and makes stateIndex valid for both.
			Collections.sort(stateKeys);
			// Worked example: keys "NY" and "CA" sort to ["-- Select --","CA","NY"], the names
			// follow in that order, and a selectedState of "NY" gives stateIndex 2.
			for (int i = 0; i < stateKeys.size(); i++) {
				if (!stateKeys.get(i).equals("-- Select --")) {
					stateNames.add(stateJSON.getString(stateKeys.get(i)));
					if (selectedState.equals(stateKeys.get(i))) {
						stateIndex = i;
						selectedStateKey = stateKeys.get(i);
						selectedStateName = stateJSON.getString(stateKeys.get(i));
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static List<String> getStateNames() {
		return stateNames;
	}

	public static List<String> getStateKeys() {
		return stateKeys;
	}

	public static int getStateIndex() {
		return stateIndex;
	}

	public static String getSelStateName() {
		return selectedStateName;
	}

	public static String getSelStateKey() {
		return selectedStateKey;
	}

	/**
	 * An out-of-range position or a null list is caught and yields ""; position 0 yields the
	 * placeholder.
	 */
	public static String getStateKey(int position) {
		String stateKey = "";

		try {
			stateKey = getStateKeys().get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stateKey;
	}

	public static String getStateName(int position) {
		String stateName = "";

		try {
			stateName = getStateNames().get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stateName;
	}
}
