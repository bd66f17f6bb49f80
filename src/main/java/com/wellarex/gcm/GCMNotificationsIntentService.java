/*
 * Turns an incoming push message into a status-bar notification that opens DealList. After the
 * base class handles the intent, sendNotification reads the payload through getExtraData. It
 * copies the criteria, city and country fields onto a DealList intent and posts the notification,
 * with vibrate and sound taken from the payload. Nothing is posted when Google Play services is
 * unavailable, the payload is empty, or checkTypeMessage rejects it. Any exception along the way
 * is logged and dropped.
 */
package com.wellarex.gcm;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;

import com.wellarex.bellefen.DealList;
import com.custom.Configs;
import com.bellefen.R;
import com.callevex.app.PlayApp;
import com.callevex.gcm.ApplicationConstant;
import com.callevex.gcm.GCMNotificationIntentService;

public class GCMNotificationsIntentService extends GCMNotificationIntentService {
	
	@Override
	protected void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		sendNotification(intent);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void sendNotification(Intent intent) {
			
		// When Play services is unavailable, the message is dropped without logging.
		if(PlayApp.checkGooglePlayServicesAvailability(this, false)){
	    	
			try {
				
				Configs.log("gcm ApplicationConstant.MSG_KEY", (getExtraData().getString(ApplicationConstant.MSG_KEY) + " - "));
				
				if(!getExtraData().isEmpty() && checkTypeMessage()) {
					
					String title 		= "belleFen";
					String message 		= Configs.replaceString(getExtraData().getString(ApplicationConstant.MSG_KEY));
					String vibrate 		= getExtraData().getString(ApplicationConstant.VIBRATE_KEY);
					String sound   		= getExtraData().getString(ApplicationConstant.SOUND_KEY);
					String criteria 	= getExtraData().getString(AppConstant.CRITERIA_KEY);
					String criteria_id 	= getExtraData().getString(AppConstant.CRITERIA_ID_KEY);
					String city_id 		= getExtraData().getString(AppConstant.CITY_ID_KEY);
					String country_code = getExtraData().getString(AppConstant.COUNTRY_CODE_KEY);
						
					int icon = R.drawable.favicon;
						
					Configs.log("gcm ApplicationConstant.MSG_KEY", (getExtraData().getString(ApplicationConstant.MSG_KEY) + " - "));
					Configs.log("gcm ApplicationConstant.VIBRATE_KEY", (getExtraData().getString(ApplicationConstant.VIBRATE_KEY) + " - "));
					Configs.log("gcm SOUND_KEY", (getExtraData().getString(ApplicationConstant.SOUND_KEY) + " - "));
					Configs.log("gcm ApplicationConstant.CRITERIA_KEY", (getExtraData().getString(AppConstant.CRITERIA_KEY) + " - "));
					Configs.log("gcm ApplicationConstant.CRITERIA_ID_KEY", (getExtraData().getString(AppConstant.CRITERIA_ID_KEY) + " - "));
					Configs.log("gcm ApplicationConstant.CITY_ID_KEY", (getExtraData().getString(AppConstant.CITY_ID_KEY) + " - "));
					Configs.log("gcm ApplicationConstant.COUNTRY_CODE_KEY", (getExtraData().getString(AppConstant.COUNTRY_CODE_KEY) + " - "));
					Configs.log("extras.get(ApplicationConstants.MSG_KEY)", getExtraData().get(ApplicationConstant.MSG_KEY) + " - " + ApplicationConstant.MSG_KEY);
					
					// Create Intent 
					Integer deal_city_id = Integer.parseInt(city_id);
					// The parse just above requires city_id to be an integer string; a missing or
					// non-numeric value throws, the catch below logs it, and no notification is
					// posted. The parsed value is stored back as text, so "007" becomes a
					// deal_city_id extra of "7", while the city_id extra stays "007".
					Intent resultIntent = new Intent(this, DealList.class);
					resultIntent.putExtra("deal_city_id", deal_city_id.toString());
					
					resultIntent.putExtra(AppConstant.CRITERIA_KEY, criteria);
					resultIntent.putExtra(AppConstant.CRITERIA_ID_KEY, criteria_id);
					resultIntent.putExtra(AppConstant.CITY_ID_KEY, 	city_id);
					resultIntent.putExtra(AppConstant.COUNTRY_CODE_KEY, country_code);
					
					// Clear back stack
					resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					
					if(resultIntent != null) {
						
						this.setPendingIntent(this, DealList.class, resultIntent, title, message, icon, true);
	                    // Both flags start off, so a payload without vibrate or sound keys gives a
	                    // notification with neither.
	                    boolean isVibrate = false, isSound = false;
	                    
	                    // Only the exact string "1" turns on vibrate or sound. A missing key
	                    // leaves it off.
	                    if("1".equals(vibrate)) isVibrate = true;
	                    if("1".equals(sound)) isSound = true;
	                    
	                    this.setDefaults(isVibrate, isSound, true);
	                    // Every message is posted under the same ID, 9002.
	                    this.postNotification(9002);
	                        
					}
				}
			} catch(Exception e) { Configs.log("Exception: sendNotification()", e + " - ");}
		}
	}
}
