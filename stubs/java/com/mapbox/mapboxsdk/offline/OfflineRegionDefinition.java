// Stand-in for the Mapbox Maps SDK OfflineRegionDefinition (the real SDK downloads natively): the area and zoom range of a region.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public interface OfflineRegionDefinition {
    LatLngBounds getBounds();

    double getMinZoom();

    double getMaxZoom();
}
