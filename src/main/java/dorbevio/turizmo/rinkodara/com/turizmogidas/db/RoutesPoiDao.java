package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RoutesPoiModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Links between routes and their POIs (new_route_pois), in route order.
 */
public class RoutesPoiDao extends Dao<RoutesPoiModel> {
    private static final String[] COLUMNS = {
            DbHelper.rp_id,
            DbHelper.rp_route_id,
            DbHelper.rp_poi_id,
            DbHelper.rp_order_nr,
            DbHelper.rp_geofence_radius
    };

    @Override
    public String getTable() {
        return DbHelper.T_ROUTE_POIS;
    }

    @Override
    public String getIdField() {
        return DbHelper.rp_id;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected RoutesPoiModel cursorToEntity(Cursor cursor) {
        return new RoutesPoiModel(cursor.getInt(1), cursor.getInt(2), cursor.getInt(4), cursor.getInt(3));
    }

    @Override
    protected ContentValues entityToContentValues(RoutesPoiModel rp) {
        ContentValues cv = new ContentValues();
        cv.put(DbHelper.rp_route_id, rp.routeId);
        cv.put(DbHelper.rp_poi_id, rp.poiId);
        cv.put(DbHelper.rp_order_nr, rp.orderNr);
        cv.put(DbHelper.rp_geofence_radius, rp.geofenceRadius);
        return cv;
    }

    /**
     * Replaces the stored links of every route in the list, so a repeated sync does not double them.
     */
    @Override
    public boolean create(List<RoutesPoiModel> links) {
        for (RoutesPoiModel rp : links) {
            deleteByRouteId(rp.routeId);
        }
        return super.create(links);
    }

    /**
     * The route's POIs in route order, each with its geofence radius and 1-based sequence number.
     * Links to POIs that are not stored are skipped.
     */
    public List<PoiModel2> getPoiSequence(int routeId) {
        List<PoiModel2> pois = new ArrayList<>();
        PoiDao poiDao = new PoiDao();
        for (RoutesPoiModel rp : query(DbHelper.rp_route_id + "=?", new String[]{String.valueOf(routeId)}, DbHelper.rp_order_nr)) {
            PoiModel2 poi = poiDao.get(rp.poiId);
            if (poi == null) continue;
            poi.setGeofenceRadius(rp.geofenceRadius);
            poi.setSequenceInList(rp.orderNr);
            pois.add(poi);
        }
        return pois;
    }

    public void deleteByRouteId(int routeId) {
        App.getDb().delete(getTable(), DbHelper.rp_route_id + "=?", new String[]{String.valueOf(routeId)});
    }
}
