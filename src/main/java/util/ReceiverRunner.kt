package util

import android.content.Context
import tracking.UserLocationManager
import java.util.Date

/**
 * Runs a receiver's work with the clock's corrected time, and the user's location looked up first
 * when nothing has asked for it yet (a receiver may have started the process).
 */
object ReceiverRunner {
    fun run(context: Context, block: (ntpTime: Date) -> Unit) {
        if (!UserLocationManager.hasLocation) UserLocationManager.requestUserLocation(context) {}
        block(NtpClock.getInstance(context).currentDate)
    }
}
