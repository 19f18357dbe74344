/*
 * Fills a ListView built in code with at most NEWS_LIMIT news entries from FirestoreHandler, using
 * the platform's two-line row layout. The adapter is set only inside the fetch callback, so the
 * list stays empty until the data arrives. Each row shows the entry's name and publish date, and
 * tapping it starts NewsDetailActivity with that entry's id.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.NewsModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events.EventListViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.FirestoreHandler;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

/**
 * News list screen: the published news, newest first; a tap opens the entry. It uses no GPS.
 */
public class NewsListActivity extends BaseActivity {
    private static final String TAG = NewsListActivity.class.getSimpleName();
    /**
     * Largest number of entries requested from getNewsList.
     */
    private static final int NEWS_LIMIT = 20;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setTitle(R.string.ui_home_news);
        ListView list = new ListView(this);
        setContentView(list);

        // published news, newest first; a tap opens the entry
        FirestoreHandler.getNewsList(NEWS_LIMIT, newsList -> {
            // The callback uses the list's size without a null check, so it expects a non-null
            // list.
            Log.d(TAG, "getNewsList.onReceived(): " + newsList.size());
            // Passing text1 as the field id makes the base adapter write each item's toString into
            // text1. getView then replaces that text with the name.
            list.setAdapter(new ArrayAdapter<NewsModel>(this, android.R.layout.simple_list_item_2, android.R.id.text1, newsList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    NewsModel news = getItem(position);
                    // The base getView reuses convertView when it can, so every field set below
                    // must be set again each time.
                    View item = super.getView(position, convertView, parent);
                    ((TextView) item.findViewById(android.R.id.text1)).setText(news.getName());
                    ((TextView) item.findViewById(android.R.id.text2)).setText(news.getPublishDate());
                    // The click listener is replaced on every bind, so a recycled row opens the
                    // entry it shows now and not the one it showed before.
                    item.setOnClickListener(v -> startActivity(NewsDetailActivity.getInstance(NewsListActivity.this, news.getId())));
                    return item;
                }
            });
        });
    }
}
