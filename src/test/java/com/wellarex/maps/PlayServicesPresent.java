package com.wellarex.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands for a device that has Play services: use with
 * {@code @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")}.
 */
@Implements(GooglePlayServicesUtil.class)
public class PlayServicesPresent {

	@Implementation
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
