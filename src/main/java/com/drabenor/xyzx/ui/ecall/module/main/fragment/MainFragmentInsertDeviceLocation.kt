package com.drabenor.xyzx.ui.ecall.module.main.fragment

import com.drabenor.xyzx.ui.ecall.util.LonLat
import com.drabenor.xyzx.ui.ecall.util.MapUtil

/**
 * Passes lat before lon. requireContext throws if the fragment is detached.
 */
internal suspend fun MainFragment.insertDeviceLocationAddress(lonlat: LonLat) =
    MapUtil.getAddressFromLocate(requireContext(), lonlat.lat, lonlat.lon)
