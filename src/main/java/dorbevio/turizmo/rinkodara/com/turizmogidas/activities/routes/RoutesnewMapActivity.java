package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.lifecycle.ViewModelProviders;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;

/**
 * Hosts RoutesnewMapFragment over the whole content area. The routeId and poiId extras choose what
 * opens, and -1 means none.
 */
public class RoutesnewMapActivity extends BaseActivity {

    private static final String TAG = RoutesnewMapActivity.class.getSimpleName();

    @Override
    protected String tag() {
        return TAG;
    }



    /* <----------------- LAYOUT METHODS ------------------> */

    /**
     * @param context activity context
     * @param eventAction action set on the intent
     * @param routeId ID of the item which should open detailed info, can be -1 to avoid
     * @param poiId ID of the item which should open detailed info, can be -1 to avoid
     * */
    public static Intent newInstance(Context context, String eventAction, int routeId, int poiId) {
        Log.d(TAG, "newInstance()");
        Intent intent = new Intent(context, RoutesnewMapActivity.class);
        intent.setAction(eventAction);
        intent.putExtra("routeId", routeId);
        intent.putExtra("poiId", poiId);
        return intent;
    }

    /**
     * @param context activity context
     * @param eventAction action set on the intent
     * @param routeId ID of the route which should open detailed info, can be -1 to avoid
     */
    public static Intent newInstance(Context context, String eventAction, int routeId) {
        // A poiId of -1 means only the route is used.
        return newInstance(context, eventAction, routeId, -1);
    }



    /* <---------------- CLASS IMPLEMENTATION ----------------> */

    @Override
    protected boolean usesGPS() { return true; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        expandThroughCutouts(1);


        RoutesViewModel viewModel = ViewModelProviders.of(this).get(RoutesViewModel.class);
        // Arguments go into this activity's view model before the fragment is added, so a fragment
        // that gets the view model from this activity finds them already set.
        viewModel.setArguments(getIntent());


        // After recreation the fragment manager restores the map fragment by itself. Adding it
        // again would stack a second copy.
        if(savedInstanceState == null){
            Log.d(TAG, "Nera instanco, kuriu nauja mapsa");
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    new RoutesnewMapFragment()).commit();
        } else {
            Log.d(TAG, "LOADINT SENAJI");
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Log.d(TAG, "onOptionsItemSelected()");

        switch (menuItem.getItemId()) {
            // The up arrow acts like back, and the item is still passed to super afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public int getStatusbarColor() {
        return Color.TRANSPARENT;
    }

}
