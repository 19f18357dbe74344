// Stand-in for the Mapbox Maps SDK CameraUpdate (the real SDK needs a native renderer): computes the new camera for a map.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
