/*
 * Shows a checkout screen for one deal, passed in as a JSON string extra, and posts the purchase
 * to the server. onCreate clears the shared coupon state, then either requests the state list
 * first (when the country isn't the UK and the cached list is expired or empty) or builds the
 * screen at once; stateListWebResponse stores the fetched list and then builds the screen.
 * checkOutContent binds the views into a DealHolder, prefills billing fields from UserDetails,
 * fills the quantity, option, location and state spinners, and attaches listeners that recompute
 * totals, validate coupons and validate and submit the order. checkoutWebResponse saves the
 * billing address captured at the last checkout click and opens the voucher list. Coupon results
 * live in the static CouponData, read by both the quantity listener and the purchase request.
 */
package com.wellarex.bellefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.app.config.AppConfig;
import com.app.config.AppData;
import com.app.config.JSONParse;
import com.app.config.UriList;
import com.wellarex.model.CityItems;
import com.wellarex.model.DealItems;
import com.wellarex.model.UserDetails;
import com.custom.Configs;
import com.custom.Validate;
import com.lantemex.ImageCache;
import com.bellefen.R;
import com.quaratia.JSONParser;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Checkout extends belleFenActivity {
	
	/**
	 * The coupon state is static, so it is shared by every Checkout in the process and lasts until
	 * clear() or the next init(); each new Checkout clears it. The type "%" means amount is a
	 * percentage; any other type is treated as a flat amount in the deal currency.
	 */
	public static class CouponData {
		public static String couponCode = "";
		public static boolean couponApplied = false;
		public static float amount;
		public static String type;
		
		/**
		 * Sets all four fields together; the coupon apply handler calls it only after a successful
		 * validation response, always with couponApplied true.
		 */
		public static void init(boolean couponApplied, float amount, String type, String couponCode) {
			CouponData.couponApplied = couponApplied;
			CouponData.amount = amount;
			CouponData.type = type;
			CouponData.couponCode = couponCode;
		}
		
		/**
		 * onCreate calls this before any listener can read type, which starts out null, so the
		 * type.equals("%") checks never see null after a Checkout is created.
		 */
		public static void clear() {
			CouponData.couponApplied = false;
			CouponData.amount = 0;
			CouponData.type = "";
			CouponData.couponCode = "";
		}
	}
	
	/**
	 * Holds view references looked up in checkOutContent. state_label, shipping_state_label,
	 * country and shipping_country are looked up only in the UK branch, and couponRemove only
	 * after the quantity listener is set, so those stay null otherwise.
	 */
	public class DealHolder {
		ImageView dealImg;
		TextView title;
		TextView merchant;
		TextView discount_price;
		TextView terms_details;
		Button coupon_apply;
		Spinner quantity;
		Spinner deal_options;
		TextView deal_options_title;
		TextView deal_location_title;
		Spinner deal_locations;
		Spinner state_list;
		Spinner shipping_state_list;
		
		EditText first_name;
		EditText last_name;
		EditText credit_card_number;
		EditText cc_expiration_month;
		EditText cc_expiration_year;
		EditText cc_cvv2;
		EditText address1;
		EditText address2;
		EditText state;
		EditText city;
		EditText zip_code;
		EditText country;
		
		CheckBox copy_shipping_address;
		EditText shipping_first_name;
		EditText shipping_last_name;
		EditText shipping_address1;
		EditText shipping_address2;
		EditText shipping_city;
		EditText shipping_state;
		EditText shipping_zip_code;
		EditText shipping_country;
		
		LinearLayout shipping_address_details;
		LinearLayout shipping_details_wrapper;
		TextView state_label;
		TextView shipping_state_label;
		
		Button checkout;
		TextView grand_total;
		
		EditText coupon;
		LinearLayout couponCodeWrapper;
		TableLayout couponAppliedWrapper;
		TextView couponAppliedPercent;
		TextView couponDiscountedAmount;
		TextView couponRemove;
	}
	
	/**
	 * Both are null until checkOutContent runs, which may wait for the state list response.
	 */
	DealHolder holder;
	DealItems items;
	
	String intentDealData;
	/**
	 * total is the unit price times the selected quantity, before any coupon; the discounted
	 * figure is only shown in couponDiscountedAmount.
	 */
	Float total, unitPrice;
	String discountPrice;
	/**
	 * Compared with "checkSingleDealLogin" to choose where navigation returns, so it must not be
	 * null.
	 */
	String checkLogin = "";
	
	/**
	 * "1" while the copy-address box is checked; the shipping fields are then neither read nor
	 * validated and only same_as_billing is sent.
	 */
	String sameAsBilling = "0";
	
	String couponCode = "";
	
	/**
	 * Set in checkOutContent and read by the checkout click handler to decide which spinners to
	 * validate.
	 */
	boolean hasDealOptions = false;
	boolean multipleLocation = false;
	ArrayList<Integer> locationIndexes = new ArrayList<>();
	/**
	 * Kept as fields, not locals, because checkoutWebResponse saves them after the purchase
	 * response, long after the click handler that filled them has returned.
	 */
	String
            billing_address1,
            billing_address2,
            billing_city,
            billing_state,
            billing_zip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);
		context = this;
		
		Intent params = getIntent();
		// Kept so stateListWebResponse can build the screen later and so navigation can pass the
		// same deal data back to SingleDealList.
		intentDealData = params.getStringExtra("dealData");
		checkLogin = params.getStringExtra("checkLogin");
		// Clears any coupon left over from an earlier Checkout, since CouponData is static and
		// outlives each instance.
		CouponData.clear();

        // An empty cached list reads as the string "{}".
        String stateList = UserDetails.StateList("", null);
        // fetch the state list when it is expired or empty (not used for uk)
        if(!AppConfig.getCountryName().equals(AppData.COUNTRY_UK) &&
                (AppConfig.storage.isExpired(UserDetails.STATE_LIST) || stateList.equals("{}"))) {
            stateListCall();
        }
        else{
            checkOutContent(intentDealData);
        }
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.checkout, menu);

        // The settings entry is hidden, so the branch below that consumes it is not reachable from
        // the menu.
        menu.findItem(R.id.action_settings).setVisible(false);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Starts Checkout with both extras that onCreate reads; checkLogin must be non-null because
	 * onUserLeaveHint and onKeyDown call equals on it.
	 */
	public static void show(Context context, String dealData, String checkLogin) {
		Intent intent = new Intent(context, Checkout.class);

		intent.putExtra("dealData", dealData);
		intent.putExtra("checkLogin", checkLogin);
		context.startActivity(intent);
	}
	
	/**
	 * A JSONException anywhere in here ends the method, so views set up after the failing step get
	 * no listeners. A non-numeric price or quantity throws NumberFormatException instead, which
	 * this catch does not handle.
	 */
	public void checkOutContent(String data) {
		try {
			 JSONObject json = new JSONObject(data);
			 items = new DealItems(json);
			 holder = new DealHolder();
			
			holder.dealImg = (ImageView) findViewById(R.id.dealImg);
			holder.title = (TextView) findViewById(R.id.title);
			holder.merchant = (TextView) findViewById(R.id.merchant);
			holder.discount_price = (TextView) findViewById(R.id.discount_price);
			holder.terms_details = (TextView) findViewById(R.id.terms_details);
			
			holder.grand_total = (TextView) findViewById(R.id.grand_total);
			holder.deal_options_title = (TextView) findViewById(R.id.deal_options_title);
			
			holder.quantity = (Spinner) findViewById(R.id.quantity);
            holder.state_list = (Spinner) findViewById(R.id.state_list);
            holder.shipping_state_list = (Spinner) findViewById(R.id.shipping_state_list);

			holder.deal_options = (Spinner) findViewById(R.id.deal_options);
			
			holder.deal_location_title = (TextView) findViewById(R.id.deal_location_title);
			holder.deal_locations = (Spinner) findViewById(R.id.deal_locations);
			// Index 0 of the location spinner is the "Select location" placeholder. Real locations
			// follow it, and blank names are left out; locationIndexes keeps the location index of
			// each entry after the placeholder.
			if(items.getMultipleLocations().equals("1") && items.getLocCount() > 0) {
				holder.deal_location_title.setVisibility(View.VISIBLE);
				holder.deal_locations.setVisibility(View.VISIBLE);
				multipleLocation = true;
				
				ArrayList<String> locationList = new ArrayList<>();
				locationList.add("Select location");

				for(int i = 0; i < items.getLocCount(); i++) {
					String locationName = items.getLocName(i);
					if(!locationName.equals("")) {
						locationList.add(locationName);
						locationIndexes.add(i);
					}
				}
				
				ArrayAdapter<String> locationsAdapter = new ArrayAdapter<>(context,
		                 R.layout.support_simple_spinner_dropdown_item, locationList);
				
				holder.deal_locations.setAdapter(locationsAdapter);
			}
			
			holder.checkout = (Button) findViewById(R.id.checkout);

			holder.first_name = (EditText) findViewById(R.id.first_name);
			holder.first_name.setText(UserDetails.FirstName(""));
			
			holder.last_name = (EditText) findViewById(R.id.last_name);
			holder.last_name.setText(UserDetails.LastName(""));
			
			holder.credit_card_number = (EditText) findViewById(R.id.credit_card_number);
			holder.cc_expiration_month = (EditText) findViewById(R.id.cc_expiration_month);
			holder.cc_expiration_year = (EditText) findViewById(R.id.cc_expiration_year);
			holder.cc_cvv2 = (EditText) findViewById(R.id.cc_cvv2);
			holder.address1 = (EditText) findViewById(R.id.address1);
			holder.address1.setText(UserDetails.Address1(""));
			
			holder.address2 = (EditText) findViewById(R.id.address2);
			
			holder.city = (EditText) findViewById(R.id.city);
			holder.city.setText(UserDetails.CityName(""));
			
			holder.state = (EditText) findViewById(R.id.state);
			holder.zip_code = (EditText) findViewById(R.id.zip_code);
			holder.zip_code.setText(UserDetails.Zip(""));
			
			holder.copy_shipping_address = (CheckBox) findViewById(R.id.copy_shipping_address);
			holder.shipping_first_name = (EditText) findViewById(R.id.shipping_first_name);
			holder.shipping_last_name = (EditText) findViewById(R.id.shipping_last_name);
			holder.shipping_address1 = (EditText) findViewById(R.id.shipping_address1);
			holder.shipping_address2 = (EditText) findViewById(R.id.shipping_address2);
			holder.shipping_city = (EditText) findViewById(R.id.shipping_city);
			holder.shipping_zip_code = (EditText) findViewById(R.id.shipping_zip_code);
			holder.shipping_state = (EditText) findViewById(R.id.shipping_state);
			holder.shipping_address_details = (LinearLayout) findViewById(R.id.shipping_address_details);
			holder.shipping_details_wrapper = (LinearLayout) findViewById(R.id.shipping_details_wrapper);
			
			// For the UK the state spinners are hidden and free-text county and country fields
			// shown; elsewhere the state spinners stay and are filled further down.
			if(AppConfig.getCountryName().equals(AppData.COUNTRY_UK)) {
				holder.address1.setHint("Billing Address 1");
				holder.address2.setVisibility(View.VISIBLE);
				holder.address2.setText(UserDetails.Address2(""));
				
				holder.city.setHint("Town / City");
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setText(UserDetails.StateName(""));
				
				holder.state_label = (TextView) findViewById(R.id.state_label);
				holder.state_label.setVisibility(View.GONE);
				
				holder.state_list.setVisibility(View.GONE);

				holder.zip_code.setHint("Post Code");
				
				holder.country = (EditText) findViewById(R.id.country);
				holder.country.setVisibility(View.VISIBLE);
				holder.country.setText(Configs.toUpper(AppConfig.getCountryName()));
				
				// A deal with shipped "0" hides the whole shipping section, and the checkout
				// handler then skips every shipping field.
				if(items.getShipped().equals("0")) {
					holder.shipping_address_details.setVisibility(View.GONE);
				}
				else {
					holder.shipping_address1.setHint("Address 1");
					holder.shipping_address2.setVisibility(View.VISIBLE);
					holder.shipping_city.setHint("Town / City");
					
					holder.shipping_state_label = (TextView) findViewById(R.id.shipping_state_label);
					holder.shipping_state_label.setVisibility(View.GONE);

					holder.shipping_state_list.setVisibility(View.GONE);

					holder.shipping_state.setVisibility(View.VISIBLE);
					holder.shipping_zip_code.setHint("Post Code");
					
					holder.shipping_country = (EditText) findViewById(R.id.shipping_country);
					holder.shipping_country.setVisibility(View.VISIBLE);
					holder.shipping_country.setText(Configs.toUpper(AppConfig.getCountryName()));
				}
			}
			else {
				if(items.getShipped().equals("0")) {
					holder.shipping_address_details.setVisibility(View.GONE);
				}
			}
			

			// Loads the first deal image into a 350 by 350 view.
			ImageCache.get(false).fetchDrawableOnThread(items.getImgUrl(0), holder.dealImg, 350, 350);

			holder.title.setText(AppConfig.replaceString(items.getTitle()));
			holder.merchant.setText(AppConfig.replaceString(items.getMerchant()));
			
			// unitPrice comes from the deal's discount price string; total starts at quantity 1.
			unitPrice = Float.parseFloat(items.getDiscountPrice());
			total = unitPrice;
			
			// Two decimals are always shown, e.g. 12.5 becomes "12.50".
			holder.grand_total.setText(AppConfig.replaceString(items.getCurrencySign())+String.format("%.2f", total));
			
			// Unlike the grand total, the unit price is shown as the raw string, unformatted.
			discountPrice = AppConfig.replaceString(items.getCurrencySign())+items.getDiscountPrice();
			holder.discount_price.setText(discountPrice);
			
			holder.couponCodeWrapper = (LinearLayout) findViewById(R.id.coupon_code_wrapper);
			holder.coupon = (EditText) findViewById(R.id.coupon);
			holder.coupon_apply = (Button) findViewById(R.id.coupon_apply);
			
			holder.couponAppliedWrapper = (TableLayout) findViewById(R.id.coupon_applied_wrapper);
			holder.couponAppliedPercent = (TextView) findViewById(R.id.coupon_applied_percent);
			holder.couponDiscountedAmount = (TextView) findViewById(R.id.coupon_discounted_amount);
			
			ArrayList<String> quantityList = new ArrayList<>();
			
			// Quantity defaults to 25. When neither max field is the string "null", the cap is max
			// purchase quantity minus what the user already bought: 5 and 2 give entries "1", "2",
			// "3".
			int maxQty = 25;
			if(!"null".equals(items.getMaxPerCustomer()) && !"null".equals(items.getMaxPurchaseQty())) {
				maxQty  = Integer.parseInt(items.getMaxPurchaseQty()) - Integer.parseInt(items.getUserBought());
			}
			
			// A user at or over the limit still gets a single entry "1", so the spinner is never
			// empty and getSelectedItem in the checkout handler has an item.
			if(maxQty <=0) maxQty = 1;

			for(int i=1; i<=maxQty; i++) {
				quantityList.add(""+i);
			}
			
			
			// Position 0 is preselected, which is quantity 1.
			config.getDropDown(context, quantityList, holder.quantity, 0);
			holder.quantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,
						int position, long id) {
					// The entry at position p is quantity p + 1, so a unit price of 9.99 at
					// position 2 gives 29.97.
					total =  unitPrice * (position + 1);

                    AppConfig.log("CouponData.couponApplied",CouponData.couponApplied+" applied");
                    AppConfig.log("CouponData.amount", CouponData.amount+" applied");
                    AppConfig.log("CouponData.type", CouponData.type+" applied");

					if(CouponData.couponApplied) {
						if(CouponData.type.equals("%")) {
							// Percentage coupon: total 40 with amount 25 gives 40 - 10 = 30.00.
							float discountedTotal = total - total * CouponData.amount / 100;
							
							holder.couponAppliedPercent.setText(getString(R.string.coupon_applied_percent, CouponData.amount+"%"));
							holder.couponDiscountedAmount.setText(AppConfig.replaceString(items.getCurrencySign())+String.format("%.2f", discountedTotal));
						}
						else {
							// Flat coupon: total 40 with amount 5 gives 35.00; nothing here keeps
							// the result from going below zero.
							float discountedTotal = total - CouponData.amount;
							
							holder.couponAppliedPercent.setText(getString(R.string.coupon_applied_percent, AppConfig.replaceString(items.getCurrencySign())+String.format("%.2f", CouponData.amount)));
							holder.couponDiscountedAmount.setText(AppConfig.replaceString(items.getCurrencySign())+String.format("%.2f", discountedTotal));
						}
					}
					// The grand total always shows the pre-coupon total; the discounted amount is
					// only in the coupon row.
					holder.grand_total.setText(AppConfig.replaceString(items.getCurrencySign())+String.format("%.2f", total));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
			
			holder.couponRemove = (TextView) findViewById(R.id.coupon_remove);
			
			holder.coupon_apply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Offline, the click does nothing beyond whatever isNetworkConnected(true)
					// itself does.
					if(config.isNetworkConnected(true)) {
						String deal_city_id = CityItems.getDealCityId().toString();
						final String couponCode = holder.coupon.getText().toString();
						
						if(!couponCode.equals("")) {
							// Subclasses JSONParse to handle the coupon response inline in
							// onPostExecute, reading the "response" node.
							JSONParse jParse = new JSONParse(context, true, UriList.get(UriList.COUPON_VALIDATE), "Please wait...", "response", "CheckoutCoupon") {
                                @Override
                                protected void onPostExecute(JSONObject json) {
                                    super.onPostExecute(json);

                                    // On a failed status nothing changes: CouponData stays cleared
                                    // and the code entry row stays visible.
                                    boolean responseStatus = JSONParser.responseStatus(getContext(), json, getNode(), false);

                                    try {
                                        if (responseStatus) {
                                            JSONObject data = json.getJSONObject(getNode());
                                            // couponCode is the final local captured at click
                                            // time, so later edits to the text field do not change
                                            // the stored code.
                                            CouponData.init(true, Float.parseFloat(data.getString("amount")), data.getString("type"), couponCode);
                                            if (CouponData.type.equals("%")) {
                                                // Uses the total for the quantity selected when the
                                                // response arrives, with the same formulas as the
                                                // quantity listener.
                                                float discountedTotal = total - total * CouponData.amount / 100;

                                                holder.couponAppliedPercent.setText(Checkout.this.getString(R.string.coupon_applied_percent, CouponData.amount + "%"));
                                                holder.couponDiscountedAmount.setText(AppConfig.replaceString(items.getCurrencySign()) + String.format("%.2f", discountedTotal));
                                            } else {
                                                float discountedTotal = total - CouponData.amount;

                                                holder.couponAppliedPercent.setText(Checkout.this.getString(R.string.coupon_applied_percent, AppConfig.replaceString(items.getCurrencySign()) + String.format("%.2f", CouponData.amount)));
                                                holder.couponDiscountedAmount.setText(AppConfig.replaceString(items.getCurrencySign()) + String.format("%.2f", discountedTotal));
                                            }

                                            // Swaps the entry row for the applied row, whose
                                            // remove link restores the entry row.
                                            holder.couponAppliedWrapper.setVisibility(View.VISIBLE);
                                            holder.couponCodeWrapper.setVisibility(View.GONE);

                                            // Keeps the soft keyboard hidden once the code entry
                                            // field has been hidden.
                                            Checkout.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

							jParse.addParams("coupon", couponCode);
							// The server is sent the pre-coupon subtotal for the current quantity;
							// changing quantity afterwards updates the shown discount but sends no
							// new validation request.
							jParse.addParams("total", total.toString());
							jParse.addParams("deal_id", items.getId());
							jParse.addParams("user_id", UserDetails.UserID(""));
							jParse.addParams("city_id", deal_city_id);

							jParse.execute(Checkout.this);
						}
						else config.alertDialog("Promotional code can not be empty.", "", "");
					}
				}
				
			});
			
			holder.couponRemove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Resets the view and CouponData, so the quantity listener skips the coupon
					// branch and the purchase request sends no coupon.
					holder.couponAppliedWrapper.setVisibility(View.GONE);
					holder.couponCodeWrapper.setVisibility(View.VISIBLE);
					holder.coupon.setText("");
					
					CouponData.clear();
				}
				
			});
			
			String dealOptions = items.getDealOptions();
			
			// An options string of "[]" means the deal has none, and the option spinner stays in
			// its layout state.
			if(!dealOptions.equals("[]")) {
				hasDealOptions = true;
				
				holder.deal_options.setVisibility(View.VISIBLE);
				holder.deal_options_title.setVisibility(View.VISIBLE);
				ArrayList<String> dealOptionsList = new ArrayList<>();
				JSONArray dealOptionsArray = new JSONArray(dealOptions);
				
				// Index 0 is the placeholder that checkout validation rejects; blank options are
				// dropped. The selected text itself is sent, so no index mapping is needed here.
				dealOptionsList.add("Select an option");
				
				for(int i = 0; i < dealOptionsArray.length(); i++) {
					String option = dealOptionsArray.getString(i);
					if (!option.equals("")) dealOptionsList.add(option);
				}
				
				ArrayAdapter<String> dealOptionsAdapter = new ArrayAdapter<>(context,
						R.layout.support_simple_spinner_dropdown_item, dealOptionsList);
				
				holder.deal_options.setAdapter(dealOptionsAdapter);
			}
			
			// Builds an HTML list of paragraphs in this order: additional details, the expiry in
			// bold, the per-user limit text, then the detail lines.
			String terms = "";
			
			// A list holding one empty string is treated as no additional details.
			if(!items.getAdditionalDetails().equals("[\"\"]")) {
				JSONArray additionalDetails = new JSONArray(items.getAdditionalDetails());
				if(additionalDetails.length() > 0) {
					for(int i=0; i<additionalDetails.length(); i++) {
						terms += "<p> - "+AppConfig.replaceString(additionalDetails.getString(i))+"</p>";
					}
				}
			}

			if (!items.getExpiresAt().equals("")) {
				terms += "<p> - <b>"+items.getExpiresAt()+"</b></p>";
			}
			if (!items.getUserLimitText().equals("")) {
				terms += "<p> - "+items.getUserLimitText()+"</p>";
			}
			
			// The string "null" means there are no details; entries that are only a carriage
			// return are skipped.
			if(!items.getDetails().equals("null")) {
				JSONArray termsDetailsArray = new JSONArray(items.getDetails());
				if(termsDetailsArray.length() > 0) {
					for(int i=0; i<termsDetailsArray.length(); i++) {
						if(!termsDetailsArray.getString(i).equals("\r"))
							terms += "<p> - "+AppConfig.replaceString(termsDetailsArray.getString(i))+"</p>";
					}
				}
			}
			
			holder.terms_details.setText(Html.fromHtml(terms));
            if (!AppConfig.getCountryName().equals(AppData.COUNTRY_UK)) {
                // Loading the list with the saved state name lets getStateIndex preselect the
                // user's saved billing state; the shipping spinner starts at position 0.
                UserDetails.loadStateList(UserDetails.StateName(""));
                config.getDropDown(context, UserDetails.getStateNames(), holder.state_list, UserDetails.getStateIndex());
                if (items.getShipped().equals("1")) {
                    config.getDropDown(context, UserDetails.getStateNames(), holder.shipping_state_list, 0);
                }
            }
			holder.copy_shipping_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton btn, boolean checked) {
					if(checked) {
						holder.shipping_details_wrapper.setVisibility(View.GONE);
						sameAsBilling = "1";
					}
					else {
						holder.shipping_details_wrapper.setVisibility(View.VISIBLE);
						sameAsBilling = "0";
					}
				}
			});
			
			holder.checkout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Every check appends its own text to message, so all problems show in one
					// dialog; the order is submitted only when message stays empty.
					if(config.isNetworkConnected(true)) {
						String
							message = "",
							deal_quantity = holder.quantity.getSelectedItem().toString(),
							deal_option = "",
							location_id = "",
							billing_first_name = holder.first_name.getText().toString(),
							billing_last_name = holder.last_name.getText().toString(),
							card_number = holder.credit_card_number.getText().toString(),
							expiration_month = holder.cc_expiration_month.getText().toString(),
							expiration_year = holder.cc_expiration_year.getText().toString(),
							cvv2 = holder.cc_cvv2.getText().toString(),
							shipping_first_name = "",
							shipping_last_name = "",
							shipping_address1 = "",
							shipping_address2 = "",
							shipping_city = "",
							shipping_state = "",
							shipping_zip_code = "";

						// The billing fields are stored in activity fields so checkoutWebResponse
						// can save them after the purchase succeeds.
						billing_address1 = holder.address1.getText().toString();
						billing_city = holder.city.getText().toString();
						billing_zip = holder.zip_code.getText().toString();
                        // Reset on each click so a value from a previous attempt is never carried
                        // into this one.
                        billing_state = "";
                        billing_address2 = "";

						if(AppConfig.getCountryName().equals(AppData.COUNTRY_UK)) {
							billing_address2 = holder.address2.getText().toString();
							billing_state = holder.state.getText().toString();

							if (items.getShipped().equals("1")) {
								shipping_address2 = holder.shipping_address2.getText().toString();
								shipping_state = holder.shipping_state.getText().toString();
							}
						}
						else {
                            // Outside the UK the state sent is the key for the selected spinner
                            // position, not its display text.
                            billing_state = UserDetails.getStateKey(holder.state_list.getSelectedItemPosition());
                            if (items.getShipped().equals("1")) {
                                shipping_state = UserDetails.getStateKey(holder.shipping_state_list.getSelectedItemPosition());
                            }
						}
						
						if(hasDealOptions) {
							deal_option = holder.deal_options.getSelectedItem().toString();
							// The selected option text is checked against the placeholder text.
							message += Validate.Spinner(deal_option, "Options", "Select an option", "");
						}
						
						if(multipleLocation) {
							int locIndex = holder.deal_locations.getSelectedItemPosition();
							// This maps the spinner position back to a location index through
							// locationIndexes, past the placeholder and any blank names. Position 0
							// (the placeholder) still gives location 0. The Validate.Spinner call
							// below is passed the placeholder text.
							if(locIndex > 0) locIndex = locationIndexes.get(locIndex - 1);

							location_id = items.getLocId(locIndex);
							message += Validate.Spinner(holder.deal_locations.getSelectedItem().toString(), "location", "Select location", "");
						}
						
						message += Validate.Required(billing_first_name, "Cardholder's First Name", "");
						message += Validate.Required(billing_last_name, "Cardholder's Last Name", "");
						message += Validate.Required(card_number, "Credit Card Number", "");
						message += Validate.Required(expiration_month, "Expiration Month", "");
						
						Calendar calendar = Calendar.getInstance();
						// Calendar.MONTH counts from 0, so 1 is added to compare with the month
						// the user types.
						int cMonth = (calendar.get(Calendar.MONTH) + 1), cYear = calendar.get(Calendar.YEAR), exYear = 0;
						
						// A two-digit year gets "20" in front, so "27" becomes 2027. Left empty,
						// exYear stays 0, which also sends any month before the current one into
						// the invalid month check.
						if(!expiration_year.equals("")) exYear = Integer.parseInt("20"+expiration_year);
						
						if(!expiration_month.equals("")) {
							// A single-digit month is padded, "7" to "07", and written back so the
							// field and the value sent agree.
							if(expiration_month.length() < 2) {
								expiration_month = "0"+expiration_month;
								holder.cc_expiration_month.setText(expiration_month);
							}
							expiration_month = holder.cc_expiration_month.getText().toString();
							if(expiration_month.length() > 1) {
								int exMonth = Integer.parseInt(expiration_month);
								// Months above 12 are clamped to 12 and written back to the field.
								if(exMonth > 12) {
									exMonth = 12;
									expiration_month = exMonth+"";
									holder.cc_expiration_month.setText(expiration_month);
								}
								
								// With the current month 6, month 05 in the current year is
								// rejected and 06 is accepted; a later year skips this check.
								if(exYear <= cYear && exMonth < cMonth) {
									message += "Invalid Expiration Month\n";
								}
							}
						}
						message += Validate.Required(expiration_year, "Expiration Year", "");
						
						if(!expiration_year.equals("")) {
							// Only the year is compared here; an expired month within the current
							// year is caught by the month check above.
							if(exYear < cYear) {
								message += "Invalid Expiration Year\n";
							}
						}
						message += Validate.Required(cvv2, "Security Code", "");
						
                        // UK addresses validate the free-text county; elsewhere the state key is
                        // checked against the "-- Select --" placeholder.
                        if(AppConfig.getCountryName().equals(AppData.COUNTRY_UK)) {
                            message += Validate.Required(billing_address1, "Billing Address 1", "");
                            message += Validate.Required(billing_city, "Town / City", "");
                            message += Validate.Required(billing_state, "County", "");
                            message += Validate.Required(billing_zip, "Post Code", "");
                        }
						else {
							message += Validate.Required(billing_address1, "Billing Address", "");
							message += Validate.Required(billing_city, "City", "");
                            message += Validate.Spinner(billing_state, "State / Province", "-- Select --", "");
							message += Validate.Required(billing_zip, "ZIP / Postal Code", "");
						}
						
						// shipping_address2 and shipping_state were read earlier; the rest of the
						// shipping fields are read only when the deal ships and the copy box is
						// unchecked.
						if(!sameAsBilling.equals("1") && items.getShipped().equals("1")) {
							shipping_first_name = holder.shipping_first_name.getText().toString();
							shipping_last_name = holder.shipping_last_name.getText().toString();
							shipping_address1 = holder.shipping_address1.getText().toString();
							shipping_city = holder.shipping_city.getText().toString();
							shipping_zip_code = holder.shipping_zip_code.getText().toString();
							
							message += Validate.Required(shipping_first_name, "Shipping First Name", "");
							message += Validate.Required(shipping_last_name, "Shipping Last Name", "");
							
							if(AppConfig.getCountryName().equals(AppData.COUNTRY_UK)) {
								message += Validate.Required(shipping_address1, "Shipping Address 1", "");
								message += Validate.Required(shipping_city, "Shipping Town / City", "");
								message += Validate.Required(shipping_state, "Shipping County", "");
								message += Validate.Required(shipping_zip_code, "Shipping Post Code", "");
							}
							else {
								message += Validate.Required(shipping_address1, "Shipping Address", "");
								message += Validate.Required(shipping_city, "Shipping City", "");
								message += Validate.Spinner(shipping_state, "Shipping State / Province", "-- Select --", "");
								message += Validate.Required(shipping_zip_code, "Shipping ZIP / Postal Code", "");
							}
						}
						
						if(message.equals("")) {
							// Purchase request tagged "Checkout"; checkoutWebResponse saves the
							// address and moves on to the voucher list.
							JSONParse jParse = new JSONParse(context, true, UriList.get(UriList.DEAL_PURCHASE_CALL), "Please wait ...", "response", "Checkout");
							jParse.addParams("deal_id", items.getId());
							jParse.addParams("user_id", UserDetails.UserID(""));
							jParse.addParams("deal_quantity", deal_quantity);
							jParse.addParams("billing_first_name", billing_first_name);
							jParse.addParams("billing_last_name", billing_last_name);
							jParse.addParams("card_number", card_number);
							jParse.addParams("expiration_month", expiration_month);
							jParse.addParams("expiration_year", expiration_year);
							jParse.addParams("cvv2", cvv2);
							jParse.addParams("billing_address1", billing_address1);
							jParse.addParams("billing_city", billing_city);
                            jParse.addParams("billing_state", billing_state);
							jParse.addParams("billing_zip", billing_zip);
                            if(!billing_address2.equals("")) jParse.addParams("billing_address2", billing_address2);
							
							if(items.getShipped().equals("1")) {
								// With the copy box checked only same_as_billing is sent, and no
								// shipping fields.
								if(sameAsBilling.equals("1")) {
									jParse.addParams("same_as_billing", sameAsBilling);
								}
								else {
									jParse.addParams("shipping_first_name", shipping_first_name);
									jParse.addParams("shipping_last_name", shipping_last_name);
									jParse.addParams("shipping_address1", shipping_address1);
									if(!shipping_address2.equals("")) jParse.addParams("shipping_address2", shipping_address2);
									jParse.addParams("shipping_city", shipping_city);
									jParse.addParams("shipping_state", shipping_state);
									jParse.addParams("shipping_zip", shipping_zip_code);
								}
							}
							// Option, location and coupon are optional parameters, added only when
							// present; the coupon comes from CouponData, not from the text field.
							if(!deal_option.equals("")) jParse.addParams("deal_option", deal_option);
							if(!location_id.equals("")) jParse.addParams("location_id", location_id);
							if(CouponData.couponApplied) jParse.addParams("coupon", CouponData.couponCode);

							jParse.execute(Checkout.this);
						}
						else config.alertDialog(message, "", "");
					}
				}
			});
		    
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does not read json. It stores the billing address captured at the last checkout click into
	 * UserDetails, so the next checkout prefills it, then closes this screen and opens the voucher
	 * list with the same checkLogin.
	 */
	public void checkoutWebResponse(JSONObject json, String node) {
		try {
			Log.d("address", billing_address1+", "+billing_address2+", "+billing_city+", "+billing_state+", "+billing_zip);
			UserDetails.Address1(billing_address1);
			UserDetails.Address2(billing_address2);
			UserDetails.CityName(billing_city);
			UserDetails.StateName(billing_state);
			UserDetails.Zip(billing_zip);
			finish();
			VoucherList.show(context, checkLogin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Requests states for the upper-cased country name; the result is handled by
     * stateListWebResponse.
     */
    public void stateListCall() {
        JSONParse jParse = new JSONParse(context, false, UriList.get(UriList.STATE_LIST_CALL), "", "response", "CheckoutStateList");
        jParse.addParams("country", Configs.toUpper(AppConfig.getCountryName()));

        jParse.execute(this);
    }

    /**
     * Stores the state list JSON with config.expiredTime, then builds the screen. If the node is
     * missing, the JSONException stops here and checkOutContent never runs.
     */
    public void stateListWebResponse(JSONObject json, String node) {
        try {
            JSONObject data = json.getJSONObject(node);
            UserDetails.StateList(data.toString(), config.expiredTime);
            checkOutContent(intentDealData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onBackPressed() {
		// finish follows the default back handling, so the activity closes whichever path the
		// parent takes.
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if(checkLogin.equals("checkSingleDealLogin")) {
			SingleDealList.show(context, config.getLastSingleDealId(), UserDetails.UserID(""), intentDealData, checkLogin, "", false, false);
		}
		else {
			Intent upIntent = new Intent(this, SingleDealList.class);
			NavUtils.navigateUpTo(this, upIntent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes this screen and, for "checkSingleDealLogin", reopens
		// SingleDealList; the call below still runs the default key handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if(checkLogin.equals("checkSingleDealLogin")) {
				SingleDealList.show(context, config.getLastSingleDealId(), UserDetails.UserID(""), intentDealData, checkLogin, "", false, false);
			}
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports the screen as "Checkout" each time it becomes visible; onStop pairs it with
		// AnalyticsStop.
		AppConfig.AnalyticsScreen(this, "Checkout");
	}

	@Override
	protected void onStop() {
		super.onStop();

		AppConfig.AnalyticsStop(this);
	}
}
