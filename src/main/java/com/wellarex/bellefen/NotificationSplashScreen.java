/*
 * Shows the splash layout and reads the city and criteria values from the launching intent's
 * extras. If the network is up, it waits three seconds, then opens DealList with the same values
 * as the only activity of a new task. If not, it shows a retry/cancel dialog instead. onDestroy
 * cancels the pending start.
 */
package com.wellarex.bellefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.app.config.AppConfig;
import com.wellarex.gcm.AppConstant;
import com.bellefen.R;

@SuppressLint("InlinedApi") public class NotificationSplashScreen extends Activity {

    Context context;
    /**
     * Delay in milliseconds before DealList is opened.
     */
    int TIME = 3000; // 1000=1sec
    AppConfig config = null;
    String deal_city_id = "";
    
    String criteria = "";
    String criteria_id = "";
    String city_id = "";
    String country_code;
    /* Runs the delayed start; what it still holds is dropped when the splash is destroyed */
    Handler handler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        context = this;
        config = new AppConfig(this);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A launch without extras leaves extras null, so the first getString throws and the catch
        // keeps every field at its default: "" for the first four and null for country_code.
        try {
        	deal_city_id = extras.getString("deal_city_id");
        	criteria = extras.getString(AppConstant.CRITERIA_KEY);
        	criteria_id = extras.getString(AppConstant.CRITERIA_ID_KEY);
        	city_id = extras.getString(AppConstant.CITY_ID_KEY);
        	country_code = extras.getString(AppConstant.COUNTRY_CODE_KEY);
        } catch (Exception e) {
			e.printStackTrace();
		}
        
        if(config.isNetworkConnected(false)){
            handler.postDelayed(new Runnable(){
            	public void run(){
	        		
	                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	                // Each value read in onCreate is passed on under the same key it arrived with.
	                Intent i = new Intent(NotificationSplashScreen.this, DealList.class);
                    i.putExtra("deal_city_id", deal_city_id);
                    
                    i.putExtra(AppConstant.CRITERIA_KEY, criteria);
                    i.putExtra(AppConstant.CRITERIA_ID_KEY, criteria_id);
                    i.putExtra(AppConstant.CITY_ID_KEY, city_id);
                    i.putExtra(AppConstant.COUNTRY_CODE_KEY, country_code);
                    
                    // NEW_TASK with CLEAR_TASK makes DealList the only activity of its task, and
                    // finish() also closes this splash.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    		        startActivity(i);
	                finish();
	            }
	        }, TIME);
		} else {
			// no network connection: ask the user to retry or cancel
			config.confirmDialog(config.check_internet, config._retry, config._cancel, this, "SplashScreen");
		}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, so a splash closed within the three seconds
        // opens no DealList.
        handler.removeCallbacksAndMessages(null);
    }
    
}
