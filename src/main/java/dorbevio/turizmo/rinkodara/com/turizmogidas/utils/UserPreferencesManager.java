/*
 * Stores the signed-in user's profile in private SharedPreferences and that user's trips in a
 * database table reached through App.getDb(), with every trip query scoped by the stored user id.
 * Trip edits go through addTrip or saveTrip and then tripsChanged, which rereads the trips, hands
 * the list to every listener and pushes all trips to the API, whose answer fills in server ids by
 * app id. Saving the profile and logging out only notify the listeners. getInstance keeps the
 * instance in App.user so callers share one listener map.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.MyTrip;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's stored state (App.user): login profile, data timestamp, base map flag and the user's
 * trips. Trips live in table new_mytrips; every change is told to the trip listeners and pushed
 * to the API.
 */
public class UserPreferencesManager {
    private static final String TAG = UserPreferencesManager.class.getSimpleName();
    private static final String PREFS = "user_prefs";
    private static final String KEY_USER_ID = "USER_ID";
    private static final String KEY_SESSION_ID = "SESSION_ID";
    private static final String KEY_LOGIN_TYPE = "LOGIN_TYPE";
    private static final String KEY_AVATAR_URL = "AVATAR_URL";
    private static final String KEY_USER_NAME = "USER_NAME";
    private static final String KEY_EMAIL = "EMAIL";
    private static final String KEY_USER_TOKEN = "USER_TOKEN";
    private static final String KEY_DB_TIMESTAMP = "DB_TIMESTAMP";
    private static final String KEY_BASE_MAP_LOADED = "BASE_MAP_LOADED";

    public interface TripUpdatesListener {
        void onTripsUpdated(List<MyTripModelFire> trips);
    }

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Insertion-ordered, so listeners are called in registration order; each key holds at most one
     * listener.
     */
    private final Map<String, TripUpdatesListener> tripListeners = new LinkedHashMap<>();

    public UserPreferencesManager(Context context) {
        // Only the application context is kept, so the instance in App.user does not hold an
        // activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * @return App.user, the one instance
     */
    public static UserPreferencesManager getInstance(Context context) {
        if (App.user == null) {
            // The constructor is public too; instances made directly have their own, separate
            // listener map.
            App.user = new UserPreferencesManager(context);
        }
        return App.user;
    }

    /**
     * @return the stored text, "" when not set
     */
    public String getPrefValue(String key) {
        // Only for keys stored as text; a key stored with another type, such as the int USER_ID,
        // makes getString throw ClassCastException.
        return prefs.getString(key, "");
    }

    public void saveUserProfile(int userId, String sessionId, String loginType, String avatarUrl, String name, String email, String userToken) {
        Log.d(TAG, "saveUserProfile() userId=" + userId + ", loginType=" + loginType);
        prefs.edit()
                .putInt(KEY_USER_ID, userId)
                .putString(KEY_SESSION_ID, sessionId)
                .putString(KEY_LOGIN_TYPE, loginType)
                .putString(KEY_AVATAR_URL, avatarUrl)
                .putString(KEY_USER_NAME, name)
                .putString(KEY_EMAIL, email)
                .putString(KEY_USER_TOKEN, userToken)
                .apply();
        // apply updates the in-memory values at once, so the reread trips are already those of the
        // new user id.
        notifyTripListeners();
    }

    /**
     * Forgets the profile and deletes the user's trips from this device.
     */
    public void logOut() {
        Log.d(TAG, "logOut()");
        // Must run before the id is removed, because the delete filters by getUserId(); afterwards
        // it would match user id 0.
        App.getDb().delete(DbHelper.T_MYTRIPS, DbHelper.trip_user_id + "=?", new String[]{String.valueOf(getUserId())});
        prefs.edit()
                .remove(KEY_USER_ID)
                .remove(KEY_SESSION_ID)
                .remove(KEY_LOGIN_TYPE)
                .remove(KEY_AVATAR_URL)
                .remove(KEY_USER_NAME)
                .remove(KEY_EMAIL)
                .remove(KEY_USER_TOKEN)
                .apply();
        // The user id now reads as 0, so listeners get the trips stored under id 0.
        notifyTripListeners();
    }

    public boolean isLoggedIn() {
        // A missing id reads as 0, so a logged-out user is never logged in.
        return getUserId() > 0;
    }

    public int getUserId() {
        return prefs.getInt(KEY_USER_ID, 0);
    }

    public String getSessionId() {
        return getPrefValue(KEY_SESSION_ID);
    }

    public String getUserName() {
        return getPrefValue(KEY_USER_NAME);
    }

    public String getUserLangTag() {
        return LocaleHelper.getLanguage(context);
    }

    /**
     * @return seconds of the last successful data update, 0 when there is no data
     */
    public long getDbTimestamp() {
        return prefs.getLong(KEY_DB_TIMESTAMP, 0L);
    }

    public void setDbTimestamp(long timestamp) {
        prefs.edit().putLong(KEY_DB_TIMESTAMP, timestamp).apply();
    }

    public void setBaseMapLoaded(boolean loaded) {
        prefs.edit().putBoolean(KEY_BASE_MAP_LOADED, loaded).apply();
    }

    /* <--------------- Trips ---------------> */

    /**
     * Replaces a listener registered under the same key. The listener is called at once with the
     * current trips and again after every change.
     */
    public void addTripUpdatesListener(String key, TripUpdatesListener listener) {
        tripListeners.put(key, listener);
        // The first callback runs synchronously, before this method returns.
        listener.onTripsUpdated(getTrips());
    }

    public void removeTripUpdateListener(String key) {
        tripListeners.remove(key);
    }

    /**
     * @return ids of the POIs that are in any of the user's trips, each once
     */
    public List<Integer> getAllPoisInTrips() {
        List<Integer> poiIds = new ArrayList<>();
        for (MyTripModelFire trip : getTrips()) {
            for (Integer poiId : trip.getPois()) {
                // Each id is kept at its first appearance, so the order follows the trips oldest
                // first and then each trip's own POI order.
                if (!poiIds.contains(poiId)) poiIds.add(poiId);
            }
        }
        return poiIds;
    }

    /**
     * @return the trips of the logged in user, oldest first
     */
    public List<MyTripModelFire> getTrips() {
        List<MyTripModelFire> trips = new ArrayList<>();
        // Ascending by app id; rows of other users are excluded by the user id filter.
        Cursor cursor = App.getDb().query(DbHelper.T_MYTRIPS,
                new String[]{DbHelper.trip_id_app, DbHelper.trip_id_server, DbHelper.trip_name,
                        DbHelper.trip_pois, DbHelper.trip_last_update, DbHelper.trip_version},
                DbHelper.trip_user_id + "=?", new String[]{String.valueOf(getUserId())},
                null, null, DbHelper.trip_id_app);
        while (cursor.moveToNext()) {
            MyTripModelFire trip = new MyTripModelFire();
            trip.appId = cursor.getInt(0);
            trip.serverId = cursor.getInt(1);
            trip.name = cursor.getString(2);
            // The pois column holds the comma-separated form written by tripToContentValues.
            trip.pois = Utils.stringToIntgerList(cursor.getString(3));
            trip.lastUpdate = cursor.getLong(4);
            trip.version = cursor.getInt(5);
            trips.add(trip);
        }
        cursor.close();
        return trips;
    }

    /**
     * Creates a trip of the logged in user holding one POI.
     */
    public MyTripModelFire addTrip(String name, int poiId) {
        MyTripModelFire trip = new MyTripModelFire();
        trip.name = name;
        trip.pois.add(poiId);
        trip.lastUpdate = Utils.getTimestamp();
        // Each saveTrip adds one, e.g. after two POI edits the version is 3.
        trip.version = 1;
        ContentValues cv = tripToContentValues(trip);
        cv.put(DbHelper.trip_user_id, getUserId());
        // The id returned by the insert becomes appId, which saveTrip and the push answer later
        // match rows on.
        trip.appId = (int) App.getDb().insert(DbHelper.T_MYTRIPS, null, cv);
        Log.d(TAG, "addTrip() " + name + " -> id " + trip.appId);
        tripsChanged();
        return trip;
    }

    public void addPoiToTrip(MyTripModelFire trip, int poiId) {
        // A duplicate is not added, but saveTrip still runs, so the version and timestamp change
        // anyway.
        if (!trip.pois.contains(poiId)) trip.pois.add(poiId);
        saveTrip(trip);
    }

    public void removePoiFromTrip(MyTripModelFire trip, int poiId) {
        // Integer.valueOf picks remove(Object), which removes the value; remove(int) would treat
        // poiId as a position.
        trip.pois.remove(Integer.valueOf(poiId));
        saveTrip(trip);
    }

    /**
     * Updates the in-memory trip before writing it, so the caller's object matches the stored row.
     */
    private void saveTrip(MyTripModelFire trip) {
        trip.version++;
        trip.lastUpdate = Utils.getTimestamp();
        // Matched by appId only; trip_user_id is not in the values, so the row keeps its owner.
        App.getDb().update(DbHelper.T_MYTRIPS, tripToContentValues(trip),
                DbHelper.trip_id_app + "=?", new String[]{String.valueOf(trip.appId)});
        tripsChanged();
    }

    private ContentValues tripToContentValues(MyTripModelFire trip) {
        ContentValues cv = new ContentValues();
        cv.put(DbHelper.trip_name, trip.name);
        cv.put(DbHelper.trip_pois, Utils.intArrayToString(trip.pois));
        cv.put(DbHelper.trip_last_update, trip.lastUpdate);
        cv.put(DbHelper.trip_version, trip.version);
        return cv;
    }

    /**
     * Listeners are told first, then the push is sent; the push answer writes server ids without
     * notifying listeners again.
     */
    private void tripsChanged() {
        notifyTripListeners();
        pushTrips();
    }

    private void notifyTripListeners() {
        List<MyTripModelFire> trips = getTrips();
        // Iterates a copy, so a listener may add or remove listeners inside its callback without
        // breaking the loop.
        for (TripUpdatesListener listener : new ArrayList<>(tripListeners.values())) {
            listener.onTripsUpdated(trips);
        }
    }

    /**
     * Sends all trips of the user; the answer gives the server id of each trip.
     */
    private void pushTrips() {
        new BaseRequest().execute(BaseRequest.FUNCTION_PUSH_MYTRIP_LIST, new BaseRequest.onAPICallCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // An answer without a trip list leaves all server ids as they are.
                if (response.trips == null) return;
                for (MyTrip trip : response.trips) {
                    ContentValues cv = new ContentValues();
                    cv.put(DbHelper.trip_id_server, trip.tripIdServer);
                    // Rows are matched by app id and by the user id current when the answer
                    // arrives.
                    App.getDb().update(DbHelper.T_MYTRIPS, cv, DbHelper.trip_id_app + "=? AND " + DbHelper.trip_user_id + "=?",
                            new String[]{String.valueOf(trip.tripIdApp), String.valueOf(getUserId())});
                }
                Log.d(TAG, "pushTrips() stored server ids of " + response.trips.size() + " trips");
            }

            @Override
            public void onFailure(ErrorModel error) {
                Log.e(TAG, "pushTrips() failed: " + error.getHumanMessage());
            }
        });
    }
}
