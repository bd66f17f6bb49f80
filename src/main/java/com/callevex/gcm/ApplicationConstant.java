/*
 * Holds the notification service worker name and the GCM bundle keys; the project ID starts empty.
 */
package com.callevex.gcm;

public class ApplicationConstant {
	
	static final String GCM_INTENT_SERVICE = "GcmIntentService";
	public static String GOOGLE_PROJ_ID = "" , MSG_KEY = "message" , VIBRATE_KEY = "vibrate", SOUND_KEY = "sound" ,LIGHTS_KEY = "lights";
	// Application Constants

}
