/*
 * Checks the WGS-84 to GCJ-02 shift on both track point types: a point inside China moves by a few
 * thousandths of a degree, and a point outside China comes back equal.
 */
package com.drabenor.xyzx.ui.ecall

import com.drabenor.xyzx.ui.ecall.model.Trip
import com.drabenor.xyzx.ui.ecall.model.TripTrack
import org.junit.Assert.assertEquals
import org.junit.Test

class CoordinateTest {

    @Test
    fun trackPointsMoveFromWgs84ToGcj02() {
        val point = Trip.TrackDetail(50.0, 90.0, 39.915, 116.404, "2019-05-07T08:30:00.000Z", 40).wgs84ToGcj02()
        assertEquals(116.41024449916938, point.lng, 1e-9)
        assertEquals(39.91640428150164, point.lat, 1e-9)
    }

    @Test
    fun pointsOutsideChinaStayAsTheyAre() {
        val london = TripTrack.PointsDetail(10.0, 0.0, 51.5074, -0.1278, "2019-05-07T08:30:00.000Z", 30)
        assertEquals(london, london.wgs84ToGcj02())
    }
}
