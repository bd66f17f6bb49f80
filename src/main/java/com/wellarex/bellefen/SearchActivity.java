/*
 * Shows deal search as a single "Search" page in a ViewPager. The page needs the category list of
 * the current deal city, cached under a per-city key. If that cache is missing, expired or "[]",
 * the list is fetched first and stored for 24 hours, and only then is the pager built. Analytics
 * reporting starts in onStart and stops in onStop.
 */
package com.wellarex.bellefen;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import com.app.config.AppConfig;
import com.app.config.JSONParse;
import com.app.config.UriList;
import com.wellarex.adapters.DealListPagerAdapter;
import com.wellarex.model.CityItems;
import com.wellarex.model.DealCategoryItems;
import com.custom.Configs;
import com.bellefen.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends belleFenActivity {

    DealListPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// No saved state: only the pager can make the deal pages, which are built again below
    	super.onCreate(null);
		setContentView(R.layout.activity_deal_list);
		context = this;
 		config = new AppConfig(context);
 		
 		// The "[]" default makes a missing entry look like an empty list, so both lead to a fetch.
 		String storedCategoryList = AppConfig.storage.getString(prefDealCategoryList(), "[]");
		if(AppConfig.storage.isExpired(prefDealCategoryList()) || storedCategoryList.equals("[]")){
	    	execCategoryList();
	    } else {
	    	showSearch();
		}
    }
    
    public void showSearch(){
    	final ActionBar actionBar = getSupportActionBar();
 		actionBar.setDisplayUseLogoEnabled(false);
 		actionBar.removeAllTabs();
        
 		mViewPager = (ViewPager) findViewById(R.id.pager);
        // A new adapter is built on each call; it gets one page, "Search".
        mSectionsPagerAdapter = new DealListPagerAdapter(getSupportFragmentManager());
		mSectionsPagerAdapter.setPagerContext(config, context);
		mSectionsPagerAdapter.setListScreenFor(true, false);
 		mSectionsPagerAdapter.addPageType("Search");
 		// Headers come from the page types, so the only header is "Search".
 		mSectionsPagerAdapter.setPageHeaders(mSectionsPagerAdapter.getPageTypes());
        mViewPager.setAdapter(mSectionsPagerAdapter);
    }
    
    public static void show(Context context) {
		Intent intent = new Intent(context, SearchActivity.class);
		context.startActivity(intent);
	}
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The menu is built by the superclass; only the manual deal-search item is hidden here.
		menu.findItem(R.id.action_search_deal_manual).setVisible(false);
		return true;
	}
	
	public void execCategoryList(){
    	JSONParse jParse = new JSONParse(context, false, UriList.get(UriList.DEAL_CATEGORY_LIST), "Please wait...", "response", "SearchActivityCategoryList");
    	// The deal city id is turned into a string, e.g. 12 becomes "12".
    	jParse.addParams("city_id", CityItems.getDealCityId() + "");
		jParse.execute(this);
	}
	
	public void webResponseSearchActivityCategoryList(JSONObject jsonObject, String node){
		try {
    		JSONArray data = jsonObject.getJSONObject(node).getJSONArray("categories");
    		// store the category into Category Items to access any-where..
    		DealCategoryItems categoryItems = new DealCategoryItems(data);
    		
	    	// Cached for 24 hours under the current city's key, so reopening within that time
	    	// skips the fetch.
	    	AppConfig.storage.setString(prefDealCategoryList(), categoryItems.getCategoryListByType().toString(), Configs.getExpiredTimeInHours(24));
			
		} catch (JSONException e) {
			AppConfig.log("Exception: ", "SearchActivity.webResponseSearchActivityCategoryList()");
			e.printStackTrace();
		}
		// Runs even after a JSON error, so the pager opens without a stored category list.
		showSearch();
	}
    
    public static String prefDealCategoryList(){
		// Each deal city has its own cache, e.g. city 12 uses "dealCategoryList_12".
		return "dealCategoryList_" + CityItems.getDealCityId();
	}

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    finish();
	}
	
	@Override
	public void onDestroy(){   
	    super.onDestroy();  
	}	
	
    @Override
	protected void onStart() {
		super.onStart();
		AppConfig.AnalyticsScreen(this, "Deal Search");
	}
    @Override
	protected void onStop() { 
		super.onStop();
		AppConfig.AnalyticsStop(this);
	}
}
