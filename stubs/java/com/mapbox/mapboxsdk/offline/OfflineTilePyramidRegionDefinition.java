// Stand-in for the Mapbox Maps SDK OfflineTilePyramidRegionDefinition (the real SDK downloads natively): style, bounds and zoom range of a region.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

/**
 * The style URL and pixel ratio are used only in toString here. The Mapbox class also exposes them
 * through getStyleURL and getPixelRatio.
 */
public class OfflineTilePyramidRegionDefinition implements OfflineRegionDefinition {
    private final String styleURL;
    private final LatLngBounds bounds;
    private final double minZoom;
    private final double maxZoom;
    private final float pixelRatio;

    public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom, double maxZoom, float pixelRatio) {
        this.styleURL = styleURL;
        this.bounds = bounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.pixelRatio = pixelRatio;
    }

    @Override
    public LatLngBounds getBounds() {
        return bounds;
    }

    @Override
    public double getMinZoom() {
        return minZoom;
    }

    @Override
    public double getMaxZoom() {
        return maxZoom;
    }

    @Override
    public String toString() {
        return styleURL + " [" + bounds + "] zoom " + minZoom + "-" + maxZoom + " @" + pixelRatio + "x";
    }
}
