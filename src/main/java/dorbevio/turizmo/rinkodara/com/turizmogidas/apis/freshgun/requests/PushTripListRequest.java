/*
 * Request body for pushTripList whose public field names are the keys sent. loadUserTrips fills it
 * from App.user: the user id, the session id and one Trip per stored trip, copying the app id,
 * server id, name, POI ids, last update and version.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON body of pushTripList: the user's session and all of the user's trips.
 */
public class PushTripListRequest {
    public int user_id;
    public String session_id;
    public List<Trip> trips = new ArrayList<>();

    public static class Trip {
        public int trip_id_app;
        public int trip_id_server;
        public String name;
        public List<Integer> poi_ids;
        public long last_update;
        public int version;
    }

    public void loadUserTrips() {
        user_id = App.user.getUserId();
        session_id = App.user.getSessionId();
        // Cleared first, so calling loadUserTrips again rebuilds the list instead of appending
        // duplicates.
        trips.clear();
        for (MyTripModelFire trip : App.user.getTrips()) {
            Trip t = new Trip();
            t.trip_id_app = trip.appId;
            t.trip_id_server = trip.serverId;
            t.name = trip.name;
            t.poi_ids = trip.getPois();
            t.last_update = trip.lastUpdate;
            t.version = trip.version;
            trips.add(t);
        }
    }
}
