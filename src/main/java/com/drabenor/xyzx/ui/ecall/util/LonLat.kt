package com.drabenor.xyzx.ui.ecall.util

/**
 * 经纬度（度）
 */
data class LonLat(val lon: Double, val lat: Double)
