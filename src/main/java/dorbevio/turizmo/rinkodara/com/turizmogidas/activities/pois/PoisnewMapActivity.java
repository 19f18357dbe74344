/*
 * Hosts the POI map screen in portrait only, adding a PoisnewMapFragment into the content view. It
 * shares an activity-scoped PoisViewModel with that fragment: on first creation the intent extras
 * seed the filter and may activate a single POI, which makes the window detail-only. Back presses
 * first clear an active POI unless the window is detail-only. newInstanceByMainCat builds the
 * launch intent for a category type.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.lifecycle.ViewModelProviders;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class PoisnewMapActivity extends BaseActivity {

    private static final String TAG = PoisnewMapActivity.class.getSimpleName();
    private PoisViewModel viewModel;

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        expandThroughCutouts(1);
        // In landscape this activity finishes immediately, before any ViewModel or fragment setup.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            finish();
            return;
        }
        Log.d(TAG, "RECEIVED INTENT: " + Utils.extras(getIntent()));

        // Scoped to this activity, so the fragment gets the same instance and sees the filter and
        // active POI set here.
        viewModel = ViewModelProviders.of(this).get(PoisViewModel.class);
        // On recreation the ViewModel already holds the filter and active POI, so the intent is
        // applied only on the first creation.
        if(savedInstanceState != null){
            Log.d(TAG, "YRA savedInstanceState, leaving old fragments activity intent ");
        }else{
            viewModel.getFilter().setFilterFromIntent(getIntent().getExtras());
            //jei per intenta atejo poiId, activuojam tuoju poi ir nustatom, kad nera sarasas
            int poiId = getIntent().getExtras().getInt("poiId", 0);
            // A positive poiId opens one POI in detail-only mode; the fragment then skips loading
            // the filtered list.
            if(poiId > 0) {
                viewModel.setActivePoi(poiId);
                viewModel.setIsDetailOnlyWindow(true);
            }

        }
        // A map fragment restored by the FragmentManager is kept, so recreation does not add a
        // second one.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            PoisnewMapFragment fragment = new PoisnewMapFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        // With a POI active in the list mode, back only deselects it (id 0), and a second back
        // leaves the screen.
        if(viewModel.getActivePoi().getValue() != null){
            if(viewModel.isDetailOnlyWindow()){
                //atejo tik vieno poi perziurai, paliekam standartini elgesi
                super.onBackPressed();
            }else{
                //tereikia tik aktyvu poi nuimti
                viewModel.setActivePoi(0);
            }
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean usesGPS() {
        return true;
    }

    /**
     * The bundle carries an empty category list plus the type. For example, setType("x") gives
     * cats [] and type "x", so the filter falls back to TypeModel("x") categories.
     */
    public static Intent newInstanceByMainCat(Activity activity, String catKey){
        Log.d(TAG, "newInstance()");
        PoisnewFilter f = new PoisnewFilter();
        f.setType(catKey);
        Intent intent = new Intent(activity, PoisnewMapActivity.class);
        intent.putExtras(f.makeBundle());
        return intent;
    }

    @Override
    public int getStatusbarColor() {
        return Color.TRANSPARENT;
    }


}
