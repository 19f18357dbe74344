/*
 * Shows the sidebar POI list. The activity-scoped PoisViewModel supplies the filtered POIs, and
 * this fragment sorts them locally by the selected tab before handing them to a RecyclerView
 * adapter. The last emitted list and the tab index are the two pieces of state that showList
 * combines, and a change to either one calls it again. Search text is only written into the shared
 * filter, and the shown list changes only through the observer or a tab change. While resumed, the
 * fragment forwards the activity's location fixes to the view model, and a row tap sets the active
 * POI id there.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.TypeModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;

import java.util.ArrayList;
import java.util.List;

/**
 * POI list of the sidebar: sort tabs, free text search and the filtered list of PoisViewModel.
 * A tap sets the active POI, which PoisnewActivity opens.
 */
public class PoisnewListFragment extends Fragment {

    private static final String TAG = PoisnewListFragment.class.getSimpleName();

    private PoisViewModel viewModel;
    private BaseActivity mBaseActivity;
    /**
     * Last list emitted by the view model. It starts empty so showList works before the first
     * emission.
     */
    private List<PoiModel2> filteredPois = new ArrayList<>();
    /**
     * Index of the selected tab, passed as is to PoisnewFilter.sort. Its values follow the order
     * the tabs are added below: 0 name, 1 distance, 2 tripadvisor, 3 thumbs.
     */
    private int sortTab = 0;
    private PoiListAdapter adapter;

    /**
     * Held in a field so that onPause removes the same instance onResume added.
     */
    private final BaseActivity.LocationCallback5 locationListener = new BaseActivity.LocationCallback5() {
        @Override
        public void onLocationChanged(android.location.Location location) {
            viewModel.setLocation(location);
        }
    };

    public PoisnewListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        mBaseActivity = (BaseActivity) getActivity();
        View rootView = inflater.inflate(R.layout.poisnew_list_fragment, container, false);
        viewModel = ViewModelProviders.of(mBaseActivity).get(PoisViewModel.class);

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // The fragment's own toolbar becomes the activity's action bar, so the menu and the up
        // button appear on it.
        mBaseActivity.setSupportActionBar(toolbar);
        if (mBaseActivity.getSupportActionBar() != null) {
            mBaseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TabLayout tabs = rootView.findViewById(R.id.poi_list_tabs);
        // The position in this array is the sort index; reordering it changes which sort each tab
        // selects.
        for (int titleId : new int[]{R.string.poi_list_tab_name, R.string.poi_list_tab_distance,
                R.string.poi_list_tab_tripadvisor, R.string.poi_list_tab_thumbs}) {
            tabs.addTab(tabs.newTab().setText(titleId));
        }
        // Attached after the tabs are added, so selecting the first tab while adding does not call
        // showList before the adapter exists. Only a change of selection re-sorts; reselecting the
        // current tab does nothing.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                sortTab = tab.getPosition();
                showList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        EditText search = rootView.findViewById(R.id.poi_list_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing is re-sorted here; the list changes only when getFilteredPoiList emits
                // again.
                viewModel.getFilter().setFilterText(s.toString());
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.poi_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PoiListAdapter();
        recyclerView.setAdapter(adapter);

        // the activity title, as the action bar takes it over again after onCreate
        viewModel.getType().observe(getViewLifecycleOwner(), type ->
                mBaseActivity.setTitle(TypeModel.getTypeTitle(getContext(), type)));
        // Each emission replaces the stored list and re-applies the current tab's sort.
        viewModel.getFilteredPoiList().observe(getViewLifecycleOwner(), pois -> {
            Log.d(TAG, "getFilteredPoiList().observe() size: " + pois.size());
            filteredPois = pois;
            showList();
        });
        return rootView;
    }

    /**
     * Called from both the tab listener and the list observer, so the result always uses the
     * latest list with the current tab.
     */
    private void showList() {
        adapter.setData(PoisnewFilter.sort(filteredPois, sortTab));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.poi_list_menu, menu);
        // the map is already on screen in dual pane
        menu.findItem(R.id.poi_menu_map).setVisible(!BaseActivity.isDualPane(mBaseActivity));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // gets the activity's last fix at once, and later fixes while someone requests updates
        mBaseActivity.addLocationListener(locationListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so no location fixes reach the view model while the fragment is
        // paused.
        mBaseActivity.removeLocationListener(locationListener);
    }

    /**
     * Shows whatever list setData last gave it. notifyDataSetChanged redraws every row, as no diff
     * is computed.
     */
    private class PoiListAdapter extends RecyclerView.Adapter<PoiViewHolder> {
        private List<PoiModel2> pois = new ArrayList<>();
        private final PrettyDistance prettyDist = new PrettyDistance();

        private void setData(List<PoiModel2> pois) {
            this.pois = pois;
            notifyDataSetChanged();
        }

        @Override
        public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PoiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_card_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(PoiViewHolder holder, int position) {
            PoiModel2 poi = pois.get(position);
            holder.name.setText(poi.getName());
            holder.category.setText(poi.getCatName());
            // A POI without thumbnail media gets an empty url instead of calling getAnyUrl on
            // null.
            String imgUrl = poi.getThumbMedia() != null ? poi.getThumbMedia().getAnyUrl() : "";
            GlideApp.with(holder.itemView.getContext())
                    .load(imgUrl)
                    .placeholder(R.drawable.no_photo)
                    .centerCrop()
                    .into(holder.img);
            // -1 (unknown) and 0 hide the distance
            int distance = poi.getDistanceToUser().intValue();
            // intValue truncates, so 1234.7 becomes 1234 and is passed to prettyDist. A value of
            // 0.6 truncates to 0 and is hidden as well.
            holder.distance.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
            holder.distance.setText(distance > 0 ? prettyDist.get(distance) : "");
            holder.inTrips.setVisibility(poi.isUserInTrips() ? View.VISIBLE : View.GONE);
            // The listener captures this row's poi. Opening it is left to whatever observes the
            // active POI.
            holder.itemView.setOnClickListener(v -> viewModel.setActivePoi(poi.getId()));
        }

        @Override
        public int getItemCount() {
            return pois.size();
        }
    }

    /**
     * Looks up the card's views once per holder. The trips icon gets its heart-minus image here,
     * once, and onBindViewHolder only changes its visibility.
     */
    private static class PoiViewHolder extends RecyclerView.ViewHolder {
        private final ImageView img;
        private final TextView name;
        private final TextView category;
        private final TextView distance;
        private final ImageView inTrips;

        private PoiViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.poi_img);
            name = view.findViewById(R.id.poi_name);
            category = view.findViewById(R.id.poi_category);
            distance = view.findViewById(R.id.distance_to_user);
            inTrips = view.findViewById(R.id.add_to_fav_icon);
            inTrips.setImageResource(R.drawable.heartminus_obj);
        }
    }
}
