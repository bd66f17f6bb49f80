/*
 * Receives Facebook app-call results, keeps the library's default handling by calling super first,
 * then logs success or failure.
 */
package com.wellarex.facebook;

import android.os.Bundle;

import com.app.config.AppConfig;
import com.facebook.FacebookBroadcastReceiver;

public class belleFenFacebookBroadcastReceiver extends FacebookBroadcastReceiver {

	@Override
	protected void onSuccessfulAppCall(String appCallId, String action,
			Bundle extras) {
		super.onSuccessfulAppCall(appCallId, action, extras);
		AppConfig.log("belleFenFacebookBroadcastReceiver", "success");
	}

	@Override
	protected void onFailedAppCall(String appCallId, String action,
			Bundle extras) {
		super.onFailedAppCall(appCallId, action, extras);
		AppConfig.log("belleFenFacebookBroadcastReceiver", "failed");
	}
	

}
