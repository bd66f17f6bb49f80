/*
 * Wraps one deal's JSON object and exposes each field as text through getData, which turns a
 * missing key into "". Flags such as featured or sold_out come back as the text of the stored
 * value, not as booleans. Location fields are read from the locations array by position, and
 * images from the images array, each re-read from the object on every call.
 */
package com.wellarex.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealItems {
	
	JSONObject data;

	public DealItems(JSONObject data) {
		try {
			this.data = data;
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	public JSONObject getDealData() {
		return this.data;
	}

	public String getData(String key) {
		String str = "";
		try {
			// toString renders numbers, booleans and nested arrays or objects as their JSON text,
			// so callers comparing values must match that text.
			str = this.data.get(key).toString();
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return str;
	}

	public String getDealOptions() {
		return getData("deal_options");
	}
	
	public String isFeatured() {
		return getData("featured");
	}
	
	public String isSoldOut() {
		return getData("sold_out");
	}
	
	public String getCurrencySign() {
		return getData("currency_sign");
	}
	
	public String getCurrency() {
		return getData("currency");
	}

	public String getId() {
		return getData("id");
	}

	public String getTitle() {
		return getData("title");
	}

	public String getDetails() {
		return getData("details");
	}

	public String getLocData(String key, int index) {
		String str = "";
		try {
			// The text test skips an empty array. When the key is missing, getData returns "",
			// which passes the test; getJSONArray then throws JSONException, so the result is
			// still "". A position past the end or a missing key in that location also yields "".
			if (!getData("locations").equals("[]")) {
				JSONArray data = this.data.getJSONArray("locations");
				JSONObject dataObject = data.getJSONObject(index);
				str = dataObject.getString(key);
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return str;
	}
	
	public int getLocCount(){
		int locationCount = 0;
		try {
			if (!getData("locations").equals("[]")) {
				JSONArray data = this.data.getJSONArray("locations");
				// The count is 0 for an empty or missing locations array, so looping position from
				// 0 below this count keeps getLocData in range.
				locationCount = data.length();
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return locationCount;
	}
	
		public String getLocId(int position){
			return getLocData("id", position);
		}

		public String getLocZip(int position){
			return getLocData("zip", position);
		}
			
		public String getLocPhone(int position){
			return getLocData("phone", position);
		}	
		
		public String getLocWeight(int position){
			return getLocData("weight", position);
		}	
			
		public String getLocName(int position){
			return getLocData("name", position);
		}
		
		public String getLocState(int position){
			return getLocData("state", position);
		}
		
		public String getLocAddress1(int position){
			return getLocData("address1", position);
		}

		public String getLocLng(int position){
			return getLocData("longitude", position);
		}
		
		public String getLocAddress2(int position){
			return getLocData("address2", position);
		}
		
		public String getLocLat(int position){
			return getLocData("latitude", position);
		}
		
		public String getLocCountry(int position){
			return getLocData("country", position);
		}

		public String getLocCity(int position){
			return getLocData("city", position);
		}
		
	public String getDescription() {
		return getData("description");
	}

	public String getAdditionalDetails() {
		return getData("additional_details");
	}

	public String getShipped() {
		return getData("shipped");
	}

	public String getDiscountPrice() {
		return getData("discount_price");
	}

	public String getStartedAt() {
		return getData("started_at");
	}

	public String getMultipleLocations() {
		return getData("multiple_locations");
	}

	public String getMaxPerCustomer() {
		return getData("max_per_customer");
	}

	public String getSold() {
		return getData("sold");
	}

	public String getUserLimitText() {
		return getData("user_limit_text");
	}

	public String getMaxAsGift() {
		return getData("max_as_gifts");
	}

	public String getMerchant() {
		return getData("merchant");
	}

	public String getWebsite() {
		return getData("website");
	}

	public String isNational() {
		return getData("national");
	}

	public String getRetailPrice() {
		return getData("retail_price");
	}

	public String getDiscountAmount() {
		return getData("discount_amount");
	}

	public String getEndsAt() {
		return getData("ends_at");
	}

	public String getCountry() {
		return getData("country");
	}

	public String getDiscountPercent() {
		return getData("discount_percent");
	}

	public String userPurchasable() {
		return getData("user_purchasable");
	}

	public String getExpiresAt() {
		return getData("expires_at");
	}

	public String isExpired() {
		return getData("expired");
	}

	public String getMarket() {
		return getData("market");
	}

	public String getMaxPurchaseQty() {
		return getData("max_purchase_qty");
	}
	
	public String getUserBought() {
		return getData("user_bought");
	}

	public JSONArray getDealImages() {
		JSONArray data = new JSONArray();
		try {
			// A missing images key keeps the empty array, so getDealImgCount gives 0.
			data = this.data.getJSONArray("images");
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return data;
	}
	
	public int getDealImgCount(){
		return getDealImages().length();
	}
	
	public String getImgUrl(int pos){
		String str = "";
		try {
			// JSONArray.get throws JSONException for a position outside the array, so an
			// out-of-range pos yields "".
			str = getDealImages().get(pos).toString();
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return str;
	}
	
	public String getAccess() {
		return getData("get_access");
	}
	
	public String getAccessUrl() {
		return getData("get_access_url");
	}
	
	public String getCategories(){
		// Returns the categories value as JSON text, so an array comes back in its bracketed form.
		return getData("categories");
	}
	
	
}
