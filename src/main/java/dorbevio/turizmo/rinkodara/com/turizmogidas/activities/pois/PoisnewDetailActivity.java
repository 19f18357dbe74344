/*
 * Hosts a PoisnewDetailFragment full screen, passing on the POI id and the map-origin flag from
 * the intent.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

/**
 * Single pane POI detail. Extras: "poiId", and "mapCall" when opened from a map card.
 */
public class PoisnewDetailActivity extends BaseActivity {

    private static final String TAG = PoisnewDetailActivity.class.getSimpleName();

    /**
     * Sets only the poiId extra; the mapCall flag is read later with false as its default.
     */
    public static Intent newInstance(Context context, int poiId) {
        Log.d(TAG, "newInstance(): " + poiId);
        Intent intent = new Intent(context, PoisnewDetailActivity.class);
        intent.putExtra("poiId", poiId);
        return intent;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate() " + Utils.extras(getIntent()));
        // the fragment brings its own toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // the restored fragment keeps its arguments
        if (savedInstanceState == null) {
            // A missing poiId becomes 0, which the fragment then looks up like any other id.
            PoisnewDetailFragment fragment = PoisnewDetailFragment.newInstance(getIntent().getIntExtra("poiId", 0));
            // This works because newInstance always sets an arguments bundle, and the flag has to
            // be added before the commit, while the fragment is not yet created.
            fragment.getArguments().putBoolean(PoisnewDetailFragment.BUNDLE_MAP_CALL, getIntent().getBooleanExtra("mapCall", false));
            // android.R.id.content puts the fragment in the activity's root content view, so the
            // activity needs no layout of its own.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
