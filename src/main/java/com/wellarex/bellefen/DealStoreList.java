/*
 * Builds a tabbed store browser from an action bar and a pager. onCreate either requests the store
 * list or goes straight to showStores from the cache; webResponseDealStoreListCheck caches the
 * answer and then calls showStores, so tabs are always built from the stored JSON. Tabs and pages
 * are added in one loop, so tab i and page i name the same store, and each side moves the other.
 */
package com.wellarex.bellefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.app.config.AppConfig;
import com.app.config.JSONParse;
import com.app.config.UriList;
import com.wellarex.adapters.DealListPagerAdapter;
import com.wellarex.model.CityItems;
import com.wellarex.model.DealStoreItems;
import com.custom.Configs;
import com.bellefen.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tab of deals (store/deals) for each store of the city (store/list, cached with DealList's
 * store cache), opening on the given store permalink; "" opens the first. Opened from a
 * notification, back returns to the deal list.
 */
public class DealStoreList extends belleFenActivity {

	/**
	 * The store to open first; it is null when the intent has no such extra, which, like "",
	 * matches no store and leaves the first tab selected.
	 */
	String permalink = "";
	boolean isNotification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved state: only the pager can make the deal pages, which are built again below
		super.onCreate(null);
		setContentView(R.layout.activity_deal_list);
		permalink = getIntent().getStringExtra("permalink");
		isNotification = getIntent().getBooleanExtra("isNotification", false);

		// Fetch when the cache is stale or holds nothing. A key never stored has no expiry entry,
		// so isExpired is false, but the default "[]" still forces the request; a stored empty
		// array does the same.
		if (AppConfig.storage.isExpired(DealList.getStoreCachedName()) || AppConfig.storage.getString(DealList.getStoreCachedName(), "[]").equals("[]")) {
			JSONParse jParse = new JSONParse(this, false, UriList.get(UriList.DEAL_STORE_LIST), "Please wait...", "response", "DealStoreListCheck");
			jParse.addParams("city_id", "" + CityItems.getDealCityId());
			jParse.execute(this);
		} else {
			showStores();
		}
	}

	public static void show(Context context, String permalink, boolean isNotification) {
		Intent intent = new Intent(context, DealStoreList.class);
		intent.putExtra("permalink", permalink);
		intent.putExtra("isNotification", isNotification);
		context.startActivity(intent);
	}

	public void webResponseDealStoreListCheck(JSONObject json, String node) throws JSONException {
		JSONArray stores = json.getJSONObject(node).getJSONArray("stores");
		// The array's JSON text is kept for 6 hours, shorter than AppConfig's 24-hour expiredTime.
		// showStores reads it back from storage, not from this answer.
		AppConfig.storage.setString(DealList.getStoreCachedName(), "" + stores, Configs.getExpiredTimeInHours(6));
		showStores();
	}

	public void showStores() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		final ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
		final DealListPagerAdapter mSectionsPagerAdapter = new DealListPagerAdapter(getSupportFragmentManager());
		mSectionsPagerAdapter.setPagerContext(config, this);
		mSectionsPagerAdapter.setListScreenFor(false, true);
		// Stays 0 unless a store's permalink equals the requested one; with duplicate permalinks
		// the last match wins.
		int selected = 0;
		try {
			DealStoreItems stores = new DealStoreItems(new JSONArray(AppConfig.storage.getString(DealList.getStoreCachedName(), "[]")));
			for (int i = 0; i < stores.storeSize(); i++) {
				mSectionsPagerAdapter.addPageType(stores.getStorePermalink(i));
				mSectionsPagerAdapter.addPageHeader(stores.getStoreName(i));
				if (stores.getStorePermalink(i).equals(permalink)) {
					selected = i;
				}
				actionBar.addTab(actionBar.newTab().setText(stores.getStoreName(i)).setTabListener(new ActionBar.TabListener() {
					@Override
					public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
						mViewPager.setCurrentItem(tab.getPosition());
					}
					@Override
					public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
					}
					@Override
					public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
					}
				}));
			}
		} catch (JSONException e) {
			// A malformed cache is only logged; tabs and pages added before the failure remain and
			// the pager still opens.
			AppConfig.log("Exception: DealStoreList.showStores()", "" + e);
		}
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Swiping moves the tab selection and reports the page title to analytics, so each store
		// viewed counts as its own screen.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
				AppConfig.AnalyticsScreen(DealStoreList.this, mSectionsPagerAdapter.getPageTitle(position) + " - Deal Store List");
			}
		});
		mViewPager.setCurrentItem(selected);
	}

	@Override
	public void onBackPressed() {
		// super finishes this screen first; only for notification launches is the deal list of the
		// current deal city then started, with "" as its last argument.
		super.onBackPressed();
		if (isNotification) {
			DealList.show(this, CityItems.getDealCityId(), "");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the AnalyticsScreen call made on each page change.
		AppConfig.AnalyticsStop(this);
	}
}
