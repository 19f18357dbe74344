package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's trip: a named list of POIs, stored in table new_mytrips and pushed to the API.
 */
public class MyTripModelFire {
    public int appId;
    /**
     * 0 until the server has answered with its id.
     */
    public int serverId;
    public String name;
    public List<Integer> pois = new ArrayList<>();
    /**
     * Seconds since the epoch.
     */
    public long lastUpdate;
    public int version;

    public List<Integer> getPois() {
        return pois;
    }
}
