/*
 * Shifts WGS-84 GPS coordinates into the GCJ-02 system that Chinese map services use. Wgs84ToGcj02
 * returns points outside a rough longitude and latitude box unchanged. Inside the box, two
 * polynomial-and-sine functions centred on 105°E, 35°N give raw offsets. These offsets are scaled
 * to degrees by the Krasovsky ellipsoid's radii of curvature at the point's latitude.
 */
package com.drabenor.xyzx.ui.ecall.util

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 坐标系转换
 */
object CoordinateUtils {
    // Krasovsky 1940 ellipsoid: semi-major axis and eccentricity squared
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323

    /**
     * WGS-84 转 GCJ-02（高德坐标）；中国境外的点不偏移，原样返回
     */
    fun Wgs84ToGcj02(lonLat: LonLat): LonLat {
        val (lon, lat) = lonLat
        // The box is a plain rectangle in degrees, so points of neighbouring regions that fall
        // inside it are shifted as well.
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) return lonLat
        val radLat = lat / 180.0 * PI
        val magic = 1 - EE * sin(radLat) * sin(radLat)
        val sqrtMagic = sqrt(magic)
        // The meridian radius of curvature, A(1-EE)/(1-EE·sin²φ)^1.5, turns the latitude offset
        // into degrees.
        val dLat = transformLat(lon - 105.0, lat - 35.0) * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * PI)
        // The parallel radius, A·cosφ/sqrt(1-EE·sin²φ), does the same for longitude, so the same
        // raw offset moves the point further in degrees at higher latitudes.
        val dLon = transformLon(lon - 105.0, lat - 35.0) * 180.0 / (A / sqrtMagic * cos(radLat) * PI)
        return LonLat(lon + dLon, lat + dLat)
    }

    private fun transformLat(x: Double, y: Double) =
        -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x)) +
                (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0 +
                (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0 +
                (160.0 * sin(y / 12.0 * PI) + 320.0 * sin(y * PI / 30.0)) * 2.0 / 3.0

    private fun transformLon(x: Double, y: Double) =
        300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x)) +
                (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0 +
                (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0 +
                (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
}
