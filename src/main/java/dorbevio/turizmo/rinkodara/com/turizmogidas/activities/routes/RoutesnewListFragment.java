/*
 * Shows the route list screen. onCreateView takes the routes from the activity-scoped
 * RoutesViewModel and gives them to a RouteListAdapter in a vertical RecyclerView, under a toolbar
 * set as the activity's action bar. The list is read only once, when the view is created, and an
 * open-list analytics event is logged each time.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.RouteListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;

public class RoutesnewListFragment extends Fragment {

    private static final String TAG = RoutesnewListFragment.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");

        BaseActivity baseActivity = (BaseActivity) getActivity();

        // Without an attached activity no view is created.
        if (baseActivity == null)
            return null;

        View rootView = inflater.inflate(R.layout.routesnew_list_fragment, container, false);

        // Activity scope lets this list share its data with other fragments of the same activity.
        RoutesViewModel viewModel = ViewModelProviders.of(baseActivity).get(RoutesViewModel.class);

        setHasOptionsMenu(true);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.routes_routes));
        baseActivity.setSupportActionBar(toolbar);
        if (baseActivity.getSupportActionBar() != null) {
            baseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.routes_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is turned off, so the recycler does not hand scroll events to a
        // nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        RouteListAdapter adapter = new RouteListAdapter(baseActivity);
        // The list is handed over once here; later changes to the view model are not pushed to the
        // adapter by this fragment.
        adapter.setDataList(viewModel.getRouteList());
        recyclerView.setAdapter(adapter);

        FAnalytics.logOpenList(getActivity(), "Routes");

        return rootView;
    }
}
