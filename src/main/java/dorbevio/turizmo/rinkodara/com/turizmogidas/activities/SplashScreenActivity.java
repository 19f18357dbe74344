/*
 * Shows a splash layout, then moves on by one of two paths decided by App.user.getDbTimestamp().
 * With a positive timestamp it starts DataUpdateService for the current language and waits for its
 * "update_processed" local broadcast. The callback given to loader.onDisplay then acts on the
 * status in that broadcast, showing an optional toast and opening the home activity. Otherwise it
 * opens language selection after SPLASH_SCREEN_TIME. The receiver holds back a broadcast that
 * arrives while the activity is below STARTED, and onResume replays it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataUpdateService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Loader2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class SplashScreenActivity extends BaseActivity {

  /**
   * Both delays are 3000 ms: SPLASH_SCREEN_TIME on the language path, DELAY for the loader on the
   * update path.
   */
  private static final int SPLASH_SCREEN_TIME = 3000; // in milliseconds
  private static String TAG = SplashScreenActivity.class.getSimpleName();
  private static final int DELAY = 3000;
  private Loader2 loader;
  /**
   * Broadcast kept for replay in onResume; null when nothing is pending.
   */
  private Intent finishedUpdate;

  @Override
  protected String tag() {
    return TAG;
  }

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate()");

    // The NEVER mode keeps the layout out of any display cutout area.
    expandThroughCutouts(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);

    setContentView(R.layout.splash_act);
    loader = new Loader2(this);
    // The receiver is registered for the activity's whole life, so a broadcast sent while it is
    // stopped is kept in finishedUpdate.
    LocalBroadcastManager.getInstance(getApplicationContext())
      .registerReceiver(mUpdateServiceReceiver, new IntentFilter("update_processed"));
    if (App.user.getDbTimestamp() > 0) {
      loader.displayDelayed(DELAY);
      // The service gets the stored timestamp along with the language; its broadcast, not a timer,
      // drives the next step on this path.
      startService(DataUpdateService.newInstance(LocaleHelper.getLanguage(getApplicationContext()), App.user.getDbTimestamp()));
    } else {
      // Handler() binds to the looper of the calling thread, here the main thread in onCreate, so
      // the launch runs on the UI thread.
      new Handler().postDelayed(() -> launchLanguageSelect(), SPLASH_SCREEN_TIME);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // An update that finished while the activity was stopped is handled now.
    if (finishedUpdate != null) mUpdateServiceReceiver.onReceive(this, finishedUpdate);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregistering here pairs with the registration in onCreate.
    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mUpdateServiceReceiver);
  }

  private BroadcastReceiver mUpdateServiceReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d(TAG, "mUpdateServiceReceiver() " + Utils.extras(intent));
      if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
        finishedUpdate = intent;
        return;
      }
      // Cleared before handling, so a replayed broadcast is acted on only once.
      finishedUpdate = null;
      // A missing status extra counts as STATUS_FAILED.
      int result = intent.getIntExtra("update_status", DataUpdateService.STATUS_FAILED);
      loader.onDisplay(() -> {
        Log.d(TAG, "onDelayEnd()");
        switch (result) {
          case DataUpdateService.STATUS_ALREADY_UPTODATE:
            Log.d(TAG, "RECEIVED: STATUS_ALREADY_UPTODATE");
            break;
          case DataUpdateService.STATUS_UPDATED:
            Log.d(TAG, "RECEIVED: STATUS_UPDATED");
            Toast.makeText(Utils.getContext(), R.string.data_updated, Toast.LENGTH_LONG).show();
            break;
          case DataUpdateService.STATUS_FAILED:
            Log.e(TAG, "RECEIVED: STATUS_FAILED");
            break;
        }
        // Every status, even an unknown value, ends in opening the home activity; only
        // STATUS_UPDATED adds a toast.
        startActivity(FlavorConfig.getHomeActivityIntent(getApplicationContext()));
      });
    }
  };

  /**
   * Opens the language selection screen.
   */
  private void launchLanguageSelect() {
    Log.d(TAG, "launchNextActivity()");
    Intent i = new Intent(getApplicationContext(), LanguageSelectActivity.class);
    i.putExtra("fromLaunchScreen", true);
    startActivity(i);
  }

  @Override
  protected boolean usesGPS() {
    return false;
  }
}
