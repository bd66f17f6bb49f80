/*
 * Routes the results of network and registration tasks back to the screen object that started
 * them. A string tag named `from` picks both the class that object is cast to and the method that
 * is called. webResponses hands parsed JSON and a node name to a screen, finishResponses closes a
 * screen, and refreshResponses starts a new JSONParse or MapsParse with the same arguments. The
 * GCM pair starts a registration task and passes a token to the Notifications screen. Every method
 * is static and synchronized, so calls from different threads take turns on the Responses class
 * lock.
 */
package com.app.config;

import android.content.Context;

import com.wellarex.fragments.DealListFragment;
import com.wellarex.gcm.GCMRegistrations;
import com.wellarex.maps.MapsParse;
import com.wellarex.bellefen.Checkout;
import com.wellarex.bellefen.CityActivity;
import com.wellarex.bellefen.DealList;
import com.wellarex.bellefen.DealStoreList;
import com.wellarex.bellefen.EditMyProfile;
import com.wellarex.bellefen.ForgotPassword;
import com.wellarex.bellefen.Login;
import com.wellarex.bellefen.MyProfile;
import com.wellarex.bellefen.Notifications;
import com.wellarex.bellefen.SearchActivity;
import com.wellarex.bellefen.SingleDealList;
import com.wellarex.bellefen.SplashScreen;
import com.wellarex.bellefen.VoucherList;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Responses extends AppConfig {
	
	/**
	 * The constructor only forwards the context to AppConfig; every routing method is static and
	 * needs no instance.
	 */
	public Responses(Context context) {
		super(context);
	}
	
	// Dispatches a web response to the screen that made the request
	public synchronized static void webResponses(Object object, JSONObject jsonObject, String node, String from) {
		// Only JSONException from the screen callback is caught and logged under the tag. A
		// ClassCastException, raised when object is not the type the tag names, or a
		// NullPointerException on a null tag, goes on to the caller.
		try {
			// Tags are matched exactly and case-sensitively, and an unknown tag skips every
			// branch, so the response is dropped without a log. Only the SingleDealList branch
			// passes `from` on, which lets that screen tell its two requests apart.
			if (from.equals("Login")) {
				((Login) object).webResponse(jsonObject, node);
			} else if (from.equals("CityActivity")) {
				((CityActivity) object).webResponse(jsonObject, node);
			} else if (from.equals("SplashScreen")) {
				((SplashScreen) object).webResponse(jsonObject, node);
			} else if (from.equals("DealListFragment")) {
				((DealListFragment) object).webResponseDealList(jsonObject, node);
			} else if (from.equals("DealListNotification")) {
				((DealList) object).webResponseDealListNotification(jsonObject, node);
			} else if (from.equals("DealListStoreCheck")) {
				((DealList) object).webResponseDealListStoreCheck(jsonObject, node);
			} else if (from.equals("DealStoreListCheck")) {
				((DealStoreList) object).webResponseDealStoreListCheck(jsonObject, node);
			} else if (from.equals("DealListCityList")) {
				((DealList) object).webResponseDealListCityList(jsonObject, node);
			} else if (from.equals("SearchActivityCategoryList")) {
				((SearchActivity) object).webResponseSearchActivityCategoryList(jsonObject, node);
			} else if (from.equals("DealListCategoryList")) {
				((DealList) object).webResponseDealListCategoryList(jsonObject, node);
			} else if (from.equals("SingleDealList") || from.equals("SingleDealListCheck")) {
				((SingleDealList) object).singleDealWebResponse(jsonObject, node, from);
			} else if (from.equals("Checkout")) {
				((Checkout) object).checkoutWebResponse(jsonObject, node);
			} else if (from.equals("CheckoutStateList")) {
				((Checkout) object).stateListWebResponse(jsonObject, node);
			} else if (from.equals("MyProfileStateList")) {
				((MyProfile) object).stateListWebResponse(jsonObject, node);
			} else if (from.equals("SplashScreenMapsLocation")) {
				((SplashScreen) object).webMapsLocationResponse(jsonObject, node);
			}  else if (from.equals("MyProfileDetails")) {
				((MyProfile) object).myProfileDetailsResponse(jsonObject, node);
			} else if (from.equals("EditMyProfile")) {
				((EditMyProfile) object).editMyProfileResponse(jsonObject, node);
			} else if (from.equals("VoucherList")) {
				((VoucherList) object).voucherListWebResponse(jsonObject, node);
			} else if (from.equals("ForgotPassword")) {
				((ForgotPassword) object).forgotPasswordWebResponse(jsonObject, node);
			} else if (from.equals("NotificationTokenUpdate")) {
				((Notifications) object).notificationTokenUpdateWebResponses(jsonObject, node);
			} else if (from.equals("NotificationSubscriptionFetch")) {
				((Notifications) object).notificationSubscriptionFetchWebResponses(jsonObject, node);
			} else if (from.equals("NotificationsCityList")) {
				((Notifications) object).webResponseNotificationsCityList(jsonObject, node);
			}		
		} catch (final JSONException e) {
			// The log line carries the tag, so a failed parse can be traced to the screen that
			// asked for it.
			AppConfig.log("Exception: " + from, "" + e);
		}
	}
	// Finishes the screen that made the request
	public synchronized static void finishResponses(Object object, String from) {
		// Here any Exception is caught, so a tag paired with the wrong object type is only logged
		// and the screen stays open.
		try {
			// This tag set differs from the one in webResponses. For example,
			// "SplashScreenCityLocate" and the DealList variants are matched only here, and the
			// DealList variants leave their screen open on purpose. Tags such as
			// "DealListFragment" or "DealStoreListCheck" have no branch and finish nothing.
			if (from.equals("Login")) {
				((Login) object).finish();
			} else if (from.equals("CityActivity")) {
				((CityActivity) object).finish();
			} else if ((from.equals("SplashScreen")) || (from.equals("SplashScreenMapsLocation")) || (from.equals("SplashScreenCityLocate"))) {
				((SplashScreen) object).finish();
			} else if ((from.equals("DealList")) || (from.equals("DealListDefault")) || (from.equals("DealListLocal")) || (from.equals("DealListShopping")) || (from.equals("DealListTravel"))) {
				// Deal list screens are not finished
			} else if (from.equals("SearchActivityCategoryList")) {
				((SearchActivity) object).finish();
			} else if ((from.equals("SingleDealList")) || (from.equals("SingleDealListCheck"))) {
				((SingleDealList) object).finish();
			} else if ((from.equals("Checkout")) || (from.equals("CheckoutStateList"))) {
				((Checkout) object).finish();
			} else if ((from.equals("MyProfileStateList")) || (from.equals("MyProfileDetails"))) {
				((MyProfile) object).finish();
			} else if (from.equals("EditMyProfile")) {
				((EditMyProfile) object).finish();
			} else if (from.equals("VoucherList")) {
				((VoucherList) object).finish();
			} else if (from.equals("ForgotPassword")) {
				((ForgotPassword) object).finish();
			} else if ((from.equals("NotificationTokenUpdate")) || (from.equals("Notifications"))) {
				((Notifications) object).finish();
			}
		} catch(Exception e) {
			AppConfig.log("Exception: " + from, "" + e);
		}
	}
	// Starts a JSON or maps request again
	public synchronized static void refreshResponses(String type, final Context context, final Object object, final RequestParams params, final boolean isPost, 
			final String url, final String progressMessage, final String node, final String from) {
		// The type must be exactly "ParseJson" or "ParseMap"; any other value starts nothing and
		// reports nothing.
		if (type.equals("ParseJson")) {
			JSONParse jParse = new JSONParse(context, isPost, url, progressMessage, node, from);
			// The params are added before execute so that the repeated request carries the same
			// parameters as the first one.
			jParse.addAll(params);
			jParse.execute(object);
		} else if (type.equals("ParseMap")) {
			// The final argument is always false for requests started again through this path.
			MapsParse mapsParse = new MapsParse(context, isPost, url, progressMessage, node, from, false);
			mapsParse.addAll(params);
			mapsParse.execute(object);
		}
	}
	// GCM Web responses
	public synchronized static void googleGCMWebResponses(Object object, String token, String from) {
		// Only the "Notifications" tag is handled; the token is passed on as received, and other
		// tags are ignored.
		if (from.equals("Notifications")) {
			((Notifications) object).webResponseGCMNotificationsRegister(token);
		}
	}
	// Starts GCM registration
	public synchronized static void refreshGCMResponses(Object object, Context context, String loadingMessage, String connErrorMessage, String tryAgainMessage, 
			String googleProjectId, String fromClass) {
		// Each call builds a new registration task from the given messages, project id and tag,
		// then runs it with the screen object.
		GCMRegistrations register = new GCMRegistrations(context, loadingMessage, connErrorMessage, tryAgainMessage, googleProjectId, fromClass);
		register.execute(object);
	}
}
