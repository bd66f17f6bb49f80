/*
 * Shows the details of one deal. onCreate either redraws the deal JSON stored in config or asks
 * the server for it, and static flags carry state from one launch to the next.
 * singleDealWebResponse stores each server reply. It then either draws the reply with
 * singleDealListContent or, for a buy tap, checks it in checkProductDetails, which opens Checkout
 * from a background task. singleDealListContent parses the JSON into DealItems, fills the views
 * held in a DealHolder, builds the terms HTML, gallery, location lists and map, and wires the
 * checkout button. Expired deals close the screen, and some paths return to DealList.
 */
package com.wellarex.bellefen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.config.AppConfig;
import com.app.config.AsyncProc;
import com.app.config.JSONParse;
import com.app.config.UriList;
import com.wellarex.adapters.ImageTextAdapter;
import com.wellarex.model.CityItems;
import com.wellarex.model.DealItems;
import com.wellarex.model.ImageTextItems;
import com.wellarex.model.UserDetails;
import com.custom.Configs;
import com.custom.IntentView;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.lantemex.ImageLoader;
import com.bellefen.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleDealList extends belleFenActivity {
	/**
	 * Static, so shared by every instance of this screen. intent() sets it to true, and onCreate
	 * resets it after reading the extras, so a recreated activity without a new intent() uses the
	 * cached path.
	 */
	static boolean readIntentExtras = false;
	/**
	 * True means the stored deal JSON should be drawn by onCreate and onConfigurationChanged. It
	 * is false while a fetch is pending, and singleDealWebResponse sets it back to true.
	 */
	static boolean drawCachedDeal = true;
	/**
	 * Cleared when the buy button starts a checkout.
	 */
	static boolean buyClicked = true;
	/**
	 * Set to true when the user taps a menu item, the website link, a map row or the phone row.
	 * Reset on create, on configuration change and on a buy tap.
	 */
	static boolean webLinkClicked = false;
	/**
	 * Set by show() before the activity starts. When true, an expired deal or the back key leads
	 * to DealList.
	 */
	static boolean isNotification = false;
	
    /**
     * The deal parsed most recently. The gallery adapter and the click listeners read it when the
     * event fires, so they always see the latest parse.
     */
    DealItems items;

    /**
     * Holds the "checkLogin" extra. The values "check", "checkSingleDealLogin" and
     * "checkVoucherLogin" steer checkout routing and back navigation. It starts as "" so the
     * equals checks work before any extras are read.
     */
    String checkLogin = "";
    /**
     * JSON of the last stored deal. An empty string means nothing is cached.
     */
    String lastSingleDeal;
    DealHolder holder;
    ImageTextAdapter locationsAddressAdapter;
    belleFenMapView mapView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_deal_list_single);

        webLinkClicked = false;
        
        context = this;
        
		// This value is only logged and does not affect what gets drawn.
		Object data = getLastNonConfigurationInstance();
		AppConfig.log("data last known", ""+data);
		
		lastSingleDeal = config.getLastSingleDeal();
				
		// The stored id must be numeric or parseInt throws. The expired-notification path stores
		// "-1", which then never matches a real deal id.
		int lastSingleDealId = Integer.parseInt( config.getLastSingleDealId() );
		// Extras are read only when nothing is cached or a fresh intent() call asked for it.
		// Otherwise the cached deal is drawn as is.
		if(lastSingleDeal.equals("") || readIntentExtras ) {

	        Intent params = getIntent();
	        String dealId =  params.getStringExtra("singleDealId");
	        String userId =  params.getStringExtra("userId");
	        String fetchLastDeal =  params.getStringExtra("fetchLastDeal");
	        String currentDealData =  params.getStringExtra("currenDealData");
	        checkLogin = params.getStringExtra("checkLogin");

	        // singleDealId must be a numeric string.
	        int iDealId =  Integer.parseInt( dealId );

	        // A fetch starts when a different deal is asked for or the cache entry has expired.
	        // Example: cached id 42 and intent id 57 starts a fetch. Id 42 with an unexpired entry
	        // sets drawCachedDeal, and the cache is drawn below.
	        if(iDealId != lastSingleDealId || AppConfig.storage.isExpired(config.LAST_SINGLE_DEAL) ) {
	        	drawCachedDeal = false;
	        	
	        	boolean hideMessage = false;
	        	// currentDealData must not be null. When it is non-empty it is drawn at once in
	        	// progress mode, and the fetch then runs without the wait message.
	        	if(!currentDealData.equals("")) {
	        		singleDealListContent(currentDealData,true);
	        		hideMessage = true;
	        	}
	        	// An empty fromCall becomes "SingleDealList", so the reply is drawn rather than
	        	// checked for checkout.
	        	singleDealListCall(dealId, userId,"",hideMessage);
	        } else {
	        	drawCachedDeal = true;
	        }
	        
	        // "1" forces a fetch, but only when none was started above. Clearing drawCachedDeal here
	        // is what blocks a second request.
	        if(fetchLastDeal.equals("1") || ( lastSingleDeal.equals("") ) ) {
	       		if(drawCachedDeal) {
	       			drawCachedDeal = false;
	       			singleDealListCall(dealId, userId,"",false);
	       		}
	        }
	        // Cleared so a later recreation without a new intent() takes the cached path.
	        readIntentExtras = false;	        
		}
        
        // When a fetch has started, drawCachedDeal is false and the page waits for the reply.
        // Meanwhile it may show the progress view built from currentDealData.
        if(drawCachedDeal) {
        	singleDealListContent(lastSingleDeal,false);
        }
    }
    
	@Override
    protected void onStart() {
        super.onStart();
        
        AppConfig.AnalyticsScreen(this,"Deal Details");
    }
    
    
    @Override
    protected void onStop() {
        super.onStop();

        AppConfig.AnalyticsStop(this);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        webLinkClicked = false;
        // Both orientation branches are empty, so orientation does not change what happens next.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	
        }
               
        
        // Read again because a server reply may have replaced the stored deal since onCreate. The
        // page is redrawn from that JSON, not from items.
        lastSingleDeal = config.getLastSingleDeal();
        if(drawCachedDeal) {
        	singleDealListContent(lastSingleDeal,false);
        }
        
    }
    
    @SuppressLint("InlinedApi")
	public static void show(Context context, String singleDealId, String userId, String fetchLastDeal, String checkLoginData, String currentDealData, boolean isNotification, boolean isFromLogin ) {
    	
    	SingleDealList.isNotification = isNotification;
    	
    	Intent intent = intent(context,singleDealId,userId,fetchLastDeal,checkLoginData,currentDealData);
    	
    	if(isFromLogin) {
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK); 
    	}
    	context.startActivity(intent);
    	
    }
    
    /**
     * Side effect: sets readIntentExtras, so whatever starts this intent makes the next onCreate honour its
     * extras.
     */
    public static Intent intent(Context context, String singleDealId, String userId, String fetchLastDeal, String checkLoginData, String currentDealData ) {
    	// These extra keys must match the ones onCreate reads.
    	Intent intent = new Intent(context, SingleDealList.class);
    	intent.putExtra("singleDealId", singleDealId);
    	intent.putExtra("userId", userId);
    	intent.putExtra("fetchLastDeal", fetchLastDeal);
    	intent.putExtra("checkLogin", checkLoginData);
    	intent.putExtra("currenDealData", currentDealData);
    	
    	readIntentExtras = true;
    	
    	return intent;
    	
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Change-city and sign-in are always hidden. The voucher list and profile items stay
    	// visible only for logged-in users.
    	getMenuInflater().inflate(R.menu.tab_list, menu);
    	menu.findItem(R.id.change_city).setVisible(false);
    	menu.findItem(R.id.action_signin).setVisible(false);
    	
    	if(!config.isLoggedIn() ) {
    		menu.findItem(R.id.action_voucher_list).setVisible(false);
    		menu.findItem(R.id.action_my_profile).setVisible(false);
    	}
    	
    	return true;
    }
    
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        
		// Set for every menu tap, including taps passed on to the superclass.
		webLinkClicked = true;
        // When offline, every item goes to the superclass. When online, home does nothing and
        // returns true.
        if( config.isNetworkConnected(true) ) {
	        switch (item.getItemId()) {
			case android.R.id.home:
				break;
				
			case R.id.action_signin:
				Login.show(context);
				break;
				
	         default: 
	        	 ret = super.onOptionsItemSelected(item); 
	        }
        } else {
       	 	ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Sends a request to the single-deal endpoint with deal_id and user_id. fromCall is handed to
     * JSONParse along with the node name "response". singleDealWebResponse branches on the same
     * tag values: "SingleDealListCheck" comes from the buy button. hideMessage replaces the wait
     * text with an empty string.
     */
    public void singleDealListCall( String dealId, String userId, String fromCall, boolean hideMessage ) {
    	String message = "Please wait ...";
    	if(fromCall.equals("")) {fromCall="SingleDealList";}
    	if(hideMessage) {message="";}

    	JSONParse jParse = new JSONParse(this, false, UriList.get( UriList.SINGLE_DEAL_LIST_CALL ), message, "response", fromCall);
		jParse.addParams("deal_id", dealId);
		jParse.addParams("user_id", userId);
		jParse.execute(this);
    }
    
    public void singleDealWebResponse(JSONObject jobj, String node, String fromCall) {
    	// Set first, so a later configuration change redraws the stored deal. This holds even if
    	// parsing below fails.
    	drawCachedDeal = true;
    	try {

			// If the reply has no object under node, the JSONException is printed and nothing is
			// stored or drawn.
			JSONObject data = jobj.getJSONObject(node);
			
            // Stored before the branch, so the cache always holds the newest reply.
            config.setLastSingleDeal(data.toString());
            
            if(fromCall.equals("SingleDealListCheck")) {
            	checkProductDetails(data.toString());
            } else {
            	singleDealListContent(data.toString(), false);
            }

		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    }
    
    /**
     * Checks freshly fetched data before checkout. Example: isExpired "0", isSoldOut "0",
     * userPurchasable "1" and checkLogin "check" open Checkout tagged "checkVoucherLogin". A
     * sold-out or non-purchasable deal is redrawn instead, and an expired deal goes to DealList.
     */
    public void checkProductDetails(String data) {
    	try {
			JSONObject productJson = new JSONObject(data);
			items = new DealItems( productJson );
			// The holder is replaced with an empty one. Only singleDealListContent fills its
			// views.
			holder = new DealHolder();
			
			// Records the id so onCreate can compare the next request with the cached deal.
			config.setLastSingleDealId( items.getId() );
			
	        if( items.isExpired().equals("0") ) {
        		if(items.isSoldOut().equals("0") && items.userPurchasable().equals("1")) {
        			String checkLoginAsync = "";
        			if(checkLogin.equals("check") || checkLogin.equals("checkSingleDealLogin")) {
        				checkLoginAsync = "checkVoucherLogin";
        			}
        			asyncSingleDealList(data,checkLoginAsync);
        		} else {
                	singleDealListContent(data,false);
        		}
	        } else {
	        	DealList.show(context, CityItems.getDealCityId(),"");
	        }

		} catch (JSONException e) {
			e.printStackTrace();
		}

    }
    
    /**
     * Shows "Please wait..." and starts Checkout from doInBackground, but only when
     * checkStartNew() returns true. The static context is used because this code runs inside the
     * anonymous AsyncProc.
     */
    public void asyncSingleDealList(final String data, final String checkLoginAsync){
    	
    	AsyncProc asyncProc = new AsyncProc(context, "Please wait...") {
			
			@Override
			protected String[] doInBackground(String... params) {
				
				if( this.checkStartNew() ) {
					Checkout.show(SingleDealList.context, data,checkLoginAsync);
				}
				
				return super.doInBackground(params);
			}
			
		};
		
		asyncProc.execute("");
    }
    
    /**
     * With showProgress set, only the header is drawn (title, merchant, price, sold count and
     * gallery), with the progress bar visible. Without it, the terms, checkout button and location
     * section are added. An expired deal closes the screen instead.
     */
    public void singleDealListContent(String data, boolean showProgress) {
    	try {
			JSONObject productJson = new JSONObject(data);
			items = new DealItems( productJson );
			holder = new DealHolder();

			config.setLastSingleDealId( items.getId() );
				
	        if( items.isExpired().equals("0") ) {        	
        		// A launch marked "check" for a purchasable deal goes straight to checkout. finish
        		// closes this screen without drawing it.
        		if(checkLogin.equals("check") && items.userPurchasable().equals("1") ) {
        			asyncSingleDealList(data,"checkSingleDealLogin");
        			finish();
        		} else {
		            holder.single_deal_detail_page = (RelativeLayout)findViewById(R.id.single_deal_detail_page);
		            holder.single_deal_detail_page.setVisibility(View.VISIBLE);

		            holder.dealListProgressBar = (LinearLayout)findViewById(R.id.dealListProgressBar);
		            holder.dealListDetails = (LinearLayout)findViewById(R.id.dealListDetails);
		            holder.dealListTerms = (LinearLayout)findViewById(R.id.dealListTerms);
		            holder.dealListLocation = (LinearLayout)findViewById(R.id.dealListLocation);
		            holder.buyNowWrapper = (RelativeLayout)findViewById(R.id.buy_now_wrapper);

		            if(	showProgress ) {
		            	holder.dealListProgressBar.setVisibility(View.VISIBLE);
		            	holder.dealListDetails.setVisibility(View.GONE);
		            	holder.dealListTerms.setVisibility(View.GONE);
		            	holder.dealListLocation.setVisibility(View.GONE);
		            	holder.buyNowWrapper.setVisibility(View.GONE);
		            } else {
		            	holder.dealListProgressBar.setVisibility(View.GONE);
		            	holder.dealListDetails.setVisibility(View.VISIBLE);
		            	holder.dealListTerms.setVisibility(View.VISIBLE);
		            	holder.dealListLocation.setVisibility(View.VISIBLE);
		            	holder.buyNowWrapper.setVisibility(View.VISIBLE);		            	
		            }
		            
					holder.dealImg = (Gallery) findViewById(R.id.deal_img_gallery);
					holder.dealImg.setAdapter(new DealImgGalleryAdapter(this));
					// The counter appears only for more than one image. Example: with 3 images it
					// starts at "1/3", and selecting position 2 shows "3/3".
					if(items.getDealImgCount()>1) {
						holder.total_image_count = (TextView)findViewById(R.id.total_image_count);
						holder.total_image_count.setVisibility(View.VISIBLE);
						holder.total_image_count.setText("1/" + items.getDealImgCount() );
	
						holder.dealImg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								try {
	
				                    // Looked up again because holder may have been replaced by a
				                    // later parse with this field unset.
				                    holder.total_image_count= (TextView)findViewById(R.id.total_image_count);
				                    holder.total_image_count.setText((position+1)+"/"+items.getDealImgCount());
	
	
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
	
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}
		            
		            holder.title= (TextView)findViewById(R.id.deal_title);
		            holder.deal_merchant= (TextView)findViewById(R.id.deal_merchant);
	
		            holder.discount_price = (TextView)findViewById(R.id.discount_price);
		            holder.discount_percent = (TextView)findViewById(R.id.discount_percent);
		            holder.sold = (TextView)findViewById(R.id.sold);
		            holder.separator_wrapper = (RelativeLayout)findViewById(R.id.separator_wrapper);
		            holder.dis_sold_separator = (ImageView)findViewById(R.id.dis_sold_separator);
	
		            holder.terms_details= (TextView)findViewById(R.id.terms_details);
		            holder.merchant_name= (TextView)findViewById(R.id.merchant_name);
	
		            holder.website_link= (TextView)findViewById(R.id.website_link);
		            holder.detail_description= (TextView)findViewById(R.id.detail_description);
		            holder.expires_at= (TextView)findViewById(R.id.expires_at);
		            holder.checkout= (Button)findViewById(R.id.checkout);
		            holder.checkout.setVisibility(View.VISIBLE);
		            holder.single_deal_default_text= (TextView)findViewById(R.id.single_deal_default_text);
	
		            AppConfig.AnalyticsScreen(context,AppConfig.replaceString(items.getTitle()) + " - Deal Details");
	        		holder.title.setText( AppConfig.replaceString(items.getTitle()) );
	        		holder.deal_merchant.setText( AppConfig.replaceString(items.getMerchant()) );
	        		holder.map_location_wrapper = (LinearLayout)findViewById(R.id.map_location_wrapper);
	        	
	        		// The discount percent and sold count must be numeric strings. A
	        		// NumberFormatException here is not caught by the JSONException handler.
	        		Integer discountPercent = Integer.parseInt( items.getDiscountPercent() );
	        		String discountPrice = AppConfig.replaceString(items.getCurrencySign()) + items.getDiscountPrice();
	        		String country = items.getCountry();
	        		
	        		// A non-zero discount outside the UK shows the retail price struck through
	        		// beside the discount price, plus the percent. Example: 25 in CA gives
	        		// "Discount\n25%" with the separator shown. Other countries hide the sold view
	        		// instead. A zero discount or the UK shows only the plain price.
	        		if(discountPercent != 0 && !country.equals("UK") ) {
	        			String retail_price = AppConfig.replaceString(items.getCurrencySign())+ items.getRetailPrice();
	        			holder.discount_price.setText( Configs.StrikeThroughText(retail_price, discountPrice, Color.rgb(153, 153, 153)) ) ;
	        		        		
		        		if(country.equals("CA")) {
		        			holder.discount_percent.setText("Discount\n" +items.getDiscountPercent() + "%");
		        			holder.separator_wrapper.setVisibility(View.VISIBLE);
		        		} else {
		        			holder.discount_percent.setText("Discount\n" +items.getDiscountPercent() + "%");
		        			holder.sold.setVisibility(View.GONE);
		        		}
	        		} else {
	        			holder.discount_price.setText(discountPrice);
	        		}
	        		
		            Integer sold = Integer.parseInt( items.getSold() );
	        		// The sold count is shown only for the UK or CA when it is positive. Zero or
	        		// less hides the separator and the sold view. A positive count elsewhere keeps
	        		// whatever visibility it already has.
	        		if(sold>0 && (country.equals("UK") || country.equals("CA")) ) {
	            		holder.sold.setText("Sold\n" + items.getSold());
	            	} else if(sold<=0) {
	            		holder.separator_wrapper.setVisibility(View.GONE);
	            		holder.sold.setVisibility(View.GONE);
	            	}
	        		
					// The details below are filled only in full mode, not while the progress view
					// is showing.
					if(!showProgress) {
						// terms are collected as HTML paragraphs
						String terms = "";
						
						holder.merchant_name.setText(AppConfig.replaceString(items.getMerchant()));
						if(!items.getWebsite().equals("")) {
							holder.website_link.setVisibility(View.VISIBLE);
							holder.website_link.setText(items.getWebsite());
							holder.website_link.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									webLinkClicked = true;
								}
							});
						}
	                    String description;
	                    
	                    // Carriage returns become <br>, and each bullet gets a line break before
	                    // it, so the HTML shows one item per line.
	                    description = AppConfig.replaceString(items.getDescription(), "\r", "<br>");
	                    description = AppConfig.replaceString( description, "•", "<br>•" );
	        			holder.detail_description.setText(Html.fromHtml(description));
	        		
	                    // An array holding only an empty string is skipped. Otherwise each entry
	                    // becomes a "<p> - ...</p>" line.
	                    if( !items.getAdditionalDetails().equals("[\"\"]") ) {
		                    JSONArray additionalDetails = new JSONArray( items.getAdditionalDetails() );
		                    if(additionalDetails.length() > 0 ) {
		                        for (int l=0; l<additionalDetails.length(); l++){
		                            terms = terms + "<p> - " + AppConfig.replaceString( additionalDetails.getString(l) ) + "</p>";
		                        }
		                    }
	                    }
	                    
						if(!items.getExpiresAt().equals("")) {
							terms = terms + "<p> - <b>" + items.getExpiresAt() + "</b></p>";
						}
						if(!items.getUserLimitText().equals("")) {
							terms = terms + "<p> - " + items.getUserLimitText() + "</p>";
						}
						
						// A deal with several locations that is not shipped gets a redemption rule
						// added to the terms.
						if( items.getMultipleLocations().equals("1") && items.getShipped().equals("0") ) {
							terms = terms + "<p> - Must redeem voucher at location selected at checkout.</p>";
						}
						
		                // A details string of "null" is skipped, and entries that are just "\r"
		                // are dropped. List markup is turned into dash paragraphs.
		                if( !items.getDetails().equals("null") ) {
	                		JSONArray termsDetailsArray = new JSONArray( items.getDetails() );
		                    if(termsDetailsArray.length() > 0 ) {
		                        for (int l=0; l<termsDetailsArray.length(); l++){
		                        	String detail;
		                        	detail = termsDetailsArray.getString(l);
		                        	
		                        	if(!detail.equals("\r")) {
		                        		detail = AppConfig.replaceString(detail);
		                        		detail = AppConfig.replaceString(detail,"<ul>","");
		                        		detail = AppConfig.replaceString(detail,"<ul>.","");
		                        		// Example, assuming the one-argument replaceString leaves
		                        		// the entry as is: "<ul><li>A</li><li>B</li>" becomes "<p>
		                        		// - </p><p> - A</p><p> - B</p>".
		                        		detail = AppConfig.replaceString(detail,"<li>","</p><p> - ");
		                        		detail = AppConfig.replaceString(detail,"</li>","");
		                        		
		                        		terms = terms + "<p> - " + detail + "</p>";
		                        	}
		                        }

		                    }
		                }	                
						
	                    // Removes empty dash paragraphs, such as the leading one from the list
	                    // example, leaving "<p> - A</p><p> - B</p>".
	                    terms = AppConfig.replaceString(terms,"<p> - </p>","");
	                    terms = AppConfig.replaceString(terms,"<p> - .</p>","");
	                    
						holder.terms_details.setText(Html.fromHtml(terms));
	

						Integer soldOut = Integer.parseInt( items.isSoldOut() );
						
						// An access value of "0" is a voucher deal. Any other value is a link
						// deal, whose button opens the access URL.
						if(items.getAccess().equals("0")) {
		            		// Voucher Section
		                    if(soldOut.equals(1)) {
		                		holder.expires_at.setVisibility(View.GONE);
		                    	holder.checkout.setVisibility(View.GONE);
		                    	holder.single_deal_default_text.setVisibility(View.VISIBLE);
		                    	holder.single_deal_default_text.setText("Sold out!");
		                    } else if(soldOut.equals(0) && items.userPurchasable().equals("1")) {
		                    	holder.checkout.setText(AppConfig.replaceString(discountPrice,".00","") + " Buy Now!");
		                    	checkoutClick(data,true,false,"");
		                    } else if(items.userPurchasable().equals("0")) {
		                		holder.expires_at.setVisibility(View.GONE);
		                    	holder.checkout.setVisibility(View.GONE);
		                    	holder.single_deal_default_text.setVisibility(View.VISIBLE);
		                    	holder.single_deal_default_text.setText("You are in on the deal.");
		                    }
						} else {
							// link section
							holder.checkout.setText("Get Access");
							checkoutClick(data,false,true,"");
						}

						
						// The location section appears only when the first location has
						// coordinates. The literal string "null" counts as missing.
						if(!items.getLocLng(0).equals("") && !items.getLocLat(0).equals("") && !items.getLocLng(0).equals("null") && !items.getLocLat(0).equals("null") ) {
							holder.map_location_wrapper.setVisibility(View.VISIBLE);
							/*** locations starts here ***/
	    		            
	    		            if(!items.getLocName(0).equals("") ) {
	    		                // prepare for the maps location listing        

	    		            	holder.locations_address = (ListView)findViewById(R.id.locations_address);
				            	locationsAddressAdapter = new ImageTextAdapter(context);
				            	
	    			            // Each address line ends with ",\n". State and zip join as "State,
	    			            // Zip,\n", and the country comes last. Example: name "Cafe",
	    			            // address1 "1 Main St", state "ON", empty zip and country "CA"
	    			            // give "Cafe,\n1 Main St,\nON,\nCA\n".
	    			            for(int l=0; l<items.getLocCount(); l++) {
		    		                String location_merchant_details = "";
		    		                	    		                
		    		                if(!items.getLocName(l).equals("") ) {
		    		    			            location_merchant_details = location_merchant_details + items.getLocName(l)+",\n";
		    		                }

		    		                if(!items.getLocAddress1(l).equals("") ) {
		    		    			            location_merchant_details = location_merchant_details + items.getLocAddress1(l)+",\n";
		    		                }

		    		                if(!items.getLocAddress2(l).equals("") ) {
		    			        		    	location_merchant_details = location_merchant_details + items.getLocAddress2(l)+",\n";
		    		                }
		    		    	
		    		                if(!items.getLocState(l).equals("") || !items.getLocZip(l).equals("")) {
		    		                	location_merchant_details = location_merchant_details + items.getLocState(l);
		    		                	if(!items.getLocZip(l).equals("")) {
			    			            		location_merchant_details = location_merchant_details + ", " + items.getLocZip(l);
		    		                	}
		    			            	location_merchant_details = location_merchant_details + ",\n";
		    		                }
		    		    	
		    		                if(!items.getLocCountry(l).equals("") ) {
		    			        		    	location_merchant_details = location_merchant_details + items.getLocCountry(l)+"\n";
		    		                }
		    		            	
		    		                locationsAddressAdapter.addData(new ImageTextItems(R.drawable.ic_action_directions, location_merchant_details) );
	    			            }
	    			            
	    			            holder.locations_address.setAdapter(locationsAddressAdapter);
								Configs.setListViewHeightBasedOnChildren(holder.locations_address);
								
								holder.locations_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										webLinkClicked = true;
										// One row is added per location in order, so position is
										// also the location index for the coordinates. Newlines in
										// the label become spaces for the map search.
										ImageTextItems data = locationsAddressAdapter.getItem(position);
										
										IntentView.MapSearch(items.getLocLat(position), items.getLocLng(position), AppConfig.replaceString(data.getText(),"\n"," ") ).Send(context);
									}
								});
		    	            }	
	    		            
		    	            // The map appears only when Play Services are available.
		    	            // singleDealMapInit reads locationsAddressAdapter, which is built
		    	            // above only when the first location has a name.
		    	            if( config.checkGooglePlayServicesAvailability() ) {
		    	            	holder.single_deal_maps_wrapper = (LinearLayout)findViewById(R.id.single_deal_maps_wrapper);
		    	            	holder.single_deal_maps_wrapper.setVisibility(View.VISIBLE);
		    	            	singleDealMapInit();
		    	            }

		    	            // Only the first location's phone is listed, so the single row always
		    	            // dials location 0.
		    	            if(!items.getLocPhone(0).equals("") ) {
		    					holder.locations_phone = (ListView)findViewById(R.id.locations_phone);
		    					holder.locations_phone.setVisibility(View.VISIBLE);
		    					ImageTextAdapter phoneAdapter = new ImageTextAdapter(context);
			                	phoneAdapter.addData(new ImageTextItems(R.drawable.ic_action_call, items.getLocPhone(0)) );
			                	holder.locations_phone.setAdapter( phoneAdapter );
			                	holder.locations_phone.setScrollContainer(false);
			                	
			                	holder.locations_phone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        				@Override
			        				public void onItemClick(AdapterView<?> parent, View view,
			        						int position, long id) {

			        					IntentView.Call( items.getLocPhone(0) ).Send(context);


			        					webLinkClicked = true; 
			        				}
			                	});

		    	            }

		    	            
		    	            if( !items.getWebsite().equals("")) {
		    	            	holder.locations_website = (ListView)findViewById(R.id.locations_website);
		    	            	holder.locations_website.setVisibility(View.VISIBLE);
		    	            	ImageTextAdapter websiteAdapter = new ImageTextAdapter(context);
		    	            	websiteAdapter.addData(new ImageTextItems(R.drawable.ic_web_layout, "Website") );
			                	holder.locations_website.setAdapter( websiteAdapter );
			                	holder.locations_website.setScrollContainer(false);
			                	
			                	holder.locations_website.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        				@Override
			        				public void onItemClick(AdapterView<?> parent, View view,
			        						int position, long id) {
			        					IntentView.Website(items.getWebsite()).Send(context);
			        				}
			                	});
			                	
		    	            }
							/*** locations ends here ***/
						} 
	                    else {
	                    	AppConfig.log("map not loaded", "yes");
	                    }
					}
        		}
    		} else {
    			// expired deal
    			finish();
    			if( isNotification ) {
    				config.setLastSingleDealId("-1");
    				DealList.show(context, CityItems.getDealCityId(),"");
    			}
    		}
	        
		} catch (JSONException e) {
			e.printStackTrace();
		}

    }
    
    /**
     * The listener decides at tap time. isGetAccess opens the access URL. makeCheckout sends a
     * logged-out user to Login; otherwise it fetches again with "SingleDealListCheck" so
     * checkProductDetails checks fresh data before checkout. If neither applies, a non-empty
     * message is shown as an alert. Both callers here pass an empty message.
     */
    public void checkoutClick(final String data, final boolean makeCheckout, final boolean isGetAccess, final String message) {
		holder.checkout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isGetAccess) {
					IntentView.Website(items.getAccessUrl()).Send(context);
				}
				else if (makeCheckout) {
                    webLinkClicked = false;
                    buyClicked = false;
                    
                	if(!config.isLoggedIn()) {
                    	Login.show(context);
                	} else {
                    	// Uses the id that singleDealListContent stored from items.
                    	singleDealListCall(config.getLastSingleDealId(),UserDetails.UserID(""),"SingleDealListCheck",false);
                	}
                	
				} else if(!message.equals("")){
					config.alertDialog(message,"","");
				}
			}
		});
    }

	@Override
    public void onResume() {
		super.onResume();
    }
    
    
    
    public void singleDealMapInit() {

    	// Only the literal "null" returns early here. Empty coordinates are skipped per location
    	// in the loop.
    	if(items.getLocLng(0).equals("null") || items.getLocLat(0).equals("null") ) {
    		return;
    	}
    	
		// Location labels are read from locationsAddressAdapter, which holds one entry per location
		// when the first location has a name; otherwise each location's own name is the label. A
		// location without both coordinates gets no marker.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map);
    	                                                                                                       
        mapView = new belleFenMapView(context, mapFragment);

		for(int i=0; i<items.getLocCount(); i++) {
			if(items.getLocLat(i).equals("") || items.getLocLng(i).equals("") || items.getLocLat(i).equals("null") || items.getLocLng(i).equals("null")) continue;
			ImageTextItems data = items.getLocName(0).equals("") ? new ImageTextItems(R.drawable.ic_action_directions, items.getLocName(i)) : locationsAddressAdapter.getItem(i);
			mapView.addData(Double.parseDouble( items.getLocLat(i) ), Double.parseDouble( items.getLocLng(i) ), data.getText() );
		}

    	mapView.initMap("NORMAL",false,false,true);
    }
    
    /**
     * The count comes from items at the time it is asked for, so a new parse changes the gallery
     * size. Each getView inflates a fresh view without reusing convertView and loads the image
     * resized to 450 by 450.
     */
    public class DealImgGalleryAdapter extends BaseAdapter {
        Context context; 
        LayoutInflater inflater;
        
        public DealImgGalleryAdapter(Context context) {
        	this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() { 
        	return items.getDealImgCount();
        	}
        @Override
        public Object getItem(int position) { return position; }
        @Override
        public long getItemId(int position) { return position; }
        @Override
        @SuppressLint("ViewHolder")
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	View vi = inflater.inflate(R.layout.deal_image_view, parent, false);
        	ImageView dealImg = (ImageView)vi.findViewById(R.id.deal_images);

        	ImageLoader.get().setCache( context ).resize(450, 450).DisplayImage(items.getImgUrl(position), dealImg);
       	
        	return vi;
	    }
    }
    
    /**
     * View references for the deal page. Each parse creates an empty holder, and
     * singleDealListContent fills the fields for the sections it draws.
     */
    public class DealHolder {

        RelativeLayout single_deal_detail_page ;
        LinearLayout dealListProgressBar ;
        LinearLayout dealListDetails ;
        LinearLayout dealListTerms ;
        LinearLayout dealListLocation ;
        RelativeLayout buyNowWrapper ;
        Gallery dealImg ;
        TextView total_image_count;
        TextView title;

        TextView deal_merchant;

        LinearLayout map_location_wrapper;
        TextView discount_price;
        TextView discount_percent;
        TextView sold;
        RelativeLayout separator_wrapper;
        ImageView dis_sold_separator;
        TextView terms_details;
        TextView merchant_name;

        TextView website_link;
        TextView detail_description;
        TextView expires_at;
        Button checkout;
        TextView single_deal_default_text;
        
	    LinearLayout single_deal_maps_wrapper;
	    MapView mapView;
	    
        ListView locations_address;
        
        ListView locations_phone;
        ListView locations_website;
    }
    
    @Override 
	public void onBackPressed() {
    	super.onBackPressed();
    	// finish runs after the default back handling.
    	finish();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key closes the screen. When it was part of a login or checkout flow, or opened
		// from a notification, the user is sent to DealList instead of the previous screen. The
		// default key handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			AppConfig.log("isNotification", isNotification+"");
			if(checkLogin.equals("check") || checkLogin.equals("checkSingleDealLogin") || checkLogin.equals("checkVoucherLogin") || isNotification) {
				DealList.show(context, CityItems.getDealCityId(),"");
			}
		}
		
		return super.onKeyDown(keyCode, event);
		
	}

}
