/*
 * Maps one POI JSON entry, with its nested audio list and AR block, and turns a list of them into
 * stored PoiModel2 rows. savePoiList opens one MediaDao transaction and registers audio,
 * thumbnail, photo and video URLs in it, keeping the returned media ids on each model; AR content
 * is inserted straight into its own table. After the loop the media transaction runs, and then
 * PoiDao creates all POIs at once. BaseResponse.save calls it after emptying the POI table.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.ARContentModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PoiResponse {
    private static String TAG = PoiResponse.class.getSimpleName();

    @Expose
    @SerializedName("poi_id")
    public Integer poiId;
    /**
     * A POI may list several categories, but only the first one is stored.
     */
    @Expose
    @SerializedName("cat_ids")
    public Integer[] catIds;
    @Expose
    @SerializedName("city_id")
    public Integer cityId;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("description")
    public String description;
    @Expose
    @SerializedName("lat")
    public Double lat;
    @Expose
    @SerializedName("lng")
    public Double lng;
    @Expose
    @SerializedName("share_url")
    public String shareUrl;
    @Expose
    @SerializedName("tripadvisor_rate")
    public Float tripadvisorRate;
    @Expose
    @SerializedName("visit_time")
    public Integer visitTime;

    @Expose
    @SerializedName("audio")
    public List<AudioEntry> audio;

    @Expose
    @SerializedName("thumb_rate")
    public Integer thumbRate;
    @Expose
    @SerializedName("address")
    public String address;
    @Expose
    @SerializedName("phone")
    public String phone;
    @Expose
    @SerializedName("email")
    public String email;
    @Expose
    @SerializedName("url")
    public String url;

    /**
     * The value read from "alt" is the one stored as the POI's altitude; the altitude field below
     * has no SerializedName and savePoiList never reads it.
     */
    @Expose
    @SerializedName("alt")
    public Double alt;
    @Expose
    public Double altitude;

    /**
     * The URL lists below have no SerializedName, so their JSON keys come from the field names
     * under whatever Gson naming policy is in use.
     */
    @Expose
    @SerializedName("thumb_url")
    private String thumbUrl;
    @Expose
    private List<String> photo_urls = null;
    @Expose
    private List<String> photo360_urls = null;
    @Expose
    private List<String> video_urls = null;
    @Expose
    private List<String> video360_urls = null;
    @Expose
    private ARContent ar;

    /**
     * Copied unchanged onto the model.
     */
    @Expose
    @SerializedName("download_data_size")
    public Long downloadDataSize;

    /**
     * Each POI's media ids are taken from the same MediaDao and stored while that DAO's
     * transaction is still open.
     */
    public static void savePoiList(List<PoiResponse> pois) {
        List<PoiModel2> poiModels = new ArrayList<>();
        MediaDao mediaDao = new MediaDao();
        mediaDao.startSingleTransaction();
        for (PoiResponse p: pois) {
            // The whole audio entry list is converted into one media record whose id becomes
            // audioResId; the thumbnail follows as a separate media id.
            PoiModel2 poi = new PoiModel2();

            // AUDIO FILES
            poi.audioResId = mediaDao.create(MediaModel.fromFreshgunApi(p.audio));

            poi.thumbResId = mediaDao.add(p.thumbUrl);

            // PHOTOS
            List<Integer> photoResIds = new ArrayList<>();
            // Order matters: 360-degree photos come before plain photos in the stored photo id
            // list.
            photoResIds.addAll(mediaDao.add360ListFromUrls(p.photo360_urls));
            photoResIds.addAll(mediaDao.addListFromUrls(p.photo_urls));
            poi.setPhotoResIds(photoResIds);

            // Videos are stored in the opposite order to photos, with plain videos first and
            // 360-degree videos after them.
            List<Integer> videoResIds = new ArrayList<>();
            videoResIds.addAll(mediaDao.addListFromUrls(p.video_urls));
            videoResIds.addAll(mediaDao.add360ListFromUrls(p.video360_urls));
            poi.setVideoResIds(videoResIds);

            // AR Content
            List<Integer> arContentResIds = new ArrayList<>();
            // AR content is saved only when the block exists and has a URL, so this list holds no
            // id or exactly one.
            if(p.ar != null && ! Utils.isEmpty(p.ar.url)){
                arContentResIds.add(p.ar.save());
            }
            poi.setArContentResIds(arContentResIds);

            // A POI with no categories gets category 0; cat_ids [4, 9] gives 4.
            int catId = 0;
            if(p.catIds != null && p.catIds.length != 0){
                catId = p.catIds[0];
            }
            poi.catId = catId;
            poi.setId(p.poiId);
            poi.shareUrl = p.shareUrl;
            poi.cityId = p.cityId;
            poi.thumbRate = p.thumbRate;
            poi.tripadvisorRate = p.tripadvisorRate;
            poi.visitTime = p.visitTime;
            poi.name = p.name;
            poi.description = p.description;
            poi.lat = p.lat;
            // The JSON "lng" value is stored under the model's lon field.
            poi.lon = p.lng;
            poi.altitude = p.alt;
            poi.address = p.address;
            poi.phone = p.phone;
            poi.email = p.email;
            poi.url = p.url;

            poi.downloadDataSize = p.downloadDataSize;

            poiModels.add(poi);
        }
        // Media rows are written after the loop and before the POIs are created.
        mediaDao.executeTransaction();
        PoiDao poiDao = new PoiDao();
        poiDao.create(poiModels);
    }

    /**
     * Inner class that Gson fills with one audio file's URL and language code.
     */
    public class AudioEntry {
        @Expose
        @SerializedName("url")
        public String url;
        @Expose
        @SerializedName("lang")
        public String lang;

        public AudioEntry() {
        }
    }

    /**
     * The AR block of a POI; the position values stay as strings and are stored as strings.
     */
    static class ARContent {
        private static final String TAG = "Poi->ARContent";

        @Expose
        private String type;
        @Expose
        private String url;
        @Expose
        private String title;
        @Expose
        private String lat;
        @Expose
        private String lng;
        @Expose
        private String alt;

        /**
         * Registers the URL as a media row, or uses 0 when the URL is empty, then builds an AR row
         * with the type converted to an id by ARContentModel.typeStringToId and inserts it into
         * T_AR_CONTENT. It uses its own MediaDao rather than the caller's.
         */
        int save() {
            MediaDao mediaDao = new MediaDao();
            int mediaModelId = Utils.isEmpty(url) ? 0 : mediaDao.add(url);
            ContentValues cv = new ContentValues();
            cv.put(DbHelper.ar_type, ARContentModel.typeStringToId(type));
            cv.put(DbHelper.ar_media_id, mediaModelId);
            cv.put(DbHelper.ar_title, title);
            cv.put(DbHelper.ar_lat, lat);
            cv.put(DbHelper.ar_lon, lng);
            cv.put(DbHelper.ar_altitude, alt);

            long id = 0;
            try {
                // A failed insert is only logged, and the id stays 0.
                id = App.getDb().insertOrThrow(DbHelper.T_AR_CONTENT, null, cv);
            } catch (Exception e) {
                Log.d(TAG, "DB INSERT to media_cache failed: " + e.getMessage());
            }

            // Returns the new row id as an int, or 0 if the insert threw.
            return (int) id;
        }
    }
}
