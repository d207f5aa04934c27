/*
 * Handles only ACTION_BOOT_COMPLETED. The topic subscription runs even when context is null.
 * Alarms are rescheduled only when a context is present and TleLoader.load(true) returns a TLE,
 * which is stored in ISSOnLiveApplication.issTLE before scheduleAlarm is called.
 */
package com.belranex.issonlive.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.components.ISSAlarmManager
import data.TleLoader

// Subscribe to the events topic and restart the alarms after boot
class AutoStart : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.run {
            if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
                MyFirebaseMessagingService.TopicSubscriber.subscribeToDefaultTopic()
                context?.let {
                    val tle = TleLoader.load(true)
                    tle?.run {
                        ISSOnLiveApplication.issTLE = tle
                        ISSAlarmManager.scheduleAlarm(it)
                    }
                }
            }
        }
    }

}
