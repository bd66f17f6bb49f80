package com.wellarex.bellefen;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The map of a deal's or a voucher's places in its map fragment: addData for each place, then
 * initMap puts one marker on the map for each.
 */
public class belleFenMapView {

	SupportMapFragment mapFragment;
	List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	public belleFenMapView(Context context, SupportMapFragment mapFragment) {
		this.mapFragment = mapFragment;
	}

	public void addData(double latitude, double longitude, String title) {
		markers.add(new MarkerOptions().position(new LatLng(latitude, longitude)).title(title));
	}

	/* mapType: "NONE", "NORMAL", "SATELLITE", "TERRAIN" or "HYBRID" */
	public void initMap(String mapType, boolean myLocation, boolean traffic, boolean buildings) {
		GoogleMap map = mapFragment.getMap();
		map.setMapType(Arrays.asList("NONE", "NORMAL", "SATELLITE", "TERRAIN", "HYBRID").indexOf(mapType));
		map.setMyLocationEnabled(myLocation);
		map.setTrafficEnabled(traffic);
		map.setBuildingsEnabled(buildings);
		for (MarkerOptions marker : markers) {
			map.addMarker(marker);
		}
	}
}
