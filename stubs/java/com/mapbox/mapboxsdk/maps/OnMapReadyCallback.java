// Stand-in for the Mapbox Maps SDK OnMapReadyCallback (the real SDK needs a native renderer).
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
