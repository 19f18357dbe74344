package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

/**
 * One POI of a route (row of new_route_pois): its 1-based order and geofence radius.
 */
public class RoutesPoiModel {
    public Integer routeId;
    public Integer poiId;
    public Integer geofenceRadius;
    public int orderNr;

    public RoutesPoiModel(Integer routeId, Integer poiId, Integer geofenceRadius, int orderNr) {
        this.routeId = routeId;
        this.poiId = poiId;
        this.geofenceRadius = geofenceRadius;
        this.orderNr = orderNr;
    }
}
