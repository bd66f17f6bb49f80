/*
 * Supplies one DealListFragment per page header in a FragmentPagerAdapter. setPagerContext must
 * run before any add, get or count call, because it creates the header and type lists and the
 * pageStates object. addPageType records a type and seeds its keys in pageStates, and the static
 * key helpers build those names. The search, dynamic and category flags are read when a page's
 * fragment is built.
 */
package com.wellarex.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.config.AppConfig;
import com.wellarex.fragments.DealListFragment;
import com.custom.Configs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DealListPagerAdapter extends FragmentPagerAdapter {
	List<String> pageHeader, pageType;
	JSONObject pageStates;
	public boolean dealSearch = false, isDynamicPage = false, isDealCategory = false;
	AppConfig config;
	Context context;
	int totalPages = 0;
	
	public DealListPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	/**
	 * Calling this again drops all headers, types and page states collected so far.
	 */
	public void setPagerContext(AppConfig config, Context context) {
		this.config = config;
		this.context = context;
		pageHeader = new ArrayList<String>();
		pageType = new ArrayList<String>();
		pageStates = new JSONObject();
	}
	
	@Override
	public Fragment getItem(int position) {
		// Every page receives the same pageType list and pageStates object, not per-page copies.
		return (new DealListFragment(position, config, context, pageType, pageStates, dealSearch, isDynamicPage, isDealCategory));
	}
	
	@Override
	public int getCount() {
		// The page count follows the headers only; the type list is not consulted.
		return pageHeader.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pageHeader.get(position);
	}
	
	/**
	 * FragmentPagerAdapter keeps fragments it has already built, so these flags reach only pages
	 * created after the call.
	 */
	public void setListScreenFor(boolean search, boolean isDynamic) {
		dealSearch = search;
		isDynamicPage = isDynamic;
	}
	
	public void setIsDealCategory(boolean category) {
		isDealCategory = category;
	}
	
	public void addPageHeader(String page) {
		pageHeader.add(page);
	}
	
	public void setPageHeaders(List<String> pages) {
		// The given list is kept by reference, not copied.
		pageHeader = pages;
	}
	
	public List<String> getPageHeaders() {
		return pageHeader;
	}
	
	public void addPageType(String page) {
		pageType.add(page);
		try {
			// Each type gets three keys: its name marks loading, lastIndex starts at 0, and
			// stopFetching starts empty.
			pageStates.put(Configs.toLower(page), "");
			pageStates.put(lastIndexKey(Configs.toLower(page)), 0);
			pageStates.put(stopDealFetchingKey(Configs.toLower(page)), "");
		} catch (JSONException e1) {
			// A failed put is logged and skipped, so that type may lack some of its state keys.
			AppConfig.log("Exception: DealListPagerAdapter.addPageType()", "" + e1);
		}
	}
	
	public void setPageTypes(List<String> pages) {
		// Replacing the type list adds no pageStates keys, unlike addPageType.
		pageType = pages;
	}
	
	public List<String> getPageTypes() {
		return pageType;
	}
	
	public static String lastIndexKey(String type) {
		// lastIndexKey("local") returns "local_lastIndex"; readers must build keys the same way.
		return (type + "_lastIndex");
	}
	
	/**
	 * For example, stopDealFetchingKey("local") returns "local_stopFetching".
	 */
	public static String stopDealFetchingKey(String type) {
		return (type + "_stopFetching");
	}
}
