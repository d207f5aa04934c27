/*
 * Card showing the next ISS sunset and sunrise sightings, with bell buttons that toggle the
 * matching alarm preferences. onCreateView builds a PoliSatTracker from the shared issTLE and asks
 * it for both next events. Each time is compared with the NTP clock. An event more than 24 hours
 * away shows weekday, date and time in 15sp text; otherwise only HH:mm:ss appears in 20sp. Bell
 * icons are read from ALARM_SUNSET and ALARM_SUNRISE on creation and after every toggle.
 */
package com.belranex.issonlive.view.events

import android.os.Bundle
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.belranex.issonlive.ISSOnLiveApplication.Companion.issTLE
import com.belranex.issonlive.ISSOnLiveApplication.Companion.prefs
import com.belranex.issonlive.R
import com.belranex.issonlive.databinding.FragmentEventIssCardBinding
import java.util.Calendar
import tracking.PoliSatTracker
import util.NtpClock

class EventIssCardFragment : Fragment() {
    /**
     * Assigned in onCreateView; any access before then throws.
     */
    private lateinit var binding: FragmentEventIssCardBinding
    private lateinit var mPoliSat: PoliSatTracker

    /**
     * Flips the stored value, treating a missing key as the given default; for example, missing
     * with default false becomes true. Both icons are then redrawn.
     */
    private fun toggleAlarm(alarmPref: String, default: Boolean) {
        // switch on/off
        prefs.putBoolean(alarmPref, !prefs.getBoolean(alarmPref,default))
        updateBellIcons()
    }

    private fun updateBellIcons() {
        binding.imageButtonSunsetNotify.setImageResource(
            if (prefs.getBoolean("ALARM_SUNSET", false)) R.drawable.ic_bell_on
            else R.drawable.ic_bell_off
        )
        binding.imageButtonSunriseNotify.setImageResource(
            if (prefs.getBoolean("ALARM_SUNRISE", false)) R.drawable.ic_bell_on
            else R.drawable.ic_bell_off
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEventIssCardBinding.bind(inflater.inflate(R.layout.fragment_event_iss_card, container, false))
        // issTLE is the built-in set until the start has loaded one.
        mPoliSat = PoliSatTracker(issTLE)

        val sunsetOverpass = mPoliSat.getNextSunset(null)
        // getNextSunset must return a timestamp here, because a null one throws
        // NullPointerException.
        val nextSunSet = sunsetOverpass.marcaDeTiempo!!
        var nextSunSetDate: String
        // Distance is measured from NTP time, not the device clock. For example, a sunset 30 h
        // away exceeds 86,400,000 ms and gets the full date, while one 3 h away shows only the
        // time.
        if ((nextSunSet.time - NtpClock.getInstance(requireContext()).currentDate.time > TIME_IN_24_H)) {
            nextSunSetDate = DateUtils.formatDateTime(
                activity,
                nextSunSet.time,
                DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE
            )
            binding.textViewNextTimeSunsetSighting.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f)
        } else {
            // Calendar uses the default time zone, so the HH:mm:ss shown is local time.
            nextSunSetDate = Calendar.getInstance().apply { timeInMillis = nextSunSet.time }.let {
                String.format(
                    "%02d:%02d:%02d",
                    it[Calendar.HOUR_OF_DAY],
                    it[Calendar.MINUTE],
                    it[Calendar.SECOND]
                )
            }
            binding.textViewNextTimeSunsetSighting.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f)
        }

        binding.textViewNextTimeSunsetSighting.text = String.format(
            "%s: %s",
            getText(R.string.event_next),
            nextSunSetDate
        )
        // Next Sunrise Sighting
        val sunriseOverpass = mPoliSat.getNextSunrise(null)
        // Same rule as the sunset: a null sunrise timestamp throws here.
        val nextSunRise = sunriseOverpass.marcaDeTiempo!!
        var nextSunRiseDate: String
        // Same 24-hour split as the sunset, again measured from the NTP clock.
        if ((nextSunRise.time - NtpClock.getInstance(requireContext()).currentDate.time > TIME_IN_24_H)) {
            nextSunRiseDate = DateUtils.formatDateTime(
                activity,
                nextSunRise.time,
                DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE
            )
            binding.textViewNextTimesunriseSighting.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f)
        } else {
            nextSunRiseDate = Calendar.getInstance().apply { timeInMillis = nextSunRise.time }.let {
                String.format(
                    "%02d:%02d:%02d",
                    it[Calendar.HOUR_OF_DAY],
                    it[Calendar.MINUTE],
                    it[Calendar.SECOND]
                )
            }
            binding.textViewNextTimesunriseSighting.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f)
        }

        binding.textViewNextTimesunriseSighting.text = String.format(
            "%s: %s",
            getText(R.string.event_next),
            nextSunRiseDate
        )

        // Icons are set from stored preferences before the listeners are attached.
        updateBellIcons()

        binding.imageButtonSunsetNotify.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                toggleAlarm("ALARM_SUNSET", DEFAULT_ALARM_STATE)
            }
        })

        binding.imageButtonSunriseNotify.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                toggleAlarm("ALARM_SUNRISE", DEFAULT_ALARM_STATE)
            }
        })

        return binding.root
    }

    companion object {
        /**
         * Used when a bell is tapped and no preference is stored yet. It matches the false default
         * in updateBellIcons, so the first tap turns the alarm on.
         */
        private const val DEFAULT_ALARM_STATE = false
        /**
         * 24 hours in milliseconds: 24 × 60 × 60 × 1000.
         */
        private const val TIME_IN_24_H = 86400000L
    }
}
