// Stand-in for the Maps SDK's GoogleMap: keeps its markers and map type; its fragment lists them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	final SupportMapFragment fragment;
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	int mapType;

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

	/**
	 * This stub ignores the flag, whereas the Maps SDK shows the my-location layer; traffic and
	 * buildings are ignored too.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	public void setBuildingsEnabled(boolean enabled) {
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
