/*
 * Lets the user choose which cities send push notifications. onCreate first makes sure CityItems
 * holds the country's city names, fetching them if needed, because subscribed ids are turned into
 * names. The steps then follow a chain. The city-list response starts GCM registration. The
 * registration result either sends a token update to the server or goes straight to
 * fetchSubscriptions, and the token-update response also calls it. The fetch response builds the
 * alphabet list. Each tap on a city row sends the whole current selection to the server.
 */
package com.wellarex.bellefen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.config.AppConfig;
import com.app.config.JSONParse;
import com.app.config.UriList;
import com.wellarex.gcm.AppConstant;
import com.wellarex.gcm.GCMRegistrations;
import com.wellarex.model.CityItems;
import com.custom.Configs;
import com.custom.R;
import com.custom.adapters.AlphabetListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends belleFenActivity {
	
	ListView notification_city_list;
	ListView notification_selected_list;
	
    AlphabetListAdapter adapter; // The Adapter
    LinearLayout sideIndex;       // The side index
    GestureDetector gestureDetector; // The detector to listen to touch events of list items
    boolean searchClearOnUpdate = false;
    
    /**
     * GCM registration id from stored data. It is read again before each request, because a
     * registration may have replaced it.
     */
    String registerToken;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alphabet_list);
		
		notification_city_list = (ListView)findViewById(R.id.notification_city_list);
		sideIndex = (LinearLayout)findViewById(R.id.sideIndex);
        adapter = new AlphabetListAdapter(this, notification_city_list, sideIndex);
        gestureDetector = new GestureDetector(this, new AlphabetListAdapter.SideIndexGestureListener());
        
        registerToken = AppConfig.getSetStoredData(AppConfig.GCMRegistrationIdKey(), "", null);
        AppConfig.log("AppConstant.GOOGLE_PROJ_ID", AppConstant.GOOGLE_PROJ_ID + " - ");
        
        // City names must be loaded before registration, because showNotificationList maps
        // subscribed ids to names through CityItems.
        if(CityItems.isEmpty()){
    		execCityCall();
    	} else {
    		googleGCMRegistration();
		}
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuild the side index for the new screen layout
        sideIndex = (LinearLayout)findViewById(R.id.sideIndex);
        adapter.updateList();
    }
	
	public void googleGCMRegistration(){
		GCMRegistrations gcmRegistration = new GCMRegistrations(this, "Please wait...", "", "", AppConstant.GOOGLE_PROJ_ID, "Notifications");
		gcmRegistration.execute(this);
    }
	
	public void fetchSubscriptions() {
    	// Read again, since webResponseGCMNotificationsRegister may have just stored a new id.
    	registerToken = AppConfig.getSetStoredData(AppConfig.GCMRegistrationIdKey(), "", null);
    	JSONParse jParse = new JSONParse(this, false, UriList.get(UriList.SUBSCRIPTION_FETCH), "Please wait...", "response", "NotificationSubscriptionFetch");
    	jParse.addParams("token", registerToken);
		jParse.execute(this);
	}
	
	/**
	 * Builds the screen from the subscribed ids. Each id is mapped to its city name and added as a
	 * selected item. After that, every city name of the country is added as an alphabet entry and
	 * the list is shown.
	 */
	public void showNotificationList(JSONArray data){
		registerToken = AppConfig.getSetStoredData(AppConfig.GCMRegistrationIdKey(), "", null);
		CityItems.load();
		String cityName;
		
		adapter.setSelectedTitle("My Subscription");
		if(!data.equals("")){
			for (int i = 0; i < data.length(); i++) {
				try {
					// set the selected city names as searching filter or city names
					String id 		= data.getString(i);
					cityName = CityItems.getCityName(id);
					// An id with no known name gives an empty name, which is not added as
					// selected.
					if(!cityName.equals(""))
					adapter.addSelectedItems(cityName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		adapter.setAlphabetTextSize(12);
		adapter.addAlphabets(CityItems.getCityNames());
		adapter.showAlphabetList();
		
        notification_city_list.setAdapter(adapter);
		
        // Same side-index refresh as in onConfigurationChanged, now that the adapter has items.
        sideIndex = (LinearLayout)findViewById(R.id.sideIndex);
        adapter.updateList();
		
		// Optional: Enable Search Alphabets
        EditText search_alphabets = (EditText) findViewById(R.id.search_alphabets);
        search_alphabets.setVisibility(View.VISIBLE);
        adapter.EnableSearchAlphabets(search_alphabets);
		
		notification_city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows whose view type is 0 react to a tap; other row types are ignored.
				if(adapter.getItemViewType(position) == 0) {
					
					// update the actions to list here..
					adapter.showUpdatedAlphabetList(position, true);
					
					// Update the latest Subscription list here...
					JSONParse jParse = new JSONParse(Notifications.this, true, UriList.get(UriList.SUBSCRIPTION_UPDATE), "Please wait...", "response", "NotificationSubscriptionUpdate") {
						protected void onPostExecute(JSONObject json) {
							super.onPostExecute(json);
						};
					};
					jParse.addParams("token", registerToken);
					if(adapter.getSelectedAlphabetList().size() > 0){
						for (int i = 0; i < adapter.getSelectedAlphabetList().size(); i++) {
							String name = adapter.getSelectedAlphabetText(i);
							String cityId = CityItems.getCityID(name);
							// Each selected name is turned back into its id. The check is on the
							// name, so an empty name adds no id.
							if(!name.equals("")) jParse.addParams("city_ids[]", cityId);
						}
					} else {
						// With nothing selected, a single blank city_ids[] value is still sent.
						// For example, unselecting the last city sends city_ids[]=" ".
						jParse.addParams("city_ids[]", " ");
					}
					jParse.execute(Notifications.this);
				}
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AppConfig.AnalyticsScreen(this, "Notifications");
	}
	@Override
	protected void onStop() {
		super.onStop();
		AppConfig.AnalyticsStop(this);
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {		
		getMenuInflater().inflate(com.bellefen.R.menu.no_menu, menu);
		return true;
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	public static void show(Context context) {
		Intent intent = new Intent(context, Notifications.class);
		context.startActivity(intent);
	}
	
	// Stores the notification items
	public String getSubscribedStored(){
		// One key per country. For example, the country name "france" gives
		// "notification_subscribed_france".
		return "notification_subscribed_" + AppConfig.getCountryName();
	}
	public void webResponseGCMNotificationsRegister(String registerId) {
		
		AppConfig.log("getRegisterId()", registerId + " - getRegisterId()");
		// The old id must be read before the next statements store the new one, or both reads
		// would return the same value.
		String oldRegisterToken = AppConfig.getSetStoredData(AppConfig.GCMRegistrationIdKey(), "", null);
		AppConfig.log("oldRegisterToken", oldRegisterToken + " - oldRegisterToken");
		// Saving the Registration Id for future use
		AppConfig.getSetStoredData(AppConfig.GCMRegistrationIdKey(), registerId, Configs.getExpiredTimeInHours(24));
		String newRegisterToken = AppConfig.getSetStoredData(AppConfig.GCMRegistrationIdKey(), "", null);
		AppConfig.log("newRegisterToken", newRegisterToken + " - newRegisterToken");
		
		// The server is told only when a non-empty new id differs from a non-empty stored one. A
		// first registration or an unchanged id goes straight to the fetch. Both paths end in
		// fetchSubscriptions.
		if(!registerId.equals("") && !oldRegisterToken.equals(registerId) && !oldRegisterToken.equals("")){
			JSONParse jParse = new JSONParse(this, true, UriList.get(UriList.TOKEN_UPDATE), "Please wait...", "response", "NotificationTokenUpdate");
	    	jParse.addParams("old_token", oldRegisterToken);
	    	// Sends the id just read back from storage, which holds registerId for 24 hours.
	    	jParse.addParams("new_token", newRegisterToken);
	    	jParse.execute(this);
    	} else {
    		fetchSubscriptions();
		}
    }
	/**
	 * The response content is not checked; subscriptions are fetched either way.
	 */
	public void notificationTokenUpdateWebResponses(JSONObject jsonObject, String node) {
		fetchSubscriptions();
	}
	public void notificationSubscriptionFetchWebResponses(JSONObject jsonObject, String node){
		try {
			// Expects the node object to hold a "city_ids" array of id strings. On a JSON error
			// the list is never shown.
			JSONArray data = jsonObject.getJSONObject(node).getJSONArray("city_ids");
			showNotificationList(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void execCityCall(){
		JSONParse jParse = new JSONParse(this, false, UriList.get(UriList.CITY_LIST_BY_COUNTRY), "Please wait...", "response", "NotificationsCityList");
		// The stored country name is sent upper-cased as the country code.
		jParse.addParams("country_code", Configs.toUpper(AppConfig.getCountryName()));
		jParse.execute(this);
	}
	
	public void webResponseNotificationsCityList(JSONObject jsonObject, String node){
		try {
			JSONArray cityarray = jsonObject.getJSONObject(node).getJSONArray("cities");
			// Store the results at a global object that can be retrieved anywhere
			CityItems.checkCitiesStored(cityarray.toString(), true);
			// Registration starts only after the city names are stored. A parse error stops the
			// chain here.
			googleGCMRegistration();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
