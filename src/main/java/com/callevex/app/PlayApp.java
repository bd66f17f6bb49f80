/*
 * Static helpers that check for Google Play services and write debug logs only while a shared
 * development flag is on.
 */
package com.callevex.app;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayApp {
	static boolean isInDevelopment = false ;
	
	/**
	 * Returns true only for ConnectionResult.SUCCESS; every other status code yields false.
	 */
	public static boolean checkGooglePlayServicesAvailability(Context context,boolean showAlert){
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode == ConnectionResult.SUCCESS){
			return true ;
		}else{
			return false ;
		}
	}
	
	public static void setIsInDevelopment(boolean setDebug){
		isInDevelopment = setDebug ;
	}
	public static void log(String TAG,String msg) {
		if(isInDevelopment){
			Log.d(TAG, msg) ;
		}
	}
}
