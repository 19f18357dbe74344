package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

/**
 * Controls thumb clicks and presents thumb elements.
 * All network and other logic is done in this class.
 * <p>
 * The given view must contain the thumb elements (rate, like_img, dislike_img).
 * Uses 3 themed colors: up, down, neutral.
 * <p>
 * To use this
 * 1. create thumbHelper: ThumbHelper thumbHelper = new ThumbHelper(mainView);
 */
public class ThumbHelper {

    private int neutralColor;
    private int pressedUpColor;
    private int pressedDownColor;

    private TextView xmlRate;

    private ImageView xmlThumbUp;
    private ImageView xmlThumbDown;

    private Integer objectsThumbRate; // global thumb rating for this element
    private Integer userVoteDirection = 0;
    private int itemId;
    private String itemType;

    // notified when the server returns a new rate
    private ThumbRatingUpdateListener activityCallback;

    // constructor
    public ThumbHelper(View rowView) {
        // rowView must contain views with ids rate, like_img and dislike_img; findViewById returns
        // null for a missing one, and attaching the listeners would then fail.
        Log.d(TAG, "ThumbHelper");

        // colors and xml elements
        this.pressedUpColor = ContextCompat.getColor(App.getAppContext(), R.color.thumb_icon_pressed_up);
        this.pressedDownColor = ContextCompat.getColor(App.getAppContext(), R.color.thumb_icon_pressed_down);
        this.neutralColor = ContextCompat.getColor(App.getAppContext(), R.color.thumb_icon_neutral);
        this.xmlRate = rowView.findViewById(R.id.rate);
        this.xmlThumbUp = rowView.findViewById(R.id.like_img);
        this.xmlThumbDown = rowView.findViewById(R.id.dislike_img);

        // attach event listeners
        setThumbListeners();
    }

    // on thumb up/down click
    private View.OnClickListener thumbClickLIstener = v -> {
        Log.d(TAG, "thumbClickLIstener onHover()");
        // Only this check shows a toast; pushThumbRate repeats the check but returns silently.
        if (!InternetState.isNetworkAvailable(App.getAppContext())) {
            Toast.makeText(FacebookSdk.getApplicationContext(), App.getAppContext().getString(R.string.error_check_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        int newVote = 0; // 0, 1 or -1
        if (v.getId() == R.id.like_img) {
            newVote = 1;
        } else if (v.getId() == R.id.dislike_img) {
            newVote = -1;
        } else {
            // Only the two thumb views get this listener, so this branch runs only if the listener
            // is attached to another view.
            Log.d(TAG, "ERROR: unknown thumb click  " + v.getId());
            return;
        }

        // user can't rank same way twice in row
        if (userVoteDirection == newVote) {
            Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.thumbs_already_ranked), Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "RATEEE will update now");

            // The value sent is the change to the total, not the new vote. From 0 a tap sends +1
            // or -1. From the opposite vote it sends +2 or -2, so going from -1 to up moves the
            // rate by 2.
            if (newVote == 1 && userVoteDirection == -1) {
                newVote = 2; // switching from -1 to +1 sends a double point diff
            }

            // switching from +1 to -1 sends a double point diff
            if (newVote == -1 && userVoteDirection == 1) {
                newVote = -2;
            }

            pushThumbRate(newVote);
        }
    };

    // attaches onClick listener to thumb elements
    private void setThumbListeners() {
        this.xmlThumbUp.setOnClickListener(this.thumbClickLIstener);
        this.xmlThumbDown.setOnClickListener(this.thumbClickLIstener);
    }

    // shows thumb elements, colored by the user's vote direction
    public void showThumbElements() {
        this.xmlRate.setVisibility(View.VISIBLE);
        this.xmlRate.setText(getRateFormatted(objectsThumbRate));

        this.xmlThumbUp.setVisibility(View.VISIBLE);
        // When the flavor disallows dislikes the down thumb is hidden, but its color filter is
        // still set below.
        this.xmlThumbDown.setVisibility(FlavorConfig.THUMBS_ALLOW_DISLIKE ? View.VISIBLE : View.GONE);

        if (userVoteDirection == -1) {
            Log.d(TAG, "set -1 color");
            // MULTIPLY scales the icon's pixels by the color, so transparent areas stay
            // transparent.
            this.xmlThumbUp.setColorFilter(this.neutralColor, PorterDuff.Mode.MULTIPLY);
            this.xmlThumbDown.setColorFilter(this.pressedDownColor, PorterDuff.Mode.MULTIPLY);

        } else if (userVoteDirection == 1) {
            Log.d(TAG, "set +1 color");
            this.xmlThumbUp.setColorFilter(this.pressedUpColor, PorterDuff.Mode.MULTIPLY);
            this.xmlThumbDown.setColorFilter(this.neutralColor, PorterDuff.Mode.MULTIPLY);

        } else {
            Log.d(TAG, "set neutral colors");
            this.xmlThumbUp.setColorFilter(this.neutralColor, PorterDuff.Mode.MULTIPLY);
            this.xmlThumbDown.setColorFilter(this.neutralColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    // enables or disables both thumb elements
    private void setThumbElementsEnabled(boolean enabled) {
        this.xmlThumbUp.setEnabled(enabled);
        this.xmlThumbDown.setEnabled(enabled);
    }

    /**
     * Thumb rate logic
     */

    // sends the user's vote to the server, then updates own state and notifies the listener
    private void pushThumbRate(int newVote) {
        Log.d(TAG, "pushThumbRate()");

        if (!InternetState.isNetworkAvailable(App.getAppContext())) {
            return;
        }

        // when updating disable buttons until complete
        setThumbElementsEnabled(false);

        // Both thumbs stay disabled until the server answers, so a second tap can't compute its
        // difference from a userVoteDirection that this request is about to change.
        BaseRequest request = new BaseRequest();
        request.addQueryVar(BaseRequest.VAR_ITEM_TYPE, this.itemType);
        request.addQueryVar(BaseRequest.VAR_ITEM_ID, String.valueOf(this.itemId));
        request.addQueryVar(BaseRequest.VAR_USER_VOTE, String.valueOf(newVote));

        // finalize variables to be used in anonymous class
        final int finalVote = newVote;

        request.execute(BaseRequest.FUNCTION_PUSH_THUMB_RATE, new BaseRequest.onAPICallCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                Log.d(TAG, "pushThumbRate -> on success");
                // The server's total replaces the local one instead of adding finalVote to it.
                // setCallbackListener must have been called before this reply arrives.
                objectsThumbRate = response.thumb_rate;
                // The direction is the sign of the sent difference: 2 and 1 both give 1, -2 and -1
                // give -1. A successful vote never sets it back to 0.
                userVoteDirection = finalVote > 0 ? 1 : -1;

                // notify listener
                activityCallback.update(objectsThumbRate, userVoteDirection);

                // re-enable buttons
                setThumbElementsEnabled(true);
                showThumbElements();
            }

            @Override
            public void onFailure(ErrorModel error) {
                Log.d(TAG, "onError: " + error.getHumanMessage());
                // On failure the rate and vote direction stay as they were, so the same tap can be
                // retried.
                setThumbElementsEnabled(true); // re-enable buttons
                int messageId = error.getHumanMessageId(R.string.api_failed_voting);
                Toast.makeText(App.getAppContext(), App.getAppContext().getString(messageId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // fetches the current rate from the server
    private void updateThumbRateFromServer() {
        Log.d(TAG, "updateThumbRate(): ");

        // Without a network the values from setVotableObject stay shown unchanged.
        if (!InternetState.isNetworkAvailable(App.getAppContext())) {
            return;
        }

        BaseRequest request = new BaseRequest();
        request.addQueryVar(BaseRequest.VAR_ITEM_TYPE, this.itemType);
        request.addQueryVar(BaseRequest.VAR_ITEM_ID, String.valueOf(this.itemId));
        request.execute(BaseRequest.FUNCTION_GET_THUMB_RATE, new BaseRequest.onAPICallCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                Log.d(TAG, "updateThumbRateByServer -> on success: " + response.thumb_rate);
                objectsThumbRate = response.thumb_rate;
                // null tells the listener the user's vote direction is unchanged; only the total
                // was fetched again.
                activityCallback.update(objectsThumbRate, null);
                showThumbElements();
            }

            @Override
            public void onFailure(ErrorModel error) {
                Log.d(TAG, "updateThumbRateByServer- -> onError: " + error.getHumanMessage());
            }
        });
    }

    // takes the object's rate and vote state, then reloads the rate from the API server
    public void setVotableObject(PoiModel2 poi) {
        // These values are shown until the server reply replaces the rate. The vote direction set
        // here is never fetched again.
        this.objectsThumbRate = poi.getThumbRate();
        this.userVoteDirection = poi.getUserThumbVote();
        this.itemType = "poi";
        this.itemId = poi.getId();
        this.updateThumbRateFromServer();
    }

    // takes the object's rate and vote state, then reloads the rate from the API server
    public void setVotableObject(RouteModel route) {
        this.objectsThumbRate = route.getThumbRate();
        this.userVoteDirection = route.getUserThumbVote();
        this.itemType = "route";
        this.itemId = route.getId();
        this.updateThumbRateFromServer();
    }

    // callback listener - notified when rate changes
    public interface ThumbRatingUpdateListener {
        void update(int obj_thumb_rate, @Nullable Integer user_vote_direction);
    }

    public void setCallbackListener(ThumbRatingUpdateListener listener) {
        this.activityCallback = listener;
    }

    // formats the rate, prefixing "+" for positive values
    private String getRateFormatted(@Nullable Integer thumbRateInt) {
        Log.d(TAG, "getRateFormatted: " + thumbRateInt);

        if (thumbRateInt == null) {
            // no known thumb_rate
            thumbRateInt = 0;
        }

        // For example, 5 gives "+5", 0 and null give "0", and -3 gives "-3".
        String text = String.valueOf(thumbRateInt);
        return thumbRateInt > 0 ? "+" + text : text;
    }

    private static final String TAG = "ThumbHelper";
}
