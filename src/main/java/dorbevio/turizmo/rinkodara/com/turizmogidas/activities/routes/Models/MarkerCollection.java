package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models;

import android.util.Log;

import java.util.ArrayList;

/**
 * Kolekcija markerių
 * turi taisyklę: vienu metu tik vienas markeris gali turėti atvaizdavimo stilių "active"
 */
public class MarkerCollection extends ArrayList<MyMarker> {
    /**
     * Only one marker should show the "active" icon at a time; activeMarker tracks which one.
     */
    private static final String TAG = MarkerCollection.class.getSimpleName();
    public static final int TYPE_ROUTE_MARKERS = 1;
    public static final int TYPE_POI_MARKERS = 2;

    private MyMarker activeMarker = null;

    public MyMarker getActiveMarker() {
        return activeMarker;
    }

    /**
     * Gauna markerį iš kolekcijos pagal POI id
     * @param poi_id POI id
     * @return null jei nerastas
     */
    public MyMarker findByPoiId(int poi_id){
        // Linear scan; with duplicate POI ids the first marker in list order is returned.
        for (MyMarker mk : this) {
            if (mk.getPoiId()==poi_id) {
                return mk;
            }
        }
        return null;
    }

    /**
     * Ištrina visas žymes ir aktyvų žymeklį
     */
    @Override
    public void clear() {
        // Drops the active reference without restoring that marker's icon state.
        super.clear();
        activeMarker = null;
    }

    /**
     * Pažymi, kad šis markeris yra aktyvus (pažymetas)
     * Suranda markerį kolekcijoje pagal POI id, apsižymi ir pakeičia stilių
     * @param poi_id POI id
     */
    public void setActiveMarker(int poi_id) {
        // Only the found marker's icon changes here, so the previous active marker keeps its
        // active icon unless removeActiveMarker ran first. An unknown id leaves no active marker.
        activeMarker = findByPoiId(poi_id);
        if (activeMarker == null) { return; }
        Log.d(TAG, "setActiveMarker: "+activeMarker);
        activeMarker.setIconState(1); // 1-active
    }

    /**
     * Nebėra aktyvaus markerio. Atkuria jam normalų stilių
     */
    public void removeActiveMarker() {
        // Safe to call repeatedly; does nothing when no marker is active.
        if (activeMarker != null) {
            Log.d(TAG, "removeActiveMarker()");
            activeMarker.setIconState(0); // 0-normal
            activeMarker=null;
        }
    }
}
