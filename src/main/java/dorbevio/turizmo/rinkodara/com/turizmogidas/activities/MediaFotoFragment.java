/*
 * Shows one photo filling its page, loaded by Glide from the url stored in the fragment arguments.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * One photo page of the media slider. The url is a web address or the path of a cached file.
 */
public class MediaFotoFragment extends Fragment {
    private static final String TAG = MediaFotoFragment.class.getSimpleName();
    private static final String BUNDLE_URL = "url";

    /**
     * The url goes into the arguments bundle rather than a field, so it is restored when the
     * system recreates the fragment.
     */
    public static MediaFotoFragment newInstance(String url) {
        Log.d(TAG, "newInstance() " + url);
        Bundle args = new Bundle();
        args.putString(BUNDLE_URL, url);
        MediaFotoFragment fragment = new MediaFotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getContext());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // centerInside scales the photo down to fit whole without cropping; no_photo shows while
        // it loads.
        GlideApp.with(this)
                .load(getArguments().getString(BUNDLE_URL))
                .placeholder(R.drawable.no_photo)
                .centerInside()
                .into(image);
        return image;
    }
}
