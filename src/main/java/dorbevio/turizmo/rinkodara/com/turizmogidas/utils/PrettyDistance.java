package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import java.util.Locale;

/**
 * Distances as short text: under 1000 m in whole meters ("850 m"), otherwise in kilometers
 * ("1.2 km"). The number can be wrapped in tags, e.g. for bold text.
 */
public class PrettyDistance {
    private String tagOpen = "";
    private String tagClose = "";

    public void setNumberTag(String open, String close) {
        this.tagOpen = open;
        this.tagClose = close;
    }

    public String get(double meters) {
        return tagOpen + getString(meters, 1, false) + tagClose + " " + unit(meters);
    }

    /**
     * @param decimals decimals of a kilometer value
     * @param withUnit appends " m" or " km"
     */
    public static String getString(double meters, int decimals, boolean withUnit) {
        String number = meters < 1000
                ? String.valueOf(Math.round(meters))
                : String.format(Locale.US, "%." + decimals + "f", meters / 1000);
        return withUnit ? number + " " + unit(meters) : number;
    }

    private static String unit(double meters) {
        return meters < 1000 ? "m" : "km";
    }
}
