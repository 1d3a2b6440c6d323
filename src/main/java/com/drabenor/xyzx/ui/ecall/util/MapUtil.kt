/*
 * Resolves a latitude and longitude into an AMap address object by building a search client, a
 * point and a query, then returning the blocking lookup's result.
 */
package com.drabenor.xyzx.ui.ecall.util

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery

class MapUtil {
    companion object{
        // Synchronous reverse geocoding of the given coordinates within a 20 m radius
        suspend fun getAddressFromLocate(context: Context,latitude:Double, longitude:Double): RegeocodeAddress {
            var geocodeSearch = GeocodeSearch(context)
            var latLonPoint = LatLonPoint(latitude,longitude)
            // The last argument tells the service which coordinate system the point uses.
            var regeocodeQuery = RegeocodeQuery(latLonPoint,20f,
                GeocodeSearch.AMAP
            )
            // The call blocks until the service answers and throws AMapException on failure.
            return geocodeSearch.getFromLocation(regeocodeQuery)
        }
    }
}
