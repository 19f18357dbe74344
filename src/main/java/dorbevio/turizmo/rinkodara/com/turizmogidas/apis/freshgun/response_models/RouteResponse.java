/*
 * Maps one route JSON entry, including its surface shares and ordered POI list, and turns a list
 * of them into stored RouteModel rows. saveRouteList numbers the routes from 1 in reply order,
 * copies the plain fields and registers the GPX, audio, thumbnail and photo URLs in one MediaDao
 * transaction. It also attaches each listed POI with its geofence radius and its 1-based place in
 * the route. The media transaction runs after the loop, then RouteDao creates all routes, after
 * BaseResponse.save has emptied the route table.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;

import java.util.ArrayList;
import java.util.List;

public class RouteResponse {
    private static final String TAG = "Route";

    @Expose
    @SerializedName("route_id")
    public Integer routeId;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("share_url")
    public String shareUrl;
    @Expose
    @SerializedName("thumb_rate")
    public Integer thumbRate;
    @Expose
    @SerializedName("distance")
    public Integer distance;
    @Expose
    @SerializedName("photo_urls")
    public List<String> photoUrls = null;
    @Expose
    @SerializedName("audio_file_url")
    public String audioFileUrl;
    @Expose
    @SerializedName("thumb_url")
    public String thumbUrl;
    /**
     * Unlike the other keys, the start coordinates use camel-case JSON keys.
     */
    @Expose
    @SerializedName("startLat")
    public Double startLat;
    @Expose
    @SerializedName("startLng")
    public Double startLng;
    @Expose
    @SerializedName("gpx_url")
    public String gpxUrl;
    /**
     * The POIs along the route, in the order the server lists them; that order becomes each POI's
     * position within the route.
     */
    @Expose
    @SerializedName("poi_list")
    public List<Poi> poiList = null;
    @Expose
    @SerializedName("time")
    public Integer time;
    @Expose
    @SerializedName("travel_type")
    public String travelType;
    @Expose
    @SerializedName("difficulty")
    public Integer difficulty;
    @Expose
    @SerializedName("description")
    public String description;
    /**
     * The key has to match the server's spelling exactly, or this share stays null.
     */
    @Expose
    @SerializedName("surface_apshpalt")
    public Double surfaceApshpalt;
    @Expose
    @SerializedName("surface_gravel")
    public Double surfaceGravel;
    @Expose
    @SerializedName("surface_forest")
    public Double surfaceForest;
    @Expose
    @SerializedName("surface_singletrack")
    public Double surfaceSingletrack;
    /**
     * saveRouteList does not read this field; a route's order comes from its place in the list
     * instead.
     */
    @Expose
    @SerializedName("position")
    public Integer position;
    @Expose
    @SerializedName("download_data_size")
    public Long downloadDataSize;

    public static void saveRouteList(List<RouteResponse> routes) {
        List<RouteModel> routeModels = new ArrayList<>();

        MediaDao mediaDao = new MediaDao();
        mediaDao.startSingleTransaction();

        // Routes are numbered by their place in the reply; three routes get orders 1, 2 and 3.
        int order = 1;

        for (RouteResponse r: routes) {

            RouteModel routeModel = new RouteModel();
            routeModel.order = order++;
            routeModel.routeId = r.routeId;
            routeModel.name = r.name;
            routeModel.shareUrl = r.shareUrl;
            routeModel.thumbRate = r.thumbRate;
            routeModel.distance = r.distance;

            routeModel.startLat = r.startLat;
            routeModel.startLng = r.startLng;
            // The JSON "time" value is stored as the route's duration.
            routeModel.duration = r.time;
            routeModel.travelType = r.travelType;
            routeModel.difficulty = r.difficulty;
            routeModel.description = r.description;

            routeModel.downloadDataSize = r.downloadDataSize;

            // Each surface share is passed to setSurface under its own key constant, including a
            // null when the key was missing.
            routeModel.setSurface(RouteModel.SURF_ASPHALT, r.surfaceApshpalt);
            routeModel.setSurface(RouteModel.SURF_GRAVEL, r.surfaceGravel);
            routeModel.setSurface(RouteModel.SURF_FOREST, r.surfaceForest);
            routeModel.setSurface(RouteModel.SURF_SINGLETRACK, r.surfaceSingletrack);

            // The GPX URL becomes a media record built with one file tagged "gpx", and the route
            // keeps that record's id.
            routeModel.gpxResId = mediaDao.create(
                    new MediaModel.Builder().addFile(r.gpxUrl, "gpx").build());
            routeModel.audioResId = mediaDao.add(r.audioFileUrl);
            routeModel.thumbResId = mediaDao.add(r.thumbUrl);

            // PHOTOS
            routeModel.setPhotoResIds(mediaDao.addListFromUrls(r.photoUrls));

            // POI numbering restarts at 1 for every route; for example, a route listing POIs 12
            // and 7 gives 12 order 1 and 7 order 2.
            int poiOrder = 1;
            for (RouteResponse.Poi poi : r.poiList) {
                routeModel.addRP(poi.poiId, poi.geofenceRadius, poiOrder++);
            }
            routeModels.add(routeModel);
        }

        // Media rows are written before the routes are created.
        mediaDao.executeTransaction();
        RouteDao routeDao = new RouteDao();
        routeDao.create(routeModels);
    }

    /**
     * One POI entry inside a route, giving its id and geofence radius; Gson fills it as an inner
     * class.
     */
    public class Poi {

        @Expose
        @SerializedName("poi_id")
        public Integer poiId;
        @Expose
        @SerializedName("geofence_radius")
        public Integer geofenceRadius;

        /**
         * -1 marks a route id that has not been set; saveRouteList never sets or reads it.
         */
        private int routeId = -1;

        public Poi() {
        }

        /**
         * Logs a warning while the id is still unset but returns -1 anyway, so callers must check
         * for it.
         */
        public int getRouteId() {
            if(routeId == -1){
                Log.d(TAG, "POI to Route relation cant be saved because RouteID is not set");
            }
            return routeId;
        }

        public void setRouteId(int routeId) {
            this.routeId = routeId;
        }
    }
}
