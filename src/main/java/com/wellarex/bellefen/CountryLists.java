/*
 * Shows the countries from AppConfig.appData as a single-choice list preselected at the current
 * country. Choosing one while the network is connected clears the Facebook session and stored
 * cities, applies and persists the new country, closes this screen and restarts SplashScreen. Any
 * user-initiated leave navigates up to SplashScreen.
 */
package com.wellarex.bellefen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.config.AppConfig;
import com.wellarex.model.CityItems;
import com.bellefen.R;

public class CountryLists extends belleFenActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_lists);
		context = this; //initialize context
		ListView listView = (ListView) findViewById(R.id.country_lists);
		// The display list is countryFullName, but the click reads allCountries at the same
		// position, so the two lists must stay index-aligned.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice, AppConfig.appData.countryFullName);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(AppConfig.appData.getPosCountry(), true);
		listView.setSelection(AppConfig.appData.getPosCountry());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> a, View view, int itemPos, long id)
			{
				if (config.isNetworkConnected(true))
				{
					// The session and the stored cities are cleared before the country changes, so
					// nothing from the previous country is carried over.
					AppConfig.clearFacebookSession();
					CityItems.initStoredCities();

					String countryName = AppConfig.appData.allCountries.get(itemPos);
					AppConfig.appData.globalValues(countryName);
					// The new name is applied to the globals and also persisted under COUNTRY_NAME
					// with a null third argument.
					AppConfig.storage.setString(AppConfig.COUNTRY_NAME, countryName, null);
					finish();
					SplashScreen.show(context, true);
				}
			}
		});
	}

	@SuppressLint("InlinedApi")
	public static void show(Context context)
	{
		Intent intent = new Intent(context, CountryLists.class);
		context.startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();

        // Unlike CityActivity there is no flag here, so every user-initiated leave, including
        // pressing home, navigates up to SplashScreen.
        Intent upIntent = new Intent(this, SplashScreen.class);
        NavUtils.navigateUpTo(this, upIntent);
    }

	// Start analytics screen tracking
	@Override
	protected void onStart()
	{
		super.onStart();
		AppConfig.AnalyticsScreen(this, "Country list");
	}

	// Stop analytics screen tracking
	@Override
	protected void onStop()
	{
		super.onStop();
		AppConfig.AnalyticsStop(this);
	}
}
