/*
 * Signs a user in through Facebook or Google, or signs them out, and then trades the provider's
 * token for a session on the app's backend. onCreate reads the intent extras. With "logout" set,
 * it logs out of the Facebook SDK when that was the saved login type, clears App.user and
 * finishes; otherwise the "type" extra picks the Facebook or Google flow. Provider results come
 * back through onActivityResult and are routed by request code. Each successful path ends in
 * createSessionInBackendServer, which saves the returned user id and session id and then opens
 * HomeActivity.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UserPreferencesManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;

public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Copied from the "logout" extra in onCreate and read again in onConnected to decide whether
     * to finish.
     */
    private boolean logout = false;
    /**
     * Compared with 0 in onConnected, where 0 counts as having no user and triggers a Google
     * sign-out.
     */
    private int userId = 0;
    /**
     * Holds the "screen" intent extra, or -1 when the caller did not set it.
     */
    private int screen = -1;

    /**
     * Values expected in the "type" extra; any other value, including the default -1, starts no
     * flow and leaves the activity open.
     */
    public static final int TYPE_FB = 1;
    public static final int TYPE_GOOGLE = 2;

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * onActivityResult matches this code to send the Google sign-in result to requestGoogleToken.
     */
    private static final int GOOGLE_RC_SIGN_IN = 456;

    /**
     * Created in initFacebook. onActivityResult forwards Facebook results to it, and it then calls
     * FBrequestCallback.
     */
    private CallbackManager FBcallbackManager;


    /**
     * Activity results carrying this code are handed to FBcallbackManager rather than handled
     * here.
     */
    private static final int FB_REQUEST_CODE = 64206;
    /**
     * FB login status and data callback.
     */
    private FacebookCallback<LoginResult> FBrequestCallback = new FacebookCallback<LoginResult>() {

        // A successful login does not create the session directly: a Graph "me" request first
        // fetches the profile, and the activity stays open until that request answers.
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d(TAG, "FB onSuccess()");

            // The lambda runs when the Graph request completes. getString throws JSONException if
            // id or name is absent; that is only logged, so no session is made and the activity
            // stays open. A missing email comes back from optString as an empty string.
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                    (object, response) -> {
                        try {
                            Log.d(TAG, "FacebookCallback: user: " + object);

                            String userId = object.getString("id");
                            String userName = object.getString("name");
                            String userEmail = object.optString("email");

                            // The avatar link is built from the Facebook user id rather than read
                            // from the response.
                            String avatarUrl = "https://graph.facebook.com/" + userId + "/picture?type=large";

                            createSessionInBackendServer("facebook", avatarUrl, userName, userEmail, loginResult.getAccessToken().getToken(), userId);
                        } catch (JSONException ex) {
                            Log.d(TAG, "Exception: " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    });
            // Parameters must be set before executeAsync; the "fields" list names the keys the
            // callback reads from object.
            Bundle params = new Bundle();
            params.putString("fields", "id, name, email");
            request.setParameters(params);
            request.executeAsync();

        }

        @Override
        public void onCancel() {
            Log.d(TAG, "FB onCancel()");
            // Clearing the SDK's current token means a cancelled or failed attempt leaves no
            // Facebook session behind.
            AccessToken.setCurrentAccessToken(null);
            finish();
        }

        @Override
        public void onError(FacebookException ex) {
            Log.d(TAG, "FB onError()");
            AccessToken.setCurrentAccessToken(null);
            Toast.makeText(getApplicationContext(), R.string.registration_unsuccessfull, Toast.LENGTH_LONG).show();
            finish();
        }
    };


    @Override
    protected String tag() {
        return TAG;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(). isDebug: false");
        super.onCreate(savedInstanceState);

        Context context = this.getApplicationContext();

        // Defaults are false for "logout" and -1 for both "screen" and "type".
        logout = getIntent().getBooleanExtra("logout", false);
        screen = getIntent().getIntExtra("screen", -1);
        int loginType = getIntent().getIntExtra("type", -1);
        if (logout) {

            // The Facebook SDK logout runs only when the saved type is "facebook" and the SDK
            // still holds a token; App.user.logOut runs for every provider.
            String savedLoginType = UserPreferencesManager.getInstance(context).getPrefValue("LOGIN_TYPE");
            if (savedLoginType.equals("facebook") && AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }
            App.user.logOut();
            Toast.makeText(getApplicationContext(), R.string.registration_logout_succesfull, Toast.LENGTH_SHORT).show();
            finish();

        } else {
            if (loginType == TYPE_FB) {
                loginFacebook();
            } else if (loginType == LoginActivity.TYPE_GOOGLE) {
                loginGoogle();
            }
        }
    }

    /**
     * Asks for no extra permissions (null), whereas fbLogin asks for "email".
     */
    private void loginFacebook() {
        if (!initFacebook()) {
            return;
        }
        LoginManager.getInstance().logInWithReadPermissions(this, null);
    }

    private boolean initFacebook() {
        // Both string resources must be non-empty. Registering the callback before login is what
        // lets results reach FBrequestCallback.
        if (!getString(R.string.facebook_app_id).isEmpty() && !getString(R.string.fb_login_protocol_scheme).isEmpty()) {
            FBcallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(FBcallbackManager, FBrequestCallback);
            return true;
        }

        Log.e(TAG, "facebook_app_id or fb_login_protocol_scheme not specified for [plunge] flavor. Obtain it through https://developers.facebook.com/apps/");

        terminateWithErrorToast();
        return false;

    }

    /**
     * finish does not stop the caller's code, so callers must still return right after calling
     * this, as initFacebook and initGoogle do by returning false.
     */
    private void terminateWithErrorToast() {
        Toast.makeText(this, R.string.error_login_not_set, Toast.LENGTH_SHORT).show();
        finish();
        onBackPressed();
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }


    /**
     * initGoogle in this class always returns false after showing the error toast, so the sign-in
     * intent is never started from here.
     */
    private void loginGoogle() {
        if (!initGoogle()) {
            return;
        }

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, GOOGLE_RC_SIGN_IN);
    }

    private boolean initGoogle() {
        Log.e(TAG, "GOOGLE_CLIENT_ID not specified for [plunge] flavor");

        terminateWithErrorToast();
        finish();
        return false;
    }

    /**
     * Signs out of Google when logging out or when userId is still 0, but finishes only in the
     * logout case.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected()");
        if (logout || userId == 0) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        }
        if (logout) {
            finish();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended()");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed()");
    }


    /**
     * Some login result reactions
     *
     * @param requestCode request code of the finished activity
     * @param resultCode  result code of the finished activity
     * @param data        result data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FBcallbackManager exists only after initFacebook has succeeded, so a Facebook result
        // arriving without that setup would reach a null manager.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(). requestCode: " + requestCode);
        if (requestCode == GOOGLE_RC_SIGN_IN) {

            requestGoogleToken(data);

        } else if (requestCode == FB_REQUEST_CODE) {
            FBcallbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "ERROR: UNKNOWN REQUEST CODE");
        }
    }


    /**
     * Google API communication
     *
     * @param data result from Google API stored here
     */
    public void requestGoogleToken(Intent data) {
        Log.d(TAG, "requestGoogleToken()");

        // getResult(ApiException.class) throws ApiException for a failed sign-in instead of
        // returning null, so every failure lands in the catch block.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Google Sign In was successful
            GoogleSignInAccount account = task.getResult(ApiException.class);

            Log.d(TAG, "******* SUCCESSFUL GOOGLE LOGIN *********** /n");

            Uri uri = account.getPhotoUrl();
            // An account with no photo sends a null avatar to createSessionInBackendServer.
            String avatar = uri != null ? uri.toString() : null;
            // Google sends its ID token as the user token, while the Facebook path sends its
            // access token.
            createSessionInBackendServer("google", avatar, account.getDisplayName(), account.getEmail(), account.getIdToken(), account.getId());

        } catch (ApiException e) {
            // Google Sign In failed, update UI appropriately
            Log.e(TAG, "******* UNSUCCESSFUL Google token request *********** ");
            Log.e(TAG, "ERROR StatusCode: " + e.getStatusCode());
            // Status code 10 gets two extra log lines about registering the app's signing SHA
            // codes.
            if (e.getStatusCode() == 10) {
                Log.e(TAG, "Add SHA codes to Firebase console FROM Google play console->Releases->Other program connections");
                Log.e(TAG, "Add SHA codes to Firebase console FROM Android studio -> Gradle tasks->signingReport");
            }
            e.printStackTrace();
            Toast.makeText(this, R.string.registration_unsuccessfull, Toast.LENGTH_LONG).show();
            // A failed Google sign-in also goes to HomeActivity, matching both backend outcomes.
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        }
    }

    /**
     * This function creates a new session in server, where the user token is used to create unique user credentials in the backend. User credentials are then returned
     * and stored in shared prefs
     */
    private void createSessionInBackendServer(final String loginType, final String avatar, final String name, final String email, String userToken, final String userId) {
        // Only the device model, SDK level, login type and provider token go to the server.
        // Avatar, name and email are kept only for saving the profile, and userId is only logged.
        Log.d(TAG, "createSessionInBackendServer() loginType=" + loginType + ", userId=" + userId);

        BaseRequest request = new BaseRequest();
        request.addQueryVar(BaseRequest.VAR_DEVICE, android.os.Build.MODEL);
        request.addQueryVar(BaseRequest.VAR_OS, android.os.Build.VERSION.SDK);
        request.addQueryVar(BaseRequest.VAR_LOGIN_TYPE, loginType);
        request.addQueryVar(BaseRequest.VAR_USER_TOKEN, userToken);
        request.execute(BaseRequest.FUNCTION_CREATE_SESSION, new BaseRequest.onAPICallCallback() {
            @Override
            public void onSuccess(BaseResponse data) {
                Log.d(TAG, BaseRequest.FUNCTION_CREATE_SESSION + " -> onFilePrepared()");

                // user_id arrives as a string and is parsed here; a non-numeric value would throw
                // NumberFormatException.
                int uid = Integer.valueOf(data.user_id);
                String sid = data.session_id;
                Log.d(TAG, "session id: " + sid);
                Log.d(TAG, "user_id: " + uid);

                // Put user data into shared preferences
                UserPreferencesManager.getInstance(getApplicationContext()).saveUserProfile(
                        uid,
                        sid,
                        loginType,
                        avatar,
                        name,
                        email,
                        userToken);

                Toast.makeText(getApplicationContext(), R.string.registration_successfull_login, Toast.LENGTH_SHORT).show();
                backToPreviousActivity();
            }


            @Override
            public void onFailure(ErrorModel data) {
                Log.e(TAG, BaseRequest.FUNCTION_CREATE_SESSION + " onError(): " + data.getHumanMessage());
                data.printError(TAG);
                Toast.makeText(getApplicationContext(), R.string.registration_unsuccessfull, Toast.LENGTH_LONG).show();
                // Success and failure both return home, so the activity never stays open after the
                // backend answers.
                backToPreviousActivity();
            }

        });
    }


    /**
     * Returns to the home activity
     */
    private void backToPreviousActivity() {
        Log.d(TAG, "backToPreviousActivity()");

        // Always opens HomeActivity explicitly rather than returning to whichever screen started
        // the login, then finishes.
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }


    /**
     * Takes a View, in the shape of a layout click handler, and asks for the "email" permission.
     * Its result reaches FBrequestCallback only if initFacebook has already registered the
     * callback.
     */
    public void fbLogin(View view) {
        Log.d(TAG, "fbLogin()");
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.registration_menu, menu);
        return true;
    }


    /**
     * Function for testing who should be added as a correct SHA key in your developers page.
     * Logs the key hash of each signature
     */
    public void printKeyHash() {
        // Takes a SHA digest of each signing signature and logs it Base64-encoded; both checked
        // exceptions are only logged.
        try {
            Log.d("KeyHash:", "before script");
            PackageInfo info = getPackageManager().getPackageInfo("YOUR PACKAGE NAME", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("KeyHash:", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("KeyHash:", e.toString());
        }
    }

}
