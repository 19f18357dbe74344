// Stand-in for the Facebook SDK GraphRequest (the sign-in service is not reachable here): answers the "me" request for the
// local test account with the requested fields it may see (email only with the email permission).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers from test data instead of calling the Graph API: only the test account's token gets
 * fields; any other gets a null object beside an empty GraphResponse.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject me = null;
        if (accessToken != null && FacebookActivity.TEST_USER_ID.equals(accessToken.getUserId())) {
            me = new JSONObject();
            try {
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    switch (field.trim()) {
                        case "id": me.put("id", FacebookActivity.TEST_USER_ID); break;
                        case "name": me.put("name", FacebookActivity.TEST_USER_NAME); break;
                        case "email":
                            if (accessToken.permissions.contains("email")) me.put("email", FacebookActivity.TEST_USER_EMAIL);
                            break;
                    }
                }
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        JSONObject result = me;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(result, new GraphResponse()));
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
