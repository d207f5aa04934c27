/*
 * Builds and posts the event alarm notifications and also acts as a receiver that deletes an image
 * file and cancels notification 113. showAlarmNotification() picks a large icon from the event
 * type, attaches a tap action that opens SplashActivity and then, depending on the "DND" settings,
 * posts the notification with full alerts, posts it silently or does not post it. isDndActive()
 * reads the stored window, with defaults from 23:30 until 8:00.
 */
package com.belranex.issonlive.components

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.R
import com.belranex.issonlive.SplashActivity
import data.IssEvent
import java.io.File
import java.util.Calendar

class Notifications : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // 画像データ削除
        val s = intent?.getStringExtra("imageFile")
        // The file path comes from the "imageFile" extra; without it only the cancel step runs.
        if (s != null) {
            val f = File(s)
            if (f.exists()) f.delete()
        }

        // 通知削除
        if (context != null) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(113)
        }
    }

    companion object {
        fun isDndActive():Boolean{
            val hf = ISSOnLiveApplication.prefs.getInt("DND_FROM_HOUR", 23)
            val mf = ISSOnLiveApplication.prefs.getInt("DND_FROM_MINUTE", 30)
            val ht = ISSOnLiveApplication.prefs.getInt("DND_UNTIL_HOUR", 8)
            val mt = ISSOnLiveApplication.prefs.getInt("DND_UNTIL_MINUTE", 0)

            // 現在がDND範囲外にあるか
            val cal = Calendar.getInstance()
            val now = cal.get(Calendar.HOUR_OF_DAY )*60 + cal.get(Calendar.MINUTE)
            val fm = hf*60 + mf
            val tm = ht*60 + mt
            // Times are minutes since midnight, and the result is true when now lies outside the
            // stored window. With the defaults, fm is 1410 and tm is 480, so the else branch
            // applies: at 12:00 (720) it returns true, and at 00:10 (10) it returns false. The
            // ends of the window count as inside.
            return if (fm < tm) { !(fm <= now && now <= tm) } else { tm <= now && now <= fm }
        }

        fun showAlarmNotification(context: Context, title:String, text:String, event:IssEvent, id:Int) {
            // タッチイベントをつける
            val ci = Intent(context, SplashActivity::class.java)
            // These flags reuse an existing SplashActivity on top of the stack instead of stacking
            // a new one.
            ci.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            ci.putExtra("Type", event.type)

            // pendingIntentを作る
            val updateIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT
            // Request code 0 with FLAG_UPDATE_CURRENT means every alarm notification shares one
            // PendingIntent, whose "Type" extra is overwritten by the latest call.
            var pendingIntent: PendingIntent =  PendingIntent.getActivity(context, 0, ci, updateIntentFlag or PendingIntent.FLAG_IMMUTABLE)

            // 通知を作成
            val builder = NotificationCompat.Builder(context, "ISSNotificationChannel")
                .setSmallIcon(R.drawable.ic_stat_alarm)
                .setColor(context.getColor(R.color.colorPrimary))
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, when(event.type){
                    IssEvent.EventType.SUNRISE -> R.drawable.ic_event_sunrise_b
                    IssEvent.EventType.SUNSET -> R.drawable.ic_event_sunset_b
                    IssEvent.EventType.SIGHTING_NIGHT -> R.drawable.ic_event_sight_night
                    IssEvent.EventType.SIGHTING_DAY -> R.drawable.ic_event_sight_day
                }))
                .setTicker(context.getString(R.string.notification_alarm_ticker))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setNumber(0) // 通知バッジ数（NotificationManager.notify()することで有効になる）
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

            val managerCompat = NotificationManagerCompat.from(context)
            // With "DND" on, a time outside the window posts with default sound, vibration and
            // lights. Inside the window it posts silently only if "NOTIFY_NO_SOUND" is set;
            // otherwise nothing is posted. With "DND" off, every notification posts with full
            // alerts.
            if(ISSOnLiveApplication.prefs.getBoolean("DND", false)){
                if(isDndActive()){
                    builder.setDefaults(NotificationCompat.DEFAULT_ALL)
                    managerCompat.notify(id, builder.build())
                } else if(ISSOnLiveApplication.prefs.getBoolean("NOTIFY_NO_SOUND", false)){
                    builder.setOnlyAlertOnce(true)
                    builder.setSilent(true)
                    managerCompat.notify(id, builder.build())
                }
            } else {
                    builder.setDefaults(NotificationCompat.DEFAULT_ALL)
                    managerCompat.notify(id, builder.build())
            }
        }
    }
}
