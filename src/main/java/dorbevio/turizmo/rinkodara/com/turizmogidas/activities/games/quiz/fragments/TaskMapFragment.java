/*
 * Shows a quiz task's destination on the map and watches the user's location until they come
 * within the task's radius of that point. The question is read from the database using the id that
 * newInstance puts in the arguments. Once the map is ready, onMapReady shows the question text,
 * the destination marker and the decoded route, depending on the question's flags, and then
 * registers locListener with the hosting QuizActivity. Each location fix either shows the
 * remaining distance or opens the correct-answer dialog, whose OK button moves the activity on to
 * the next task. onDestroy removes the same listener.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;

import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameQuestionDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.GameCorrectAnswerDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapsHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.LocationUpdatesService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class TaskMapFragment extends BaseMapFragment {
    private static final String TAG = TaskMapFragment.class.getSimpleName();
    private QuizActivity mActivity;
    private CardView commentBlockView;
    private TextView commentTextView;
    private ImageView commentCollapseIcon;
    /**
     * Tracks whether the question text inside the comment card is currently visible, so that
     * toggleCommentBaloon knows which state to switch to.
     */
    private boolean isCommentExpanded;

    /**
     * Set after the first location fix has been used to fit the map, so that later fixes do not
     * keep moving the camera while the user walks.
     */
    private boolean isFittedWithUser = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");

        View rootView = inflater.inflate(R.layout.new_map, container, false);
        mActivity = (QuizActivity) getActivity();

        // When the fragment has no arguments there is no question to show, so the activity skips
        // straight to the next task.
        if (!loadData() || mActivity == null) {
            Log.e(TAG, "Could not load data");
            mActivity.goNext();
        }

        return rootView;
    }

    /**
     * Flips the text between shown and hidden and points the arrow the matching way. It relies on
     * the three views found in loadQuestionTextBaloon, so it must not run before that method has
     * found them.
     */
    private void toggleCommentBaloon() {
        if (!isCommentExpanded) {
            commentTextView.setVisibility(View.VISIBLE);
            commentCollapseIcon.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
        } else {
            commentTextView.setVisibility(View.GONE);
            commentCollapseIcon.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
        }

        isCommentExpanded = !isCommentExpanded;
    }

    private GameQuestionModel questionData;

    /**
     * Returns true whenever arguments exist, even if the database finds no row for the id. That
     * case leaves questionData null, and onMapReady checks for it separately.
     */
    private boolean loadData() {
        Bundle args = getArguments();

        if (args != null) {
            int questionId = args.getInt(GameQuestionModel.QUESTION_ID);
            questionData = new GameQuestionDao().get(questionId);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        Log.d(TAG, "onMapReady()");
        super.onMapReady(mapboxMap);

        // Without a question there is no destination, so no marker, route or location listener is
        // set up.
        if (questionData == null) {
            Log.e(TAG, "(questionData == null)");
            return;
        }

        setDisplayCenterMeButton(true);
        loadQuestionTextBaloon();

        if (questionData.getShowLeftTaskDistance()) {
        }

        if (questionData.getShowTaskMarker()) {
            addDestinationMarker();
        }

        if (questionData.getShowTaskTrack()) {
            addTrackToDestination();
        }

        setLocationListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Unregisters the same listener instance that setLocationListener added, so the activity
        // stops sending location fixes to this fragment.
        mActivity.removeLocationListener(locListener);
    }

    private BaseActivity.LocationCallback5 locListener = new BaseActivity.LocationCallback5() {
        @Override
        public void onLocationChanged(Location location) {
            // LatLng.distanceTo returns metres, so the radius from the question is compared in
            // metres. For example, a 120 m distance against a 50 m radius shows the remaining
            // distance, while 40 m counts as arrival.
            LatLng destination = questionData.getRouteDestinationLatLng();
            LatLng userCurrentPosition = MapsHelper.locationToLatLng(location);
            double distance = destination.distanceTo(userCurrentPosition);
            Log.d(TAG, "distance: " + distance);

            if (distance <= questionData.getRouteDestinationRadius()) {
                // User has arrived to the destination point
                createCorrectAnswerDialog();
            } else {
                // PrettyDistance formats the remaining metres for display, using the arguments 2
                // and true.
                showAlert(getString(R.string.game_map_left_distance) + ": " + PrettyDistance.getString(distance, 2, true));
            }

            if (!isFittedWithUser) {
                fitToScreen(location);
                isFittedWithUser = true;
            }
        }
    };

    /**
     * The listener is added before updates are requested so that the first fix is not missed. The
     * notification is handed over first so the location updates can run with it in the foreground.
     */
    private void setLocationListener() {
        Log.d(TAG, "setLocationListener()");
        mActivity.addLocationListener(locListener);
        mActivity.setLocationNotification(getNotification());
        mActivity.requestLocationUpdates(true);
    }

    /**
     * Builds an ongoing notification with two actions. One reopens QuizActivity; the other starts
     * LocationUpdatesService with the started_from_notification extra set and is labelled as the
     * stop action. Tapping the notification body also reopens the activity.
     */
    private Notification getNotification() {
        Intent intent = new Intent(getContext(), LocationUpdatesService.class);
        intent.putExtra("dorbevio.turizmo.rinkodara.com.turizmogidas.servises.started_from_notification", true);
        PendingIntent servicePendingIntent = PendingIntent.getService(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        intent = new Intent(getContext(), QuizActivity.class);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(getContext(), 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "GameLocations")
                .addAction(R.drawable.ic_add_black_24dp, getString(R.string.route_foreground_open), activityPendingIntent)
                .addAction(R.drawable.ic_delete_black_24dp, getString(R.string.route_stop), servicePendingIntent)
                .setContentIntent(activityPendingIntent)
                .setContentText(questionData.getText())
                .setContentTitle(QuizActivity.gameData.getName())
                .setOngoing(true)
                .setPriority(android.app.Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(QuizActivity.gameData.getName())
                .setWhen(System.currentTimeMillis());

        // Set the Channel ID for Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the channel id is replaced with "channel_01", overriding the
            // "GameLocations" channel id given to the builder.
            builder.setChannelId("channel_01");
        }

        return builder.build();
    }

    protected void createCorrectAnswerDialog() {
        GameCorrectAnswerDialog dialog = new GameCorrectAnswerDialog();
        // The activity is looked up again when the button is clicked, because the fragment may
        // have been detached from it by then. In that case the click does nothing.
        dialog.setOnOkClickListener(() -> {
            QuizActivity activity = (QuizActivity)getActivity();
            if (activity != null) {
                activity.goNext();
            }
        });
        dialog.show(getActivity());
    }

    private void addTrackToDestination() {
        Log.d(TAG, "addTrackToDestination() " + questionData.getTrack());
        // The route is stored as an encoded polyline with precision 5, meaning coordinates are
        // scaled by 1e5. It is decoded to points and then converted to LatLng for the Mapbox
        // annotation API.
        List<LatLng> path = MapsHelper.pointsToLatLngs(PolylineUtils.decode(questionData.getTrack(), 5));

        PolylineOptions pl = new PolylineOptions();
        pl.addAll(path);
        pl.color(getResources().getColor(R.color.map_polyline));
        pl.width(10);
        mapboxMap.addPolyline(pl);
    }

    private void addDestinationMarker() {
        Log.d(TAG, "addDestinationMarker()");
        Log.d(TAG, "destination: " + questionData.getRouteDestinationLatLng().toString());
        mapboxMap.addMarker(new MarkerOptions().position(questionData.getRouteDestinationLatLng()));

        // Called with null because no user location is known yet. The first location fix later
        // fits the map again, this time with the user's position.
        fitToScreen(null);
    }

    private void loadQuestionTextBaloon() {
        // The card is shown only when there is question text and the fragment's view exists;
        // otherwise it stays in its layout default state.
        if (!Utils.isEmpty(questionData.getText()) && getView() != null) {
            commentBlockView = getView().findViewById(R.id.taskCommentBlock);
            commentTextView = getView().findViewById(R.id.taskQuestionText);
            commentCollapseIcon = getView().findViewById(R.id.taskCollapseArrow);

            commentBlockView.setVisibility(View.VISIBLE);
            commentTextView.setText(questionData.getText());
            // Setting the flag to false and then toggling makes the card start expanded, with the
            // text visible and the down arrow shown.
            isCommentExpanded = false;
            toggleCommentBaloon();

            commentBlockView.setOnClickListener(v -> {
                toggleCommentBaloon();
            });
        }
    }

    /**
     * Stores the task id under the same key that loadData reads. Putting it in the fragment
     * arguments lets it survive fragment re-creation.
     */
    public static TaskMapFragment newInstance(int taskId)
    {
        Log.d(TAG, "newInstance() questionId: " + taskId);
        Bundle args = new Bundle();
        args.putInt(GameQuestionModel.QUESTION_ID, taskId);
        TaskMapFragment fragment = new TaskMapFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
