/*
 * Keeps an exact alarm set for five minutes before the next enabled ISS event and posts a
 * notification when it fires. scheduleAlarm() replaces any pending alarm with one for the event
 * that findNextEvent(false) picks. When the alarm fires, onReceive() holds a wake lock, refreshes
 * the shared element set, notifies about the first enabled event and then calls scheduleAlarm()
 * again, so each alarm sets the next one. isEventEnabled() maps each event type to its preference
 * switch, and both the lookup and the notification step go through it.
 */
package com.belranex.issonlive.components

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.R
import data.IssEvent
import data.TleLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.EventCalendar
import util.ReceiverRunner
import util.NtpClock

class ISSAlarmManager : BroadcastReceiver() {
    /** BroadcastReceiver固有処理 */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            // ウェイクロック取得
            val pm: PowerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val wakeLock: PowerManager.WakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ISSonLive::WklockAlrm")
            // The 10 000 ms timeout lets the system release the lock by itself if the callback
            // below never runs.
            wakeLock.acquire(10000L)

            // The element set is refreshed first, so the event lookup that follows uses the newest
            // one: a download, else the stored set, else the current one unchanged.
            GlobalScope.launch {
                // TLEを取得
                val tle = withContext(Dispatchers.IO) { TleLoader.load(false) }
                // Without a download nor a stored set, the current one stays.
                if(tle == null) TleLoader.load(true)?.let { ISSOnLiveApplication.issTLE = it }
                else ISSOnLiveApplication.issTLE = tle

                // 時間がきた場合通知する
                ReceiverRunner.run(context) { ntpTime ->
                    val event = findNextEvent(true)
                    // Every event type posts under id 112, so a new alarm notification replaces
                    // the one still shown.
                    if (event != null && isEventEnabled(event.type)) {
                        when (event.type) {
                            IssEvent.EventType.SUNRISE -> Notifications.showAlarmNotification(context, context.getString(R.string.notification_alarm_title_sunrise), context.getString(R.string.notification_alarm_text_sunrise), event, 112)
                            IssEvent.EventType.SUNSET -> Notifications.showAlarmNotification(context, context.getString(R.string.notification_alarm_title_sunset), context.getString(R.string.notification_alarm_text_sunset), event, 112)
                            IssEvent.EventType.SIGHTING_NIGHT -> Notifications.showAlarmNotification(context, context.getString(R.string.notification_alarm_title_visiblepass), context.getString(R.string.notification_alarm_text_visiblepass), event, 112)
                            IssEvent.EventType.SIGHTING_DAY -> Notifications.showAlarmNotification(context, context.getString(R.string.notification_alarm_title_pass), context.getString(R.string.notification_alarm_text_pass), event, 112)
                        }
                    }
                    // 次のアラームをセットする。
                    scheduleAlarm(context)

                    // The lock may already have expired after 10 s, and releasing a wake lock that
                    // is not held throws, hence the isHeld check.
                    if (wakeLock.isHeld) wakeLock.release()
                }
            }
        }
    }

    /** Companion */
    companion object {
        fun scheduleAlarm(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val i = Intent(context, ISSAlarmManager::class.java)
            // Request code 0 and the same component make this the same PendingIntent on every
            // call, so the cancel below removes the alarm set earlier.
            val flag = PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            var pendingIntent = PendingIntent.getBroadcast(context, 0, i, flag)

            // 一旦キャンセル
            alarmManager.cancel(pendingIntent)

            // 次の通過を求める
            ReceiverRunner.run(context) { ntpTime ->
                val nextEvent = findNextEvent(false)
                if(nextEvent != null) {
                    val ct = NtpClock.getInstance(context).currentDate.time
                    val nt = nextEvent.time - 5 * 1000 * 60
                    // The delay is measured on the NTP clock and then added to the device clock.
                    // For example, NTP time 10:00:00 and an event at 10:20:00 give nt 10:15:00 and
                    // a delay of 15 min; a device clock reading 10:00:30 sets the alarm for
                    // 10:15:30 device time. setAlarmClock fires exactly even in idle mode.
                    val alarmInfo = AlarmManager.AlarmClockInfo(System.currentTimeMillis() + (nt - ct), null)
                    alarmManager.setAlarmClock(alarmInfo, pendingIntent)

                }
            }
        }

        fun findNextEvent(isNow: Boolean): IssEvent? {
            val eventCalendar = EventCalendar()
            eventCalendar.load()

            // 現在時刻の取得
            val ct = NtpClock.getInstance(null).currentDate.time
            // cnt is incremented before the checks, so the isNow branch stops after indices 0 to 6
            // and the other branch after indices 0 to 7. A null entry ends either search early and
            // returns null.
            var cnt = 0
            if(isNow) {
                while(true){
                    val event = eventCalendar[cnt++] ?: break
                    if(isEventEnabled(event.type)) return event
                    if(cnt > 6) break
                }
            } else{
                while(true){
                    val event = eventCalendar[cnt++] ?: break
                    // Only events whose alarm time (five minutes early) is still ahead of the NTP
                    // time count, so the delay in scheduleAlarm() is positive.
                    if((event.time-5*1000*60) > ct && isEventEnabled(event.type)) return event
                    if(cnt > 7) break
                }
            }
            return null
        }

        fun isEventEnabled(eventType: IssEvent.EventType): Boolean {
            return when (eventType) {
                // Sunrise and sunset alarms are off until the user enables them, while both
                // sighting alarms default to on.
                IssEvent.EventType.SUNRISE -> ISSOnLiveApplication.prefs.getBoolean("ALARM_SUNRISE", false)
                IssEvent.EventType.SUNSET ->  ISSOnLiveApplication.prefs.getBoolean("ALARM_SUNSET", false)
                IssEvent.EventType.SIGHTING_NIGHT -> ISSOnLiveApplication.prefs.getBoolean("ALARM_SIGHTING_NIGHT", true)
                IssEvent.EventType.SIGHTING_DAY -> ISSOnLiveApplication.prefs.getBoolean("ALARM_SIGHTING_DAY", true)
            }
        }
    }
}
