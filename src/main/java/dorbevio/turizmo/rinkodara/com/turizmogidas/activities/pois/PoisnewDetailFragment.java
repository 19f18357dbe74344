/*
 * Builds a POI detail page from the POI stored under the id in its arguments. onCreateView reads
 * the POI from PoiDao, fills the text rows and hides empty ones, adds a tappable photo strip, sets
 * up audio and thumb voting, and shows a map button only outside map contexts. The AudioController
 * created there receives onResume and onDestroy, and thumb votes are written back through
 * PoiDao.update.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.AudioController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.MediaSliderActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.ThumbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

/**
 * One POI: photos, texts, contacts, audio and thumbs. Used in the POI and route sidebars and in
 * PoisnewDetailActivity.
 */
public class PoisnewDetailFragment extends Fragment {

    private static final String TAG = PoisnewDetailFragment.class.getSimpleName();
    private static final String BUNDLE_POI_ID = "poiId";
    /**
     * Package-private so PoisnewDetailActivity can add the flag to the arguments; when it is true
     * the map button is hidden.
     */
    static final String BUNDLE_MAP_CALL = "mapCall";

    private PoiModel2 poi;
    /**
     * Null unless the POI has an audio file, which is why both lifecycle forwards check it.
     */
    private AudioController audioController;

    public static PoisnewDetailFragment newInstance(int poiId) {
        Log.d(TAG, "newInstance(): " + poiId);
        Bundle args = new Bundle();
        args.putInt(BUNDLE_POI_ID, poiId);
        PoisnewDetailFragment fragment = new PoisnewDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        View v = inflater.inflate(R.layout.poisnew_detail_fragment, container, false);
        Toolbar toolbar = v.findViewById(R.id.poi_detail_toolbar);
        // The navigation icon acts like the Back key of the hosting activity.
        toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());

        poi = new PoiDao().get(getArguments().getInt(BUNDLE_POI_ID));
        // A missing POI gives a toast, then leaves only the untitled toolbar and hides the
        // content.
        if (poi == null) {
            Toast.makeText(getContext(), R.string.error_object_not_found, Toast.LENGTH_LONG).show();
            v.findViewById(R.id.poi_detail_content).setVisibility(View.GONE);
            return v;
        }
        toolbar.setTitle(poi.getName());
        ((TextView) v.findViewById(R.id.poi_detail_name)).setText(poi.getName());
        ((TextView) v.findViewById(R.id.poi_detail_category)).setText(poi.getCatName());

        TextView description = v.findViewById(R.id.poi_detail_description);
        if (Utils.isEmpty(poi.getDescription())) {
            description.setVisibility(View.GONE);
        } else {
            // The description is HTML; LinkMovementMethod makes its links tappable instead of
            // plain text.
            description.setText(Utils.fromHtml(poi.getDescription()));
            description.setMovementMethod(LinkMovementMethod.getInstance());
        }
        setRow(v.findViewById(R.id.poi_detail_address), poi.address);
        setRow(v.findViewById(R.id.poi_detail_phone), poi.phone);
        setRow(v.findViewById(R.id.poi_detail_email), poi.email);
        setRow(v.findViewById(R.id.poi_detail_url), poi.url);

        loadPhotos(v.findViewById(R.id.poi_detail_photos));

        AudioPlayerView playerView = v.findViewById(R.id.audio_player_frame);
        MediaModel audioMedia = poi.getAudioMedia();
        // Without audio media or without its file, the player is hidden and no controller is
        // created.
        if (audioMedia == null || audioMedia.getFile() == null) {
            playerView.setVisibility(View.GONE);
        } else {
            audioController = new AudioController(getActivity(), playerView, "PoiDetail");
            audioController.loadAudio(audioMedia.getFile(), false);
        }

        ThumbHelper thumbHelper = new ThumbHelper(v);
        // The callback gets the new rate and, when the user voted, that vote; both are stored on
        // the POI, which is then saved through PoiDao.
        thumbHelper.setCallbackListener((int rate, Integer userVote) -> {
            if (userVote != null) {
                poi.setUserThumbVote(userVote);
                Toast.makeText(App.getAppContext(), R.string.msg_thumb_vote_saved, Toast.LENGTH_SHORT).show();
            }
            poi.thumbRate = rate;
            new PoiDao().update(poi);
        });
        thumbHelper.setVotableObject(poi);
        thumbHelper.showThumbElements();

        // opened from a map, or the map is beside the list: no map button
        View mapButton = v.findViewById(R.id.poi_detail_map);
        // isDualPane is checked on the hosting activity, so the fragment must sit in a
        // BaseActivity or this cast fails.
        if (getArguments().getBoolean(BUNDLE_MAP_CALL) || BaseActivity.isDualPane((BaseActivity) getActivity())) {
            mapButton.setVisibility(View.GONE);
        } else {
            mapButton.setOnClickListener(view -> {
                // the map's filter needs the type; the poiId makes it a detail-only window
                Intent intent = PoisnewMapActivity.newInstanceByMainCat(getActivity(), new CategoryDao().getTypeByCategory(poi.getCatId()));
                intent.putExtra(BUNDLE_POI_ID, poi.getId());
                startActivity(intent);
            });
        }
        return v;
    }

    private void setRow(TextView row, String value) {
        // Empty values hide the row, so no blank line is left.
        if (Utils.isEmpty(value)) {
            row.setVisibility(View.GONE);
        } else {
            row.setText(value);
        }
    }

    private void loadPhotos(LinearLayout photosLayout) {
        List<MediaModel> photos = poi.getPhotosMedia();
        // No photos hides the strip's parent, the whole container, not just the empty layout.
        if (photos.isEmpty()) {
            ((View) photosLayout.getParent()).setVisibility(View.GONE);
            return;
        }
        // 120 dp converted to pixels, with a 4:3 width: at density 2.0 that is 240 px high and 320
        // px wide.
        int height = (int) (120 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < photos.size(); i++) {
            // Copied to a final local so each click lambda keeps its own index.
            final int pos = i;
            ImageView img = new ImageView(getContext());
            img.setId(R.id.poi_detail_photo);
            img.setLayoutParams(new LinearLayout.LayoutParams(height * 4 / 3, height));
            // The 4 px right padding is in raw pixels and separates neighbouring thumbnails.
            img.setPadding(0, 0, 4, 0);
            GlideApp.with(this)
                    .load(photos.get(i).getAnyUrl())
                    .placeholder(R.drawable.no_photo)
                    .centerCrop()
                    .into(img);
            // The slider gets the full list and the tapped index, so it opens on that photo.
            img.setOnClickListener(view -> startActivity(MediaSliderActivity.newInstance(getContext(), photos, pos)));
            photosLayout.addView(img);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (audioController != null) {
            audioController.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded only when onCreateView created a controller.
        if (audioController != null) {
            audioController.onDestroy();
        }
    }
}
