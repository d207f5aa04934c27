package com.belranex.issonlive.components

import android.content.Context
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener

/**
 * The Cast state of the video: the session manager (null where Cast cannot be set up, e.g. without
 * Play services), the listener that follows its sessions and the session that plays now.
 */
class CastManager(val context: Context) {
    var sessionManager: SessionManager? = null
    lateinit var sessionManagerListener: SessionManagerListener<CastSession>
    var castSession: CastSession? = null

    enum class PlaybackLocation { LOCAL, CASTING }

    companion object {
        var playbackLocation = PlaybackLocation.LOCAL
    }
}
