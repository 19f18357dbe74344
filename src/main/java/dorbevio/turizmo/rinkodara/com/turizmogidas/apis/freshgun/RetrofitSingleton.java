/*
 * Builds, on first use, the single Retrofit ApiService that the request classes share.
 * getServiceInstance goes through getInstance, whose constructor calls buildRetrofit. That method
 * assembles an OkHttp client with 30-second timeouts, connection event logging and optional body
 * logging, plus a Gson converter. The converter parses every BaseResponse through
 * RouteTypeAdapter, which unwraps the server's error_code/error_description/data envelope into
 * either a data-filled BaseResponse or one carrying an ErrorModel.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitSingleton {

    private static final String TAG = "RetrofitSingleton";
    private static RetrofitSingleton instance;

    public static final String API_VERSION_2 = "/operation-request_v2/";
    public static final String API_VERSION_2_2 = "/operation-request_v2_2/";
    public static final String API_VERSION_4 = "/operation-request_v4/";

    /**
     * Assigned once, by buildRetrofit in the constructor. The base URL is read from FlavorConfig
     * at that moment, so later changes to it do not reach this service.
     */
    private ApiService service;

    private RetrofitSingleton() {
        buildRetrofit();
    }

    public ApiService getService() {
        return service;
    }

    /**
     * Runs only from the private constructor, so the client and its connection pool are created
     * once per instance.
     */
    private void buildRetrofit(){

        // HTTP client. Here options can be set
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        // Log connection and call status events
        httpClient.eventListener(new EventListener(){

            @Override
            public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
                super.connectEnd(call, inetSocketAddress, proxy, protocol);
                Log.d(TAG, "HTTP connectEnd");
            }

            @Override
            public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
                super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
                Log.d(TAG, "HTTP connectFailed");
                // OkHttp reports connectFailed for each attempted route and may still try another
                // route, so this log line alone does not mean the call failed; callFailed marks
                // that.
                ioe.printStackTrace();
            }

            @Override
            public void responseBodyEnd(Call call, long byteCount) {
                super.responseBodyEnd(call, byteCount);
                Log.d(TAG, "HTTP responseBodyEnd");
            }

            @Override
            public void callFailed(Call call, IOException ioe) {
                super.callFailed(call, ioe);
                Log.d(TAG, "HTTP callFailed");
            }

            @Override
            public void callEnd(Call call) {
                super.callEnd(call);
                Log.d(TAG, "HTTP callEnd");
            }
        });

        // HTTP logger
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs the headers and full bodies of every request and response, the auth token
        // included, so it is on only where the RetrofitSingleton tag is loggable at VERBOSE.
        interceptor.setLevel(Log.isLoggable(TAG, Log.VERBOSE) ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        httpClient.addInterceptor(interceptor);

        // Retrofit requires the base URL to end in "/" and throws at build time otherwise; the
        // relative path function-{function}/ then resolves beneath it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(FlavorConfig.getAPIUrl())
                .addConverterFactory(getDorbevioGsonConverter())
                .client(httpClient.build())
                .build();

        service = retrofit.create(ApiService.class);
    }


    /**
     * LOWER_CASE_WITH_UNDERSCORES maps a Java field such as rawResponse to the JSON key
     * raw_response, and leniency lets the reader accept malformed JSON such as unquoted names. The
     * registered adapter replaces default parsing only for the exact BaseResponse type.
     */
    private Converter.Factory getDorbevioGsonConverter(){
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(BaseResponse.class, new RouteTypeAdapter())
                .setLenient()
                .create();

        return GsonConverterFactory.create(gson);
    }


    public static ApiService getServiceInstance() {
       return getInstance().service;
    }

    /**
     * Creates the instance on the first call; every later call returns the same object and its
     * service.
     */
    public static RetrofitSingleton getInstance(){
        if(instance==null){
            instance = new RetrofitSingleton();
        }
        return instance;
    }

    // Custom deserializer that unwraps the error_code / data envelope of API responses
    public class RouteTypeAdapter implements JsonDeserializer<BaseResponse> {

        /**
         * Reads the envelope fields first. If error_code or error_description is absent, get
         * returns null and the conversion throws, which Retrofit delivers to the call's onFailure
         * instead of onResponse.
         */
        @Override
        public BaseResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            Log.d(TAG, "RetrofitSingleton->deserialize() =============================");

            JsonObject jObj = json.getAsJsonObject();
            int errCode = jObj.get("error_code").getAsInt();
            String errMessage = jObj.get("error_description").getAsString();
            Log.d(TAG, "error code: " + errCode);
            Log.d(TAG, "error message: " + errMessage);

            if(errCode==0) {
                // Response has data - parse response
                BaseResponse response = new Gson().fromJson(jObj.get("data"), BaseResponse.class);
                // A missing or null "data" parses to null: the response then carries no data.
                if (response == null) response = new BaseResponse();
                // Stores the whole envelope as the raw response, not only the data part.
                response.setRawResponse(jObj.toString());
                return response;
            } else {
                // Response has error
                ErrorModel serverError = new ErrorModel(errCode);
                serverError.errorType = ErrorModel.SOFT_ERROR;
                serverError.devMessage = errMessage;
                serverError.rawResponse = json.toString();

                BaseResponse response = new BaseResponse();
                response.setErrorObject(serverError);
                Log.d(TAG, "Response has errors. RESPONSE: " + json.toString());
                return response;
            }
        }
    }


}
