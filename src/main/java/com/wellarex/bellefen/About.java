/*
 * Shows a fixed three-entry list of content pages. Tapping an entry builds a content-page URL that
 * carries the app's API id, the token and a page key, then hands that URL and the tapped title to
 * WebContentPages.show. The start and stop callbacks report the screen to analytics.
 */
package com.wellarex.bellefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.config.AppConfig;
import com.app.config.UriList;
import com.bellefen.R;

import java.util.Arrays;
import java.util.List;

/*
 * About screen listing the support, privacy and terms content pages
 */

public class About extends belleFenActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// The click listener below reads context and config, so both are set before the listener
		// is attached.
		context = this;
		config = new AppConfig(context);
		final ListView pagesList = (ListView) findViewById(R.id.pagesList);
		final List<String> pages = Arrays.asList("Customer Support", "Privacy & Policy", "Terms of Use");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, pages);
		pagesList.setAdapter(adapter);
		pagesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> a, View view, int itemPos, long id) 
			{
				// The URL deliberately ends in "&page=" so the branch below only appends the key,
				// e.g. tapping position 1 yields "...&page=privacy" shown under the title "Privacy
				// & Policy".
				String pageUrl = UriList.get(UriList.ABOUT_CONTENT_PAGE)+"?api_id="+AppConfig.appData.apiID()+"&app_token="+AppConfig.appData.apiTOKEN()+"&page=";
				String pageTitle = pages.get(itemPos);

				// Positions follow the order of the pages list; changing that list means changing
				// these branches too, or a page will open with the wrong key.
				if (itemPos == 0) //customer support
					pageUrl += "support";
				else if (itemPos == 1) //privacy policy
					pageUrl += "privacy";
				else if (itemPos == 2) //terms and conditions
					pageUrl += "terms";

				WebContentPages.show(context, pageTitle, pageUrl);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Entry point that other screens call to open this one from any Context.
	 */
	public static void show(Context context) 
	{
		Intent intent = new Intent(context, About.class);
		context.startActivity(intent);
	}

	// Start analytics screen tracking
	@Override
	protected void onStart()
	{
		super.onStart();
		AppConfig.AnalyticsScreen(this, "About Screen");
	}

	// Stop analytics screen tracking
	@Override
	protected void onStop()
	{
		super.onStop();
		AppConfig.AnalyticsStop(this);
	}
}
