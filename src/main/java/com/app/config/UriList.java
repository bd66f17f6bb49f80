package com.app.config;

/**
 * Holds endpoint paths relative to the API base URL; get() turns one into a full URL.
 */
public class UriList {
	
	/** Get Urls from Appdata */
	public static String get(String path) {
		// A new AppData is created on every call to read the base URL.
		AppData data = new AppData();
		// No separator is added. get(USER_LOGIN_CALL) returns apiURL() followed directly by
		// "user/login", so the base URL must end with its own slash.
		return data.apiURL() + path;
	}
	
	// User uris
	public static final String USER_LOOKUP_CALL = "user/lookup";
	public static final String USER_UPDATE_CALL = "user/update";
	public static final String USER_SIGNUP_CALL = "user/signup";
	public static final String USER_FORGOT_CALL = "user/forgot";
	public static final String USER_LOGIN_CALL = "user/login";
	public static final String USER_FACEBOOK_CALL = "user/facebook";
	
	// State call
	public static final String STATE_LIST_CALL = "state/list";
	
	// Deal list call
	public static final String DEAL_LIST = "deal/list";
	
	// Search deal call
	public static final String DEAL_SEARCH = "deal/search";
	
	// Coupon Validate call
	public static final String COUPON_VALIDATE = "coupon/validate";
	
	// Single Deal call
	public static final String SINGLE_DEAL_LIST_CALL = "deal/fetch";
	
	// Single Deal Pay call
	public static final String DEAL_PURCHASE_CALL = "deal/purchase";

	// Voucher list call
	public static final String VOUCHER_LIST_CALL = "voucher/list";
	
	// Category List Call
	public static final String DEAL_CATEGORY_LIST = "category/list";
	
	// Store Deal List Call
	public static final String DEAL_STORE_DEAL_LIST = "store/deals";
	
	// Store List Call
	public static final String DEAL_STORE_LIST = "store/list";
	
	// City List by Country
	public static final String CITY_LIST_BY_COUNTRY = "city/bycountry";
	
	// User City Locate
	public static final String CITY_LOCATE = "city/locate";
	
	// Notification Update active status
	public static final String NOTIFICATION_ACTIVE = "notification/active";
	
	// Notification Update GCM Token
	public static final String TOKEN_UPDATE = "token/update";
	
	// Notification Subscription Update
	public static final String SUBSCRIPTION_UPDATE = "subscription/update";
	
	// Notification Subscription Fetch
	public static final String SUBSCRIPTION_FETCH = "subscription/fetch";
	
	// Content page
	public static final String ABOUT_CONTENT_PAGE = "content/page";
}
