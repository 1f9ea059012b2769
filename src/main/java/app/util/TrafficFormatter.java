package app.util;

import java.util.Locale;

/**
 * Readable traffic figures for the event bundles: byte totals and per-second speeds, in units of
 * 1024.
 */
public class TrafficFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String formatBytes(long bytes) {
        double value = bytes;
        int unit = 0;
        // Stops at TB, so very large values are shown as TB figures above 1024.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Whole bytes are shown without decimals.
        if (unit == 0) {
            // 1023 gives "1023 B".
            return bytes + " " + UNITS[0];
        }
        // 1536 gives "1.50 KB". Locale.US keeps the dot as the decimal separator on every device.
        return String.format(Locale.US, "%.2f %s", value, UNITS[unit]);
    }

    public static String formatSpeed(long bytesPerSecond) {
        return formatBytes(bytesPerSecond) + "/s";
    }
}
