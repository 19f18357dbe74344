/*
 * Hosts a Mapbox map in a MapView and forwards each lifecycle step to it; mapboxMap stays null
 * until getMapAsync calls onMapReady. One LocationCallback5 serves both the one-shot "center me"
 * jump and follow mode, switched by panningMode. It registers with the hosting activity, so that
 * host must be a BaseActivity. The bottom sheet exists only after initiatePoiBottomSheet: a
 * horizontal list of POI cards that snaps one page at a time. The settled card is written to
 * RoutesViewModel by position or to PoisViewModel by id. The sheet methods return early when no
 * sheet was set up, as in dual pane.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.PoisAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Map screen base: the Mapbox view of layout new_map, camera helpers, the "center me" button and the
 * bottom sheet with POI cards (single pane only).
 */
public abstract class BaseMapFragment extends Fragment implements OnMapReadyCallback, MapboxMap.OnMarkerClickListener {
    private static final String TAG = BaseMapFragment.class.getSimpleName();
    /**
     * Zoom for the one-shot center jump and for a fit that has a single point.
     */
    private static final int CENTER_ME_ZOOM = 14;
    /**
     * panningMode value that recentres on every fix; the default of 1 leaves panning to the user.
     */
    protected static final int PANNING_FOLLOW = 2;
    /**
     * Converted to pixels in fitToScreen; at density 2.0 this is 192 px.
     */
    private static final int FIT_PADDING_DP = 96;

    protected MapboxMap mapboxMap;
    protected IconManager mIconManager;
    private MapView mapView;
    private View centerMeButton;
    private View poiBottomSheet;
    private RecyclerView poiRecycler;
    private PoisAdapter poisAdapter;
    /**
     * Chooses which view model receives the settled card, and whether the adapter shows route
     * cards.
     */
    private boolean isRouteSheet;
    private int panningMode = 1;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mIconManager = IconManager.getInstance(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = view.findViewById(R.id.mapView);
        // The MapView must receive onCreate with the saved state before getMapAsync; onMapReady
        // comes later, so the map is not usable until then.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        centerMeButton = view.findViewById(R.id.center_me);
        centerMeButton.setOnClickListener(v -> centerOnUser());
    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        Log.d(TAG, "onMapReady()");
        this.mapboxMap = mapboxMap;
        // Marker taps go to onMarkerClick, which subclasses may override.
        mapboxMap.setOnMarkerClickListener(this);
    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        // Returning false keeps Mapbox's default marker handling.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The MapView must be told of each host lifecycle step, here and in the overrides below.
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // the view is gone while the fragment sits in the back stack
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map goes with the view; a null mapView marks the fragment as having no view when
        // onSaveInstanceState runs.
        mapView.onDestroy();
        mapView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BaseActivity) getActivity()).removeLocationListener(userLocationCallback);
    }

    /**
     * Moves the camera to the user: once after a "center me" tap, on every fix while following.
     */
    private final BaseActivity.LocationCallback5 userLocationCallback = new BaseActivity.LocationCallback5() {
        @Override
        public void onLocationChanged(Location location) {
            if (panningMode == PANNING_FOLLOW) {
                // Follow mode recentres on every fix at the current zoom, truncated to an int, so
                // 15.7 becomes 15.
                setCameraPosition(location, (int) mapboxMap.getCameraPosition().zoom);
            } else {
                ((BaseActivity) getActivity()).removeLocationListener(this);
                // Outside follow mode, the listener has just removed itself, so only this first
                // fix moves the camera, to zoom 14. If that left no listener, BaseActivity also
                // stops updates.
                setCameraPosition(location, CENTER_ME_ZOOM);
            }
        }

        @Override
        public void onPermissionsRefused() {
            ((BaseActivity) getActivity()).removeLocationListener(this);
        }
    };

    private void centerOnUser() {
        Log.d(TAG, "centerOnUser()");
        BaseActivity activity = (BaseActivity) getActivity();
        // addLocationListener hands over the cached fix at once when there is one, so the camera
        // may move before updates even start.
        activity.addLocationListener(userLocationCallback);
        // Asks for fine location first when needed; a refusal reaches onPermissionsRefused, which
        // unregisters the callback.
        activity.requestLocationUpdates(true);
    }

    protected void setDisplayCenterMeButton(boolean display) {
        centerMeButton.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    /**
     * mode 2 keeps the camera on the user's location, mode 1 leaves panning to the user.
     */
    protected void showCurrentLocationAndSetPanningMode(int mode) {
        Log.d(TAG, "showCurrentLocationAndSetPanningMode(" + mode + ")");
        // Stored first, because the shared callback reads it on each fix.
        panningMode = mode;
        BaseActivity activity = (BaseActivity) getActivity();
        if (mode == PANNING_FOLLOW) {
            // This only registers the callback; fixes arrive once something calls
            // requestLocationUpdates(true).
            activity.addLocationListener(userLocationCallback);
        } else {
            // Leaving follow mode unregisters the callback, which stops updates when no other
            // listener remains.
            activity.removeLocationListener(userLocationCallback);
        }
    }

    /**
     * Fits the camera to all markers and the user's location (when given).
     */
    protected void fitToScreen(Location userLocation) {
        List<LatLng> points = new ArrayList<>();
        for (Marker marker : mapboxMap.getMarkers()) {
            points.add(marker.getPosition());
        }
        if (userLocation != null) {
            points.add(MapsHelper.locationToLatLng(userLocation));
        }
        Log.d(TAG, "fitToScreen() points: " + points.size());
        // A single point gets a fixed zoom because bounds around one point have no extent; with no
        // points the camera stays where it is.
        if (points.size() == 1) {
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), CENTER_ME_ZOOM));
        } else if (points.size() > 1) {
            // For example, 96 dp at density 3.0 gives 288 px of padding around the bounds.
            int padding = (int) (FIT_PADDING_DP * getResources().getDisplayMetrics().density);
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().includes(points).build(), padding));
        }
    }

    protected void showAlert(String text) {
        // Needs the fragment's view to hold alert_label; getView() has no view before the view is
        // created or after it is destroyed.
        TextView alert = getView().findViewById(R.id.alert_label);
        alert.setText(text);
        alert.setVisibility(View.VISIBLE);
    }

    protected void setCameraPosition(LatLng latLng, int zoom) {
        // Animates the camera, unlike fitToScreen, which moves it at once.
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    protected void setCameraPosition(Location location, int zoom) {
        setCameraPosition(MapsHelper.locationToLatLng(location), zoom);
    }

    /**
     * POI cards in the bottom sheet, scrolled one at a time; the card that stays in view becomes the
     * active POI. The sheet starts hidden; swiping it away closes the card.
     */
    protected void initiatePoiBottomSheet(View bottomSheet, AudioPlayerView player, boolean isRoute) {
        Log.d(TAG, "initiatePoiBottomSheet() isRoute=" + isRoute);
        poiBottomSheet = bottomSheet;
        isRouteSheet = isRoute;
        // The audio player is hidden whenever this sheet is set up.
        player.setVisibility(View.GONE);

        poisAdapter = new PoisAdapter((BaseActivity) getActivity(), null);
        poisAdapter.setRouteDisplay(isRoute);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        poiRecycler = bottomSheet.findViewById(R.id.poi_scroll);
        poiRecycler.setLayoutManager(layoutManager);
        poiRecycler.setAdapter(poisAdapter);
        poiRecycler.setVisibility(View.VISIBLE);
        // PagerSnapHelper makes each fling settle on one whole card, which findSnapView reports
        // below.
        snapHelper.attachToRecyclerView(poiRecycler);
        poiRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only the idle state counts, so the view model hears one position per swipe and
                // not one per scroll frame.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                View card = snapHelper.findSnapView(layoutManager);
                if (card != null) onPoiCardScrolled(layoutManager.getPosition(card));
            }
        });

        BottomSheetBehavior.from(bottomSheet).addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View sheet, int newState) {
                // only a swipe of the user gets here: the code hides the sheet by its visibility
                if (newState == BottomSheetBehavior.STATE_HIDDEN) onPoiCardClose();
            }

            @Override
            public void onSlide(@NonNull View sheet, float slideOffset) {
            }
        });
        hidePoiBottomSheet();
    }

    private void onPoiCardScrolled(int position) {
        PoiModel2 poi = poisAdapter.getPoiByPos(position);
        Log.d(TAG, "onPoiCardScrolled(" + position + ")");
        // A position with no POI behind it changes nothing.
        if (poi == null) return;
        if (isRouteSheet) {
            // A route tracks its active stop by position in the route; other lists track the
            // active POI by its id.
            ViewModelProviders.of(getActivity()).get(RoutesViewModel.class).setActiveRoutePoiPosition(position);
        } else {
            ViewModelProviders.of(getActivity()).get(PoisViewModel.class).setActivePoi(poi.getId());
        }
    }

    /**
     * hideSheet: the sheet waits hidden for a POI to be selected.
     */
    protected void loadPoisBottomSheet(List<PoiModel2> pois, boolean hideSheet) {
        if (poisAdapter == null) return; // dual pane: no bottom sheet
        poisAdapter.setData(pois);
        // With hideSheet false, the sheet keeps its visibility and now shows the new cards.
        if (hideSheet) hidePoiBottomSheet();
    }

    protected void hidePoiBottomSheet() {
        if (poiBottomSheet == null) return;
        poiBottomSheet.setVisibility(View.GONE);
    }

    /**
     * Shows the sheet at this POI's card; a POI missing from the loaded cards is shown alone.
     */
    protected void onPoiSelected(int poiId) {
        Log.d(TAG, "onPoiSelected(" + poiId + ")");
        if (poisAdapter == null) return;
        int pos = poisAdapter.getPos(poiId);
        // getPoiByPos is called only when the adapter has cards; the id check catches a position
        // that does not hold this POI.
        PoiModel2 poi = poisAdapter.getItemCount() > 0 ? poisAdapter.getPoiByPos(pos) : null;
        if (poi == null || poi.getId() != poiId) {
            // Loads the POI from PoiDao and makes it the only card, at position 0, replacing the
            // previous card list.
            poisAdapter.setData(new ArrayList<>(Collections.singletonList(new PoiDao().get(poiId))));
            pos = 0;
        }
        // It is made visible before being expanded, because the hide paths set the sheet to GONE.
        poiBottomSheet.setVisibility(View.VISIBLE);
        BottomSheetBehavior.from(poiBottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        // Jumps to the card without a scroll animation; the card becomes active in a view model
        // only after a user scroll settles.
        poiRecycler.scrollToPosition(pos);
    }

    public void onPoiCardClose() {
        Log.d(TAG, "onPoiCardClose()");
        // Only the view's visibility changes; the bottom sheet behaviour keeps the state it had.
        hidePoiBottomSheet();
    }
}
