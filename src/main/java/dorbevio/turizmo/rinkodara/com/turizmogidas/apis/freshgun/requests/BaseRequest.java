/*
 * Runs one call to the content API and reports its outcome through onAPICallCallback. A caller
 * optionally sets language, timestamp and extra query variables, then calls execute. execute
 * checks the function name against a whitelist and network availability, adds the default query
 * parameters, picks the POST endpoint for the trip-list upload and GET for everything else, and
 * enqueues the call. The shared baseResponseCallback reads the function and callback fields that
 * execute stored, so a second execute before the first answers sends the first call's result to
 * the new callback.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.ApiService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitSingleton;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseRequest {

    /**
     *  AVAILABLE REQUESTS
     */
    public static String FUNCTION_GET_GENERAL_DATA = "getGeneralAppData";

    public static String FUNCTION_GET_ROUTE_LIST = "getRoutesList";
    public static String FUNCTION_GET_POI_LIST = "getPoiList";
    public static String FUNCTION_GET_MYTRIP_LIST = "getTripList";
    /**
     * Final, unlike its neighbours, because execute uses it as a switch case label, which must be
     * a compile-time constant.
     */
    public static final String FUNCTION_PUSH_MYTRIP_LIST = "pushTripList";

    public static String FUNCTION_GET_REVIEWS = "getReviews";
    public static String FUNCTION_GET_THUMB_RATE = "getThumbRate";
    public static String FUNCTION_GET_GAMES_LIST = "getGamesList";

    public static String FUNCTION_CREATE_SESSION = "createSession";

    public static String FUNCTION_PUSH_REVIEW = "pushReview";
    public static String FUNCTION_PUSH_THUMB_RATE = "pushThumbRate";

    /**
     * Whitelist checked by execute: a function missing here fails with API_PARSE_ERROR before any
     * network call. The array holds the constants' values from class initialisation, so
     * reassigning a non-final constant later does not change the whitelist.
     */
    private static String[] availableFunctions = {
            FUNCTION_GET_GENERAL_DATA,
            FUNCTION_GET_ROUTE_LIST,
            FUNCTION_GET_POI_LIST,
            FUNCTION_GET_THUMB_RATE,
            FUNCTION_PUSH_THUMB_RATE,
            FUNCTION_GET_REVIEWS,
            FUNCTION_PUSH_REVIEW,
            FUNCTION_GET_GAMES_LIST,
            FUNCTION_CREATE_SESSION,
            FUNCTION_GET_MYTRIP_LIST,
            FUNCTION_PUSH_MYTRIP_LIST
    };


    public static int REQ_GET_POIS = 1;
    public static int REQ_GET_ROUTES = 2;
    public static int REQ_GET_GENERAL_APP_DATA = 3;


    public static String VAR_LOGIN_TYPE = "login_type";
    public static String VAR_ITEM_ID = "item_id";
    public static String VAR_ITEM_TYPE = "item_type";
    public static String VAR_USER_VOTE = "user_rate";
    public static String VAR_USER_TOKEN = "user_token";
    public static String VAR_SESSION_ID = "session_id";
    public static String VAR_DEVICE = "device";
    public static String VAR_OS = "os";

    public static String VAR_TRIPS = "trips";
    public static String VAR_DELETE_MISSING_TRIPS = "delete_missing_trips";

    // Available item types
    public static String ITEM_TYPE_ROUTE = "route";
    public static String ITEM_TYPE_POI = "poi";

    /**
     * BASE REQUEST CLASS LOGIC
     */

    private static final String TAG = "BaseRequest";

    /**
     * Defaults sent with every request unless the setters change them: the flavor's default
     * language and a timestamp of 0.
     */
    private String requestLangCode = FlavorConfig.getDefaultLang();
    private Long requestUpdatedTimestamp = 0L;
    private String function;

    /**
     * Kept across execute calls on the same instance. execute writes lang_code and
     * last_update_timestamp into it each time, overwriting any values added under those keys
     * through addQueryVar.
     */
    private Map<String, String> queryVars = new HashMap<>();

    private ViewGroup mainWindow;
    private View spinnerFragment;

    private onAPICallCallback callback;

    /**
     * Failures found before the network call (unknown function, no connectivity) reach the
     * callback synchronously inside execute. Everything after enqueue arrives later through
     * baseResponseCallback.
     */
    public void execute(String function, final onAPICallCallback callback){

        Log.d(TAG, "onFinished() function: " + function);

        this.callback = callback;
        this.function = function;

        // A null function is not in the list, so it also fails here rather than reaching the
        // string switch below, which would throw on null.
        if(!Arrays.asList(availableFunctions).contains(function)){
            ErrorModel modelerror = new ErrorModel(ErrorModel.API_PARSE_ERROR);
            modelerror.devMessage = "API request function " + function + " not found. Add it to availableFunctions array";
            this.callback.onFailure(modelerror);
            Log.d(TAG, "ERROR: Function " + function + " does not exist!");
            return;
        }

        if(!InternetState.isNetworkAvailable(App.getAppContext())){
            this.callback.onFailure(new ErrorModel(ErrorModel.API_ERROR_NO_INTERNET));
            return;
        }

        // Add default params to the request
        queryVars.put("lang_code", requestLangCode);
        // This is String.valueOf on the Long object, so a null timestamp is sent as the text
        // "null".
        queryVars.put("last_update_timestamp", String.valueOf(requestUpdatedTimestamp));
        Log.d(TAG, "queryVars " + queryVars.toString());

        ApiService apiService = RetrofitSingleton.getServiceInstance();

        Call<BaseResponse> call = null;
        int func_code = -1;

        // The string switch compares with equals; only the trip-list push maps to code 0 and the
        // POST endpoint.
        switch (function){
            case FUNCTION_PUSH_MYTRIP_LIST:
                func_code = 0;
                break;

            // ANY OTHER REQUEST USES THE DEFAULT CALL
            default:
                func_code = -1;
        }

        switch(func_code) {

            // UPLOAD SELECTED MY TRIP ITEMS TO SERVER
            case 0:
                PushTripListRequest requestBody = new PushTripListRequest();

                // The body is loaded here, at execute time, just before the call is built.
                requestBody.loadUserTrips();
                call = apiService.pushTripList(function, FlavorConfig.getAPIToken(), queryVars, requestBody);
                break;

            // LOAD DEFAULT PARAMETERS
            default:
                call = apiService.baseRequest(function, FlavorConfig.getAPIToken(), queryVars);
        }


        // *****************************
        // Make call and handle response
        // *****************************
        call.enqueue(baseResponseCallback);
    }


    /**
     * Replaces any earlier value for the same key; execute overwrites lang_code and
     * last_update_timestamp again.
     */
    public void addQueryVar(String key, String value){
        queryVars.put(key, value);
    }

    public void setRequestLangCode(String code){
        Log.d(TAG, "setRequestLangCode(): " + code);
        this.requestLangCode = code;
    }

    public void setRequestUpdatedTimestamp(Long requestUpdatedTimestamp) {
        this.requestUpdatedTimestamp = requestUpdatedTimestamp;
    }

    public interface onAPICallCallback {
        void onSuccess(BaseResponse response);
        void onFailure(ErrorModel errorObject);
    }


    /**
     * Maps Retrofit's result to the caller's callback. A non-2xx status such as 404 gives
     * API_PARSE_ERROR. A body whose error object has code 500 goes to onSuccess, any other error
     * object goes to onFailure unchanged, and a body without an error object goes to onSuccess.
     */
    private Callback<BaseResponse> baseResponseCallback = new Callback<BaseResponse>() {

        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            Log.d(TAG, "****** onResponse() for function: " + function + " ***********");

            if(!response.isSuccessful()) {
                // *****************
                // Response Error!
                // *****************
                // Unsuccessful HTTP status, reported as a parse error
                Log.d(TAG, "ERROR: !response.isSuccessful()");
                callback.onFailure(new ErrorModel(ErrorModel.API_PARSE_ERROR));

            } else if(response.body().getErrorObject() != null){
                // *****************************
                // RESPONSE success, but has errors inside json
                // *****************************
                if(response.body().getErrorObject().getErrorCode() == 500){

                    // **********************************
                    // Success, but with 500 error code
                    // **********************************
                    Log.d(TAG, "SUCCESS: with soft Errorcode==500");
                    // The body here carries an error object and, from RouteTypeAdapter, no parsed
                    // data; MultiRequest counts it as already up to date and skips saving it.
                    callback.onSuccess(response.body());


                } else{

                    // ****************** ERROR
                    // Error with non 500 errorcode
                    Log.d(TAG, "ERROR. soft error code: " + response.body().getErrorObject().getErrorCode() +
                            ", dev message: " + response.body().getErrorObject().getDevMessage());
                    // RouteTypeAdapter set this ErrorModel's devMessage field from the server's
                    // error_description.
                    callback.onFailure(response.body().getErrorObject());
                }
            } else{
                // *****************************
                // Response success without errors
                // *****************************
                Log.d(TAG, "SUCCESS");
                callback.onSuccess(response.body());
            }
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {
            Log.d(TAG, "****** onError() for " + function + "  ***********");
            Log.d(TAG, "==========================================================");
            Log.d(TAG, "ERROR Message: " + t.getMessage());
            t.printStackTrace();

            // Reached for transport errors and also for exceptions thrown while converting the
            // body, such as an envelope missing error_code, so both look like a connection failure
            // to the caller.
            ErrorModel errorModel = new ErrorModel(ErrorModel.API_CANT_CONNECT_TO_SERVER);
            errorModel.devMessage = t.getMessage();


            callback.onFailure(errorModel);
        }
    };


}
