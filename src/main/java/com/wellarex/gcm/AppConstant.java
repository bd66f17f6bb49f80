/*
 * Names the payload keys that GCMNotificationsIntentService reads and passes on to DealList, plus
 * criteria values and the sender ID, alongside the inherited constants.
 */
package com.wellarex.gcm;

import com.callevex.gcm.ApplicationConstant;

public class AppConstant extends ApplicationConstant {

	public static String CRITERIA_KEY = "criteria";
	public static String CRITERIA_ID_KEY = "criteria_id";
	public static String CITY_ID_KEY = "city_id";
	public static String COUNTRY_CODE_KEY = "country_code";
	
	// criteria	
	public static String CRITERIA_DEAL 				= "deal";
	public static String CRITERIA_STORE 			= "store";
	public static String CRITERIA_CITY 				= "city";
	public static String GOOGLE_PROJ_ID 			= "YOUR_GCM_SENDER_ID";
	
}
