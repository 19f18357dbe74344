/*
 * Builds the home screen's list of section buttons. onCreate only inflates the layout and finds
 * the home_sections container. onResume empties that container and refills it each time, in this
 * order: an optional user name line, one button per distinct category type read through
 * CategoryDao, fixed buttons for routes, games, QR scanner and news, then either logout or login
 * buttons depending on App.user. addButton makes every button, and each one opens another activity
 * through an intent.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameRegionListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news.NewsListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.TypeModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Home screen: a button for every section of the guide, one per POI type of the loaded categories.
 */
public class HomeActivity extends BaseActivity {
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Container that onResume clears and refills; it is set in onCreate, which runs before any
     * onResume.
     */
    private LinearLayout sections;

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
        setContentView(R.layout.activity_home);
        setSupportActionBar(findViewById(R.id.toolbar));
        sections = findViewById(R.id.home_sections);
    }

    /**
     * Rebuilt on every resume, so a login or logout made meanwhile shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first stops resumes from stacking buttons: without it, coming back to this
        // screen twice would show every section three times.
        sections.removeAllViews();

        // The name line appears only while logged in, and always above all buttons.
        if (App.user.isLoggedIn()) {
            TextView userName = new TextView(this);
            userName.setText(App.user.getUserName());
            sections.addView(userName);
        }

        // Each type gets its own lambda capturing that type, so a tap opens the POI list for that
        // type's key; with no stored categories no type buttons appear, but the fixed buttons
        // below still do.
        for (TypeModel type : TypeModel.fromStringArray(getTypeKeys(), true)) {
            addButton(TypeModel.getTypeTitle(this, type.getKey()),
                    v -> startActivity(PoisnewActivity.newInstanceByMainCat(this, type.getKey())));
        }
        addButton(getString(R.string.ui_home_routes), v -> startActivity(RoutesnewActivity.newInstance(this)));
        addButton(getString(R.string.ui_home_games), v -> startActivity(GameRegionListActivity.newInstance(this, true)));
        addButton(getString(R.string.ui_home_qr), v -> startActivity(new Intent(this, QRscannerActivity.class)));
        addButton(getString(R.string.ui_home_news), v -> startActivity(new Intent(this, NewsListActivity.class)));

        // Logged in gives one logout button; logged out gives two login buttons, Facebook and
        // Google, told apart by the "type" extra.
        if (App.user.isLoggedIn()) {
            addButton(getString(R.string.ui_home_logout), v -> startActivity(new Intent(this, LoginActivity.class).putExtra("logout", true)));
        } else {
            addButton(getString(R.string.ui_home_login_facebook), v -> startActivity(new Intent(this, LoginActivity.class).putExtra("type", LoginActivity.TYPE_FB)));
            addButton(getString(R.string.ui_home_login_google), v -> startActivity(new Intent(this, LoginActivity.class).putExtra("type", LoginActivity.TYPE_GOOGLE)));
        }
    }

    /**
     * The distinct category types in the order the categories come.
     */
    private String[] getTypeKeys() {
        // A LinkedHashSet drops repeats but keeps first-seen order: categories of types a, b, a
        // give the keys a, b.
        Set<String> keys = new LinkedHashSet<>();
        for (CategoryModel cat : new CategoryDao().getAll()) {
            keys.add(cat.getType());
        }
        return keys.toArray(new String[0]);
    }

    private void addButton(String text, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(onClick);
        // Full width and natural height, appended below whatever onResume added before.
        sections.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
