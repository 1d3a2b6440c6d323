// Stand-in for AMap's search SDK (com.amap.api.services.core.AMapException): a failed search, and
// the answer code of one that succeeded.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** the answer code of a look-up that found nothing */
    public static final int CODE_NOT_FOUND = 1901;

    public AMapException(String message) {
        super(message);
    }
}
