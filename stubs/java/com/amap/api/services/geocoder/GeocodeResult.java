// Stand-in for AMap's search SDK (com.amap.api.services.geocoder.GeocodeResult): the answer of an
// address look-up, which the app never starts.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
