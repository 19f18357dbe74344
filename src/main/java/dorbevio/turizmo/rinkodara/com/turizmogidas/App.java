package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.facebook.FacebookSdk;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UserPreferencesManager;

/**
 * Application class: global context, database access and the user's stored state (user).
 */
public class App extends Application {
    private static final String TAG = App.class.getSimpleName();

    private static Context context;
    /**
     * Set first in onCreate, before any class that reads it (EventModel) is loaded.
     */
    public static UserPreferencesManager user;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        user = new UserPreferencesManager(context);
        Log.d(TAG, "onCreate() lang: " + user.getUserLangTag());
        LocaleHelper.setLocale(context, user.getUserLangTag());
        // ThumbHelper toasts through FacebookSdk.getApplicationContext()
        FacebookSdk.sdkInitialize(context);
    }

    public static Context getAppContext() {
        return context;
    }

    public static SQLiteDatabase getDb() {
        return DbHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Drops in-memory data built from the database, so it is rebuilt from the updated data.
     */
    public static void resetPermanentDataHolders() {
        Log.d(TAG, "resetPermanentDataHolders()");
        IconManager.reset();
    }
}
