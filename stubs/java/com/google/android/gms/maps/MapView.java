// Stand-in for the Maps SDK's MapView: the app only declares a field of this type.
package com.google.android.gms.maps;

public class MapView {
}
