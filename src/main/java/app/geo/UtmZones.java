/*
 * Turns latitude and longitude in degrees into a band letter and a zone number, using fixed 8° and
 * 6° steps.
 */
package app.geo;

/**
 * UTM grid zone designators: the zone number from the longitude and the latitude band letter.
 * The Norway and Svalbard exceptions are not applied here.
 */
public final class UtmZones {

    /**
     * C to X without I and O; each band is 8° tall from 80°S, except X, which is 12° (72°N to
     * 84°N).
     */
    private static final String LATITUDE_BANDS = "CDEFGHJKLMNPQRSTUVWX";

    private UtmZones() {
    }

    /**
     * The band letter for a latitude in degrees, e.g. 'N' for 1.3 and 'V' for 60. 'Z' outside
     * 80°S..84°N, where the UTM bands do not reach.
     */
    public static char latitudeBand(double latitude) {
        // NaN fails every comparison, so it is tested by name; cast to int it would give index 0,
        // which is 'C'.
        if (Double.isNaN(latitude) || latitude < -80.0 || latitude > 84.0) {
            return 'Z';
        }
        // For 1.3, 81.3 / 8 = 10.16, which floors to 10, 'N'; 84 gives 20, one past the end.
        int index = (int) Math.floor((latitude + 80.0) / 8.0);
        // 72°N up to and including 84°N all fall in X.
        if (index > LATITUDE_BANDS.length() - 1) {
            index = LATITUDE_BANDS.length() - 1;
        }
        return LATITUDE_BANDS.charAt(index);
    }

    /**
     * The zone number, 1 to 60, for a longitude in degrees: 6° zones from 180°W, e.g. 48 for
     * 103.8. Longitudes outside -180..180 are wrapped first, and 180 itself is in zone 60.
     */
    public static int zoneNumber(double longitude) {
        // Tested before the wrap, which would turn 180 into -180 and so zone 1.
        if (longitude == 180.0) {
            return 60;
        }
        // Java's % keeps the dividend's sign, hence the second + 360; 190 wraps to -170, which is
        // zone 2.
        final double lng = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        int zone = (int) Math.floor((lng + 180.0) / 6.0) + 1;
        if (zone > 60) {
            zone = 60;
        } else if (zone < 1) {
            zone = 1;
        }
        return zone;
    }
}
