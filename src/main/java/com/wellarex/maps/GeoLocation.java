package com.wellarex.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.custom.Configs;

/**
 * The device's last known location, read once when made: the newest fix among the enabled
 * providers. Both coordinates are 0 when there is none.
 */
public class GeoLocation {

	Location location;

	public GeoLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (location == null || fix.getTime() > location.getTime())) {
					location = fix;
				}
			}
		} catch (SecurityException e) {
			Configs.log("GeoLocation", "" + e);
		}
	}

	public double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}
}
