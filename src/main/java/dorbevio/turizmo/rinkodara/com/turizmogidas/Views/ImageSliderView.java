/*
 * Image carousel built from a ViewPager, backed by a fragment adapter, with left and right arrow
 * buttons that each step one page. Each media id given to addMediaList is looked up and becomes
 * one page: a MediaFoto360Fragment when the record reports is360, otherwise a MediaFotoFragment.
 * Page changes from swiping or from the arrows reach onPageSelected, which keeps
 * currentPagerPosition in step and hides the arrow at either end.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.MediaFoto360Fragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.MediaFotoFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.ImageSliderAdapter;

import java.util.ArrayList;

public class ImageSliderView extends FrameLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = ImageSliderView.class.getSimpleName();
    private int currentFrame;
    private View leftButton;
    private View rightButton;
    private ImageSliderAdapter adapter;
    private ArrayList<Integer> mediaList;
    /**
     * Index of the page shown. Both setCurrentFrame and onPageSelected update it, and the arrows
     * step from it.
     */
    private int currentPagerPosition = 0;
    private ViewPager viewPager;


    public ImageSliderView(Context context) {
        super(context);
        Log.d(TAG, "ImageSliderView(Context context)");
        initializeViews(context);
    }

    public ImageSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "ImageSliderView(Context context, AttributeSet attrs)");
        initializeViews(context);
    }

    public ImageSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
        Log.d(TAG, "ImageSliderView(Context context, AttributeSet attrs, int defStyle)");
    }

    private void initializeViews(Context context) {
        Log.d(TAG, "initializeViews()");
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.image_slider_view, this);
        leftButton = findViewById(R.id.slideLeft);
        rightButton = findViewById(R.id.slideRight);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        viewPager = findViewById(R.id.image_slider);
        // Listening here lets swipes, not just arrow taps, update the tracked position and arrow
        // visibility.
        viewPager.addOnPageChangeListener(this);

        // The cast requires this view to be created with an AppCompatActivity context, whose
        // fragment manager hosts the page fragments; any other context throws ClassCastException.
        adapter = new ImageSliderAdapter(((AppCompatActivity) context).getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onHover()");
        switch (view.getId()) {
            case R.id.slideLeft:
                // One page back from the tracked position, e.g. from 3 to 2; the next case goes
                // one page forward.
                setCurrentFrame(currentPagerPosition - 1);
                break;
            case R.id.slideRight:
                setCurrentFrame(currentPagerPosition + 1);
                break;
        }
    }

    public void addMediaList(ArrayList<Integer> mediaList) {
        Log.d(TAG, "addMediaList(): " + mediaList.toString());
        for (Integer mediaId : mediaList) {
            MediaModel media = MediaModel.byId(mediaId);

            // 360 media pass only their id to the fragment, while plain photos pass a URL taken
            // from the record.
            if (media.is360()) {
                adapter.addFragment(MediaFoto360Fragment.newInstance(media.getId()));
            } else {
                adapter.addFragment(MediaFotoFragment.newInstance(media.getAnyUrl()));
            }
        }
        // Notifying the adapter after the loop makes the pager pick up all the newly added pages
        // at once.
        adapter.notifyDataSetChanged();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Called by the ViewPager once a page becomes current, whether through a swipe or through
     * setCurrentFrame.
     */
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected()");
        currentPagerPosition = position;
        // Arrows
        if (currentPagerPosition == 0) {
            // Left arrow
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }
        // Right arrow
        if (currentPagerPosition + 1 >= adapter.getCount()) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public void onPageScrollStateChanged(int state) {

    }

    public void setCurrentFrame(int position) {
        currentPagerPosition = position;

        // Smooth scrolling animates the move; the resulting page change triggers onPageSelected,
        // which then updates the arrows.
        viewPager.setCurrentItem(position, true);
    }
}
