/*
 * Shows one news entry whose id arrives as an intent extra. onCreate checks the id, gets the view
 * model and starts the load, then hides the text views and subscribes to the view model's
 * LiveData. Each non-empty field of a loaded entry fills and reveals its view. An error emission
 * or a missing id shows a toast and leaves the screen. The options menu observes the same entry to
 * choose a share URL, and getInstance builds the intent carrying the id that onCreate reads.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class NewsDetailActivity extends BaseActivity {
    private static final String TAG = NewsDetailActivity.class.getSimpleName();


    /**
     * getInstance stores the news id under this key and onCreate reads it back.
     */
    private static String BUNDLE_ID = "id";
    private Menu mOptionsMenu;


    private NewsDetailViewModel viewModel;
    private ImageView image;
    private TextView name;
    private TextView date_startEnd;
    private TextView description;
    private String newsId;
    /**
     * Stays null until the menu observer finds a non-empty sharable or web URL. While it is null
     * the share item is hidden and a share tap does nothing.
     */
    private String sharableUrl = null;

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

        setContentView(R.layout.activity_news_detail);

        // setup action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.news_detail_toolbar_title);

        newsId = getIntent().getStringExtra(BUNDLE_ID);

        // A null or empty id leaves the screen before a view model is created, so viewModel stays
        // null; onCreateOptionsMenu checks for that.
        if (newsId == null || newsId.isEmpty()) {
            Log.d(TAG, "newsId: " + newsId);
            newsNotFoundError();
        } else {
            viewModel = ViewModelProviders.of(this).get(NewsDetailViewModel.class);
            viewModel.loadEntry(newsId);
            initViews();
            initDataObservers();

        }
    }

    private void initViews() {
        image = findViewById(R.id.image);
        name = findViewById(R.id.name);
        description = findViewById(R.id.description);
        date_startEnd = findViewById(R.id.date_start_end);

        // The text views start hidden and are shown only for non-empty fields, so an entry with an
        // empty name never shows a blank title. The image's visibility is set on every emission
        // instead.
        name.setVisibility(View.GONE);
        description.setVisibility(View.GONE);
        date_startEnd.setVisibility(View.GONE);
    }

    private void initDataObservers() {

        viewModel.getNewsModel().observe(this, newsModel -> {
            Log.d(TAG, "getEvent(): " + newsModel);
            if (newsModel == null) return;

            // The fields are only tested for emptiness, not null. A text view revealed by one
            // emission stays visible even if a later emission has that field empty.
            if (! newsModel.getPhoto().isEmpty()) {
                GlideApp.with(this).load(newsModel.getPhoto()).centerCrop().into(image);
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }

            if (! newsModel.getName().isEmpty()) {
                name.setText(newsModel.getName());
                name.setVisibility(View.VISIBLE);
            }

            if (! newsModel.getText().isEmpty()) {
                description.setText(Utils.fromHtml(newsModel.getText()));
                description.setVisibility(View.VISIBLE);
            }

            if (! newsModel.getPublishDate().isEmpty()) {
                date_startEnd.setText(newsModel.getPublishDate());
                date_startEnd.setVisibility(View.VISIBLE);
            }

        });

        // Any error code, whatever its value, is treated as not found.
        viewModel.getError().observe(this, errorCode -> {
            Log.d(TAG, "getError(): " + errorCode);
            newsNotFoundError();
        });

    }


    private void newsNotFoundError() {
        Toast.makeText(this, R.string.error_object_not_found, Toast.LENGTH_LONG).show();
        onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_detail_menu, menu);
        mOptionsMenu = menu;


        // Check if share url available
        if (viewModel != null) viewModel.getNewsModel().observe(this, newsModel -> {
            if (newsModel == null) return;
            // The sharable URL wins over the web URL. For example, an empty sharable URL and a
            // non-empty web URL share the web URL. If both are empty, sharableUrl keeps its
            // earlier value, which starts as null and hides the item.
            if (! newsModel.getUrlSharable().isEmpty()) {
                sharableUrl = newsModel.getUrlSharable();
            } else if (! newsModel.getUrlWeb().isEmpty()) {
                sharableUrl = newsModel.getUrlWeb();
            }
            // hide menu item if no url available
            mOptionsMenu.findItem(R.id.share).setVisible(sharableUrl != null);
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                // The tap counts as handled even when there is no URL to share.
                if (sharableUrl != null) shareURL(sharableUrl);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed()");
    }


    /**
     * Builds the intent that opens this screen for the given news id, stored under BUNDLE_ID.
     */
    public static Intent getInstance(Context context, String id) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(BUNDLE_ID, id);
        return intent;
    }
}
