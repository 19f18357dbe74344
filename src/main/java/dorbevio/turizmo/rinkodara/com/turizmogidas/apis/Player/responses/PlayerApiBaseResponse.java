package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.Player.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Body of every player API answer; error_code 0 means done.
 */
public class PlayerApiBaseResponse {
    @SerializedName("error_code")
    public int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
