/*
 * Pairs a Mapbox marker with the POI id it stands for and the icon set drawn for it, so callers
 * can find a marker's POI and switch its look. setIconState asks the IconManager icon for the
 * image of the given state and sets that image on the wrapped marker.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models;

import com.mapbox.mapboxsdk.annotations.Marker;

import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;

/**
 * A route POI marker on the map with the icon set it switches between (0 normal, 1 active).
 */
public class MyMarker {
    private final int poiId;
    private final Marker mbMarker;
    private final IconManager.MyIcon icon;

    public MyMarker(int poiId, Marker mbMarker, IconManager.MyIcon icon) {
        this.poiId = poiId;
        this.mbMarker = mbMarker;
        this.icon = icon;
    }

    public int getPoiId() {
        return poiId;
    }

    public Marker getMbMarker() {
        return mbMarker;
    }

    public void setIconState(int state) {
        mbMarker.setIcon(icon.getIcon(state));
    }

    @Override
    public String toString() {
        return "MyMarker{poiId=" + poiId + "}";
    }
}
