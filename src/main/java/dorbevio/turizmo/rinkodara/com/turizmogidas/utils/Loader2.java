package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

/**
 * Keeps the splash screen shown for a minimum time: displayDelayed starts the timer and
 * onDisplay runs its action once that time has passed (at once if it already has).
 */
public class Loader2 {
    private static final String TAG = Loader2.class.getSimpleName();

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long displayAt = 0;

    public Loader2(Activity activity) {
        this.activity = activity;
    }

    public void displayDelayed(int ms) {
        displayAt = SystemClock.uptimeMillis() + ms;
    }

    /**
     * The action is skipped if the activity is finishing by then.
     */
    public void onDisplay(Runnable action) {
        long wait = Math.max(0, displayAt - SystemClock.uptimeMillis());
        Log.d(TAG, "onDisplay() in " + wait + " ms");
        handler.postDelayed(() -> {
            if (!activity.isFinishing()) action.run();
        }, wait);
    }
}
