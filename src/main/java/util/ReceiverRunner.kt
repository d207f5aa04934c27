package util

import android.content.Context
import java.util.Date

/** Runs a receiver's work with the clock's corrected time. */
object ReceiverRunner {
    fun run(context: Context, block: (ntpTime: Date) -> Unit) = block(NtpClock.getInstance(context).currentDate)
}
