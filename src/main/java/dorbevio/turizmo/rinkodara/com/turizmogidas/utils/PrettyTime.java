package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import java.util.Locale;

/**
 * Durations as short text. Format 1 (default): "1 h 30 min"; format 2 adds seconds: "5 min 23 s".
 * With round to half, durations of an hour or more read as hours to the nearest half: "1.5 h".
 */
public class PrettyTime {
    private static final int FORMAT_HOURS_MINUTES = 1;
    public static final int FORMAT_WITH_SECONDS = 2;

    private int format = FORMAT_HOURS_MINUTES;
    private boolean roundToHalf = false;

    public void setFormat(int format) {
        this.format = format;
    }

    public void setRoundToHalf(boolean roundToHalf) {
        this.roundToHalf = roundToHalf;
    }

    public String getDurationString(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;

        if (roundToHalf && hours > 0) {
            double halves = Math.round(seconds / 1800.0) / 2.0;
            return (halves == Math.floor(halves) ? String.valueOf((long) halves) : String.format(Locale.US, "%.1f", halves)) + " h";
        }

        StringBuilder sb = new StringBuilder();
        if (hours > 0) sb.append(hours).append(" h");
        if (minutes > 0) sb.append(sb.length() > 0 ? " " : "").append(minutes).append(" min");
        if (format == FORMAT_WITH_SECONDS && secs > 0) sb.append(sb.length() > 0 ? " " : "").append(secs).append(" s");
        if (sb.length() == 0) sb.append(format == FORMAT_WITH_SECONDS ? "0 s" : "0 min");
        return sb.toString();
    }
}
