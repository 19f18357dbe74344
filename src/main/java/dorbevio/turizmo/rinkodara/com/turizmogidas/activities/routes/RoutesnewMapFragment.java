/*
 * Shows routes on a Mapbox map and runs along-route navigation for the selected route. A shared
 * RoutesViewModel posts actions ("routeList", "poiClick", "routeClick"), and the observer
 * registered in onMapReady turns them into either route start markers or one route's POI markers,
 * GPX polyline and navigation button. Marker taps go back to the view model as ids carried in each
 * marker's snippet and title. While a route detail is shown, a MyNavigation instance gets location
 * fixes through the activity's listener and reports state through the NavigationListener
 * callbacks, which drive the alert label, button icon, camera mode and an ongoing notification;
 * resetMap tears all of this down before anything new is drawn.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.MarkerCollection;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.MyMarker;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapsHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MyNavigation;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.LocationUpdatesService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.io.File;
import java.util.List;

public class RoutesnewMapFragment extends BaseMapFragment implements MyNavigation.NavigationListener {
    private static final String TAG = RoutesnewMapFragment.class.getSimpleName();
    /**
     * Activity-scoped view model shared with other fragments of the same activity; it supplies the
     * route list, the route detail and the active POI id.
     */
    private RoutesViewModel viewModel;
    private TextView navAlertLabel;
    private FloatingActionButton navButton;
    /**
     * Exists only while a route detail is drawn: created in addNavigationUI, stopped and nulled in
     * removeNavigationUI, which is why every use checks for null.
     */
    private MyNavigation mNavigation = null;
    /**
     * Holds only the POI markers of the drawn route detail, keyed by POI id, so the highlighted
     * marker can be swapped; route start markers are never added here.
     */
    private MarkerCollection markerCollection = new MarkerCollection();
    private BaseActivity mBaseActivity;
    /**
     * Id of the route whose detail is on the map, or -1 when the route list or nothing is shown;
     * lets a repeated click on the same route skip a full redraw.
     */
    private int currentRouteId = -1;
    private RecyclerView poiScrollRecycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");
        mBaseActivity = (BaseActivity) getActivity();
        if (mBaseActivity == null){
            Log.e(TAG, "Activity is null for Routes fragment");
        }
        // Passing the activity, not the fragment, returns the same view model instance the
        // activity and its other fragments use.
        viewModel = ViewModelProviders.of(mBaseActivity).get(RoutesViewModel.class);

        View myInflatedView = inflater.inflate(R.layout.new_map, container, false);
        // If Single Pane, need to show map toolbar and use bottom sheet view
        if (!BaseActivity.isDualPane(mBaseActivity) &&  mBaseActivity != null){
            setHasOptionsMenu(true);
            myInflatedView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            mBaseActivity.setSupportActionBar(myInflatedView.findViewById(R.id.toolbar));
            if (mBaseActivity.getSupportActionBar() != null) {
                mBaseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                mBaseActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            initiatePoiBottomSheet(myInflatedView.findViewById(R.id.bottom_sheet55),myInflatedView.findViewById(R.id.audio_player_frame),true);
        }
        poiScrollRecycler = myInflatedView.findViewById(R.id.poi_scroll);
        return myInflatedView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // resetMap stops any running navigation and clears markers before the observer and
        // location listener are detached.
        resetMap();
        viewModel.getAction().removeObservers(this);
        // Removes the callback onStarted may have added, so no more fixes are forwarded after the
        // fragment is gone.
        mBaseActivity.removeLocationListener(locationCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navAlertLabel = view.findViewById(R.id.alert_label);
        navButton = view.findViewById(R.id.action_icon_navigate);
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        super.onMapReady(mapboxMap);
        // getViewLifecycleOwner below needs a view, so without one the observer is not registered
        // at all.
        if (getView() == null){
            Log.e(TAG,"ERROR: (getView() == null)");
            return;
        }
        // Initial state; onStarted hides the button while navigating and onStopped shows it again.
        setDisplayCenterMeButton(true);
        // The observer is bound to the lifecycle of this fragment's view and registered only once
        // the map exists, so actions never reach a null map and a new view does not add a second
        // observer.
        viewModel.getAction().observe(getViewLifecycleOwner(), action -> {
            Log.e(TAG, "viewModel.getAction() received action");
            if (action == null) {
                Log.e(TAG, "getAction() received null)");
                return;
            }
            // Action names other than these three fall through and are ignored.
            switch (action.getAction()) {
                case "routeList":
                    List<RouteModel> routes = viewModel.getRouteList();
                    loadRouteListToMap(routes);
                    break;
                case "poiClick":
                    onPoiSelected(viewModel.getActivePoiId());
                    break;
                case "routeClick":
                    RouteModel routeModel = viewModel.getRouteDetail();
                    loadRouteDetailToMap(routeModel);
                    break;
            }
        });
    }

    public void loadRouteListToMap(List<RouteModel> routes) {
        Log.d(TAG,"loadRouteListToMap()");
        if (mapboxMap == null)  {
            Log.e(TAG, "ERROR: mapboxMap==null");
            return;}

        // Remove old markers
        resetMap();
        // Reset to -1 so a later routeClick redraws the detail even for the route that was last
        // shown.
        currentRouteId = -1;

        for (RouteModel route: routes) {
            LatLng routeLatLng = route.getMapboxLatLng();
            // Routes without coordinates are skipped, so the map may show fewer markers than there
            // are routes.
            if (routeLatLng == null) continue;

            Icon icon = mIconManager.getRouteIcon(0);
            // Snippet carries the route id as text and title the type; onMarkerClick parses them
            // back, e.g. route id 12 becomes snippet "12" with title "route".
            mapboxMap.addMarker(new MarkerOptions()
                    .position(route.getMapboxLatLng())
                    .icon(icon)
                    .setSnippet(String.valueOf(route.getId()))
                    .title("route"));
        }
        // Called once, after all markers have been added.
        fitToScreen(null);
    }

    @Override
    public void onPoiCardClose() {
        super.onPoiCardClose();
        // Clearing the highlight means a later tap on the same POI counts as a new selection in
        // onPoiSelected.
        markerCollection.removeActiveMarker();
    }

    private void loadRouteDetailToMap(RouteModel routeDetail) {
        Log.d(TAG,"loadRouteDetailToMap()");
        if (mapboxMap == null)  {
            Log.e(TAG, "ERROR: mapboxMap==null");
            return;}

        if (routeDetail == null){
            Toast.makeText(getContext(), R.string.error_route_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        // Same route again: only the highlight is cleared and the view reframed; markers, track
        // and navigation are left as they are, so a running navigation keeps going.
        if (currentRouteId == routeDetail.getId()){ // Route is already loaded on the map
            markerCollection.removeActiveMarker();
            fitToScreen(null);
        } else {
            // Remove old markers
            currentRouteId = routeDetail.getId();
            // resetMap does not touch currentRouteId, so setting it first is fine.
            resetMap();
            // Add new markers
            for (PoiModel2 poi : routeDetail.getPoiList()) {
                // Icon is chosen by the POI's position in the route; the MyIcon is kept inside
                // MyMarker so the collection can change the icon later, starting from variant 0.
                IconManager.MyIcon markerIcon = mIconManager.getRoutePoiMyIcon(poi.getSequenceInList());
                Marker mbMarker = mapboxMap.addMarker(new MarkerOptions()
                        .position(poi.getMapboxLatLng())
                        .icon(markerIcon.getIcon(0))
                        .setSnippet(String.valueOf(poi.getId()))
                        .title("routePoi"));

                markerCollection.add(new MyMarker(poi.getId(), mbMarker, markerIcon));
            }

            // addNavigationUI runs before loadRouteTrack so that mNavigation already exists when
            // the asynchronous track callback hands it the points.
            fitToScreen(null);
            addNavigationUI();
            loadRouteTrack();
            loadPoisBottomSheet(routeDetail.getPoiList(),true);
        }
    }

    @Override
    protected void onPoiSelected(int poiId){
        super.onPoiSelected(poiId);
        poiScrollRecycler.setVisibility(View.VISIBLE);
        // A POI that is already highlighted gets only the base class handling.
        if (markerCollection.getActiveMarker() != null && markerCollection.getActiveMarker().getPoiId() == poiId) {
        // POI is already selected
        } else {
            // A POI may belong to a route that is not drawn yet, so its detail is drawn first;
            // otherwise setActiveMarker would find no marker for the id.
            if (currentRouteId != viewModel.getRouteDetail().getId()){
                loadRouteDetailToMap(viewModel.getRouteDetail());
            }
            // Update Active icon
            markerCollection.removeActiveMarker();
            markerCollection.setActiveMarker(poiId);
            // Centers on the highlighted marker at zoom 10.
            setCameraPosition(markerCollection.getActiveMarker().getMbMarker().getPosition(), 10);
        }
    }

    /**
     * Shared by list, detail and destroy paths; the null check covers calls made before the map is
     * ready.
     */
    private void resetMap(){
        removeNavigationUI();
        markerCollection.clear();
        if (mapboxMap != null) {
            mapboxMap.clear();
        }
    }

    private void loadRouteTrack(){
        RouteModel route = viewModel.getRouteDetail();
        // Without a route or GPX media no track is drawn and navigation gets no track.
        if (route == null || route.getGpxMedia() == null) {
            Toast.makeText(mBaseActivity, R.string.map_gpx_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        MediaModel gpx = route.getGpxMedia();
        // First pass caches the route's GPX media; its first result is handed to addTrackToMap,
        // which runs a second cache pass and parses the file.
        new CacheController.Builder(gpx)
                .setNoInternetMsg(R.string.route_internet_needed_to_load_gpx)
                .setNoReadPermissionMsg(R.string.error_couldnt_load_gpx)
                .setErrorMsg(R.string.error_couldnt_load_gpx)
                .displayErrorDialogs(mBaseActivity)
                .setSuccessCallback((response) -> {addTrackToMap(response.get(0));})
                .setRefusePermissionCallback(() -> {Log.d(TAG,"no read permission()");
                    // Without read permission the track cannot be loaded, so navigation is
                    // stopped.
                    if (mNavigation != null) mNavigation.stop();})
                .build().cache();
    }

    private void addTrackToMap(MediaModel gpxMedia) {
        // A missing media object or file shows a toast and draws nothing; navigation, if any, gets
        // no track.
        if (gpxMedia == null || gpxMedia.getFile() == null) {
            Toast.makeText(getActivity(), R.string.map_gpx_not_exist, Toast.LENGTH_LONG).show();
            return;
        }

        CacheController.SuccessListener successListener = (caches) -> {
            MediaModel track = caches.get(0);
            // A null first cache result is treated as a parse failure.
            if (track == null) {
                Log.e(TAG, "ERROR, COULD NOT PARSE GPX FILE: " + gpxMedia.getExternalUrl());
                Toast.makeText(getActivity(), R.string.error_couldnt_load_gpx, Toast.LENGTH_LONG).show();
                return;
            }

            try {
                // decodeGPX reads the locally cached file; any exception from decoding or drawing
                // is caught, shown as a toast, and leaves navigation without a track.
                List<LatLng> geoPoints = MapsHelper.decodeGPX(new File(track.getLocalPath()));
                mapboxMap.addPolyline(new PolylineOptions()
                        .addAll(geoPoints)
                        .color(getResources().getColor(R.color.map_polyline))
                        .width(4));

                // Set track to navigation
                if (mNavigation != null) mNavigation.setRouteTrack(geoPoints);
            } catch (Exception e) {
                Toast.makeText(getContext(), getString(R.string.error_couldnt_load_gpx), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        };

        new CacheController.Builder(gpxMedia)
                .setErrorMsg(R.string.error_couldnt_load_gpx)
                .setNoInternetMsg(R.string.route_internet_needed_to_load_gpx)
                .displayErrorDialogs(mBaseActivity)
                .setSuccessCallback(successListener)
                .build().cache();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Every marker this fragment adds carries a numeric id in its snippet, so parsing succeeds
        // for them.
        int id = Integer.parseInt(marker.getSnippet());
        String type = marker.getTitle();
        Log.d(TAG,"onMarkerClick(): type=" + type + ", id=" + id);
        // Nothing on the map changes here; only the id is recorded in the view model, and unknown
        // titles are ignored.
        switch (type){
            case "route":
                viewModel.setActiveRouteId(id);
                break;
            case "routePoi":
                viewModel.setActiveRoutePoiId(id);
                break;
        }

        // True to not display the info ui
        return true;
    }

    /*LOCATION CALLBACKS
     * =================================================== */
    private BaseActivity.LocationCallback5 locationCallback = new BaseActivity.LocationCallback5() {
        @Override
        public void onLocationChanged(Location location) {
            if (mNavigation != null){
                mNavigation.newLocation(location);
            }
        }

        @Override
        public void onPermissionsRefused() {
            if (mNavigation != null){
                mNavigation.stop();
            }
        }

        @Override
        public void onListeningStopped() {
            if (mNavigation != null){
                mNavigation.stop();
            }
        }
    };


    private void addNavigationUI(){
        Log.d(TAG,"addNavigationUI()");
        if (getView() == null) return;
        // The fragment passes itself as the listener, so the state callbacks below arrive here.
        mNavigation = new MyNavigation(this);
        // Navigation gets the POIs of the route detail currently in the view model, the same list
        // just drawn as markers.
        mNavigation.setPois(viewModel.getRouteDetail().getPoiList());

        // action button
        navButton.setVisibility(View.VISIBLE);
        // The button only toggles; its icon is updated by the onError, onRunning and onStopped
        // callbacks.
        navButton.setOnClickListener(v -> mNavigation.toggleNavigation());
    }

    private void removeNavigationUI(){
        navAlertLabel.setVisibility(View.GONE);

        // Hide nav button
        navButton.setVisibility(View.GONE);

        // Stopped first, then nulled, so the null checks elsewhere skip it until addNavigationUI
        // creates a new one.
        if (mNavigation != null){
            Log.d(TAG,"mNavigation != null");
            mNavigation.stop();
            mNavigation = null;
        }
    }

    /**
     * Takes a string resource id, not text.
     */
    private void displayNavigationLabel(int messageId){
        navAlertLabel.setVisibility(View.VISIBLE);
        navAlertLabel.setText(messageId);
    }

    // NAV STATE LISTENER
    @Override
    public void onStarted() {
        // Add us to locationUpdate listeners
        mBaseActivity.addLocationListener(locationCallback);
        // The center-me button is hidden while navigation is active.
        setDisplayCenterMeButton(false);
    }
    @Override
    public void onCameraMoveRequested(Location currentLocation){
        // Zoom 16, closer than the 10 used when a POI is selected.
        setCameraPosition(currentLocation,16);
    }
    @Override
    public void onOutOfTrack(long howFarKilometers){
        // Builds HTML so the formatted distance is bold: the label text, a space, then the
        // distance wrapped in b tags; Html.fromHtml turns that into a styled span.
        String alert = mBaseActivity.getString(R.string.map_you_are_offtrack_x) +
                " " + "<b>" + Utils.formatDistance(howFarKilometers) + "</b> ";
        navAlertLabel.setVisibility(View.VISIBLE);
        navAlertLabel.setText(Html.fromHtml(alert));
    }
    @Override
    public void onOutOfTrackRepeated() {
        // vibrate
        Vibrator v = (Vibrator) mBaseActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 500 ms when a vibrator service is available.
        if (v!=null) v.vibrate(500);

        // play sound
        MediaPlayer mediaPlayer = MediaPlayer.create(mBaseActivity, R.raw.nav_alert);
        mediaPlayer.setVolume(50,50);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The player is released when the sound finishes.
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
    }
    @Override
    public void onBackOnTrack() {
        Toast.makeText(getContext(), R.string.map_back_on_track, Toast.LENGTH_LONG).show();
        // Hides the off-track alert left by onOutOfTrack.
        navAlertLabel.setVisibility(View.GONE);
    }
    @Override
    public void onError(int error) {
        Log.d(TAG, "onError(" + error + ")");
        switch (error) {
            // With no track yet, the waiting label is shown and the track is requested again.
            case MyNavigation.ERROR_GPX_NOT_LOADED: // no GPX track yet
                displayNavigationLabel(R.string.navigation_waiting_for_track);
                loadRouteTrack();
                break;
            case MyNavigation.ERROR_WAITING_FOR_GPS: // waiting for GPS location
                displayNavigationLabel(R.string.navigation_waiting_for_gps);
                // Asks the activity to start location updates so navigation can get its first fix.
                mBaseActivity.requestLocationUpdates(true);
                break;
        }
        // For every error code, including ones not handled above, the grey stop icon shows
        // navigation is on but not running.
        navButton.setImageResource(R.drawable.ic_stop_grey_24dp);
    }
    @Override
    public void onRunning() {
        Log.d(TAG, "onRunning()");
        // Running clears any waiting or off-track label, shows the red stop icon, lets the camera
        // follow the user and hands the activity an ongoing notification, which is null when no
        // route detail is loaded.
        navAlertLabel.setVisibility(View.GONE);
        navButton.setImageResource(R.drawable.ic_stop_red_24dp);
        showCurrentLocationAndSetPanningMode(PANNING_FOLLOW);
        mBaseActivity.setLocationNotification(getNotification());
    }
    @Override
    public void onPoiGeofenceTriggered(PoiModel2 poi) {
        Log.d(TAG, "onPoiGeofenceTriggered()");
        onPoiSelected(poi.getId());
    }
    @Override
    public void onStopped() {
        Log.d(TAG, "onStopped()");
        // Restores the start icon and center-me button and stops receiving location fixes.
        navButton.setImageResource(R.drawable.ic_near_me_black_24dp);
        navAlertLabel.setVisibility(View.GONE);
        showCurrentLocationAndSetPanningMode(1);
        setDisplayCenterMeButton(true);
        mBaseActivity.removeLocationListener(locationCallback);
    }

    /* NAV Notification
     * =================================================== */
    private Notification getNotification() {
        Log.d(TAG, "getNotification()");
        RouteModel route = viewModel.getRouteDetail();
        if (route == null) return null;

        // This intent targets LocationUpdatesService with the started-from-notification extra and
        // backs the notification's stop action.
        Intent serviceIntent = new Intent(getContext(), LocationUpdatesService.class);
        serviceIntent.putExtra("dorbevio.turizmo.rinkodara.com.turizmogidas.servises.started_from_notification", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
        // its extras.
        PendingIntent stopServiceIntent = PendingIntent.getService(getContext(), 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Open Activity intent
        Intent openActivityIntent;
        // Tapping the notification opens the dual-pane activity or the map-only activity, matching
        // the current layout.
        if (mBaseActivity.isDualPane()) {
            openActivityIntent = new Intent(getContext(), RoutesnewActivity.class);
        } else {
            openActivityIntent = new Intent(getContext(), RoutesnewMapActivity.class);
        }
        PendingIntent openActivityPendingIntent = PendingIntent.getActivity(getContext(), 0, openActivityIntent, 0);

        // Ongoing, high priority, titled with the route name, with open and stop actions; the open
        // intent is also the tap action.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "Locationss")
                .addAction(R.drawable.ic_add_black_24dp, getString(R.string.route_foreground_open),
                        openActivityPendingIntent)
                .addAction(R.drawable.ic_delete_black_24dp, getString(R.string.route_stop),
                        stopServiceIntent)
                .setContentIntent(openActivityPendingIntent)
                .setContentText(getString(R.string.route_nav_running))
                .setContentTitle(route.getName())
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(route.getName())
                .setWhen(System.currentTimeMillis());

        // Set the Channel ID for Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the channel id is overridden with this one.
            builder.setChannelId("channel_01"); // Channel ID
        }

        return builder.build();
    }
}
