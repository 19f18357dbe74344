// Stand-in for the Mapbox Maps SDK Marker (the real SDK needs a native renderer): a map point with icon, title and snippet.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private Icon icon;
    private MapboxMap mapboxMap;

    Marker(LatLng position, Icon icon, String title, String snippet) {
        this.position = position;
        this.icon = icon;
        this.title = title;
        this.snippet = snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        if (mapboxMap != null) mapboxMap.updateMarker(this);
    }

    /** Called by the map the marker is added to. */
    public void setMapboxMap(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }
}
