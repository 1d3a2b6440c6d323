/*
 * Converts a GPS latitude/longitude pair into the AMap coordinate system with the AMap SDK's
 * CoordinateConverter.
 */
package com.drabenor.xyzx.utils;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.drabenor.xyzx.App;

public class EvilTranform {
    /**
     * 坐标转换
     */
    public static LatLng fromGpsToAmap(double mapLatitude, double mapLongitude) {
        LatLng sourceLatLng = new LatLng(mapLatitude, mapLongitude);
        // Built on the App instance, so callers need not pass a Context.
        CoordinateConverter coordinateConverter = new CoordinateConverter(App.getInstance());
// CoordType.GPS 待转换坐标类型
        coordinateConverter.from(CoordinateConverter.CoordType.GPS);
// sourceLatLng待转换坐标点 LatLng类型
        coordinateConverter.coord(sourceLatLng);
// 执行转换操作
        LatLng destLatLng = null;
        // Failures are only logged, so callers must handle a null result.
        try {
            destLatLng = coordinateConverter.convert();
        } catch (Exception e) {
            L.i("坐标转换失败");
            e.printStackTrace();
        }
        return destLatLng;
    }
}
