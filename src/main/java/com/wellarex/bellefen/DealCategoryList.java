/*
 * Shows deal categories as swipeable pager pages, each with an action-bar tab, with the passed
 * default category first. show() puts four string extras that onCreate reads back, parsing the
 * selected index as an integer. onCreate adds the default page, then one page per entry of the
 * categories JSON array, assigns the adapter, and links tabs and pages both ways: picking a tab
 * moves the pager, and a page change selects the matching tab and logs an analytics screen named
 * after the page title. Tabs are added in page order, so a tab's position is its page index.
 */
package com.wellarex.bellefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.app.config.AppConfig;
import com.wellarex.adapters.DealListPagerAdapter;
import com.wellarex.model.DealCategoryItems;
import com.bellefen.R;

import org.json.JSONArray;
import org.json.JSONException;

public class DealCategoryList extends belleFenActivity {
	
	String TAG = "DealCategoryList";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved state: only the pager can make the deal pages, which are built again below
        super.onCreate(null);
        setContentView(R.layout.activity_deal_list);

        config = new AppConfig(context);
        String categories = "";
        String defaultCategoryId = "";
        String defaultCategoryName = "";
        int defaultCategorySelected = 0;
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        final ViewPager mViewPager;
        final DealListPagerAdapter mSectionsPagerAdapter;
        // Any failure here is logged and skips the rest of this block; a missing or non-numeric
        // selection string leaves the selection at 0 and the title unset.
        try {
            Intent i = getIntent();

            categories = i.getStringExtra("categories");
            defaultCategoryId = i.getStringExtra("defaultCategoryId");
            defaultCategoryName = i.getStringExtra("defaultCategoryName");
            defaultCategorySelected = Integer.parseInt(i.getStringExtra("defaultCategorySelected"));
            if (!defaultCategoryName.equals("")) {
            	actionBar.setTitle(defaultCategoryName);
            }
       } catch (Exception e) {
           AppConfig.log(TAG, ""+e);
           e.printStackTrace();
        }

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mSectionsPagerAdapter = new DealListPagerAdapter(getSupportFragmentManager());
        mSectionsPagerAdapter.setPagerContext(config, context);
        mSectionsPagerAdapter.setIsDealCategory(true);
		try {
            // A categories string that is not a JSON array throws before any page is added, so the
            // pager is left with no pages.
            DealCategoryItems categoryItem = new DealCategoryItems(new JSONArray(categories)); 
            final int totalCategories = categoryItem.getCategorySize();
                // The default category always takes page 0, so list entry k lands on page k+1;
                // with three entries there are four pages, the default plus pages 1 to 3.
                mSectionsPagerAdapter.addPageType(defaultCategoryId);
                mSectionsPagerAdapter.addPageHeader(defaultCategoryName);

                // The tab text is read back from the adapter after the header is added, and the
                // listener moves the pager to the tab's own position.
                actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(0)).setTabListener(new ActionBar.TabListener() {
                    @Override
                    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                    }

                    @Override
                    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                        mViewPager.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                    }
                }));
            // The bound is inclusive and the list index is i-1, so tab i matches page i after the
            // default page.
            for (int i = 1; i <= totalCategories; i++) {
        		mSectionsPagerAdapter.addPageType(categoryItem.getCategoryId(i-1));
        		mSectionsPagerAdapter.addPageHeader(categoryItem.getName(i-1));
        		
        		actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(new ActionBar.TabListener() {
        			@Override
        		    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        		    }
        		    @Override
        		    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        		        mViewPager.setCurrentItem(tab.getPosition());
        		    }
        		    @Override
        		    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        		    }
        		}));
            }
            
            
        }catch (JSONException e) {
            AppConfig.log(TAG+".onCreate()", ""+e);
            e.printStackTrace();
        }
        
        // Set only after every page is added, so the count checked next includes all of them.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        
        // With one page no page change ever fires, so its screen is logged here; the title is
        // cleared while the category name stays on the single tab.
        if (mSectionsPagerAdapter.getCount() == 1) {
            AppConfig.AnalyticsScreen(context, mSectionsPagerAdapter.getPageTitle(0) + " - Deal Category List");
            actionBar.setTitle("");
        }
        
        // Keeps the tab bar in step when the user swipes instead of tapping a tab.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
                AppConfig.AnalyticsScreen(context, mSectionsPagerAdapter.getPageTitle(position) + " - Deal Category List");
            }
        });
        // This runs after the listener is registered, so a non-zero selection is logged through
        // onPageSelected. Selecting page 0 fires no event, so with more pages it is logged here.
        mViewPager.setCurrentItem(defaultCategorySelected);
        if (defaultCategorySelected == 0 && mSectionsPagerAdapter.getCount() > 1) {
            AppConfig.AnalyticsScreen(context, mSectionsPagerAdapter.getPageTitle(0) + " - Deal Category List");
        }
        

        
    }
    
    /**
     * Every value goes as a string; defaultCategorySelected must be a decimal page index, where 0
     * is the default category and n is the nth entry of the categories array.
     */
    public static void show(Context context, String defaultCategoryId, String defaultCategoryName, String categories, String defaultCategorySelected) {
		Intent intent = new Intent(context, DealCategoryList.class);
		intent.putExtra("defaultCategoryId", defaultCategoryId);
		intent.putExtra("defaultCategoryName", defaultCategoryName);
		intent.putExtra("categories", categories);
		intent.putExtra("defaultCategorySelected", defaultCategorySelected);
		context.startActivity(intent);
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        // The items come from the menu built by the superclass call; this screen hides both the
        // manual deal search and the city change.
        MenuItem dealSearch = menu.findItem(R.id.action_search_deal_manual);
        dealSearch.setVisible(false);
        MenuItem dealSelectCity = menu.findItem(R.id.change_city);
        dealSelectCity.setVisible(false);
        return true;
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

    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        AppConfig.AnalyticsStop(this);
    }
}
