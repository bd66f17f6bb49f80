/*
 * Shows one pager page of deals in a grid, loading them ten at a time from a web service.
 * onCreateView picks a mode from the constructor flags and pageName: search mode wires a text box
 * and a category tree, while the named, dynamic and category pages go through showDealsByCategory.
 * On a page's first visit showDealsByCategory starts a fetch; on later visits it reattaches the
 * adapter this instance kept. dealListCall advances page and runs a JSONParse request.
 * webResponseDealList stores the returned deals array under config.DEAL_LISTS and either appends
 * it through showDealLists(true) or sets the stop flag. Scrolling, swipe refresh and search input
 * all reset or advance the shared page, loadMore and stop-flag state before calling dealListCall.
 */
package com.wellarex.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.config.AppConfig;
import com.app.config.JSONParse;
import com.app.config.UriList;
import com.wellarex.adapters.DealCategoryExpandableList;
import com.wellarex.adapters.DealListAdapter;
import com.wellarex.adapters.DealListPagerAdapter;
import com.wellarex.adapters.ImageTextAdapter;
import com.wellarex.model.CityItems;
import com.wellarex.model.DealCategoryItems;
import com.wellarex.model.DealItems;
import com.wellarex.model.DealNotificationItems;
import com.wellarex.model.ImageTextItems;
import com.wellarex.model.UserDetails;
import com.wellarex.bellefen.CityActivity;
import com.wellarex.bellefen.DealCategoryList;
import com.wellarex.bellefen.DealList;
import com.wellarex.bellefen.DealStoreList;
import com.wellarex.bellefen.SearchActivity;
import com.wellarex.bellefen.SingleDealList;
import com.custom.Configs;
import com.custom.IntentView;
import com.custom.adapters.ExpandableList;
import com.lantemex.ImageCache;
import com.lantemex.ImageLoader;
import com.bellefen.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing one page of deals in a grid. The shared pageStates object holds per-page flags.
 * Under pageName, "yes" means the first fetch was started. Under the stopDealFetchingKey(pageName)
 * key, "" allows fetching and "yes" stops pagination.
 */
public class DealListFragment extends Fragment {

	/**
	 * Static, so each constructor call replaces the context that every instance of this class
	 * uses.
	 */
	static Context context;
	DealListAdapter dealAdapter;
	GridView dealListView;
	ProgressBar deal_list_loading;
	
	/**
	 * Sent as the search parameter only in search mode; other modes pass it through but
	 * dealListCall ignores it.
	 */
	String searchTerms = "";
	String deal_city_id;
	String dealCategory = "", pageName = "";
	/**
	 * Last requested page number. dealListCall increments it before each request, so after a reset
	 * to 0 the first request asks for page_id 1.
	 */
	Integer page = 0;
	/**
	 * page_id of the most recent request; webResponseDealList steps page back from it after an
	 * empty answer.
	 */
	Integer lastPageId = 0;
	/**
	 * Holds firstVisibleItem from the latest onScroll; each reset sets it back to 0.
	 */
	Integer lastDealIndex = 0;
	/**
	 * True while a scroll-triggered fetch is pending, so onScroll does not start a second one. It
	 * is cleared when a response arrives and when dealListCall declines to fetch.
	 */
	boolean loadMore = false;
	AppConfig config;
	private int mPageNumber;
	List<String> pages;
	/**
	 * Shared with any other fragment given the same object; this fragment only reads and writes
	 * keys derived from its own pageName.
	 */
	JSONObject pageStates;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    
    TextView notFound;
    /**
     * isDealSwiping blocks a second refresh fetch while one runs. isDealRefreshed makes the next
     * non-empty answer replace the items instead of adding to them. isSmallScreen is set by the
     * layout listener and picks the banner image.
     */
    boolean isDealSearching = false, isDealSwiping = false, isDealRefreshed = false, isDynamicPage = false, isSmallScreen = false, isDealCategory = false;
    View rootView = null;
    
    /**
     * Only stores the arguments. Views and usually dealAdapter come from onCreateView, so any
     * method that touches them needs onCreateView to have run first.
     */
    public DealListFragment(int pageNumber, AppConfig config, Context ctx, List<String> pages, JSONObject pageStates, boolean isDealSearch, boolean isDynamicPage, boolean isDealCategory) {
		this.context = ctx;
		this.config = config;
		this.mPageNumber = pageNumber;
		this.isDealSearching = isDealSearch;
		this.isDynamicPage = isDynamicPage;
		this.isDealCategory = isDealCategory;
		this.pages = pages;
		this.pageStates = pageStates;
	}
    
    /* Refresh Deal Content */
    public void initDealData() {
    	// Needs dealAdapter and dealListView, so it only works after onCreateView.
    	page = 0;
    	lastDealIndex = 0;
    	loadMore = false;
    	dealAdapter.clearDealList();
		try {
			pageStates.put(DealListPagerAdapter.stopDealFetchingKey(pageName), "");
		} catch (JSONException e) {
			AppConfig.log("Exception: DealListFragment.initDealData() "+ pageName, ""+ e);
		}
		// Setting the adapter again makes the grid show the now empty list.
		dealListView.setAdapter(dealAdapter);
    }
    
    @SuppressLint("InlinedApi") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	searchTerms = "";
		// Read once per view creation, so a city change is seen only when the view is built again.
		deal_city_id = CityItems.getDealCityId().toString();
    	rootView = inflater.inflate(R.layout.fragment_deal_list, container, false);
    	
    	// Lower-cased page title. It is the pageStates key and is compared with the fixed names
    	// "local", "travel", "shopping" and "featured" below.
    	pageName = Configs.toLower(pages.get(mPageNumber));
    	dealListView = (GridView) rootView.findViewById(R.id.deal_list_view);
    	notFound = (TextView) rootView.findViewById(R.id.not_found);
		notFound.setText("No deals found.");
		
		// Runs before any layout, so isSmallScreen is still false and the full-size banner is
		// used; the layout listener calls it again.
		showNotificationAndStoreList();

    	try {
			// pageStates must already hold a key for pageName. JSONObject.get throws JSONException
			// on a missing key, and then no adapter is created here. When the page is marked
			// "yes", the adapter already held by this instance is kept with its items.
			if(!pageStates.get(pageName).equals("yes")) {
				dealAdapter = new DealListAdapter(context, R.layout.fragment_deal_list_details);
				dealListView.setAdapter(dealAdapter);
			}
		} catch (JSONException e) {
			AppConfig.log("Exception: DealListFragment.onCreateView() "+ pageName, ""+ e);
		}

    	/* Get Intial Device width and change deal icon size */
    	dealListView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
    		// The listener is never removed, so this runs on every layout pass and resizes the
    		// grid and reloads the banner each time.
    		@SuppressLint("NewApi")
			public void onGlobalLayout() {
    			Display display = getActivity().getWindowManager().getDefaultDisplay();
    			DisplayMetrics dm = new DisplayMetrics();
    			display.getMetrics(dm);
    			
				// Set before showNotificationAndStoreList below so the banner picks the small image
				// and 540x60 size.
				isSmallScreen = false;
				// Width in pixels. The branches are tried top to bottom and the first match wins.
				// At 1440 wide with density 3.0 the 1080–1794 branch gives two columns of 720, so
				// the width==1440 branch only applies at other densities. At 1280 wide with
				// density 2.0 the third branch gives two columns before the 1280 case is reached.
				int width = display.getWidth();
				float density = dm.density;
				
				/* Small Screen */
    			if(width <= 540) {
    				// A fixed 480 basis, so small screens get one 480-pixel column whatever their
    				// real width.
    				setDealGridSize(480, 1);
    				isSmallScreen = true;
    			}
    			else if(density==2.0 && width>=700 && width<=960) {
    				setDealGridSize(width, 1);
    			}
    			else if(density==2.0 && (width==1280 || width==1196)) {
    				setDealGridSize(width, 2);
    			}
    			else if(density==3.0 && width<=1080) {
    				setDealGridSize(width, 1);
    			}
    			else if(density==3.0 && width>=1080 && width<=1794) {
    				setDealGridSize(width, 2);
				}
    			else if(width>=800 && width<=960) {
    				setDealGridSize(width, 2);
    			}
    			else if(width==1200) {
    				setDealGridSize(width, 2);
    			}
    			else if(width==1280) {
    				// Reached at 1280 wide only when density is not 2.0, giving three columns of
    				// floor(1280/3) = 426.
    				setDealGridSize(1280, 3);
    			}
    			else if(width==1440) {
    				setDealGridSize(width, 1);
    			}
    			else if(density==1.0 && width==600) {
    				setDealGridSize(width, 2);
    			}
    			else if(density==1.0 && width==1024) {
    				setDealGridSize(width, 3);
    			}
    			else {
    				setDealGridSize(width, 1);
    			}
    			// Reloads the banner now that isSmallScreen reflects the measured width.
    			showNotificationAndStoreList();
    		}
    	});
    	
    	mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.container);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_red_dark, android.R.color.white, android.R.color.darker_gray, android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	if(config.isNetworkConnected(true)) {
            		mSwipeRefreshLayout.setRefreshing(true);
            		// Disabling the layout stops another pull until showDealLists or an empty
            		// answer in webResponseDealList enables it again.
            		mSwipeRefreshLayout.setEnabled(false);
            		isDealRefreshed = true;
            		// The old items stay visible here. They are cleared when the refreshed answer
            		// reaches showDealLists or webResponseDealList with isDealRefreshed set.
            		if(!isDealSwiping) {
            			isDealSwiping = true;
            			page = 0;
            			lastDealIndex = 0;
            			loadMore = false;
            			try {
							// Clears the stop flag so dealListCall will fetch again even after
							// pagination had ended.
							pageStates.put(DealListPagerAdapter.stopDealFetchingKey(pageName), "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
            			// An empty showMessage means no progress message is shown.
            			dealListCall(deal_city_id, searchTerms, "", dealCategory);
            		}
            	}
            	else {
            		mSwipeRefreshLayout.setRefreshing(false);
            	}
            }
        });
    	
    	dealListView.setOnTouchListener(new View.OnTouchListener() {
    		@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
    			// On an empty grid a touch stops the refresh spinner, and in search mode also
    			// blocks pull-to-refresh. Returning false leaves the touch to the grid.
    			if(dealAdapter.getCount() == 0) {
    				mSwipeRefreshLayout.setRefreshing(false);
    				if(isDealSearching) {
    					mSwipeRefreshLayout.setEnabled(false);
    				}
    			}
    			return false;
    		}
    	});
    	
    	/* Deal List Load */
    	deal_list_loading = (ProgressBar) rootView.findViewById(R.id.deallist_loading);
    	deal_list_loading.setVisibility(View.VISIBLE);
    	
    	/* Deal Search Categories */
    	AppConfig.log("pageName", pageName +" - page name");
    	// Search mode fetches nothing at start; the first request waits for the keyboard search
    	// action.
    	if(isDealSearching) {
    		page = 0;
    		lastDealIndex = 0;
        	loadMore = false;
        	isDealSwiping = false;
        	deal_list_loading.setVisibility(View.GONE);
        	AppConfig.storage.removeData(config.DEAL_LISTS);
    		
    		RelativeLayout deal_search_wrapper = (RelativeLayout) rootView.findViewById(R.id.deal_search_wrapper);
    		deal_search_wrapper.setVisibility(View.VISIBLE);
    		
    		final ExpandableListView localCategoryView = (ExpandableListView) rootView.findViewById(R.id.searchCategoryExpandableListView);
    		showSearchCategories(localCategoryView);
    		
    		/* Search Data Text */
    		final EditText search_deal_text = (EditText) rootView.findViewById(R.id.search_deal_text);
    		search_deal_text.addTextChangedListener(new TextWatcher() {
    		    public void onTextChanged(CharSequence s, int start, int before, int count) {
    		    	searchTerms = s.toString();
    		    	// Typing the first character clears the previous results before a new search
    		    	// is entered. The category tree is hidden while any text is present.
    		    	if(!searchTerms.equals("") && searchTerms.length()<=1) {
    		    		initDealData();
    		    	}
    		    	if(!searchTerms.equals("")) {
    		    		localCategoryView.setVisibility(View.GONE);
    		    	}
    		    	else {
    		    		localCategoryView.setVisibility(View.VISIBLE);
    		    	}
    		    }
    		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		    }
    		    public void afterTextChanged(Editable s) {
    		    	// When the text shrinks to one character or none, the title, the list and the
    		    	// not-found text are reset.
    		    	if(s.length()<=1) {
    		    		DealList.actionBar.setTitle("Search Deal");
	    		    	initDealData();
	    		    	notFound.setVisibility(View.GONE);
    		    	}
    		    }
    		}); /* end addTextChangedListener */
    		
    		/* Deal Search Event */
            search_deal_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                	searchTerms = v.getText().toString();
                    // Only the search action is handled. Other actions and an empty query return
                    // false, so the editor keeps its default behaviour.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    	notFound.setVisibility(View.GONE);
                    	if(config.isNetworkConnected(true)) {
	                        if(searchTerms.equals("")) {
	                        	config.alertDialog("Please enter search text.", "", "DealList");
	                        }
	                        else if(searchTerms.length() > 0){
	                        	initDealData();
								// Hides the soft keyboard so the results are not covered.
								InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
							    imm.hideSoftInputFromWindow(search_deal_text.getWindowToken(), 0);
							    
							    DealList.actionBar.setTitle("Search Result");
	                        	// "yes" shows the "Please wait ..." message. The category is empty
	                        	// because search requests send only the search filter.
	                        	dealListCall(deal_city_id, searchTerms, "yes", "");
	                            return true;
	                        }
                    	}
                    }
                    return false;
                }
            });
    	}
    	
    	/* Local Deal Lists */
    	else if(pageName.equals("local")) {
        	// local and shopping use pageName as the gallery category type, while travel uses
        	// "destinations".
        	displayDealCategories(pageName);
    		showDealsByCategory("local");
    	}
    	
    	/* Travel Deal Lists */
    	else if(pageName.equals("travel")) {
    		displayDealCategories("destinations");
    		showDealsByCategory("travel");
    	}
    	
    	/* Shopping Deal Lists */
    	else if(pageName.equals("shopping")) {
        	displayDealCategories(pageName);
    		showDealsByCategory("shopping");
    	}
    	
    	/* Featured Deal Lists */
    	else if(pageName.equals("featured")) {
    		showDealsByCategory("featured");
    	}
    	
    	else if(isDynamicPage || isDealCategory) {
    		// Pages that match none of these branches start no fetch, so the loading spinner set
    		// visible above stays shown.
    		showDealsByCategory(pageName);
    	}
    	
      return rootView;
    }
    
    /* Deal List Grid View Size */
    public void setDealGridSize(int width, int no_of_columns) {
    	// Floor division: 1024 wide in 3 columns gives 341 per column, and 1080 in 2 gives 540.
    	int item_width = (int) Math.floor((double) width / no_of_columns);
    	dealListView.setNumColumns(no_of_columns);
    	dealListView.setColumnWidth(item_width);
    	dealAdapter.setDealItemWidth(item_width);
    }
    
    /* Show deals based on category */
    public void showDealsByCategory(String category) {
    	// Remembered so later scroll and refresh fetches send the same category.
    	dealCategory = category;
    	final ListView cityListView = (ListView) rootView.findViewById(R.id.deal_list_current_city_name);
    	// The current-city row appears only on the fixed named pages.
    	if(isDynamicPage || isDealCategory || isDealSearching) {
    		cityListView.setVisibility(View.GONE);
    	}
    	else {
    		cityListView.setVisibility(View.VISIBLE);
    		
    		/* Get User Current City Name */
    		ImageTextAdapter imageTextCityAdapter = new ImageTextAdapter(context);
			imageTextCityAdapter.addData(new ImageTextItems(R.drawable.ic_action_place, CityItems.getCityName()));
			cityListView.setAdapter(imageTextCityAdapter);
			cityListView.setScrollContainer(false);
			
			/* User Clicks City Event */
			cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	if(config.isNetworkConnected(true)) {
	            		CityActivity.show(context, AppConfig.getCountryName());
	            	}
	            }
	        });
    	}

    	// The featured page sends an empty category to the web service.
    	if(category.equals("featured")) {
    		dealCategory = "";
    	}
    	
		try {
			/* Call Deal Lists via WEB Service */
			if(!pageStates.get(pageName).equals("yes")) {
				// Marked before the fetch, so a recreated view reattaches the kept adapter instead
				// of fetching again. initDealData clears the adapter and the stop flag, and the
				// cached deals are removed.
				pageStates.put(pageName, "yes");
				isDealSwiping = false;
				initDealData();
				AppConfig.storage.removeData(config.DEAL_LISTS);
				dealListCall(deal_city_id, "", "yes", dealCategory);
			}
			/* Cached Deal Lists */
			else {
				// Only reattaches the adapter this instance kept; the cache is not read into it.
				showDealLists(false);
			}
		} catch (JSONException e) {
			AppConfig.log("Exception: DealListFragment.showDealsByCategory() "+ pageName, ""+ e);
		} 
    }
    
    /* Cached deal lists into deal adapter */
    public void showDealLists(boolean loadData) {
    	// With loadData true the cached array, which holds the last response page, is appended to
    	// the adapter. With false the adapter is only reattached. Both paths then wire the click
    	// and scroll handlers and reset the refresh and loading UI.
    	try {
    		// "[]" is the default for a missing key, so both a missing and an empty cache skip
    		// parsing.
    		if(!AppConfig.storage.getString(config.DEAL_LISTS, "[]").equals("[]")) {
    			final JSONArray deals = new JSONArray(AppConfig.storage.getString(config.DEAL_LISTS, "[]"));
    			try {	    			
		    		/* Get Deal List */
		    		if(loadData) {
		    			// On a refresh answer the old list is cleared first, so the refreshed
		    			// first page replaces it instead of being appended.
		    			if(isDealRefreshed) {
		    				dealAdapter.clearDealList();
		    				dealListView.setAdapter(dealAdapter);
		    				isDealRefreshed = false;					
		    			}
		    			int totalDeals = deals.length();
		    			// A failure on one element ends the loop. Items added before it stay, and
		    			// the exception is logged below.
		    			for (int i = 0; i < totalDeals; i++) {
		    				dealAdapter.addData(new DealItems(deals.getJSONObject(i)));	
		    			}
		    		}
		    		else {
		    			dealListView.setAdapter(dealAdapter);
		    		}
	    		}
	    		catch (Exception e) {
	    			AppConfig.log("Exception: DealListFragment.showDealLists() "+ pageName, ""+ e);
				}
    		}
    		else {
    			dealListView.setAdapter(dealAdapter);
    		}
    		
    		checkNotFoundDeal();
    		/* User Clicks Deal Menu Event */
    		dealListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	if(config.isNetworkConnected(true)) {
		            	// Clears the cached image for the deal's first image URL before opening
		            	// the single-deal view with its id and data.
		            	DealItems items = dealAdapter.getItem(position);
		            	ImageCache.get(false).clearImage(items.getImgUrl(0));
		            	SingleDealList.show(context, items.getId(), UserDetails.UserID(""), "-1", "", ""+items.getDealData(), false, false);
		            }
	            }
	        });
    		
    		/* User Scrolls Bottom in List, call pagination */
    		if(isDealSearching) {
    			// In search mode pagination is wired only when there is search text; other modes
    			// always get it.
    			if(searchTerms.length() > 0) {
    				setDealScrollListener();
    			}
    		}
    		else {
    			setDealScrollListener();
    		}
    		
    		/* Prevent long click call on list */
    		dealListView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
    		
    		// Re-enables pull-to-refresh that onRefresh disabled.
    		mSwipeRefreshLayout.setRefreshing(false);
    		mSwipeRefreshLayout.setEnabled(true);
			isDealSwiping = false;
    		deal_list_loading = (ProgressBar) rootView.findViewById(R.id.deallist_loading);
	    	deal_list_loading.setVisibility(View.GONE);
	    	
	    	/* Show the category gallery for the current page */
			if(pageName.equals("local") || pageName.equals("shopping")) {
	        	// The category gallery is rebuilt on every call.
	        	displayDealCategories(pageName);
	    	}
			else if(pageName.equals("travel")) {
				displayDealCategories("destinations");
	    	}
    		
		} catch (JSONException e) {
			AppConfig.log("Exception: DealListFragment.showDealLists() "+ pageName, ""+ e);
			e.printStackTrace();
		}
    }
    
    /* User scrolls in deal list */
    public void setDealScrollListener() {
    	dealListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	lastDealIndex = firstVisibleItem;
            	// More than 9 items means at least one full page of the limit of 10. Example: with
            	// 10 items, first visible 6 and 4 visible, 6+4 ≥ 10, so page 2 is requested. The
            	// count check keeps the grid and the adapter in step.
            	if(dealAdapter.getCount() > 9 && !loadMore && (firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount == dealAdapter.getCount()) {
            		deal_list_loading = (ProgressBar) rootView.findViewById(R.id.deallist_loading);
    		    	deal_list_loading.setVisibility(View.VISIBLE);
            		loadMore = true;
	            	dealListCall(deal_city_id, searchTerms, "", dealCategory);
            	}
            	// Both run on every scroll callback, not only when a page loads.
            	checkNotFoundDeal();
            	showNotificationAndStoreList();
            }
        });
    }
    
    /* Get Deal Lists: JSON obj call */
    public void dealListCall(String city_id, String search, String showMessage, String category) {
    	try {
    		/* Do not load while fetching for this page is stopped */
    		if(config.isNetworkConnected(true) && pageStates.get(DealListPagerAdapter.stopDealFetchingKey(pageName)).equals("")) {
    			// Not rolled back if the request fails; only an empty answer steps page back.
    			page++;
    			int page_id = page;
    	    	lastPageId = page_id;
    	    	// Matches the more-than-9 check in the scroll listener.
    	    	String limit = "10";
    	    	String uri = getCurrentUri();
    	    	String message = "";
    	    	if(!showMessage.equals("")) {
    	    		message = "Please wait ...";
        		}

    	    	// The "response" string is passed as the node name; webResponseDealList reads the
    	    	// deals array under the node it is given.
    	    	JSONParse jParse = new JSONParse(context, false, uri, message, "response", "DealListFragment");
				jParse.addParams("city_id", city_id);
				jParse.addParams("page_id", ""+ page_id);
				jParse.addParams("limit", limit);
				// Exactly one filter is sent, in the same precedence as getCurrentUri: search, then
				// permalink, then category_id, then category.
				if(isDealSearching) {
					jParse.addParams("search", search);
				}
				else if(isDynamicPage) {
					jParse.addParams("permalink", category);
				}
				else if(isDealCategory) {
					jParse.addParams("category_id", category);
				}
				else {
					jParse.addParams("category", category);
				}
				jParse.execute(this);
    		}
    		else {
    			deal_list_loading.setVisibility(View.GONE);
    			loadMore = false;
    		}
		} catch (JSONException e) {
			AppConfig.log("Exception: DealListFragment.dealListCall() "+ pageName, ""+ e);
			e.printStackTrace();
		}
    }
    
    /* Catch web service on deal list call */
    public void webResponseDealList(JSONObject json, String node) {
    	try {
    		
			// Cleared before parsing, so even a malformed answer, caught below, lets scrolling
			// fetch again.
			deal_list_loading.setVisibility(View.GONE);
			loadMore = false;
			
			final JSONArray deals = json.getJSONObject(node).getJSONArray("deals");
			
			/* Reset cached deal */
			AppConfig.storage.setString(config.DEAL_LISTS, deals.toString(), null);
			if(!deals.equals(null) && deals.length() > 0)
			{
				// Appends the page just cached, clearing first when the answer follows a refresh.
				showDealLists(true);
			}
			else {
				// An empty page means the end of the list. page goes back by one: after an empty
				// page 3 it returns to 2. The stop flag then blocks further fetches until
				// initDealData or a refresh clears it. An empty answer to a refresh ends it too, and
				// drops the old items.
				page = (lastPageId - 1);
				mSwipeRefreshLayout.setRefreshing(false);
				mSwipeRefreshLayout.setEnabled(true);
				if(isDealRefreshed) {
					initDealData();
					isDealRefreshed = false;
				}
				isDealSwiping = false;
				checkNotFoundDeal();
				// Set last. If it throws, the exception is logged and pagination stays open.
				pageStates.put(DealListPagerAdapter.stopDealFetchingKey(pageName), "yes");
			}
		} 
    	catch (Exception e) {
    		AppConfig.log("Exception: DealListFragment.webResponseDealList() "+ pageName, ""+ e);
		}
    }
    
    /* Set URL with current page */
    public String getCurrentUri() {
    	// Follows the same order as dealListCall's filters, but category_id and category pages
    	// both use the default deal list URI.
    	String uri = UriList.get(UriList.DEAL_LIST);
    	if(isDealSearching) {
    		uri = UriList.get(UriList.DEAL_SEARCH);
    	}
    	else if(isDynamicPage) {
			uri = UriList.get(UriList.DEAL_STORE_DEAL_LIST);
		}
    	return uri;
    }
    
    /* Get cached notification JSON */
    public void showNotificationAndStoreList() {
    	// The banner and store button appear only on the fixed named pages.
    	if(!isDealSearching && !isDynamicPage && !isDealCategory) {
	    	String notification = AppConfig.storage.getString(DealList.getNotificationCachedName(), "[]");
	    	if(!notification.equals("[]")) {
	    		// Default banner size in pixels; small screens switch to the small image at
	    		// 540x60.
	    		int width = 790;
	    		int height = 90;
	    		try
				{
					// A parse failure logs and skips the banner, and the store button below is
					// still handled.
					final DealNotificationItems notificationItem = new DealNotificationItems(new JSONObject(notification));
					ImageView offerImage = (ImageView)rootView.findViewById(R.id.offer_image);
					offerImage.setVisibility(View.VISIBLE);
					
					String notificationImage = notificationItem.getImage(0);
					/* Small Screen */
					if(isSmallScreen) {
						notificationImage = notificationItem.getSmallImage();
						
						width = 540;
						height = 60;
					}
					if(!notificationImage.equals("")) {
						ImageLoader.get().setCache(context).resize(width, height).DisplayImage(notificationImage, offerImage);
					}
					// Three cases. A link on the default site with a store name opens the store
					// list, but only when the store cache is not empty. A link off the default
					// site opens it as a website. A non-empty link on the default site without a
					// store name also opens as a website.
					final String storeLink = notificationItem.getLinkStoreName(0, true);
					/* Default Store Link */
					if(!storeLink.equals("") && notificationItem.getLink(0).contains(AppConfig.appData.defaultUrl())) {
						if(!AppConfig.storage.getString(DealList.getStoreCachedName(), "[]").equals("[]"))
						{
							offerImage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DealStoreList.show(context, storeLink, false);
								}
							});
						}
					}
					/* External Link */
					else if(!notificationItem.getLink(0).contains(AppConfig.appData.defaultUrl())) {
						offerImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Checked again at click time, so an empty link does nothing.
								if(!notificationItem.getLink(0).equals("")) {
									IntentView.Website(notificationItem.getLink(0)).Send(context);
								}
							}
						});
					}
					else if(!notificationItem.getLink(0).equals("")) {
						offerImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(!notificationItem.getLink(0).equals("")) {
									IntentView.Website(notificationItem.getLink(0)).Send(context);
								}
							}
						});
					}
				} 
				catch (Exception e) { 
					AppConfig.log("Exception: DealListFragment.showNotificationAndStoreList() "+ pageName, ""+ e);
				}
	    	}
			
			Button dealStoreBtn = (Button) rootView.findViewById(R.id.deal_store_btn);
			// The store button shows only when the store cache holds a non-empty array.
			if(!AppConfig.storage.getString(DealList.getStoreCachedName(), "[]").equals("[]")) {
				dealStoreBtn.setVisibility(View.VISIBLE);
				dealStoreBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(config.isNetworkConnected(true)) {
							DealStoreList.show(context, "", false);
						}
					}
				});
			}
			else {
				dealStoreBtn.setVisibility(View.GONE);
			}
    	}
    }
    
    /* No match found text */
    public void checkNotFoundDeal() {
    	// An empty adapter shows the "No deals found." text.
    	if(dealAdapter.getCount() == 0) {
    		notFound.setVisibility(View.VISIBLE);
    	}
    	else {
    		notFound.setVisibility(View.GONE);
    	}
    }
    
    /* Deal Click Search Category list */
    public void showSearchCategories(ExpandableListView categoryView) {
        // prepare the list of categories
        final DealCategoryExpandableList categoryAdapter = new DealCategoryExpandableList(context);
        // The tree is built only from cached categories. The Local section is left out when the
        // current city is the default city.
        String dealCategories = AppConfig.storage.getString(SearchActivity.prefDealCategoryList(), "[]");
        
        if(!dealCategories.equals("[]")) {
        	// Counts group rows. Example: Destinations with 3 categories starting at 1 registers
        	// headers 1, 2 and 3, ends the loop at 4, then skips to 5 for the next section.
        	int headerIndex = 1;
        	final List<String> categoryList = new ArrayList<String>();
        	String dealCityId = CityItems.getDealCityId().toString();
        	if(!dealCityId.equals(AppConfig.appData.defaultCityId())) {
        		categoryList.add("Local");
        	}
        	categoryList.add("Destinations");
        	categoryList.add("Shopping");
        	
        	for (String categoryName : categoryList) {
        		final DealCategoryItems categoryItem = new DealCategoryItems(DealCategoryItems.getCategoryByType(Configs.toLower(categoryName)));
        		int totalCategory = categoryItem.getCategoryData().length();
        		categoryAdapter.addSection(categoryName, headerIndex, totalCategory);
        		for (int i = 0; i < totalCategory; i++) {
        			String categoryHeader = categoryItem.getName(i);
        			// Integer.parseInt throws on a non-numeric count, and nothing in this method
        			// catches it.
        			categoryAdapter.addHeader(categoryHeader, i, categoryAdapter.getGroupLastSectionIndex(), Integer.parseInt(categoryItem.getCategoryCount(i)));
        			/* Sub Category Load Child */
        			int subCategoryTotal = categoryItem.getSubCategories(i).length();
        			if(subCategoryTotal > 0) {
	   					DealCategoryItems subCategoryItem = new DealCategoryItems(categoryItem.getSubCategories(i));
	       				for (int j = 0; j < subCategoryTotal; j++) {
	           				String subCategoryName = subCategoryItem.getName(j);
	           				categoryAdapter.addChild(subCategoryName, j, Integer.parseInt(subCategoryItem.getCategoryCount(j)));
	       				}
	       				// Both branches register the adapter's current child list under the header
	       				// at headerIndex, so a category without subcategories still gets an entry.
	       				categoryAdapter.addGroupChild(categoryAdapter.getGroupHeader(headerIndex), categoryAdapter.getChildList());
        			}
        			else {
        				categoryAdapter.addGroupChild(categoryAdapter.getGroupHeader(headerIndex), categoryAdapter.getChildList());
        			}
        			headerIndex++;
        		}
        		/* skip the section row */
        		headerIndex++;
        	}
        }
        categoryView.setAdapter(categoryAdapter);
        categoryView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
        	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        		return false;
        	}
        });

        categoryView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
        	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        		// The header's sectionIndex leads to the section row, whose title names the
        		// category type used for the lookup. childIndex+1 is sent as a 1-based position.
        		ExpandableList.Header header = categoryAdapter.getGroupHeader(groupPosition);
            	ExpandableList.Header section = categoryAdapter.getGroupHeader(header.sectionIndex);
            	ExpandableList.ChildGroup child = (ExpandableList.ChildGroup) categoryAdapter.getChild(groupPosition, childPosition);
            	DealCategoryItems categoryItem = new DealCategoryItems(DealCategoryItems.getCategoryByType(Configs.toLower(section.title)));
            	DealCategoryList.show(context, categoryItem.getCategoryId(header.headerIndex), header.title, categoryItem.getSubCategories(header.headerIndex).toString(), ""+ (child.childIndex+1));
        		return false;
        	}
        });
    }
    
    public void displayDealCategories(String categoryType) {
    	// Fills a horizontal gallery with the top-level category names of one type. A gallery
    	// position maps straight to the category index.
    	String dealCategories = AppConfig.storage.getString(SearchActivity.prefDealCategoryList(), "[]");
    	LinearLayout dealCategoryWrapper = (LinearLayout) rootView.findViewById(R.id.dealCategoryWrapper);
	    if(!dealCategories.equals("[]")) {
	    	dealCategoryWrapper.setVisibility(View.VISIBLE);
	        Gallery dealCategoryGallery = (Gallery) rootView.findViewById(R.id.dealCategoryGallery);
	        final DealCategoryItems categoryItem = new DealCategoryItems(DealCategoryItems.getCategoryByType(Configs.toLower(categoryType)));
			int totalCategory = categoryItem.getCategoryData().length();
			List<String> data = new ArrayList<String>();
			for (int i = 0; i < totalCategory; i++) {
				data.add(categoryItem.getName(i));
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.deal_category_list, R.id.categoryText, data);
	        dealCategoryGallery.setAdapter(adapter);
	        dealCategoryGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	// Sends "0" as the last argument, where the tree's child click sends
	            	// childIndex+1.
	            	DealCategoryList.show(context, categoryItem.getCategoryId(position), categoryItem.getName(position), categoryItem.getSubCategories(position).toString(), "0");
	            }
	        });
	    }
	    else {
	    	// With no cached category list the gallery area is hidden.
	    	dealCategoryWrapper.setVisibility(View.GONE);
	    }
    }
}
