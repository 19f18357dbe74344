/*
 * Lets the user choose which city's games to open. Every city from CityDao becomes a full-width
 * row with its photo and name, and tapping either part opens GameListActivity for that city.
 * newInstance can skip this screen: with autoSelect set and exactly one city, it returns an intent
 * that goes straight to that city's game list. It also sets the "dis" extra, which both activities
 * read to hide the up button.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.flaviofaria.kenburnsview.KenBurnsView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CityDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;

import java.util.List;

public class GameRegionListActivity extends BaseActivity {
    private static final String TAG = GameRegionListActivity.class.getSimpleName();
    /**
     * The literal value must stay equal to the "dis" key that GameListActivity reads, because that
     * screen uses the raw string rather than this constant.
     */
    private static final String DISABLE_UP_NAV = "dis";
    private LinearLayout regionLayout;

    public static Intent newInstance(Context context, boolean autoSelect) {
        if (autoSelect) {
            // open the game list directly if there is only one city
            List<CityModel> cityList = new CityDao().getAll();
            Log.d(TAG, "city count: " + cityList.size());
            // With zero or several cities, or when autoSelect is false, the caller gets an intent
            // for this chooser screen instead.
            if (cityList.size() == 1) {
                Intent intent = GameListActivity.newInstance(context, cityList.get(0).getId());
                intent.putExtra(DISABLE_UP_NAV, true);
                return intent;
            }
        }
        return new Intent(context, GameRegionListActivity.class);
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        expandThroughCutouts(1);
        setContentView(R.layout.game_region_list_act);
        setTitle(R.string.game_choose_city);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        regionLayout = (LinearLayout) findViewById(R.id.regionLayout);

        if (getSupportActionBar() != null) {
            // Mirrors the extra set by newInstance, so a launch that hides up navigation does the
            // same here.
            if (getIntent().getBooleanExtra(DISABLE_UP_NAV, false)) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(false);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }

        showLoadedList();

        // log event
        FAnalytics.logOpenList(this, "Game Cities");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_FILE_PERMISSIONS) {
            // Only the first result is checked; an empty array, as delivered when the request is
            // interrupted, shows no toast.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.error_no_permission_read_storage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }

    private void showLoadedList() {
        List<CityModel> cityList = new CityDao().getAll();
        Log.d(TAG, "showLoadedList() count: " + cityList.size());

        for (final CityModel city : cityList) {
            // Inflating without a parent drops the root layout params from the XML, so they are
            // set explicitly on the next line.
            View row = LayoutInflater.from(getApplicationContext()).inflate(R.layout.game_region_list_item, null);
            // Zero size plus weight 1 makes every row take an equal share of regionLayout along
            // its orientation, for example a third each for three cities.
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            Button cityNameButton = (Button) row.findViewById(R.id.btn);
            KenBurnsView kenBurnsView = (KenBurnsView) row.findViewById(R.id.burnsView);
            RelativeLayout regionBlock = (RelativeLayout) row.findViewById(R.id.regionBlock);

            MediaModel media = city.getPhotoMedia();

            // Cities without a photo keep whatever the layout shows by default in the
            // KenBurnsView.
            if (media != null) {
                Glide.with(this)
                        .load(media.getAnyUrl())
                        .into(kenBurnsView);
            }

            cityNameButton.setText(city.getName());

            // A single listener lets both the photo block and the name button open the same city,
            // captured per row through the final loop variable.
            View.OnClickListener onClickListener = v -> startActivity(GameListActivity.newInstance(getApplicationContext(), city.getId()));

            regionBlock.setOnClickListener(onClickListener);
            cityNameButton.setOnClickListener(onClickListener);

            regionLayout.addView(row);
        }
    }
}
