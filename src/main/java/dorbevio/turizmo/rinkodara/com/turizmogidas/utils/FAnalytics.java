package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not served here: the events are only written to
 * the log.
 */
public class FAnalytics {
    private static final String TAG = FAnalytics.class.getSimpleName();

    public static void logOpenList(Context context, String listName) {
        Log.d(TAG, "event open_list: list=" + listName);
    }

    public static void logOpenListItem(Context context, String itemName, String listName) {
        Log.d(TAG, "event open_list_item: list=" + listName + ", item=" + itemName);
    }
}
