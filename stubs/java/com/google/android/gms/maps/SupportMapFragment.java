// Stand-in for the Maps SDK's SupportMapFragment, whose served versions are all built on androidx:
// a support-library fragment whose map keeps the markers it is given and lists them as text.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	final GoogleMap map = new GoogleMap(this);
	TextView markerList;

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		markerList = new TextView(inflater.getContext());
		markerList.setPadding(16, 16, 16, 16);
		show();
		return markerList;
	}

	void show() {
		if (markerList != null) {
			markerList.setText(map.describe());
		}
	}
}
