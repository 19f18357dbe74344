/*
 * Identifies a player by id and, on the first apiService call, builds a Retrofit client for its
 * base URL with a Gson converter, then reuses it. PlayerApi exposes one GET "play" call that sends
 * the record id and a repeat value as query parameters.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.Player.responses.PlayerApiBaseResponse;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * A hardware audio player reached over HTTP at its base URL.
 */
public class PlayerModel {
    private final int id;
    private final String baseUrl;
    private PlayerApi api;

    public PlayerModel(int id, String baseUrl) {
        this.id = id;
        this.baseUrl = baseUrl;
    }

    public int getId() {
        return id;
    }

    public PlayerApi apiService() {
        if (api == null) {
            // Retrofit's build() throws unless baseUrl ends with a slash, which is what lets the
            // relative path play resolve.
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(PlayerApi.class);
        }
        return api;
    }

    public interface PlayerApi {
        @GET("play")
        Call<PlayerApiBaseResponse> playerPlayRecord(@Query("record") int recordId, @Query("repeat") int repeat);
    }
}
