// Stand-in for the Maps SDK's GoogleMap: keeps its markers and settings; its fragment lists them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NONE = 0, MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;

	final SupportMapFragment fragment;
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	int mapType = MAP_TYPE_NORMAL;
	boolean myLocation, traffic, buildings = true;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
		fragment.show();
	}

	public void setMapType(int type) {
		mapType = type;
		fragment.show();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocation = enabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		traffic = enabled;
	}

	public void setBuildingsEnabled(boolean enabled) {
		buildings = enabled;
	}

	String describe() {
		StringBuilder text = new StringBuilder("Map (type " + mapType + "), " + markers.size() + " markers");
		for (MarkerOptions marker : markers) {
			text.append("\n\u25cf ").append(marker.getTitle().trim()).append(" (").append(marker.getPosition().latitude)
					.append(", ").append(marker.getPosition().longitude).append(")");
		}
		return text.toString();
	}
}
