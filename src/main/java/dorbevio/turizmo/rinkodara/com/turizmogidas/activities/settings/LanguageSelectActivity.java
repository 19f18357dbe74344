/*
 * Lets the user pick English or Lithuanian, then downloads that language's guide data before
 * moving on. selectLanguage disables both buttons, shows progress, registers a local broadcast
 * receiver, applies the locale and starts DataUpdateService. The receiver waits for the service's
 * processed broadcast, unregisters itself, warns on failure and opens the flavor's home screen in
 * either case, finishing this activity. onDestroy unregisters the receiver too, covering the case
 * where the activity goes away before the broadcast arrives.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataUpdateService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

/**
 * Language choice: the guide data of the chosen language is downloaded, the language is applied and
 * the home screen opens.
 */
public class LanguageSelectActivity extends BaseActivity {
    private static final String TAG = LanguageSelectActivity.class.getSimpleName();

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
        Log.d(TAG, "onCreate() fromLaunchScreen=" + getIntent().getBooleanExtra("fromLaunchScreen", false));
        setContentView(R.layout.language_select_act);
        findViewById(R.id.lang_en).setOnClickListener(v -> selectLanguage("en"));
        findViewById(R.id.lang_lt).setOnClickListener(v -> selectLanguage("lt"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(updateReceiver);
    }

    private void selectLanguage(String lang) {
        Log.d(TAG, "selectLanguage(" + lang + ")");
        // The buttons are never re-enabled before the activity finishes, so a second tap cannot
        // register the receiver again or start a second download.
        findViewById(R.id.lang_en).setEnabled(false);
        findViewById(R.id.lang_lt).setEnabled(false);
        findViewById(R.id.lang_progress).setVisibility(View.VISIBLE);
        // Registered before the service starts, so the processed broadcast cannot arrive before
        // anyone listens.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(updateReceiver, new IntentFilter(DataUpdateService.ACTION_UPDATE_PROCESSED));
        // applied first: the download stores the media of the app's language (e.g. a POI's audio)
        LocaleHelper.setLocale(getApplicationContext(), lang);
        // timestamp 0: the database is rebuilt in the chosen language
        startService(DataUpdateService.newInstance(lang, 0));
    }

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the status extra counts as a failure.
            int status = intent.getIntExtra(DataUpdateService.BUNDLE_UPDATE_STATUS, DataUpdateService.STATUS_FAILED);
            Log.d(TAG, "update processed, status: " + status);
            // Unregistered on the first answer, so only one broadcast leads to the home screen.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);
            if (status == DataUpdateService.STATUS_FAILED) {
                Toast.makeText(getApplicationContext(), R.string.ui_lang_download_failed, Toast.LENGTH_LONG).show();
            }
            // The home screen opens after a failure as well; the user only sees the toast.
            startActivity(FlavorConfig.getHomeActivityIntent(getApplicationContext()));
            finish();
        }
    };
}
