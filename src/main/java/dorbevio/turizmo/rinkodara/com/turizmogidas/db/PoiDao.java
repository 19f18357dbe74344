/*
 * Converts rows of the POI table to PoiModel2 objects and back for the generic Dao base, which
 * runs the queries with COLUMNS and these conversions. Scalar fields map one to one. The three id
 * lists (photos, videos, AR content) are each kept in a single text column, written with
 * Utils.intArrayToString and read with Utils.stringToIntgerList.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

/**
 * POI rows (new_pois).
 */
public class PoiDao extends Dao<PoiModel2> {
    /**
     * cursorToEntity reads values by position in this order, from 0 for the POI id to 22 for the
     * AR content ids. Changing the order here means changing every later index there.
     */
    private static final String[] COLUMNS = {
            DbHelper.pois_poi_id,
            DbHelper.pois_share_url,
            DbHelper.pois_cat_id,
            DbHelper.pois_city_id,
            DbHelper.pois_thumb_rate,
            DbHelper.pois_tripadvisor_rate,
            DbHelper.pois_visit_time,
            DbHelper.pois_audio_res_id,
            DbHelper.pois_name,
            DbHelper.pois_description,
            DbHelper.pois_lat,
            DbHelper.pois_lng,
            DbHelper.pois_alt,
            DbHelper.pois_thumb_res_id,
            DbHelper.pois_photos_res_id,
            DbHelper.pois_video_res_ids,
            DbHelper.pois_address,
            DbHelper.pois_phone,
            DbHelper.pois_email,
            DbHelper.pois_url,
            DbHelper.pois_user_thumb_vote,
            DbHelper.pois_download_data_size,
            DbHelper.pois_ar_content_ids
    };

    @Override
    public String getTable() {
        return DbHelper.T_POIS;
    }

    @Override
    public String getIdField() {
        return DbHelper.pois_poi_id;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected PoiModel2 cursorToEntity(Cursor cursor) {
        // Some values go through setters (id, the three lists, user vote) and the rest are
        // assigned to fields directly.
        PoiModel2 poi = new PoiModel2();
        poi.setId(cursor.getInt(0));
        poi.shareUrl = cursor.getString(1);
        poi.catId = cursor.getInt(2);
        poi.cityId = cursor.getInt(3);
        poi.thumbRate = cursor.getInt(4);
        // The only float column, read with getFloat; latitude, longitude and altitude below are
        // read as doubles.
        poi.tripadvisorRate = cursor.getFloat(5);
        poi.visitTime = cursor.getInt(6);
        poi.audioResId = cursor.getInt(7);
        poi.name = cursor.getString(8);
        poi.description = cursor.getString(9);
        poi.lat = cursor.getDouble(10);
        // The model field is lon, but it is stored in and read from the column named lng.
        poi.lon = cursor.getDouble(11);
        poi.altitude = cursor.getDouble(12);
        poi.thumbResId = cursor.getInt(13);
        // Photo and video ids come from one text column each, so these reads depend on
        // stringToIntgerList understanding exactly what intArrayToString wrote in
        // entityToContentValues.
        poi.setPhotoResIds(Utils.stringToIntgerList(cursor.getString(14)));
        poi.setVideoResIds(Utils.stringToIntgerList(cursor.getString(15)));
        poi.address = cursor.getString(16);
        poi.phone = cursor.getString(17);
        poi.email = cursor.getString(18);
        poi.url = cursor.getString(19);
        // The user's own vote is kept with the POI row, so storing the POI again overwrites it
        // with whatever the model holds.
        poi.setUserThumbVote(cursor.getInt(20));
        poi.downloadDataSize = cursor.getLong(21);
        poi.setArContentResIds(Utils.stringToIntgerList(cursor.getString(22)));
        return poi;
    }

    @Override
    protected ContentValues entityToContentValues(PoiModel2 poi) {
        ContentValues cv = new ContentValues();
        // The id is written as well, so a POI keeps its own id when stored.
        cv.put(DbHelper.pois_poi_id, poi.getId());
        cv.put(DbHelper.pois_share_url, poi.shareUrl);
        cv.put(DbHelper.pois_cat_id, poi.catId);
        cv.put(DbHelper.pois_city_id, poi.cityId);
        cv.put(DbHelper.pois_thumb_rate, poi.thumbRate);
        cv.put(DbHelper.pois_tripadvisor_rate, poi.tripadvisorRate);
        cv.put(DbHelper.pois_visit_time, poi.visitTime);
        cv.put(DbHelper.pois_audio_res_id, poi.audioResId);
        cv.put(DbHelper.pois_name, poi.name);
        cv.put(DbHelper.pois_description, poi.description);
        cv.put(DbHelper.pois_lat, poi.lat);
        cv.put(DbHelper.pois_lng, poi.lon);
        cv.put(DbHelper.pois_alt, poi.altitude);
        cv.put(DbHelper.pois_thumb_res_id, poi.thumbResId);
        // Each id list becomes one string in its column; the same Utils helpers handle videos and
        // AR content, and cursorToEntity reads them back.
        cv.put(DbHelper.pois_photos_res_id, Utils.intArrayToString(poi.getPhotoResIds()));
        cv.put(DbHelper.pois_video_res_ids, Utils.intArrayToString(poi.getVideoResIds()));
        cv.put(DbHelper.pois_address, poi.address);
        cv.put(DbHelper.pois_phone, poi.phone);
        cv.put(DbHelper.pois_email, poi.email);
        cv.put(DbHelper.pois_url, poi.url);
        cv.put(DbHelper.pois_user_thumb_vote, poi.getUserThumbVote());
        cv.put(DbHelper.pois_download_data_size, poi.downloadDataSize);
        cv.put(DbHelper.pois_ar_content_ids, Utils.intArrayToString(poi.getArContentResIds()));
        return cv;
    }
}
