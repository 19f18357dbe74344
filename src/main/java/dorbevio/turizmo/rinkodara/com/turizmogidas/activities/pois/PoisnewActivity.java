/*
 * Hosts point-of-interest browsing: a list fragment in the sidebar and, when the layout has a map
 * frame, a map fragment beside it. onCreate stores the dual-pane flag in the intent, seeds the
 * shared PoisViewModel filter from the extras only on a fresh start, registers the observers, then
 * adds the fragments. Setting an active poi in the view model opens its detail, either as a
 * sidebar fragment on the back stack when the map frame is visible or as a separate activity. Trip
 * updates gather every trip's poi ids into the view model.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PoisnewActivity extends BaseActivity {
    private static final String TAG = PoisnewActivity.class.getSimpleName();

    private PoisViewModel viewModel;


    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        expandThroughCutouts(1);
        forcePortraitModeOnSmallScreens();

        setContentView(R.layout.poisnew_act);
        // The layout variant decides the mode: only a layout containing mapFrame is dual-pane.
        boolean dualPane = findViewById(R.id.mapFrame) != null;
        // The flag is stored on the activity's own intent, which is later passed to
        // PoisnewMapFragment.newInstance.
        getIntent().putExtra("dualPane", dualPane);


        // setup viewmodel
        viewModel = ViewModelProviders.of(this).get(PoisViewModel.class);

        // On recreation the filter is not reset from the intent extras, so the view model's
        // current filter is left as it is.
        if (savedInstanceState != null) {
            Log.d(TAG, "YRA savedInstanceState, leaving old fragments activity intent " + Utils.extras(getIntent()));
        } else {
            viewModel.getFilter().setFilterFromIntent(getIntent().getExtras());
        }

        setObservers();
        setMytripStatusUpdates();

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the FragmentManager restores the list fragment itself, and adding it again
        // would leave two list fragments in the sidebar.
        if (savedInstanceState == null) {
            Log.d(TAG, "savedInstanceState == null , loading list fragment");
            PoisnewListFragment poisFragment = new PoisnewListFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.sidebar, poisFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        } else {
            Log.d(TAG, "savedInstanceState != null , doing nothing");
        }

        // A map fragment restored by the FragmentManager is kept, so recreation does not add a
        // second one.
        if (dualPane && fm.findFragmentById(R.id.mapFrame) == null) {
            PoisnewMapFragment mapFragment = PoisnewMapFragment.newInstance(getIntent());
            fm.beginTransaction()
                    .add(R.id.mapFrame, mapFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        }
    }


    private void setMytripStatusUpdates() {
        Log.d(TAG, "setMytripStatusUpdates()");
        // Registered under TAG as its key.
        App.user.addTripUpdatesListener(TAG, trips -> {
            Log.d(TAG, "onUpdate trips size: " + trips.size());
            // Duplicates are kept: two trips that both contain poi 5 give [5, 5].
            List<Integer> poiIds = new ArrayList<>();
            for (MyTripModelFire trip : trips) {
                poiIds.addAll(trip.getPois());
            }
            viewModel.setPoisWithTrips(poiIds);

        });
    }

    private void setObservers() {
        // LiveData hands its current value to a new observer, so a poi still active when the
        // activity is recreated opens its detail again.
        viewModel.getActivePoi().observe(this, poi -> {
            Log.d(TAG, "getActivePoi().observe()");
            if (poi != null) {
                openDetailScreen(poi.getId());
            }
        });
    }


    private void openFilterFragment() {
        Log.d(TAG, "openFilterFragment()");
        PoisnewFilterFragment poisFilterFragment = PoisnewFilterFragment.newInstance();

        // Added on top of the list rather than replacing it, and put on the back stack so Back
        // removes it.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.sidebar, poisFilterFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack(null)
                .commit();
    }

    void openDetailScreen(Integer id) {
        Log.d(TAG, "openDetailScreen() for: " + id);

        if (isDualFrame()) {
            Fragment oldDetailFragment = getSupportFragmentManager().findFragmentById(R.id.sidebar);
            // If the sidebar already shows a detail, its back stack entry is popped and the
            // fragment is removed at once. The new detail then replaces it, so details do not pile
            // up.
            if (oldDetailFragment.getClass() == PoisnewDetailFragment.class) {
                Log.d(TAG, "removing");
                getSupportFragmentManager().popBackStackImmediate();
                getSupportFragmentManager().beginTransaction().remove(oldDetailFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commitNow();
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.sidebar, PoisnewDetailFragment.newInstance(id))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .addToBackStack("detailas")
                    .commit();
        } else {
            // poiActivity intent
            startActivity(PoisnewDetailActivity.newInstance(this, id));
        }
    }

    private boolean isDualFrame() {
        View dualFrame = findViewById(R.id.mapFrame);
        // The map frame counts only if it exists and is visible.
        boolean isDual = dualFrame != null && dualFrame.getVisibility() == View.VISIBLE;
        Log.d(TAG, "isDualFrame(): " + isDual);
        return isDual;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        switch (item.getItemId()) {
            case android.R.id.home:
                // Passes 0 to setActivePoi, and the call still goes on to the base class below.
                viewModel.setActivePoi(0);
                break;
            case R.id.menu_filter_icon:
                Log.d(TAG, "R.id.menu_filter_icon");
                openFilterFragment();
                break;
            case R.id.poi_menu_map:
                Intent mapIntent = new Intent(this, PoisnewMapActivity.class);
                // The map activity receives the current filter as extras, packed the same way as
                // in newInstance.
                mapIntent.putExtras(viewModel.getFilter().makeBundle());
                startActivity(mapIntent);
                break;
        }

        // Every case, handled or not, also reaches the base class.
        return super.onOptionsItemSelected(item);
    }

    public static Intent newInstance(Context context, PoisnewFilter filter) {
        Log.d(TAG, "newInstance()");
        Intent intent = new Intent(context, PoisnewActivity.class);
        intent.putExtras(filter.makeBundle());
        return intent;
    }

    /**
     * Builds a filter with only its type set to the main category and packs it into the intent, as
     * newInstance does.
     */
    public static Intent newInstanceByMainCat(Context context, String mainCategory) {
        Log.d(TAG, "newInstance()");
        PoisnewFilter filter = new PoisnewFilter();
        filter.setType(mainCategory);
        Intent intent = new Intent(context, PoisnewActivity.class);
        intent.putExtras(filter.makeBundle());
        return intent;
    }
}
