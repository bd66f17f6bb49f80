// Stand-in for the Maps SDK's MapView: the app only declares a field of this type.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	public MapView(Context context) {
		super(context);
	}
}
