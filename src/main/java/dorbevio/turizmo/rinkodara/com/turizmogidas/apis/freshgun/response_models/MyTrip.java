package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A trip in the pushTripList answer: the server id given to the app's trip.
 */
public class MyTrip {
    @Expose
    @SerializedName("trip_id_server")
    public Integer tripIdServer;
    @Expose
    @SerializedName("trip_id_app")
    public Integer tripIdApp;
}
