/*
 * Turns a signed angle in degrees into degrees-minutes-seconds text by rounding once to tenths of
 * a second and splitting that count into units.
 */
package geo;

import java.util.Locale;

/**
 * Formats an angle in degrees as degrees, minutes and seconds.
 */
public final class CoordinateFormatter {

    private CoordinateFormatter() {
    }

    /**
     * Degrees-minutes-seconds text with the seconds to one decimal, e.g. 1.291667 gives
     * 1°17'30.0". The sign is kept (-1.5 gives -1°30'0.0"); callers that add a hemisphere letter
     * pass the absolute value. Seconds that round up to 60 carry into the minutes and degrees.
     */
    public static String format(double degrees) {
        // Rounding once, in tenths of a second, keeps 59.96" from showing as 60.0".
        final long tenths = Math.round(Math.abs(degrees) * 36000.0);
        // A value that rounds to zero gets no minus sign.
        final String sign = (degrees < 0 && tenths > 0) ? "-" : "";
        // There are 36000 tenths per degree and 600 per minute. For 1.291667, tenths is 46500,
        // giving 1 degree, 10500 / 600 = 17 minutes and 300 tenths, which is 30.0 seconds.
        final long wholeDegrees = tenths / 36000;
        final long minutes = (tenths % 36000) / 600;
        final long secondTenths = tenths % 600;
        return String.format(Locale.US, "%s%d\u00B0%d'%d.%d\"",
                sign, wholeDegrees, minutes, secondTenths / 10, secondTenths % 10);
    }
}
