/*
 * Turns Retrofit's two callback paths into a single onFinished(errCode, body) call, where 0 means
 * success. onResponse derives the code from the HTTP result and from the device's own error code.
 * onFailure, reached when no usable response arrives, reports 500 with a null body. T must be
 * PlayerApiBaseResponse or a subtype, because onResponse casts the body to it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.Player.responses;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base callback for player API responses
 */

public abstract class PlayerApiCallback<T> implements Callback<T> {

    private static final String TAG = PlayerApiCallback.class.getSimpleName();

    public static int ERROR_PARSING_RESPONSE = 101;
    public static int ERROR_RESPONSE_UNSUCCESFULL = 102;
    public static int ERROR_500 = 500;


    @Override
    public void onResponse(Call<T> call, final Response<T> response) {
        Log.d(TAG, "################# onResponse() to " + call.request().url());
        int errorCode = 0;

        if (response.isSuccessful()) {
            // Successful HTTP response
            PlayerApiBaseResponse deviceResponse = (PlayerApiBaseResponse) response.body();
            if (deviceResponse == null) {
                // Error JSON parsing
                errorCode = ERROR_PARSING_RESPONSE;
            } else {
                // device returned response, but there might be errors
                if (deviceResponse.getErrorCode() > 0) {
                    // player returned non-zero error code
                    errorCode = deviceResponse.getErrorCode();
                }
            }
        } else {
            try {
                Log.e(TAG, "RESPONSE received, unsucessfull. Code: " + response.code() + ", body: " + response.errorBody().string());
            } catch (Exception e) {
                Log.e(TAG, "ERROR converting json error: " + e.getMessage());
            }
            // Non-2xx statuses pass through as the error code: a 404, for example, becomes
            // onFinished(404, null). The error body is read only for logging, and a failure while
            // reading it still leaves the status set.
            errorCode = response.code();
        }

        // A code of 200 is reported as no error
        onFinished(errorCode != 200 ? errorCode : 0, response.body());

    }

    @Override
    public void onFailure(Call call, Throwable t) {
        Log.d(TAG, "################# onFailure() for request: " + call.request().url());
        t.printStackTrace();

        // A transport failure reports the same code as an HTTP 500 reply, so onFinished cannot
        // tell the two apart.
        onFinished(ERROR_500, null);
    }


    public abstract void onFinished(int errCode, T response);

}
