package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a user trip as the server returns it.
 */
public class MyTrip {
    @Expose
    @SerializedName("trip_id_server")
    public Integer tripIdServer;
    @Expose
    @SerializedName("trip_id_app")
    public Integer tripIdApp;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("poi_ids")
    public List<Integer> poiIds;
    @Expose
    @SerializedName("last_update")
    public Long lastUpdate;
    @Expose
    @SerializedName("version")
    public Integer version;
}
