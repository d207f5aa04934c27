/*
 * Turns incoming FCM data messages into an event notification and preference flags, and offers a
 * helper that subscribes the device to a language-specific events topic. onMessageReceived checks
 * three optional data keys independently, so one message can trigger any combination. "message"
 * becomes a notification that opens SplashActivity when ALARM_EVENTS (default on) allows it.
 * "showEvents" equal to "1" raises EVENTS_BADGE. "tryRate" equal to "1" raises SHARED_TRY_RATE and
 * logs an analytics event. Whether and how the notification alerts also depends on the DND and
 * NOTIFY_NO_SOUND preferences.
 */
package com.belranex.issonlive.services

import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.belranex.issonlive.ISSOnLiveApplication.Companion.prefs
import com.belranex.issonlive.R
import com.belranex.issonlive.SplashActivity
import com.belranex.issonlive.components.Notifications
import java.util.Locale
import languages.EventLanguages

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // TODO: Implement this method to send token to your app server.
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Messages without a data payload are ignored entirely by this method.
        if (remoteMessage.data.isNotEmpty()) {

            if (remoteMessage.data.containsKey("message") && prefs.getBoolean("ALARM_EVENTS", true)) {
                val messageBody: String? = remoteMessage.data["message"]
                // A key that is present but null or blank produces no notification.
                if (!messageBody.isNullOrBlank()) {
                    val intent = Intent(this, SplashActivity::class.java)
                    // CLEAR_TOP with SINGLE_TOP reuses a running SplashActivity at the top of the
                    // task instead of stacking another.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    // Request code 0 with FLAG_UPDATE_CURRENT makes every message share one
                    // PendingIntent. FLAG_IMMUTABLE states the mutability that Android 12 and
                    // later require.
                    val pendingIntent = PendingIntent.getActivity(
                        this,
                        0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )

                    // On Android 8 and later the notification is shown only if a channel with this
                    // id exists.
                    val channelId = "ISSNotificationChannel"
                    val notificationBuilder = NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_alarm)
                        .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher_round))
                        .setTicker(getString(R.string.notification_alarm_ticker_event))
                        .setContentTitle(getString(R.string.notification_alarm_message_title))
                        .setContentText(messageBody)
                        .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)

                    val notificationManager = NotificationManagerCompat.from(this)
                    // With DND enabled in settings: an active DND posts with full defaults,
                    // otherwise NOTIFY_NO_SOUND posts silently, and if neither holds nothing is
                    // posted. With DND disabled, every message posts with full defaults.
                    if (prefs.getBoolean("DND", false)) {
                        if (Notifications.isDndActive()) {
                            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)
                            // The fixed id 114 makes each new event notification replace the
                            // previous one instead of adding another.
                            notificationManager.notify(
                                114,
                                notificationBuilder.build()
                            )
                        } else if (prefs.getBoolean("NOTIFY_NO_SOUND", false)) {
                            notificationBuilder.setOnlyAlertOnce(true)
                            notificationBuilder.setSilent(true)
                            notificationManager.notify(
                                114,
                                notificationBuilder.build()
                            )
                        }
                    } else {
                        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)
                        notificationManager.notify(
                            114,
                            notificationBuilder.build()
                        )
                    }
                }
            }

            // Only the exact string "1" sets the flag. Other values leave it as stored, and
            // nothing here ever clears it.
            if (remoteMessage.data.containsKey("showEvents") && remoteMessage.data["showEvents"] == "1") {
                prefs.putBoolean("EVENTS_BADGE",true)
            }

            // Sets the flag and logs "try_rates" together, so one analytics event is logged per
            // qualifying message.
            if (remoteMessage.data.containsKey("tryRate") && remoteMessage.data["tryRate"] == "1") {
                prefs.putBoolean("SHARED_TRY_RATE", true)
                val mFirebaseAnalytics = Firebase.analytics
                mFirebaseAnalytics.logEvent("try_rates") {
                    param("item", "try_rate")
                }
            }
        }
    }

    internal class TopicSubscriber {
        companion object {
            /**
             * Uses events_<language> when the locale's language code is in EventLanguages.codes;
             * for example, "de" gives events_de. Any other language falls back to events_en.
             */
            fun subscribeToDefaultTopic() {
                val appLang = Locale.getDefault().language
                if (appLang in EventLanguages.codes)
                    subscribeToTopic("events_" + Locale.getDefault().language)
                else
                    subscribeToTopic("events_en")
            }
            private fun subscribeToTopic(topic: String) {
                // Subscription runs asynchronously, and the completion listener takes no action on
                // success or failure.
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener { }
            }
        }
    }
}
