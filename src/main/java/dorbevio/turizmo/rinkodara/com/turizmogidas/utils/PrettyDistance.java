package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import java.util.Locale;

/**
 * Distances as short text: under 1000 m in whole meters ("850 m"), otherwise in kilometers
 * ("1.2 km").
 */
public class PrettyDistance {

    private String open = "";
    private String close = "";

    /**
     * Markup put around the number part, e.g. "<strong>", "</strong>".
     */
    public void setNumberTag(String open, String close) {
        this.open = open;
        this.close = close;
    }

    public String get(double meters) {
        String number = getString(meters, 1, false);
        return open + number + close + " " + unit(meters);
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
