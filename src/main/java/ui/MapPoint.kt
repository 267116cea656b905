/*
 * Models a latitude/longitude pair on a sphere of mean Earth radius and computes the distance and
 * initial bearing between two points. Both methods convert to radians and take the longitude
 * difference as other minus this, so results read from this point outwards.
 */
package ui

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/** Mean Earth radius in kilometres. */
private const val EARTH_RADIUS_KM = 6371.0

/**
 * A point on the map in degrees. Measures the great-circle distance and the initial bearing to
 * another point on a spherical Earth.
 */
data class MapPoint(val latitude: Double, val longitude: Double) {

    /**
     * Great-circle (haversine) distance to [other] in kilometres. One degree of longitude on the
     * equator gives about 111.19.
     */
    fun distanceTo(other: MapPoint): Double {
        val lat1 = Math.toRadians(latitude)
        val lat2 = Math.toRadians(other.latitude)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(other.longitude - longitude)

        val sinLat = sin(dLat / 2)
        val sinLng = sin(dLng / 2)
        // a is the haversine of the central angle. For example, 0,0 to 0,1 gives a = sin²(0.5°) ≈
        // 7.6e-5, and 2 × 6371 × asin(√a) ≈ 111.19 km.
        val a = sinLat * sinLat + cos(lat1) * cos(lat2) * sinLng * sinLng
        // Rounding can push a slightly above 1 for nearly antipodal points, which asin rejects.
        return 2 * EARTH_RADIUS_KM * asin(min(1.0, sqrt(a)))
    }

    /**
     * Initial bearing from this point towards [other], in degrees clockwise from north within
     * 0 until 360: 0 is north, 90 east. The same point gives 0.
     */
    fun bearingTo(other: MapPoint): Double {
        val lat1 = Math.toRadians(latitude)
        val lat2 = Math.toRadians(other.latitude)
        val dLng = Math.toRadians(other.longitude - longitude)

        val y = sin(dLng) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLng)
        val degrees = Math.toDegrees(atan2(y, x))
        // atan2 returns -180 to 180; adding 360 and taking the remainder maps -90 (due west) to
        // 270. For equal points atan2(0, 0) is 0, which gives the stated 0.
        return (degrees + 360.0) % 360.0
    }
}
