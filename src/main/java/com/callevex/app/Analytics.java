/*
 * Wraps Google Analytics in static helpers. set creates one shared tracker for a property ID,
 * names its screen and sends an app-view hit. start and stop report the activity lifecycle to the
 * GoogleAnalytics singleton and don't depend on that tracker. The static fields are shared
 * process-wide, so a later set call replaces the earlier tracker.
 */
package com.callevex.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class Analytics extends Application{
	
	static Tracker tracker = null ;
    static GoogleAnalytics googleAnalytics = null ;
    
    /**
     * Synchronized so two concurrent calls can't interleave their assignments. Any exception is
     * printed, and the fields keep whatever was assigned before the failing step.
     */
    public synchronized static void set(Context context,String googleAnalyticsID,String screenName){
    	try {
			googleAnalytics = GoogleAnalytics.getInstance(context);
			tracker = googleAnalytics.newTracker(googleAnalyticsID);
			tracker.setScreenName(screenName) ;
		  	tracker.enableAdvertisingIdCollection(true) ;
		  	tracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Only valid after set, because googleAnalytics is assigned nowhere else.
     */
    public synchronized static void log()	{
    	googleAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
    }
    
    public static void start(Activity activity){
    	 try {
			GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStart(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    public static void stop(Activity activity){
    	try {
			GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStop(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
