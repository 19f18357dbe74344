/*
 * Holds one parsed server reply (session and user ids, category, city, route, POI, game and trip
 * lists, a thumb rate) and, through save, replaces locally stored content with whichever lists the
 * reply carries. For each list that is present, save first empties the matching table through its
 * DAO and then passes the list to that response type's static save method, which turns the items
 * into models and writes them. An error object and the raw reply text can also be attached with
 * setters, so the same object can describe a failed call. save does not read the trips, ids or
 * thumb rate.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.GameResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CityDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;

import java.util.Date;
import java.util.List;

public class BaseResponse {
    private static final String TAG = BaseResponse.class.getSimpleName();

    public String session_id;
    public String user_id;
    /**
     * Maps the JSON key "poi_categories" onto this camel-case field; the other lists rely on their
     * field names matching the keys.
     */
    @SerializedName("poi_categories")
    public List<CategoryResponse> poiCategories;
    public List<City> cities;
    public List<RouteResponse> routes;
    public List<PoiResponse> pois;
    public List<GameResponse> games;
    public List<MyTrip> trips;
    @SerializedName("thumb_rate")
    public Integer thumb_rate;

    /**
     * A null list means the section was absent from the reply, so that table is left as it is; an
     * empty list still empties the table and then writes nothing. Sections are replaced in the
     * order routes, POIs, games, categories, cities, and the total time is logged in milliseconds.
     */
    public void save() {
        long start = new Date().getTime();
        if (routes != null) {
            new RouteDao().deleteAll();
            RouteResponse.saveRouteList(routes);
        }
        if (pois != null) {
            Log.d(TAG, "Start saving POIs");
            new PoiDao().deleteAll();
            PoiResponse.savePoiList(pois);
        }
        if (games != null) {
            new GameDao().deleteAll();
            GameResponse.saveGamesList(games);
        }
        if (poiCategories != null) {
            new CategoryDao().deleteAll();
            CategoryResponse.saveCatList(poiCategories);
        }
        if (cities != null) {
            new CityDao().deleteAll();
            City.saveCitiesList(cities);
        }

        long end = new Date().getTime();
        Log.d(TAG, "================\nRESPONSE SAVING TOOK: " + (end - start) + " milis");
    }

    /**
     * Loads every stored route and game model and calls deleteCache on each one; the database rows
     * themselves are left in place.
     */
    private void removeAllCachedContent() {
        Log.d(TAG, "removeAllCachedContent()");
        RouteDao routeDao = new RouteDao();
        List<RouteModel> routes = routeDao.getAll();
        for (int i = 0; i < routes.size(); i++) {
            routes.get(i).deleteCache();
        }
        GameDao gameDao = new GameDao();
        List<GameModel> games = gameDao.getAll();
        for (int i = 0; i < games.size(); i++) {
            games.get(i).deleteCache();
        }
    }

    // Error response
    private ErrorModel errorObject;

    /**
     * Attaches the failure details for this reply; getErrorObject returns whatever was set last,
     * or null if nothing was set.
     */
    public void setErrorObject(ErrorModel errorObject) {
        this.errorObject = errorObject;
    }

    public ErrorModel getErrorObject() {
        return errorObject;
    }

    /**
     * Raw reply text kept beside the parsed fields, set from outside through setRawResponse.
     */
    private String rawResponse;

    public String getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }
}
