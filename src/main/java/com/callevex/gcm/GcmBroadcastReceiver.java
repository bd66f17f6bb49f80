package com.callevex.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.callevex.app.PlayApp;

/**
 * Base of the app's GCM receiver: logs each message; the subclass hands it on to its service.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PlayApp.log("GcmBroadcastReceiver", intent.getAction() + " " + intent.getExtras());
	}
}
