/*
 * Calls a PlayerApiCallback's onResponse and onFailure directly with each kind of outcome and
 * records the code passed to onFinished. That code is the body's errorCode on a successful
 * response and the HTTP status on an error response. It is ERROR_PARSING_RESPONSE when a success
 * carries no body, and 500 on a transport failure.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.Player.responses;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PlayerModel;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class PlayerApiCallbackTest {

    /**
     * Builds a response body with only errorCode set, for the success cases.
     */
    private static PlayerApiBaseResponse body(int errorCode) {
        PlayerApiBaseResponse r = new PlayerApiBaseResponse();
        r.errorCode = errorCode;
        return r;
    }

    @Test
    public void reportsZeroPlayerCodeHttpStatusParseErrorOr500() {
        List<Integer> codes = new ArrayList<>();
        PlayerApiCallback<PlayerApiBaseResponse> cb = new PlayerApiCallback<PlayerApiBaseResponse>() {
            @Override
            public void onFinished(int errCode, PlayerApiBaseResponse response) {
                codes.add(errCode);
            }
        };
        // The call is only handed to the callback methods; nothing here executes it.
        Call<PlayerApiBaseResponse> call = new PlayerModel(1, "http://127.0.0.1:1/player/1/").apiService().playerPlayRecord(3, 0);
        cb.onResponse(call, Response.success(body(0)));
        cb.onResponse(call, Response.success(body(2)));
        cb.onResponse(call, Response.error(404, ResponseBody.create(MediaType.get("text/plain"), "no player")));
        cb.onResponse(call, Response.success(null));
        cb.onFailure(call, new IOException("connection refused"));
        assertEquals(asList(0, 2, 404, PlayerApiCallback.ERROR_PARSING_RESPONSE, 500), codes);
    }
}
