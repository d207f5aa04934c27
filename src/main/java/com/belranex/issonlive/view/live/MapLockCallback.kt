/*
 * Persists the requested map-lock value when the camera animation ends, whether it finishes or is
 * cancelled, so an interrupted move still records the lock.
 */
package com.belranex.issonlive.view.live

import com.google.android.gms.maps.GoogleMap
import com.belranex.issonlive.ISSOnLiveApplication

class MapLockCallback(val value: String) : GoogleMap.CancelableCallback {
    override fun onFinish() {
        ISSOnLiveApplication.getPreferences().putString(
            "MAP_LOCK",
            value
        )
    }

    override fun onCancel() {
        ISSOnLiveApplication.getPreferences().putString(
            "MAP_LOCK",
            value
        )
    }
}
