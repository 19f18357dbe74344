/*
 * Maps RouteModel objects to and from the routes table by extending the generic Dao, which gets
 * its table, id column and column list from RouteSchema through the three getters. Reads are
 * widened so that each returned route also carries its ordered POI sequence from RoutesPoiDao.
 * Writes keep the route–POI link rows in step: create inserts a route's links before the routes,
 * and delete removes them before the routes. Rows are decoded by column position but encoded by
 * column name, so the cursor's column order must match the indices in cursorToEntity.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RoutesPoiModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces.RouteSchema;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class RouteDao extends Dao<RouteModel> implements RouteSchema {
    private String TAG = RouteDao.class.getSimpleName();
    /**
     * One link-table DAO per RouteDao, shared by every read and write below.
     */
    private RoutesPoiDao rpDao = new RoutesPoiDao();

    @Override
    public String getTable() {
        return TABLE; }

    @Override
    public String getIdField() { return COLUMN_ID; }

    @Override
    protected String[] getColumns() { return COLUMNS; }

    @Override
    public List<RouteModel> getAll() {
        // After the base query, each route costs one more getPoiSequence lookup, so 20 routes mean
        // 20 extra link-table reads.
        List<RouteModel> routes = super.getAll();
        for (RouteModel route : routes) {
            route.setPoiList(rpDao.getPoiSequence(route.getId()));
        }
        return routes;
    }

    @Override
    public List<RouteModel> getByIds(int[] ids) {
        List<RouteModel> routes = super.getByIds(ids);
        for (RouteModel route : routes) {
            route.setPoiList(rpDao.getPoiSequence(route.getId()));
        }
        return routes;
    }

    @Override
    public void delete(List<RouteModel> models) {
        Log.d(TAG, "Custom delete");
        for(RouteModel route : models){
            // Links go first, one deleteByRouteId per route. No transaction is opened here, so the
            // link delete and the route delete are separate steps.
            rpDao.deleteByRouteId(route.getId());
        }
        super.delete(models);
    }

    @Override
    public boolean create(List<RouteModel> models) {
        for(RouteModel route : models){
            List<RoutesPoiModel> rpList = route.getRPList();
            // The links come from getRPList, while reads fill setPoiList instead. The result of
            // this insert is not checked, and the returned flag reflects only super.create.
            rpDao.create(rpList);
        }
        return super.create(models);
    }

    @Override
    protected RouteModel cursorToEntity(Cursor cursor) {
        // Positions start at 1, so cursor column 0 is never read. The route id sits at 19 and the
        // order at 23, not where they are written. isCached is true for any positive value, and a
        // NULL read by getInt gives 0, so false.
        RouteModel route = new RouteModel();
        route.name = cursor.getString(1);
        route.shareUrl = cursor.getString(2);
        route.thumbRate = cursor.getInt(3);
        route.distance = cursor.getInt(4);
        route.startLat = cursor.getDouble(5);
        route.startLng = cursor.getDouble(6);
        route.duration = cursor.getInt(7);
        route.travelType = cursor.getString(8);
        route.setSurface(RouteModel.SURF_ASPHALT,cursor.getDouble(9));
        route.setSurface(RouteModel.SURF_GRAVEL,cursor.getDouble(10));
        route.setSurface(RouteModel.SURF_FOREST,cursor.getDouble(11));
        route.setSurface(RouteModel.SURF_SINGLETRACK,cursor.getDouble(12));
        route.description = cursor.getString(13);
        route.downloadDataSize = cursor.getLong(14);
        route.gpxResId = cursor.getInt(15);
        route.audioResId = cursor.getInt(16);
        route.thumbResId = cursor.getInt(17);
        // Photo ids are stored as one string made by Utils.intArrayToString in
        // entityToContentValues and are turned back into a list here.
        route.setPhotoResIds(Utils.stringToIntgerList(cursor.getString(18)));
        route.routeId = cursor.getInt(19);
        route.isCached = cursor.getInt(20) > 0;
        route.userThumbVote = cursor.getInt(21);
        route.difficulty = cursor.getInt(22);
        route.order = cursor.getInt(23);
        return route;
    }

    @Override
    protected ContentValues entityToContentValues(RouteModel route) {
        // Writes by column name, so the order of puts does not matter here, unlike the positional
        // reads above.
        ContentValues cv = new ContentValues();
        cv.put(DbHelper.routes_order, route.getOrder());
        cv.put(DbHelper.routes_id, route.routeId);
        // Stored as 1 or 0; cursorToEntity reads it back with > 0.
        cv.put(DbHelper.routes_is_cached, route.isCached() ? 1 : 0);
        cv.put(DbHelper.routes_name, route.name);
        cv.put(DbHelper.routes_share_url, route.shareUrl);
        cv.put(DbHelper.routes_thumb_rate, route.thumbRate);
        cv.put(DbHelper.routes_user_thumb_vote, route.userThumbVote);
        cv.put(DbHelper.routes_distance, route.distance);
        cv.put(DbHelper.routes_start_lat, route.startLat);
        cv.put(DbHelper.routes_start_lng, route.startLng);
        cv.put(DbHelper.routes_duration, route.getDuration());
        cv.put(DbHelper.routes_travel_type, route.travelType);
        cv.put(DbHelper.routes_difficulty, route.difficulty);
        cv.put(DbHelper.routes_description, route.description);
        cv.put(DbHelper.routes_download_data_size, route.downloadDataSize);
        cv.put(DbHelper.routes_surface_asphalt, route.getSurface(RouteModel.SURF_ASPHALT));
        cv.put(DbHelper.routes_surface_gravel, route.getSurface(RouteModel.SURF_GRAVEL));
        cv.put(DbHelper.routes_surface_forest, route.getSurface(RouteModel.SURF_FOREST));
        cv.put(DbHelper.routes_surface_singletrack, route.getSurface(RouteModel.SURF_SINGLETRACK));
        cv.put(DbHelper.routes_gpx_res_id, route.getGpxResId());
        cv.put(DbHelper.routes_audio_res_id, route.getAudioResId());
        cv.put(DbHelper.routes_thumb_res_id, route.thumbResId);
        cv.put(DbHelper.routes_photos_res_ids, Utils.intArrayToString(route.photosResIds));
        return cv;
    }
}
