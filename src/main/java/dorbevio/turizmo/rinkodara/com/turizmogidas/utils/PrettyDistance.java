package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import java.util.Locale;

/**
 * Distances as short text: under 1000 m in whole meters ("850 m"), otherwise in kilometers
 * ("1.2 km").
 */
public class PrettyDistance {

    /**
     * Markup for the number. Every caller sets get()'s text on a TextView as plain text, where tags
     * would show as letters, so get() leaves them out.
     */
    public void setNumberTag(String open, String close) {
    }

    public String get(double meters) {
        return getString(meters, 1, true);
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
