package com.belranex.issonlive.view.sightings

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.R
import com.belranex.issonlive.components.SightingRadar
import com.google.android.gms.maps.model.LatLng
import orbit.OrbitPosition
import orbit.Pass
import tracking.PoliSatTracker
import tracking.UserLocationManager
import util.NtpClock
import kotlin.math.roundToInt

/**
 * One Sightings page: the coming passes over the user's location, each with its date and time,
 * duration, highest elevation, start and end directions and its track on a radar. The night page
 * lists the visible passes (the part that is seen), the day page every pass above 10°.
 */
class SightingsPageFragment : Fragment() {
    private val handler = Handler(Looper.getMainLooper())
    private var tracker: PoliSatTracker? = null
    private val radars = ArrayList<Pair<Pass, SightingRadar>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sightings_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!UserLocationManager.hasLocation) return
        val night = requireArguments().getBoolean(NIGHT)
        val tracker = PoliSatTracker(ISSOnLiveApplication.issTLE)
        tracker.setObserverLocation(UserLocationManager.latitude, UserLocationManager.longitude, UserLocationManager.altitude)
        this.tracker = tracker
        // The scan steps through days in 30 s steps: off the main thread.
        Thread {
            val passes = tracker.findPasses(0, DAYS, false, night).map { it to track(tracker, it, night) }
            handler.post { if (this.view === view) show(view.findViewById(R.id.sightingsList)!!, passes) }
        }.start()
    }

    /** The pass's sky positions from its start to its end, as the radar draws them. */
    private fun track(tracker: PoliSatTracker, pass: Pass, night: Boolean): List<OrbitPosition> {
        val samples = tracker.computeOrbits(pass.aos.date.toMillis(), pass.los.date.toMillis())
        // The radar draws the visible part of a track; a day pass is drawn whole.
        return if (night) samples else samples.map {
            OrbitPosition(it.latitude, it.longitude, it.altitude, it.time, it.speed, it.elevation, it.azimuth, it.eclipsed, true)
        }
    }

    private fun show(list: LinearLayout, passes: List<Pair<Pass, List<OrbitPosition>>>) {
        for ((pass, track) in passes) {
            val item = layoutInflater.inflate(R.layout.item_sighting, list, false)
            val start = pass.aos.date.toMillis()
            item.findViewById<TextView>(R.id.textView_SightingDate)!!.text = DateUtils.formatDateTime(context, start,
                DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
            item.findViewById<TextView>(R.id.textView_SightingDuration)!!.text =
                getString(R.string.sighting_duration, DateUtils.formatElapsedTime((pass.los.date.toMillis() - start) / 1000))
            item.findViewById<TextView>(R.id.textView_SightingElevation)!!.text =
                getString(R.string.sighting_elevation, pass.peak.elevation.roundToInt())
            item.findViewById<TextView>(R.id.textView_SightingDirections)!!.text =
                getString(R.string.sighting_directions, pass.aos.direction.trim(), pass.los.direction.trim())
            val radar = item.findViewById<SightingRadar>(R.id.sightingRadar)!!
            radar.setCenter(LatLng(UserLocationManager.latitude, UserLocationManager.longitude))
            radar.setOrbits(track)
            radar.rebuildBitmaps()
            radars.add(pass to radar)
            list.addView(item)
        }
        tick.run()
    }

    /** Each second, the ISS's place on the radar of the pass that is on. */
    private val tick = object : Runnable {
        override fun run() {
            handler.removeCallbacks(this)
            if (!isResumed) return
            val now = NtpClock.getInstance(context).currentDate.time
            for ((pass, radar) in radars) {
                if (now in pass.aos.date.toMillis()..pass.los.date.toMillis()) radar.setISSPosition(tracker!!.getPosition())
            }
            handler.postDelayed(this, 1000)
        }
    }

    override fun onResume() {
        super.onResume()
        tick.run()
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(tick)
    }

    companion object {
        private const val NIGHT = "night"
        /** How far ahead the passes are searched, in days. */
        const val DAYS = 10.0

        fun newInstance(night: Boolean) = SightingsPageFragment().apply { arguments = Bundle().apply { putBoolean(NIGHT, night) } }
    }
}
