package com.wellarex.bellefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.app.config.AppConfig;
import com.app.config.JSONParse;
import com.app.config.UriList;
import com.wellarex.maps.GeoLocation;
import com.wellarex.maps.MapsParse;
import com.wellarex.model.CityItems;
import com.wellarex.model.LocationAddresses;
import com.custom.Configs;
import com.bellefen.R;
import com.quaratia.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry splash. After a delay it decides where to go: an unknown country leads to geocoding, a
 * saved deal city leads to DealList, and otherwise the city list is loaded and the current city is
 * located.
 */
public class SplashScreen extends Activity {
	
	Context context;
	/**
	 * Static so the value set by show() before the activity exists is still visible in
	 * locationDetected. It stays set until the next show() call.
	 */
	static boolean isSplashCountryChanged = false;
	static boolean isSelectedCity = false;
	
	/**
	 * 6000 ms = 6 seconds.
	 */
	int TIME = 6000; // 1000=1sec
	AppConfig config = null;
	String cityName = "";
	
	GeoLocation gps;
	/* Runs the delayed start; what it still holds is dropped when the splash is destroyed */
	Handler handler = new Handler();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
			setContentView(R.layout.activity_splash_screen);
			context = this;
			config = new AppConfig(this);
			addShortcut(context);
			if(config.isNetworkConnected(false)){
				
				// Created before the delay; its coordinates are read after it in execMapsLocation
				// and locationDetected.
				gps = new GeoLocation(context);
						
				handler.postDelayed(new Runnable(){
					public void run(){
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						showSplash();
					}
				}, TIME);
			} else {
				// no network connection: ask the user to retry or cancel
				config.confirmDialog(config.check_internet, config._retry, config._cancel, this, "SplashScreen");
			}
			
		}
	
	@SuppressLint("InlinedApi")
    public static void show(Context context, boolean isCountryChanged) {
		isSplashCountryChanged = isCountryChanged;
		
		Intent intent = new Intent(context, SplashScreen.class);
		
		// start the splash screen as the only activity of a fresh task
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		context.startActivity(intent);
	}
	
	public void finishSplashScreen(){
		finish();
	}
	
	public void showSplash(){
		CityItems.load();
		if(AppConfig.getCountryName().equals("")){
			execMapsLocation();
		}
		// check for any deal city id present or not... show the city name from saved Deal Data {dealcity_id,dealcity_idindex,dealcity_name}
		else if(!CityItems.getDealCityId().equals(0) && !CityItems.getCityName().equals("")){
			CityItems.setDealCityIdIndex();
			finishSplashScreen();
			DealList.show(this, CityItems.getDealCityId(), "");
		}
		// get the city list which was present in the Device.
		else if(!CityItems.checkCitiesStored("", false)) {
			execCityCall();
		} else {
			locationDetected();
		}
	}
	
	public void execCityCall(){
		JSONParse jParse = new JSONParse(this, false, UriList.get(UriList.CITY_LIST_BY_COUNTRY), "", "response", "SplashScreen");
		jParse.addParams("country_code", Configs.toUpper(AppConfig.getCountryName()));
		jParse.execute(this);
	}
	
	public void webResponse(JSONObject jsonObject, String node){
		try {
			JSONArray cityarray = jsonObject.getJSONObject(node).getJSONArray("cities");
			// Store the results at a global object that can be retrieved anywhere
			CityItems.checkCitiesStored(cityarray.toString(), true);
			locationDetected();
		} catch (JSONException e) {
			// Without a city list the user picks a country instead, as after a failed geocode.
			e.printStackTrace();
			finishSplashScreen();
			CountryLists.show(context);
		}
	}
	
	public void execMapsLocation(){
		// A coordinate of exactly 0 counts as no location fix, and the user picks a country by
		// hand instead.
		if(gps.getLatitude() != 0 && gps.getLongitude() != 0){
	        MapsParse mapsParse = new MapsParse(this, false, "geocode", "", "results", "SplashScreenMapsLocation", true);
	        mapsParse.addRequestParams(gps.getLatitude()+","+gps.getLongitude(), "", "", "false", "");
	        mapsParse.execute(this);
		} else {
			finishSplashScreen();
			CountryLists.show(context);
		}
    }
	
	public void webMapsLocationResponse(JSONObject jsonObject, String node){
		try {
			// Retrieve the results array and set into LocationAddresses object to retrieve the address components
			JSONArray mapAddressResult 		= jsonObject.getJSONArray(node);
			// The raw geocode results are saved so locationDetected can read the city name from
			// them again.
			config.setLocationData(mapAddressResult + "");
			
			LocationAddresses locationAddresses = new LocationAddresses(mapAddressResult);
			String countryName = Configs.toLower(locationAddresses.getCountryName());
			AppConfig.appData.globalValues(countryName);
			
			// the detected country is supported unless the lookup reports NOT_FOUND
			if(!AppConfig.appData.countryName().equals("NOT_FOUND")){
				AppConfig.storage.setString(AppConfig.COUNTRY_NAME, countryName, null);
				cityName = locationAddresses.getCityName();
				
				// show cities from the same country...
				if(!CityItems.checkCitiesStored("", false)) {
		            execCityCall();
				} else {
					locationDetected();
				}
	        } else {
	        	// else do the search list...
				finishSplashScreen();
				CountryLists.show(context);
			}
		} catch (Exception e) {
			// Any failure here, such as a missing node or a bad address, falls back to the country
			// list.
			e.printStackTrace();
			finishSplashScreen();
			CountryLists.show(context);
		}
	}
	
	public void locationDetected(){
		
		CityItems.load();
		
		// After a country change, skip locating and go straight to the city picker for that
		// country.
		if(isSplashCountryChanged){
			finishSplashScreen();
			CityActivity.show(context, AppConfig.getCountryName());
		} else {
			// Reset first: a city is chosen only when the located name matches a stored city name.
			isSelectedCity = false;
			// The saved geocode city is only a fallback; a successful city/locate response
			// replaces it with its "title".
			if(!config.getLocationData().equals("[]")){
				try {
					JSONArray jsonLocation = new JSONArray(config.getLocationData());
					LocationAddresses locationAddresses = new LocationAddresses(jsonLocation);
					cityName = locationAddresses.getCityName();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// locate the current city on the server from the GPS coordinates
			JSONParse jsonParse = new JSONParse(this, false, UriList.get(UriList.CITY_LOCATE), "", "response", "SplashScreenCityLocate") {
				
				@Override
				protected void onPostExecute(JSONObject jsonObject) {
					super.onPostExecute(jsonObject);
					
					boolean responseStatus = JSONParser.responseStatus(getContext(), jsonObject, getNode(), false);
		    		if(responseStatus){
		    			try {
		    				JSONObject data 	= jsonObject.getJSONObject(getNode());
							cityName 			= data.getString("title");
						} catch (JSONException e) {
							e.printStackTrace();
						}
		    		}
					
					// Exact string match against the stored city names.
					if(CityItems.getCityNames().contains(cityName)){
						isSelectedCity = true;
			    		int dealCityId = Integer.parseInt(CityItems.getCityID(cityName));
			    		int dealCityIndex = CityItems.getDealCityIndex(dealCityId + "");
			    		CityItems.setDealCityData(dealCityId, dealCityIndex, cityName);
			    	}
			    	
					// Redirect to city list or deal list screen based on city Id availability
					if(isSelectedCity){
						DealList.show(context, CityItems.getDealCityId(), "");
					} else {
						// Clear the name so the next showSplash does not take the saved-city
						// branch, which needs a non-empty name.
						CityItems.setCityName("");
			            CityActivity.show(context, AppConfig.getCountryName());
					}
					// Finish after the next screen has been started, on both branches.
					finishSplashScreen();
				}
			};
			jsonParse.addParams("latitude", gps.getLatitude() + "");
			jsonParse.addParams("longitude", gps.getLongitude() + "");
			jsonParse.execute(this);
		}
	}
	
	//// Creating a Shortcut for the APP ////
	@SuppressWarnings("deprecation")
	public void addShortcut(Context context){
		
	    // Runs once: after the broadcast, "yes" is stored and later calls send nothing.
	    if(AppConfig.storage.getString("APP_SHORTCUT_ADDED", "").equals("")){
	        //Adding shortcut for SplashScreen on Home screen
	        Intent shortcutIntent = new Intent(context, SplashScreen.class);

	        Intent addIntent = new Intent();
	        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
	        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "belleFen");
	        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.app_img));
	        addIntent.putExtra("duplicate", false);  //may it's already there so don't duplicate
	        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
	        context.sendBroadcast(addIntent);
	     
	        AppConfig.storage.setString("APP_SHORTCUT_ADDED", "yes", null);
	    }
	}
	
	///// Default overriding methods /////
	
	@Override protected void onStart() {
		super.onStart();
	}
	
	@Override protected void onStop() {
		super.onStop();
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
   
	@SuppressWarnings("static-access")
	@Override public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

}//SplashScreen---Class
