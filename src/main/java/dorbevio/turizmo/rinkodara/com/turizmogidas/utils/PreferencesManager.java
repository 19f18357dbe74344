package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Integer app settings. "DB_VERSION" falls back to the schema version the app ships with.
 */
public class PreferencesManager {
    private static final String PREFS = "app_prefs";
    private static final String KEY_DB_VERSION = "DB_VERSION";
    private static final int DB_VERSION = 23;

    private final SharedPreferences prefs;

    private PreferencesManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance(Context context) {
        // the platform caches the preferences, so an instance per call is cheap
        return new PreferencesManager(context.getApplicationContext());
    }

    public int getPrefValue(String key) {
        return prefs.getInt(key, KEY_DB_VERSION.equals(key) ? DB_VERSION : 0);
    }
}
