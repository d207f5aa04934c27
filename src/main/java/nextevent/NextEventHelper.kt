package nextevent

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.R
import databinding.LiveBinding
import orbit.Pass
import tracking.OrbitCalculator
import tracking.PoliSatTracker
import util.NtpClock
import utils.TimeUtils

/**
 * The next-event bar: the coming orbital sunrise or sunset of the ISS, or its next pass over the
 * user ([nextPass], set by the section), whichever comes first, with its icon and a countdown that
 * [updateTask] renews every second. A pass counts down to its peak and shows "now" in its last
 * 3 minutes; a visible pass counts down to its start, then the time left to see it.
 */
class NextEventHelper(
    private val context: Context,
    private val layout: View,
    private val image: ImageView,
    private val text: TextView,
    /** The section's views, as the section hands them on. */
    private val binding: LiveBinding
) {
    val tracker = PoliSatTracker(ISSOnLiveApplication.getSatellite())
    var nextPass: Pass? = null
    val handler = Handler(Looper.getMainLooper())
    val updateTask: Runnable = object : Runnable {
        override fun run() {
            update()
            handler.postDelayed(this, 1000)
        }
    }

    private var sunrise: Long? = null
    private var sunset: Long? = null

    fun update() {
        val now = NtpClock.getInstance(null).getCurrentDate().time
        if (sunrise?.let { it < now } != false) sunrise = tracker.getNextSunrise(null).marcaDeTiempo?.time
        if (sunset?.let { it < now } != false) sunset = tracker.getNextSunset(null).marcaDeTiempo?.time
        // a pass that is over gives way to the next one after its end
        nextPass?.let { pass ->
            val end = (if (pass.visible) pass.los else pass.peak).date.toMillis()
            if (end < now) nextPass = OrbitCalculator.findNextPass(tracker, pass.los.date.toMillis(), 1)
        }
        val pass = nextPass
        val passTime = pass?.let { (if (it.visible) it.aos else it.peak).date.toMillis() }
        val next = listOfNotNull(sunrise?.let { it to R.drawable.ic_event_sunrise_b },
            sunset?.let { it to R.drawable.ic_event_sunset_b },
            passTime?.let { it to if (pass.visible) R.drawable.ic_event_sight_night else R.drawable.ic_event_sight_day })
            .minByOrNull { it.first }
        if (next == null) {
            layout.visibility = View.GONE
            return
        }
        val time = next.first - now
        image.setImageResource(next.second)
        text.text = when (next.second) {
            R.drawable.ic_event_sunrise_b -> context.getString(R.string.text_infobar_nextsunrise) + " " + TimeUtils.formatDuration(context, time)
            R.drawable.ic_event_sunset_b -> context.getString(R.string.text_infobar_nextsunset) + " " + TimeUtils.formatDuration(context, time)
            R.drawable.ic_event_sight_day -> if (time >= 180000)
                context.getString(R.string.text_infobar_nextpass) + " " + TimeUtils.formatDuration(context, time)
            else context.getString(R.string.text_infobar_nextpass_now)
            else -> if (time > 0)
                context.getString(R.string.text_infobar_nextvisiblepass) + " " + TimeUtils.formatDuration(context, time)
            else (pass!!.los.date.toMillis() - now).let {
                context.getString(R.string.text_infobar_nextvisiblepass_now, (it / 60000 % 60).toInt(), (it / 1000 % 60).toInt())
            }
        }
        layout.visibility = View.VISIBLE
    }
}
