package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events.EventListViewModel;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

/**
 * News list screen. It overrides only the BaseActivity tag and GPS hooks and reports no GPS use.
 */
public class NewsListActivity extends BaseActivity {
    private static final String TAG = NewsListActivity.class.getSimpleName();

    private EventListViewModel viewModel;
    private SectionedRecyclerViewAdapter sectionAdapter;
    private SectionParameters sectionParameters;

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }


}
