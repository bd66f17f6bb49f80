/*
 * Lets the user pick the deal city for the current country. onCreate either shows cities already
 * held in CityItems or sets globals for the stored country and requests them from the server,
 * after which webResponse stores the result and calls showCities. showCities draws a one-row
 * country list that opens CountryLists and a single-choice city list preselected at the stored
 * deal city; choosing a city saves it, opens DealList and closes this screen. The countryClicked
 * flag links the country click to onUserLeaveHint.
 */
package com.wellarex.bellefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.app.config.AppConfig;
import com.app.config.JSONParse;
import com.app.config.UriList;
import com.wellarex.adapters.ImageTextAdapter;
import com.wellarex.model.CityItems;
import com.wellarex.model.ImageTextItems;
import com.custom.Configs;
import com.bellefen.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * list of available cities 
 */

public class CityActivity extends belleFenActivity 
{	
	/**
	 * doubleBackToExitPressedOnce arms the two-press exit in onBackPressed; countryClicked tells
	 * onUserLeaveHint that the user left for the country list.
	 */
	boolean doubleBackToExitPressedOnce = false, countryClicked = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		context = this; //initialize context
		// With no cities held, the country globals must be set first because execCall reads the
		// country name for its request.
		if (CityItems.isEmpty())
		{
			AppConfig.appData.globalValues(AppConfig.getCountryName());
			execCall(true);
		}
		else
			showCities();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}
	
	// display country and city lists
	public void showCities()
	{
		// The country row only appears when a country name is stored.
		if (!AppConfig.getCountryName().equals(""))
		{
			ListView countryListView = (ListView) findViewById(R.id.current_country_name);
	        ImageTextAdapter countryImageTextAdapter = new ImageTextAdapter(context);
	        countryImageTextAdapter.addData(new ImageTextItems(R.drawable.ic_action_web_site, AppConfig.appData.fullName()));
			countryListView.setAdapter(countryImageTextAdapter);
			countryListView.setScrollContainer(false);
			countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> a, View view, int itemPos, long id) 
				{
					if (config.isNetworkConnected(true))
					{
						// Set before opening the country list so the onUserLeaveHint that follows
						// skips navigating up to SplashScreen.
						countryClicked = true;
						CountryLists.show(context); //display countries list for selection
					}
				}
	        });
		}
        // load() must run before the names and the checked index are read below.
        CityItems.load();
        ListView listView = (ListView) findViewById(R.id.city_name_list);
        // The same index both checks the stored city and scrolls it into view.
        Integer deal_city_id_index = CityItems.getDealCityIdIndex();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, CityItems.getCityNames());
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(deal_city_id_index, true);
        listView.setSelection(deal_city_id_index);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> a, View view, int itemPos, long id) 
			{
				if (config.isNetworkConnected(true))
				{
					// The id, position and name are saved before DealList opens; finish() then
					// drops this screen from the back stack so back does not return here.
					int deal_city_id = CityItems.getDealCityId(itemPos);
					CityItems.setDealCityData(deal_city_id, itemPos, CityItems.getDealCityName(itemPos));
					DealList.show(context, deal_city_id, ""); //directing to deal list page
					finish();
				}
			}
        });
	}

	public static void show(Context context, String countryName) 
	{
	    Intent intent = new Intent(context, CityActivity.class);
	    intent.putExtra("countryName", countryName);
	    context.startActivity(intent);
	}
	
	/**
	 * A false showMsg passes an empty wait message; the request sends the country name upper-cased
	 * as country_code.
	 */
	public void execCall(boolean showMsg)
	{
		String waitMessage = "Please wait...";
		if (!showMsg)
			waitMessage = "";
		JSONParse jParse = new JSONParse(context, false, UriList.get(UriList.CITY_LIST_BY_COUNTRY), waitMessage, "response", "CityActivity");
		jParse.addParams("country_code", Configs.toUpper(AppConfig.getCountryName()));
		jParse.execute(context);
	}
	
	public void webResponse(JSONObject response, String node)
	{
		try 
		{
			// Expects the given node to hold a "cities" array; on any JSON error nothing is
			// stored, the list is not drawn and only a stack trace is logged.
			JSONObject responseJSON = response.getJSONObject(node);
			JSONArray cityLists = responseJSON.getJSONArray("cities");

			// Cities are stored before showCities so its CityItems.load() sees them.
			CityItems.checkCitiesStored(cityLists.toString(), true);
			showCities();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	// exit the application if back is pressed twice without a selected city
	@Override
	public void onBackPressed()
	{
		// With no city chosen, back only exits on a second press within 2000 ms: pressing at 0 s
		// and again at 1.5 s exits, but pressing again at 2.5 s just shows the toast again because
		// the handler has already cleared the flag.
		if (CityItems.getCityName().equals(""))
		{
			if (doubleBackToExitPressedOnce)
				super.onBackPressed();
			else
			{
			    this.doubleBackToExitPressedOnce = true;
			    Toast.makeText(this, "Please select your nearest city OR click back again to exit.", Toast.LENGTH_LONG).show();
			    new Handler().postDelayed(new Runnable() 
			    {
			    	public void run() 
			    	{
			    		doubleBackToExitPressedOnce = false;
			        }
			    }, 2000);
			}
		}
		else
		{
			// Once a city is chosen, back behaves normally.
			super.onBackPressed();
			finish();
		}
	}

	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();

        // Any user-initiated leave other than the country tap navigates up to SplashScreen; the
        // flag is then reset so the next leave navigates again.
        if (!countryClicked)
		{
			Intent upIntent = new Intent(this, SplashScreen.class);
			NavUtils.navigateUpTo(this, upIntent);
		}
		countryClicked = false;
	}

	// Start analytics screen tracking
	@Override
	protected void onStart()
	{
		super.onStart();
		AppConfig.AnalyticsScreen(this, "City list");
	}

	// Stop analytics screen tracking
	@Override
	protected void onStop()
	{
		super.onStop();
		AppConfig.AnalyticsStop(this);
	}
}
