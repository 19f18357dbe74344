/*
 * Describes a failed API call by a numeric code and a soft or hard type, and maps the known codes
 * to Android string resources so a readable message can be shown. Codes with no mapping fall back
 * to a generic error string or to a default that the caller passes in. printError logs the type,
 * code, server message, readable message and raw reply under the caller's tag.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import android.util.Log;
import android.util.SparseIntArray;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

public class ErrorModel {

    private static final String TAG = "ErrorResponse";

    public static int API_CANT_CONNECT_TO_SERVER = 1001;
    public static int API_ERROR_NO_INTERNET = 1003;
    public static int API_PARSE_ERROR = 1002;
    public static int API_OBJECT_NOT_FOUND = 265;

    /**
     * Hard is the default type of every new error; callers set errorType to SOFT_ERROR to mark a
     * softer failure.
     */
    private static int HARD_ERROR = 2;
    public static int SOFT_ERROR = 1;

    public Integer errorCode = 0;
    /**
     * 1 - Soft error
     * 2 - Hard error
     */
    public int errorType = HARD_ERROR;

    /**
     * Maps an error code to a string resource id; it is filled once when the class loads, so only
     * the four named codes have their own text.
     */
    private static SparseIntArray humanMessages = new SparseIntArray();
    static {
        humanMessages.append(API_CANT_CONNECT_TO_SERVER, R.string.api_err_cant_reach_server);
        humanMessages.append(API_PARSE_ERROR, R.string.api_err_cant_parse);
        humanMessages.append(API_ERROR_NO_INTERNET, R.string.error_no_internet_connection);
        humanMessages.append(API_OBJECT_NOT_FOUND, R.string.api_object_not_found);
    }

    public String rawResponse;
    public String devMessage = null;

    /**
     * The errorType field keeps its hard default unless a caller changes it afterwards.
     */
    public ErrorModel(int errorCode ) {
        this.errorCode = errorCode;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * Passes 0 so that an unknown code falls back to the generic error_error string.
     */
    public int getMessageId() {
        return getHumanMessageId(0);
    }

    /**
     * A defaultId of 0 stands for the generic string. For example, code 1002 gives
     * api_err_cant_parse whatever the default; code 500 with defaultId 0 gives error_error; and
     * code 500 with any other defaultId returns that id.
     */
    public int getHumanMessageId(int defaultId) {
        int messageId = defaultId == 0 ? R.string.error_error : defaultId;
        return humanMessages.get(getErrorCode(), messageId);
    }

    /**
     * Resolves the text through the application context, so the app context must already be
     * available when this runs.
     */
    public String getHumanMessage() {
        return App.getAppContext().getString(getMessageId());
    }

    public int getErrorType() {
        return errorType;
    }

    /**
     * The TAG parameter hides the class constant, so the lines are logged under the caller's tag.
     * Any type other than hard is reported as soft.
     */
    public void printError(String TAG) {
        Log.d(TAG, "----------- API ERROR ----------");
        if (errorType == HARD_ERROR) {
            Log.d(TAG, "Error type: Hard error");
        } else {
            Log.d(TAG, "Error type: Soft error");
        }
        Log.d(TAG, "Error code: " + getErrorCode());
        Log.d(TAG, "Server message: " + getDevMessage());
        Log.d(TAG, "Human message: " + getHumanMessage());
        Log.d(TAG, "Response: " + rawResponse);
    }

    /**
     * When the server sent no developer message, the readable text stands in, so the "Server
     * message" log line is never null.
     */
    public String getDevMessage() {
        return devMessage == null ? getHumanMessage() : devMessage;
    }
}
