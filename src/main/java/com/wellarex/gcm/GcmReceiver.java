/*
 * Hands each incoming GCM broadcast to GCMNotificationsIntentService as a wakeful service start,
 * after the base receiver's own handling, then marks the broadcast result OK.
 */
package com.wellarex.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.callevex.gcm.GcmBroadcastReceiver;

public class GcmReceiver extends GcmBroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		ComponentName comp = new ComponentName(context.getPackageName(), GCMNotificationsIntentService.class.getName());
			
		// setComponent retargets the received intent itself, so the service gets the original
		// payload extras.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
