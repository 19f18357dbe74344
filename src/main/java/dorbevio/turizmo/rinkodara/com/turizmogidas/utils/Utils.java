/*
 * Static helpers used across the app: seconds timestamps, text checks and HTML to plain text,
 * intent building and intent logging, file copying and file naming, distance text, and the
 * comma-separated form in which lists of ints are stored. stringToIntgerList and intArrayToString
 * read and write that form, e.g. [3, 7] becomes "3,7" and "3,7" becomes [3, 7] again.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class Utils {

    public static Context getContext() {
        // Returns the application context from App, valid for the life of the process.
        return App.getAppContext();
    }

    /**
     * @return seconds since the epoch
     */
    public static long getTimestamp() {
        // Integer division truncates, e.g. 12999 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * @return true for null and for text with nothing but whitespace
     */
    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty, e.g. "  " gives true.
        return text == null || text.trim().isEmpty();
    }

    /**
     * Action and extras of the intent as text, for logging.
     */
    public static String extras(Intent intent) {
        if (intent == null) return "intent=null";
        StringBuilder sb = new StringBuilder("action=").append(intent.getAction()).append(" {");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Each pair ends with "; ", e.g. "action=null {id=5; }".
                sb.append(key).append('=').append(extras.get(key)).append("; ");
            }
        }
        return sb.append('}').toString();
    }

    /**
     * Plain text of an HTML string; null gives an empty string.
     */
    public static String stripHtml(String html) {
        if (html == null) return "";
        // trim drops the line breaks the HTML conversion leaves around block elements such as
        // paragraphs.
        return fromHtml(html).toString().trim();
    }

    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY keeps the output the same as the single-argument call used below
        // API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static boolean isIntegerInArray(List<Integer> list, Integer value) {
        return list.contains(value);
    }

    public static int getTravelTypeDrawableId(String travelType) {
        if ("bike".equals(travelType)) return R.drawable.travel_bike;
        if ("car".equals(travelType)) return R.drawable.travel_car;
        // Any other value, null included, gives the walking drawable.
        return R.drawable.travel_walk;
    }

    public static String stringToSafeFilename(String text, int maxLen) {
        // Each run of characters other than letters, digits, underscore and hyphen becomes one
        // underscore, e.g. "Old town: tour" becomes "Old_town_tour" before the cut to maxLen.
        String name = text == null ? "" : text.replaceAll("[^\\p{L}\\p{N}_-]+", "_");
        return name.length() > maxLen ? name.substring(0, maxLen) : name;
    }

    public static void copyFile(File src, File dst) throws IOException {
        FileUtils.copyFile(src, dst);
    }

    /**
     * Intent that opens a map or navigation app at the location.
     */
    public static Intent getNavigationIntent(Location location) {
        String latLng = location.getLatitude() + "," + location.getLongitude();
        // The coordinates appear both as the geo point and as the query, so the opened app can
        // mark that place.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latLng + "?q=" + latLng));
    }

    /**
     * @return e.g. "850 m" or "1.2 km"
     */
    public static String formatDistance(double meters) {
        // One decimal for kilometres, e.g. 1234 m gives "1.2 km".
        return PrettyDistance.getString(meters, 1, true);
    }

    /**
     * Reads the "1,2,3" form written by intArrayToString. Null or empty text gives an empty list.
     */
    public static List<Integer> stringToIntgerList(String text) {
        List<Integer> list = new ArrayList<>();
        if (isEmpty(text)) return list;
        for (String part : text.split(",")) {
            // Spaces around parts are allowed, e.g. "1, 2" gives [1, 2]; a non-numeric part throws
            // NumberFormatException.
            list.add(Integer.valueOf(part.trim()));
        }
        return list;
    }

    public static String intArrayToString(List<Integer> list) {
        // A null list gives "", which stringToIntgerList reads back as an empty list.
        if (list == null) return "";
        StringBuilder sb = new StringBuilder();
        for (Integer i : list) {
            if (sb.length() > 0) sb.append(',');
            sb.append(i);
        }
        return sb.toString();
    }
}
