/*
 * Lists the current route's POIs in a RecyclerView and marks which of them are in the user's
 * trips. onCreateView builds the adapter from the route in the activity-scoped RoutesViewModel. It
 * then registers a trip-update listener on App.user under the key "routePoiList", which recomputes
 * the flags and refreshes the list. onDestroy removes that listener by the same key.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.RouteDetailPoiListAdapter;

/**
 * A simple {@link Fragment} subclass listing the route's POIs
 */
public class RouteDetailPoisFragment extends Fragment {
    private static String TAG = RouteDetailPoisFragment.class.getSimpleName();

    private RouteDetailPoiListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        final BaseActivity activity = (BaseActivity) getActivity();
        RoutesViewModel viewModel = ViewModelProviders.of(activity).get(RoutesViewModel.class);
        RouteModel route = viewModel.getRouteDetail();
        // With no route there is no view: the adapter stays null and no listener is registered.
        if (route==null) return null;

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.route_detail_tab_pois, container, false);

        RecyclerView recyclerView = v.findViewById(R.id.tour_obj_recycle_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is turned off so the list moves with its scrolling parent instead of
        // scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new RouteDetailPoiListAdapter(route, activity);
        recyclerView.setAdapter(adapter);

        // Must come after the adapter is created, because it calls notifyDataSetChanged on it
        // straight away.
        setPoiInFavoritesListener(route);

        return v;
    }

    /**
     * Prie App.user prikabinam POI narystės kelionėse atnaujinimo trigerį
     */
    private void setPoiInFavoritesListener(RouteModel route){
        Log.d(TAG, "setPoisInMyTripsListener");
        // onDestroy removes the listener using this same key.
        App.user.addTripUpdatesListener("routePoiList", list->{
            Log.d(TAG, "Trips updated");
            updatePoisInMytripStates(route);
        });
        // Runs once now, so the flags are right before any trip update arrives.
        updatePoisInMytripStates(route);
    }
    private void updatePoisInMytripStates(RouteModel route){
        for (PoiModel2 poi: route.getPoiList() ) {
            // A POI is flagged only when its id appears in the user's trip POI ids; that set is
            // fetched again for each POI.
            boolean inTrips = App.user.getAllPoisInTrips().contains(poi.getId());
            poi.setIsUserInTrips(inTrips);
            if (inTrips) {
                Log.d(TAG, "Pazymiu " + poi.getName() + " = added");
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null when onCreateView returned early; otherwise the rows are redrawn
        // when the fragment resumes.
        if (adapter!=null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Removes the trip updates listener registered for this list.
     */
    @Override
    public void onDestroy() {
        // Without this, App.user would keep the listener, and the listener holds a reference to
        // the route.
        App.user.removeTripUpdateListener("routePoiList");
        super.onDestroy();
    }
}
