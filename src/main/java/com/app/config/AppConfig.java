package com.app.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bellefen.R;
import com.callevex.app.Analytics;
import com.callevex.app.PlayApp;
import com.custom.Configs;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.loopj.android.http.RequestParams;
import com.wellarex.model.UserDetails;

import java.util.List;

import org.json.JSONObject;

/**
 * The app's shared state and helpers: the stored values (storage), the current country (appData),
 * the messages and dialogs of every screen, and analytics. Each screen makes one with itself as
 * the context, which also loads the stored country.
 */
public class AppConfig extends Configs {

	public static Storage storage;
	public static AppData appData = new AppData();
	public static final String COUNTRY_NAME = "COUNTRY_NAME";

	public String check_internet = "Unable to reach the server. Please check your internet connection.";
	public String update_location = "Unable to find your location. Please try again.";
	public String _retry = "Retry", _cancel = "Cancel";
	public String LAST_SINGLE_DEAL = "LAST_SINGLE_DEAL", DEAL_LISTS = "DEAL_LISTS";
	/* Stored lists (such as the states) are kept for 24 hours */
	public Long expiredTime = getExpiredTimeInHours(24);

	Context context;

	public AppConfig(Context context) {
		this.context = context;
		storage = new Storage(context);
		appData.globalValues(getCountryName());
		UserDetails.setData();
	}

	/**
	 * String and integer values over SharedPreferences, each with an optional expiry time (a time
	 * in milliseconds, or null for none). An expired value is still returned; isExpired tells.
	 */
	public static class Storage {
		static final String EXPIRES = "_expires_at";
		SharedPreferences prefs;

		Storage(Context context) {
			prefs = context.getSharedPreferences("belleFen", Context.MODE_PRIVATE);
		}

		public String getString(String key, String defaultValue) {
			return prefs.getString(key, defaultValue);
		}

		public void setString(String key, String value, Long expiresAt) {
			expiry(prefs.edit().putString(key, value), key, expiresAt).apply();
		}

		public Integer getInteger(String key, Integer defaultValue) {
			return prefs.getInt(key, defaultValue);
		}

		public void setInteger(String key, int value, Long expiresAt) {
			expiry(prefs.edit().putInt(key, value), key, expiresAt).apply();
		}

		public boolean isExpired(String key) {
			return prefs.getLong(key + EXPIRES, Long.MAX_VALUE) < System.currentTimeMillis();
		}

		public void removeData(String key) {
			prefs.edit().remove(key).remove(key + EXPIRES).apply();
		}

		SharedPreferences.Editor expiry(SharedPreferences.Editor editor, String key, Long expiresAt) {
			return expiresAt == null ? editor.remove(key + EXPIRES) : editor.putLong(key + EXPIRES, expiresAt);
		}
	}

	public static String getCountryName() {
		return storage.getString(COUNTRY_NAME, "");
	}

	/* Stores a non-empty value; returns the stored one */
	public static String getSetStoredData(String key, String value, Long expiresAt) {
		if (!value.equals("")) {
			storage.setString(key, value, expiresAt);
		}
		return storage.getString(key, "");
	}

	/* The storage key of the GCM registration id */
	public static String GCMRegistrationIdKey() {
		return "GCM_REGISTRATION_ID";
	}

	/**
	 * The answer's JSON with its HTTP status added as "statusCode" ("0" when no answer came). An
	 * answer that is not a JSON object gives {}.
	 */
	public static JSONObject JSONResponse(int statusCode, byte[] responseBody, Throwable error) {
		JSONObject json = new JSONObject();
		try {
			if (responseBody != null) {
				json = new JSONObject(new String(responseBody, "UTF-8"));
			}
			json.put("statusCode", "" + statusCode);
		} catch (Exception e) {
			log("AppConfig.JSONResponse", statusCode + " " + error);
		}
		return json;
	}

	public boolean isNetworkConnected(boolean showAlert) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean connected = network != null && network.isConnected();
		if (!connected && showAlert) {
			alertDialog(check_internet, "", "");
		}
		return connected;
	}

	/* Retry starts the screen again; Cancel finishes it through Responses */
	public void confirmDialog(String message, String retry, String cancel, final Activity activity, final String from) {
		new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
			.setPositiveButton(retry, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					activity.finish();
					activity.startActivity(activity.getIntent());
				}
			})
			.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Responses.finishResponses(activity, from);
				}
			}).show();
	}

	/* OK finishes the screen that from names, if Responses finishes it */
	public void alertDialog(String message, String title, final String from) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Responses.finishResponses(context, from);
				}
			});
		if (!title.equals("")) {
			builder.setTitle(title);
		}
		builder.show();
	}

	/* A failed request: Retry sends it again, Cancel finishes the screen that sent it */
	public void responseConfirmDialog(String message, String retry, String cancel, final String from, final String type, final Context context,
			final Object object, final RequestParams params, final boolean isPost, final String url, final String progressMessage, final String node) {
		new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
			.setPositiveButton(retry, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Responses.refreshResponses(type, context, object, params, isPost, url, progressMessage, node, from);
				}
			})
			.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Responses.finishResponses(object, from);
				}
			}).show();
	}

	public boolean checkGooglePlayServicesAvailability() {
		return PlayApp.checkGooglePlayServicesAvailability(context, false);
	}

	public void getDropDown(Context context, List<String> list, Spinner spinner, int selected) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		if (selected >= 0) {
			spinner.setSelection(selected);
		}
	}

	/* The geocoding results of the device's location */
	public void setLocationData(String data) {
		storage.setString("LOCATION_DATA", data, null);
	}

	public String getLocationData() {
		return storage.getString("LOCATION_DATA", "[]");
	}

	/* The JSON of the deal last shown, kept for expiredTime */
	public void setLastSingleDeal(String data) {
		storage.setString(LAST_SINGLE_DEAL, data, expiredTime);
	}

	public String getLastSingleDeal() {
		return storage.getString(LAST_SINGLE_DEAL, "");
	}

	public void setLastSingleDealId(String id) {
		storage.setString("LAST_SINGLE_DEAL_ID", id, null);
	}

	public String getLastSingleDealId() {
		return storage.getString("LAST_SINGLE_DEAL_ID", "-1");
	}

	public boolean isLoggedIn() {
		return UserDetails.IsLoggedIn("").equals(UserDetails.LOGGED_IN_TEXT);
	}

	public static void AnalyticsScreen(Context context, String screenName) {
		Analytics.set(context, context.getString(R.string.analytics_tracking_id), screenName);
		Analytics.start((Activity) context);
	}

	public static void AnalyticsStop(Activity activity) {
		Analytics.stop(activity);
	}

	/* Logs out of Facebook; without an initialised SDK there is no session to clear */
	public static void clearFacebookSession() {
		if (FacebookSdk.isInitialized()) {
			LoginManager.getInstance().logOut();
		}
	}
}
