/*
 * Opens a fullscreen image slider over a list of media items, starting at a given position;
 * newInstance packs the list as media ids, and onCreate hands those ids and the position to an
 * ImageSliderView.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.ImageSliderView;

import java.util.ArrayList;
import java.util.List;

public class MediaSliderActivity extends BaseActivity {

    private static final String TAG = MediaSliderActivity.class.getSimpleName();
    /**
     * Extra keys shared by newInstance and onCreate.
     */
    private static String BUNDLE_POS = "pos";
    private static String BUNDLE_FOTO_LIST = "foto_list";

    public static Intent newInstance(Context context, List<MediaModel> fotoList, int pos) {
        Log.d(TAG, "newInstance()");

        Intent intent = new Intent(context, MediaSliderActivity.class);
        intent.putExtra(BUNDLE_POS, pos);
        // The list travels as integer ids from toIntList, not as models, so the intent carries
        // only plain integers.
        intent.putExtra(BUNDLE_FOTO_LIST, MediaModel.toIntList(fotoList));

        return intent;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // The fullscreen flag is set on the decor view before the layout is inflated.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.media_slider_layout);

        // onCreate needs the extras that newInstance writes; a missing list comes back null here.
        // A missing position defaults to 0, the first item.
        ArrayList<Integer> fotoList = getIntent().getIntegerArrayListExtra(BUNDLE_FOTO_LIST);
        int pos = getIntent().getIntExtra(BUNDLE_POS, 0);
        Log.d(TAG, "fotoList: " + fotoList.toString());

        ImageSliderView imageSliderView = findViewById(R.id.sliderView);
        imageSliderView.addMediaList(fotoList);
        imageSliderView.setCurrentFrame(pos);
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }

}
