/*
 * Entry screen for a city's deals, also opened with criteria extras that redirect elsewhere.
 * onCreate reads the extras: a deal criteria opens that single deal and finishes, a store criteria
 * fetches the city's store list and then opens a store screen, and a city criteria or no criteria
 * builds the deal tabs. The boolean fields decide which later steps run, and
 * setCurrentCountryAndCity clears them all when no cities are cached, fetching cities first. Each
 * request goes through JSONParse with a tag matching the suffix of one webResponse method here,
 * and results are cached in AppConfig.storage with expiry times.
 */
package com.wellarex.bellefen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.app.config.AppConfig;
import com.app.config.JSONParse;
import com.app.config.UriList;
import com.wellarex.adapters.DealListPagerAdapter;
import com.wellarex.gcm.AppConstant;
import com.wellarex.model.CityItems;
import com.wellarex.model.DealCategoryItems;
import com.wellarex.model.DealStoreItems;
import com.wellarex.model.UserDetails;
import com.custom.Configs;
import com.bellefen.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DealList extends belleFenActivity {
	
	/**
	 * Defaults when no criteria is given: the deal tabs are built and no store lookup runs; the
	 * criteria branches in onCreate change these before they are read.
	 */
	boolean showDeals = true;
	boolean fetchStores = false;
	boolean execStoreIntent = false;
	boolean showSingleDeal = false;
	String notificationStoreLink;
	
	/**
	 * "-1" stays when the extras hold no city id; it still parses as a number, so
	 * setCurrentCountryAndCity then uses the default city unless the cached ids include it.
	 */
	String 	criteria = "",
			criteria_id = "",
			nCountryName,
			nDealCityId = "-1";
	
	/**
	 * If no city list is cached, all flags are cleared so onCreate does nothing more, and the
	 * cities are fetched. The response restarts this activity with the same extras, or opens the
	 * country list when the country has no cities. A cityId that
	 * is null or not numeric makes parseInt throw to the caller's catch. An unknown city falls
	 * back to the default city.
	 */
	public void setCurrentCountryAndCity(String countryName, String cityId) {
		
		AppConfig.appData.globalValues(countryName);
    	
    	AppConfig.storage.setString(AppConfig.COUNTRY_NAME, countryName, null);
    	UserDetails.setData();
    	// Clearing all four flags makes onCreate skip both the store lookup and the deal tabs, and
    	// keeps a pending single deal from opening, until the restart after the city response.
    	if (CityItems.isEmpty()) {
    		showDeals = false;
			fetchStores = false;
			execStoreIntent = false;
			showSingleDeal = false;
			execCityCall();
		} else {
			CityItems.load();
			int notificationDealCityId = Integer.parseInt(cityId);
        	// The check uses the raw id string, while the lookups below use the parsed number's
        	// string form.
        	if (CityItems.getCityIds().contains(cityId)) {
        		String cityName = CityItems.getCityName(""+notificationDealCityId);
        		int cityIndex = CityItems.getDealCityIndex(""+notificationDealCityId);
        		CityItems.setDealCityData(notificationDealCityId, cityIndex, cityName);
        	} else {
        		notificationDealCityId = Integer.parseInt(AppConfig.appData.defaultCityId());
        		String cityName = CityItems.getCityName(""+notificationDealCityId);
        		int cityIndex = CityItems.getDealCityIndex(""+notificationDealCityId);
        		CityItems.setDealCityData(notificationDealCityId, cityIndex, cityName);
        	}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    
	    // No saved state: only the pager can make the deal pages, which are built again below
	    super.onCreate(null);
	    setContentView(R.layout.activity_deal_list);

	    // Set before AppConfig is built, so the config and every request below get this activity
	    // as context.
	    context = DealList.this;
	    config = new AppConfig(context);
	    
	    
	    ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        Intent intent = getIntent();
    	Bundle dealExtras = intent.getExtras();
        // Hidden at once and shown again only where the deal tabs are built, so redirect paths
        // never show it.
        actionBar.hide();
        try {
			
    		// getString returns null for a missing criteria key, hence the null checks below; the
    		// city id keeps the "-1" default.
    		if (!dealExtras.isEmpty()) {
    			criteria		= dealExtras.getString(AppConstant.CRITERIA_KEY);
    			criteria_id 	= dealExtras.getString(AppConstant.CRITERIA_ID_KEY);
    			nDealCityId 	= dealExtras.getString(AppConstant.CITY_ID_KEY, nDealCityId);
    		}
    		AppConfig.log("criteria", ""+criteria+" - ");
			AppConfig.log("criteria_id", ""+criteria_id+" - ");
			AppConfig.log("notificationDealCityId", ""+AppConstant.CITY_ID_KEY+" - ");
			AppConfig.log("nDealCityId", ""+nDealCityId+" - ");
    		
    		
    		// Matching below uses the lowercased criteria; an empty or missing criteria leaves
    		// every flag at its default.
    		if (criteria != null && !criteria.equals("")) {
    			
    			criteria = criteria.toLowerCase(Locale.US);
    			nCountryName = dealExtras.getString(AppConstant.COUNTRY_CODE_KEY);
    			AppConfig.log("countryName", ""+nCountryName+" - ");
    			
    			// A missing country code throws here; the catch below then leaves the flags
    			// unchanged, so the deal tabs are shown.
    			if (!nCountryName.equals("")) {
    				nCountryName = nCountryName.toLowerCase(Locale.US);
    			}
    			
    			if (criteria.equals(AppConstant.CRITERIA_DEAL) && criteria_id != null && !criteria_id.equals("")) {
    				
    				showDeals = false;
    				fetchStores = false;
    				showSingleDeal = true;
    				
    				actionBar.hide();
    				setCurrentCountryAndCity(nCountryName, nDealCityId);
    				// Read again because setCurrentCountryAndCity clears it when cities must be
    				// fetched first; the single deal then opens on the restart.
    				if (showSingleDeal) {
    					finish();
    					config.setLastSingleDeal("");
    					config.setLastSingleDealId("-1");
    					SingleDealList.show(context, criteria_id, UserDetails.UserID(""), "", "", "", true, false);
					}
    				
    			} else if (criteria.equals(AppConstant.CRITERIA_STORE) && criteria_id != null && !criteria_id.equals("")) {
    				
    				// execStoreIntent forces a fresh store fetch, and the response handler
    				// compares each store's permalink with notificationStoreLink.
    				showDeals = false;
    				fetchStores = true;
    				execStoreIntent = true;
    				notificationStoreLink = criteria_id;
    				
    				setCurrentCountryAndCity(nCountryName, nDealCityId);
    				
    			} else if (criteria.equals(AppConstant.CRITERIA_CITY)) {
    				
    				// Only the city is switched here; criteria_id is not checked.
    				showDeals = true;
    				fetchStores = false;
    				execStoreIntent = false;
    				
    				setCurrentCountryAndCity(nCountryName, nDealCityId);
    			}
    			
    			
    		}
    		
		} catch (Exception e) {
			AppConfig.log("Exception: DealList", ""+e);
		}
        
		// The response handler reads the execStoreIntent and notificationStoreLink fields set
		// above, not these arguments.
		if (fetchStores) {
			execGetStoreCheck(context, "DealList", execStoreIntent, criteria_id);
		}
        
        if (showDeals) {
        	
        	// Notifications are refetched when their cache expired or holds "[]"; that response
        	// then runs the store check, so the store check runs on both paths, after the
        	// notification fetch when one is needed.
        	if (AppConfig.storage.isExpired(getNotificationCachedName()) ||  AppConfig.storage.getString(getNotificationCachedName(), "[]").equals("[]")) { 
				JSONParse jParse = new JSONParse(context, false, UriList.get(UriList.NOTIFICATION_ACTIVE), "Please wait...", "response", "DealListNotification");
				jParse.addParams("city_id",""+CityItems.getDealCityId());
				jParse.execute(context);
			} else {
				execGetStoreCheck(context, "DealList", false, "");
    		}
        	
        	actionBar.show();
        	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        	final ViewPager mViewPager;
        	final DealListPagerAdapter mSectionsPagerAdapter;
        	
        	mViewPager = (ViewPager) findViewById(R.id.pager);
        	mSectionsPagerAdapter = new DealListPagerAdapter(getSupportFragmentManager());
        	mSectionsPagerAdapter.setPagerContext(config, context);
        	boolean isDealStorelist = false;
    		boolean isDealCategory = false;
        	mSectionsPagerAdapter.setListScreenFor(isDealStorelist, isDealCategory);
        	
        	

            String dealCityId = CityItems.getDealCityId().toString();
            
            // Local tab only for cities other than the default city
            if (!dealCityId.equals(AppConfig.appData.defaultCityId())) {
            	mSectionsPagerAdapter.addPageType("Local");
            }
            
            mSectionsPagerAdapter.addPageType("Travel");
            mSectionsPagerAdapter.addPageType("Featured");
            mSectionsPagerAdapter.addPageType("Shopping");
            // Headers equal the type names, so the tabs read Local, Travel, Featured and Shopping.
            mSectionsPagerAdapter.setPageHeaders(mSectionsPagerAdapter.getPageTypes());

        	
        	// Assigned before the tabs are built, so getCount covers every page type added above.
        	mViewPager.setAdapter(mSectionsPagerAdapter);
        	
            int tabCount = mSectionsPagerAdapter.getCount();
            int i = 0;
            for (i = 0; i < tabCount; i++) {
            	actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(new ActionBar.TabListener() {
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
    		
            
            
            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    actionBar.setSelectedNavigationItem(position);
                    AppConfig.AnalyticsScreen(context, mSectionsPagerAdapter.getPageTitle(position) + " Deal List");
                    
                    // The category list is fetched when its cache expired or is empty; its
                    // response stores it under this key for 24 hours.
                    String dealCategoryList = AppConfig.storage.getString(SearchActivity.prefDealCategoryList(), "[]");
        			if (AppConfig.storage.isExpired(SearchActivity.prefDealCategoryList()) || dealCategoryList.equals("[]")) {
        				execCategoryList();
        			}
                }
            });
            
            // Opens on Featured: with Local there are four pages and index 2, without it three
            // pages and index 1. The listener is already set and the index is never 0, so
            // onPageSelected runs, selecting the tab, logging the screen and checking the category
            // cache.
            mViewPager.setCurrentItem(mSectionsPagerAdapter.getCount() - 2);
		}
	}

	
	public static void show(Context context, Integer deal_city_id, String... strings) {
        context.startActivity(intent(context, deal_city_id));
    }
	/**
	 * NEW_TASK with CLEAR_TASK makes the started DealList the only activity in its task;
	 * deal_city_id must not be null because toString is called on it.
	 */
	public static Intent intent(Context context, Integer deal_city_id) {
        Intent intent = new Intent(context, DealList.class);
        intent.putExtra("deal_city_id", deal_city_id.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
	 
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        MenuItem dealSearch = menu.findItem(R.id.action_search_deal_manual);
        // Unlike the category screen, manual deal search stays visible here.
        dealSearch.setVisible(true);

        return true;
    }
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		return super.onOptionsItemSelected(item);
    }
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
    
    /**
     * Keys join country name and deal city id, so each city has its own cache entry; country "us"
     * with city 12 gives "notificationActive_us12".
     */
    public static String getNotificationCachedName() {
		return "notificationActive_"+AppConfig.getCountryName()+CityItems.getDealCityId();
	}
	public static String getStoreCachedName() {
		return "dealStoreList_"+AppConfig.getCountryName()+CityItems.getDealCityId();
	}
    
    /**
     * A forced lookup ignores the cache; otherwise stores are fetched only when the cached list
     * expired or is "[]".
     */
    public void execGetStoreCheck(Context context, String execfromActivity, boolean execStoreIntent, String notificationStoreLink) {
    	
    	if (execStoreIntent || AppConfig.storage.isExpired(getStoreCachedName()) || AppConfig.storage.getString(getStoreCachedName(), "[]").equals("[]")) { 
    		JSONParse jParse = new JSONParse(context, false, UriList.get(UriList.DEAL_STORE_LIST), "Please wait...", "response", "DealListStoreCheck");
    		jParse.addParams("city_id",""+CityItems.getDealCityId());
    		jParse.execute(context);
		}
    }
    
    public void webResponseDealListNotification(JSONObject json, String node) {
    	// Started first, so the store check runs even when this response fails to parse.
    	execGetStoreCheck(context, "DealList", false, "");
    	
    	// "[]" is written first so that, if the notification object is missing, the cache reads as
    	// empty and the next onCreate fetches again.
    	AppConfig.storage.setString(getNotificationCachedName(),"[]",Configs.getExpiredTimeInHours(6));
    	
    	JSONObject data;
	    try {
	    	
    		data = json.getJSONObject(node).getJSONObject("notification");
    		AppConfig.storage.setString(getNotificationCachedName(),""+data,Configs.getExpiredTimeInHours(6));
	    		
		} catch (JSONException e) {
			AppConfig.log("Exception: DealList", ""+e);
		}
    }
    
    
    public void webResponseDealListStoreCheck(JSONObject json, String node) {
    	
    	AppConfig.log("execStoreIntent", ""+execStoreIntent+" - ");
		AppConfig.log("notificationStoreLink", ""+notificationStoreLink+" - ");
    	
    	JSONArray stores;
    	try {
    		stores = json.getJSONObject(node).getJSONArray("stores");
    		// Cached for six hours; if the response lacks stores, the older cached list stays and
    		// is the one searched below.
    		AppConfig.storage.setString(getStoreCachedName(),""+stores,Configs.getExpiredTimeInHours(6));
    		
    	}catch (JSONException e) {
    		AppConfig.log("Exception: DealList", ""+e);
    	}
    	
    	// Only the store criteria sets this; ordinary store checks just refresh the cache.
    	if (execStoreIntent) {
    		
    		boolean allStores = false;
    		try {
				
    	    	if (!AppConfig.storage.getString(getStoreCachedName(), "[]").equals("[]")) {
    				DealStoreItems dealStoreList = new DealStoreItems(new JSONArray(AppConfig.storage.getString(getStoreCachedName(), "[]")));
        	    	int totalDealStores = dealStoreList.storeSize();
    				int i = 0;
    				
    				String nStoreName = "";
    				// Linear search by permalink; on a match the name passed on is the permalink
    				// itself.
    				for(i = 0; i < totalDealStores; i++) {
    					
    					if (notificationStoreLink.equals(dealStoreList.getStorePermalink(i))) {
    						nStoreName = notificationStoreLink;
    						break;
    					}
    				}
//	            	Store exists in current city
    				if (!nStoreName.equals("")) {
    					finish();
        				DealStoreList.show(context, nStoreName, true);
    				} else {
//    					Store not found in current city
    					allStores = true;
    				}
    	    	} else {
//    				No Stores Found
    				allStores = true;
    			}
    		} catch (JSONException e) {
				// A cached list that does not parse leaves allStores false, so neither store
				// screen opens.
				e.printStackTrace();
			}
    		
    		// An empty store name is passed when the link is not among the cached stores or none
    		// are cached.
    		if (allStores) {
    			finish();
    			DealStoreList.show(context, "", true);
    		}
    	}
    }
    
    public void execCityCall() {
		JSONParse jParse = new JSONParse(DealList.this, false, UriList.get(UriList.CITY_LIST_BY_COUNTRY), "Please wait...", "response", "DealListCityList");
		// The country code is sent in upper case.
		jParse.addParams("country_code",Configs.toUpper(AppConfig.getCountryName()));
		jParse.execute(DealList.this);
	}
    
    public void webResponseDealListCityList(JSONObject json, String node) {
    	
    	try {
			JSONArray cities = json.getJSONObject(node).getJSONArray("cities");
			
			CityItems.checkCitiesStored(cities.toString(), true);
			
			AppConfig.log("city call response", "success");
			AppConfig.log("criteria", ""+criteria+" - ");
			AppConfig.log("criteria_id", ""+criteria_id+" - ");
			AppConfig.log("nDealCityId", ""+nDealCityId+" - ");
			AppConfig.log("nCountryName", ""+nCountryName+" - ");
			
			finish();
			// An empty list is never cached, so restarting would fetch it again and again; the
			// user picks a country instead.
			if (cities.length() == 0) {
				CountryLists.show(context);
				return;
			}
    		// The restarted DealList carries the same criteria, criteria id, city id and country
    		// extras, so onCreate repeats the redirect now that cities are stored.
    		startActivity(intent(this, CityItems.getDealCityId())
					.putExtra(AppConstant.CRITERIA_KEY, criteria)
					.putExtra(AppConstant.CRITERIA_ID_KEY, criteria_id)
					.putExtra(AppConstant.CITY_ID_KEY, nDealCityId)
					.putExtra(AppConstant.COUNTRY_CODE_KEY, nCountryName)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    		
		} catch (JSONException e) {
			AppConfig.log("Exception: DealList.webResponseDealListCityList()", ""+e);
			
		}
    }
    
    /**
     * Called from page changes when the cached category list expired or is "[]".
     */
    public void execCategoryList() {
    	JSONParse jParse = new JSONParse(context, false, UriList.get(UriList.DEAL_CATEGORY_LIST), "Please wait...", "response", "DealListCategoryList");
		jParse.addParams("city_id",""+CityItems.getDealCityId());
		jParse.execute(DealList.this);
    }
    
    public void webResponseDealListCategoryList(JSONObject json, String node) {
    	
		JSONArray categories;
		try {
			categories = json.getJSONObject(node).getJSONArray("categories");
			
			DealCategoryItems categoryItems = new DealCategoryItems(categories);
			// Stored by type for 24 hours under the key onPageSelected checks, so swipes within
			// that time do not refetch.
			AppConfig.storage.setString(SearchActivity.prefDealCategoryList(), categoryItems.getCategoryListByType().toString(), Configs.getExpiredTimeInHours(24));
			
		} catch (JSONException e) {
			 AppConfig.log("Exception: ", "DealList.webResponseDealListCategoryList()");
			e.printStackTrace();
		}
		
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	AppConfig.AnalyticsStop(this);
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
