/*
 * Persists the chosen language in the private "locale" preferences and applies it to the JVM
 * default Locale and to the resources. Both the given context's and the application context's
 * resources are updated. getLanguage falls back to the flavor's default language when nothing has
 * been stored yet.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import java.util.Locale;

/**
 * Stores the app language chosen by the user and applies it to the resources.
 */
public class LocaleHelper {
    private static final String TAG = LocaleHelper.class.getSimpleName();
    private static final String PREFS = "locale";
    private static final String KEY_LANG = "lang";

    public static String getLanguage(Context context) {
        return prefs(context).getString(KEY_LANG, FlavorConfig.getDefaultLang());
    }

    public static void setLocale(Context context, String lang) {
        Log.d(TAG, "setLocale(): " + lang);
        // apply() writes to disk asynchronously, but the in-memory preferences already return the
        // new value to getLanguage.
        prefs(context).edit().putString(KEY_LANG, lang).apply();

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        // Updated separately because an activity context and the application context may each hold
        // their own Configuration.
        updateResources(context.getApplicationContext().getResources(), locale);
    }

    private static void updateResources(Resources res, Locale locale) {
        // Copies the current configuration so that only the locale changes.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
