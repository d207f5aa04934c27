/*
 * Builds the Cast framework configuration used when a cast session starts. The media notification
 * offers play/pause and stop-casting actions, and tapping it opens MainActivity. That notification
 * is wrapped in media options and tied to the receiver app id from resources. No extra session
 * providers are supplied.
 */
package com.belranex.issonlive.services

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.belranex.issonlive.MainActivity
import com.belranex.issonlive.R

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {

        val notificationActions = arrayListOf(
            "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
            "com.google.android.gms.cast.framework.action.STOP_CASTING"
        )

        // Each index points into notificationActions and picks which actions appear in the compact
        // notification view, so here both actions are shown there.
        val notificationActionsIdx = intArrayOf(0, 1)

        val notificationOptions = NotificationOptions.Builder()
            .setActions(notificationActions, notificationActionsIdx)
            .setTargetActivityClassName(MainActivity::class.java.name).build()

        val castMediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions).build()

        // The receiver is read from the app_id string resource, so pointing at a different
        // receiver needs only a resource change.
        return CastOptions.Builder()
            .setReceiverApplicationId(context.getString(R.string.app_id)) // receiverApplicationId
            .setCastMediaOptions(castMediaOptions)
            .build()
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        // Null means no session providers are added beyond the default Cast one.
        return null
    }
}
