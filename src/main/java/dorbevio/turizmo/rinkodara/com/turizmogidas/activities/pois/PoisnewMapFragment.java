/*
 * Draws POIs as Mapbox markers and keeps them in step with the PoisViewModel shared with the host
 * activity. Once the map is ready it observes the active POI, to highlight and zoom to its marker
 * or reset the view, and, outside detail-only mode, the filtered POI list, which rebuilds all
 * markers. Marker clicks and closing the POI card go back through setActivePoi, so selection
 * always flows through the ViewModel observer. Two maps cache the marker per POI id and the icon
 * per marker, so icon state can be toggled between 0 (normal) and 1 (active).
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;

import java.util.List;
import java.util.Map;

public class PoisnewMapFragment extends BaseMapFragment {

    private static final String TAG = PoisnewMapFragment.class.getSimpleName();
    private PoisViewModel viewModel;

    public static PoisnewMapFragment newInstance(Intent intent) {
        PoisnewMapFragment f = new PoisnewMapFragment();
        f.setArguments(intent.getExtras());
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");
        View rootView = inflater.inflate(R.layout.new_map, container, false);
        // Activity-scoped, so this is the same ViewModel the activity seeded from its intent.
        viewModel = ViewModelProviders.of(getActivity()).get(PoisViewModel.class);

        // In dual-pane mode the toolbar and the POI bottom sheet are not set up here.
        mDualPane = BaseActivity.isDualPane((BaseActivity)getActivity());

        if(!mDualPane) {
            //jei siaura, turi button per toolbar atsiliepti eventus fragmente
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                setHasOptionsMenu(true);
                Toolbar toolbar = rootView.findViewById(R.id.toolbar);
                toolbar.setVisibility(View.VISIBLE);
                activity.setSupportActionBar(toolbar);
                if (activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
            }
            initiatePoiBottomSheet(rootView.findViewById(R.id.bottom_sheet55), (AudioPlayerView) rootView.findViewById(R.id.audio_player_frame), false);
        }

        //bendras category icon manager, kad icon nebutu kuriami kiekvienam poi atskirai
        mIconManager = IconManager.getInstance(getContext());

        return rootView;
    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        super.onMapReady(mapboxMap);
        Log.d(TAG, "onMapReady()");
        setDisplayCenterMeButton(true);

        // Observers are registered here rather than in onCreateView because both callbacks touch
        // mapboxMap. A null value resets the old marker to state 0 and hides the card.
        viewModel.getActivePoi().observe(this, poiModel -> {
            Log.d(TAG, "getActivePoi() observed: " + poiModel);
            if(poiModel != null) {
                setupPoiForMap(poiModel);
                onPoiSelected(poiModel.getId());
            }else{
                setMarkerState(activeMarker, markerIconList, 0);
                activeMarker = null;
                fitToScreen(null);
                hidePoiBottomSheet();
            }
        });
        //observe changes in filter and load poi list to map
        if(!viewModel.isDetailOnlyWindow()){
            // In detail-only mode this observer is never added, so only the active POI's marker is
            // placed, by setupPoiForMap in the observer above.
            viewModel.getFilteredPoiList().observe(this, poiModels -> {
                Log.d(TAG, "getFilteredPoiList().observe. size: "+poiModels.size());
                loadPoiListToMap(poiModels) ;
            });
        }

    }

    private void loadPoiListToMap(List<PoiModel2> poiList) {
        Log.d(TAG, "loadPoiListToMap()");
        // Both caches must be emptied along with the map; otherwise setupPoiForMap would find
        // stale entries and skip re-adding markers the clear just removed.
        mapboxMap.clear();
        poiCategoryMarkerList.clear();
        markerIconList.clear();
        //perkrauti i bottom sheet toliau
        loadPoisBottomSheet(poiList, true);

        for (PoiModel2 poi: poiList) {
            setupPoiForMap(poi);
        }
        fitToScreen(null);
    }

    @Override
    public void onPoiCardClose() {
        super.onPoiCardClose();
        viewModel.setActivePoi(0);
    }

    //cache poi ir markers UI objektai
    private ArrayMap<Integer, Marker> poiCategoryMarkerList = new ArrayMap<>();
    /**
     * The first map has one marker per POI id and the second the category icon per marker;
     * setMarkerState and setupPoiForMap depend on both staying in step.
     */
    private ArrayMap<Marker, IconManager.MyIcon> markerIconList = new ArrayMap<>();
    private IconManager mIconManager;
    /**
     * Currently highlighted marker, or null when no POI is active.
     */
    private Marker activeMarker;
    /**
     * Defaults to true until onCreateView reads the real layout mode.
     */
    private Boolean mDualPane = true;

    /**
     * Adds at most one marker per POI id. POIs whose category has no icon get no marker, so
     * onPoiSelected later finds nothing for them.
     */
    private void setupPoiForMap(PoiModel2 poi){
        //first, if exists, return
        if(poiCategoryMarkerList.get(poi.getId())!=null)
            return;

        PoiModel2 activePoi = viewModel.getActivePoi().getValue();
        // Icon state 1 marks the active POI, 0 all others.
        boolean active = activePoi != null && activePoi.getId() == poi.getId();
        IconManager.MyIcon icon = mIconManager.getPoiCategoryMyIcon(poi.getCatId());
        if(icon != null) {
            // The POI id is stored as the snippet text, which onMarkerClick parses back into an
            // id.
            Marker marker = mapboxMap.addMarker(new MarkerOptions()
                    .position(poi.getMapboxLatLng())
                    .icon(icon.getIcon(active?1:0))
                    .setSnippet(String.valueOf(poi.getId()))
                    .setTitle("cat"));

            poiCategoryMarkerList.put(poi.getId(), marker);
            markerIconList.put(marker, icon);
            if (active) activeMarker = marker;
        }

    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        Log.d(TAG, "onMarkerClick()");
        // Parses the snippet written by setupPoiForMap. Returning true marks the click as handled,
        // and selection then reaches onPoiSelected through the active-POI observer.
        Integer poiId = Integer.valueOf(marker.getSnippet());
        viewModel.setActivePoi(poiId);
        return true;
    }

    @Override
    protected void onPoiSelected(int poiId) {
        super.onPoiSelected(poiId);
        //select marker
        Marker thisMarker = poiCategoryMarkerList.get(poiId);
        // With no cached marker, only the base selection handling runs and the highlight and
        // camera stay unchanged.
        if(thisMarker == null)
            return;
        // The previous marker is reset to state 0 before the new one is set to 1, so at most one
        // highlighted icon is left by this path.
        setMarkerState(activeMarker, markerIconList, 0);
        activeMarker = thisMarker;
        setMarkerState(thisMarker, markerIconList, 1);

        // zoom to marker
        setCameraPosition(thisMarker.getPosition(), 10);
    }

    /**
     * Does nothing for a null marker or one missing from the icon map, e.g. the null activeMarker
     * on first deselect.
     */
    private void setMarkerState(Marker marker, Map<Marker, IconManager.MyIcon> icons, int state){
        Log.d(TAG, "setMarkerState()");
        if(marker != null){
            Log.d(TAG, "active ne null");
            IconManager.MyIcon activeIcon = icons.get(marker);
            if(activeIcon != null) {
                Log.d(TAG, "icon ne null, settinu: "+state);
                marker.setIcon(activeIcon.getIcon(state));
            }
        }
    }

}
