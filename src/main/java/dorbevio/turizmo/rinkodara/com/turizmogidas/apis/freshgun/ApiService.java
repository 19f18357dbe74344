/*
 * Declares the two Retrofit endpoints of the content API. Both are addressed relative to the base
 * URL as function-<name>/, with the auth token and extra query parameters taken from a map.
 * baseRequest issues a GET, and pushTripList sends the same query as a POST with a
 * PushTripListRequest JSON body. Both decode into BaseResponse.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.PushTripListRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService{

    /**
     * For example, function "getPoiList" with lang_code "en" in the map yields GET
     * function-getPoiList/ with authToken and lang_code=en as query parameters.
     */
    @GET("function-{function}/")
    Call<BaseResponse> baseRequest(@Path("function") String function,
                                       @Query("authToken") String authToken,
                                       @QueryMap Map<String, String> options);

    @POST("function-{function}/")
    Call<BaseResponse> pushTripList(@Path("function") String function,
                                   @Query("authToken") String authToken,
                                   @QueryMap Map<String, String> options,
                                   @Body PushTripListRequest requestBody);

}
