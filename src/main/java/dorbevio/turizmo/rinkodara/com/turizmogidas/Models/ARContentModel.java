/*
 * Loads one AR content entry by id from the SQLite table DbHelper.T_AR_CONTENT via App.getDb(),
 * keeping its type, media id, title and a Location built from latitude, longitude and altitude. A
 * positive id runs the query inside the constructor. isLoaded tells whether a row was found, and
 * the linked MediaModel is fetched only on the first getMedia call.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class ARContentModel {
    private static String TAG = "ARContentModel";

    private static final int TYPE_VUMARK = 1;
    private static final int TYPE_GPS = 2;

    private boolean             isLoaded = false;
    private int                 type;
    private int                 mediaId;
    private String              title;
    private Location            location;
    private Integer             id;
    private MediaModel          mediaModel;



    /**
     * Maps "vumark" to 1 and "gps" to 2, and any other name gives 0. A null name throws, as any
     * switch on a null String does.
     */
    public static int typeStringToId(String type){
        switch (type) {
            case "vumark":
                return TYPE_VUMARK;
            case "gps":
                return TYPE_GPS;
        }
        return 0;
    }

    /**
     * A null array gives null and an empty array gives an empty list. Each id, duplicates
     * included, becomes its own instance with its own database query, in array order.
     */
    public static List<ARContentModel> getContentList(int[] contentIds) {
        if (contentIds == null ) {
            return null;
        }
        List<ARContentModel> contentList = new ArrayList<>();
        for (int contentId:contentIds) {
            contentList.add(new ARContentModel(contentId));
        }
        return contentList;
    }



    public ARContentModel(Integer contentId) {
        Log.d(TAG, "PoiDataModel(" + contentId + ")");
        // Ids of zero or less skip the query, leaving id null and isLoaded false.
        if(contentId <=0){
            return;
        }
        this.id = contentId;
        this.loadData();
    }


    private void loadData(){

        Cursor cursor;
        SQLiteDatabase db = App.getDb();
        // The order of this projection fixes the column indices read below, 0 for type through 5
        // for altitude, so the two must change together.
        String[] projection = new String[]{
            DbHelper.ar_type,
            DbHelper.ar_media_id,
            DbHelper.ar_title,
            DbHelper.ar_lat,
            DbHelper.ar_lon,
            DbHelper.ar_altitude,
        };
        String where = DbHelper.ar_id + "=? ";
        String[] argsWhere = new String[]{String.valueOf(this.getId())};

        cursor = db.query(
            DbHelper.T_AR_CONTENT,
            projection,
            where, argsWhere,
            null, null, null);
        try {
            // No matching row leaves location null and isLoaded false. A SQLiteException while
            // reading is only logged, so fields may be partly set while isLoaded stays false, and
            // the cursor is still closed.
            if(cursor.moveToFirst()) {
                this.location = new Location("arLocation");
                this.type       = cursor.getInt(0);
                this.mediaId    = cursor.getInt(1);
                this.title      = cursor.getString(2);
                this.location.setLatitude(cursor.getDouble(3));
                this.location.setLongitude(cursor.getDouble(4));
                this.location.setAltitude(cursor.getDouble(5));
                isLoaded = true;
            }
        } catch (SQLiteException e) {
            Log.d(TAG, "Query ERROR loadPoiData(): " + e.getMessage());
        } finally {
            cursor.close();
        }
    }

    /**
     * The lookup runs only while nothing is cached and mediaId is positive. A null result from
     * MediaModel.byId is not kept, so the lookup repeats on the next call.
     */
    public MediaModel getMedia() {
        if (mediaModel == null && mediaId > 0) {
            mediaModel = MediaModel.byId(mediaId);
        }
        return mediaModel;
    }


    public boolean isLoaded() {
        return isLoaded;
    }
    public int getType() {
        return type;
    }
    public String getTitle() {
        return title;
    }
    public Location getLocation() {
        return location;
    }
    public Integer getId() {
        return id;
    }

}
