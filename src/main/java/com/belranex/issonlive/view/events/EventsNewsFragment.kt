/*
 * Shows a list of upcoming and recent event cards and may prompt the user to rate the app.
 * onCreateView clears the events badge, sets up the alarm toggle, asks EventsRepository to load
 * events for a language and registers showEvents as its callback. showEvents rebuilds the card
 * list as EventItemFragment children, dropping events that are more than eight hours old by a
 * server-corrected clock. Each time the view is created, one of two rating paths runs, chosen by a
 * stored flag. Both paths build the same logging DialogOptions.
 */
package com.belranex.issonlive.view.events

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.MainActivity
import com.belranex.issonlive.R
import com.belranex.issonlive.databinding.FragmentEventsBinding
import events.EventItemFragment
import helpers.EventsRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import languages.EventLanguages
import model.EventItem
import ratingdialog.ClickListener
import ratingdialog.DialogOptions
import ratingdialog.RatingDialogFragment
import ratingdialog.RatingListener
import ratingdialog.RatingPreferences
import ratingdialog.RatingThreshold
import tracking.AppStateHelper
import util.NtpClock

/**
 * Holds its view binding only between onCreateView and onDestroyView. The showButton flag decides
 * whether showEvents reveals the translate button.
 */
class EventsNewsFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists.
     */
    private var _binding: FragmentEventsBinding? = null

    /**
     * Only a non-empty list shown while this is true makes the translate button visible.
     */
    private var showButton = false

    /**
     * Throws if used outside the view's lifetime, because it force-unwraps the nullable binding.
     */
    private val binding get() = _binding!!

    /**
     * Must be assigned in onCreateView before any rating-dialog listener can log through it.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding must exist before updateAlarmIcon and showEvents touch its views further
        // down.
        _binding = FragmentEventsBinding.inflate(inflater, container, false)
        AppStateHelper.showOverlays = false
        AppStateHelper.update(requireActivity())
        firebaseAnalytics = Firebase.analytics
        // The flag is cleared before updateBadges runs, so the badge refresh already sees the
        // section as read.
        ISSOnLiveApplication.prefs.putBoolean("EVENTS_BADGE", false)
        (activity as MainActivity).updateBadges()
        updateAlarmIcon()
        (activity as MainActivity).onSectionOpened()
        // Flips ALARM_EVENTS and redraws the bell icon. A missing key counts as on because the
        // default is true, so the first tap turns it off.
        binding.imageButtonSpecialEventsNotify.setOnClickListener {
            if (ISSOnLiveApplication.prefs.getBoolean("ALARM_EVENTS", true)) {
                ISSOnLiveApplication.prefs.putBoolean("ALARM_EVENTS", false)
            } else {
                ISSOnLiveApplication.prefs.putBoolean("ALARM_EVENTS", true)
            }
            updateAlarmIcon()
        }
        // Clears showButton before reloading in the device language, so the next showEvents hides
        // the button.
        binding.buttonTranslate.setOnClickListener {
            showButton = false
            EventsRepository.load(Locale.getDefault().language)
        }
        // The language code, for example "de", picks which language the repository loads.
        val locale = Locale.getDefault()
        val isEnglish = locale.language == "en"
        // Disabled: this check is always false
        val showEnglishFirst = !isEnglish && locale.language in EventLanguages.codes && false
        if (showEnglishFirst &&
            ISSOnLiveApplication.prefs.preferences.getLong("SHARED_FREE_EVENTS_TIMER", 0L) < now().time
        ) {
            showButton = true
            EventsRepository.load("en")
        } else if (false) {
            showButton = false
            val minutes = ISSOnLiveApplication.prefs.preferences.getLong("SHARED_FREE_EVENTS_TIMER", 0L)
            if (minutes >= now().time)
                EventsRepository.load(locale.language)
            else
                EventsRepository.load("en")
        } else {
            showButton = false
            EventsRepository.load(locale.language)
        }

        // When the repository delivers a list, the cards are replaced with it.
        EventsRepository.onEventsLoaded = { eventList: List<EventItem> ->
            showEvents(eventList)
        }
        // Draws whatever the repository already holds, so cached events appear without waiting for
        // a new callback.
        showEvents(EventsRepository.events)
        // With SHARED_TRY_RATE set, the dialog opens at once and the flag is reset. The next view
        // creation then goes back to the conditional path.
        if (!ISSOnLiveApplication.prefs.getBoolean("SHARED_TRY_RATE", false)) {
            showAwesomeRate()
        } else {
            showLocalRate()
            ISSOnLiveApplication.prefs.putBoolean("SHARED_TRY_RATE", false)
        }
        return binding.root
    }

    // Shows the rating dialog only once the launch and day conditions are met
    private fun showAwesomeRate() {
        val mainActivity = activity as MainActivity
        val options = DialogOptions()
        // Each of the four dialog actions logs a RATE event whose Value is Yes, Later, Confirm or
        // No.
        options.storeListener = object : ClickListener {
            override fun onClick() {
                firebaseAnalytics.logEvent("RATE", bundleOf("Value" to "Yes"))
            }
        }
        options.laterButton.clickListener = object : ClickListener {
            override fun onClick() {
                firebaseAnalytics.logEvent("RATE", bundleOf("Value" to "Later"))
            }
        }
        options.rateButton.ratingListener = object : RatingListener {
            override fun onRated(rating: Float) {
                firebaseAnalytics.logEvent("RATE", bundleOf("Value" to "Confirm"))
            }
        }
        options.neverButton.clickListener = object : ClickListener {
            override fun onClick() {
                firebaseAnalytics.logEvent("RATE", bundleOf("Value" to "No"))
            }
        }
        Log.v("awesome_app_rating", "Set minimum launch times to 5.")
        // These four values are written again on every call, and each uses a separate editor
        // committed with apply().
        val launchTimesEditor = mainActivity.getSharedPreferences("awesome_app_rate", Context.MODE_PRIVATE).edit()
        launchTimesEditor.putInt("minimum_launch_times", 5)
        launchTimesEditor.apply()
        Log.v("awesome_app_rating", "Set minimum days to 3.")
        val daysEditor = mainActivity.getSharedPreferences("awesome_app_rate", Context.MODE_PRIVATE).edit()
        daysEditor.putInt("minimum_days", 3)
        daysEditor.apply()
        Log.v("awesome_app_rating", "Set minimum launch times to show the dialog again to 5.")
        val launchTimesAgainEditor =
            mainActivity.getSharedPreferences("awesome_app_rate", Context.MODE_PRIVATE).edit()
        launchTimesAgainEditor.putInt("minimum_launch_times_to_show_again", 5)
        launchTimesAgainEditor.apply()
        Log.v("awesome_app_rating", "Set minimum days to show the dialog again to 7.")
        val daysAgainEditor = mainActivity.getSharedPreferences("awesome_app_rate", Context.MODE_PRIVATE).edit()
        daysAgainEditor.putInt("minimum_days_to_show_again", 7)
        daysAgainEditor.apply()
        options.threshold = RatingThreshold.FOUR
        Log.d("awesome_app_rating", "Set rating threshold to 4.")
        // While a dialog with this tag is attached, neither the launch count nor the conditions
        // are touched.
        if (mainActivity.supportFragmentManager.findFragmentByTag("AwesomeAppRatingDialog") != null) {
            Log.i("awesome_app_rating", "Stop checking conditions, rating dialog is currently visible.")
        } else {
            Log.d("awesome_app_rating", "App launch will be counted: countAppLaunch is true.")
            // The count goes up before it is compared. The fifth call stores 5, which already
            // passes a minimum of 5.
            val launchTimes = RatingPreferences.launchTimes(mainActivity) + 1
            val launchEditor = RatingPreferences.preferences(mainActivity).edit()
            launchEditor.putInt("launch_times", launchTimes)
            launchEditor.apply()
            Log.v("awesome_app_rating", "Increased launch times by 1. It's now $launchTimes.")
            Log.i("awesome_app_rating", "Checking conditions.")
            val dialogAgreed = RatingPreferences.preferences(mainActivity).getBoolean("dialog_agreed", false)
            val doNotShowAgain = RatingPreferences.preferences(mainActivity).getBoolean("dialog_do_not_show_again", false)
            // A stored value of -1 means no timestamp yet. The first call stores the current time,
            // so days starts at 0.
            var remindTimestamp = RatingPreferences.preferences(mainActivity).getLong("timestamp", -1L)
            if (remindTimestamp == -1L) {
                Log.d("awesome_app_rating", "First app start. Set initial remind timestamp.")
                remindTimestamp = System.currentTimeMillis()
                val timestampEditor = RatingPreferences.preferences(mainActivity).edit()
                timestampEditor.putLong("timestamp", remindTimestamp)
                timestampEditor.apply()
            }
            val showLater = RatingPreferences.preferences(mainActivity).getBoolean("dialog_show_later", false)
            // toDays truncates. For example, 71 hours gives 2 days, which is still below a minimum
            // of 3.
            val days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - remindTimestamp)
            Log.v("awesome_app_rating", "Is dialog agreed: $dialogAgreed.")
            Log.v("awesome_app_rating", "Do not show again: $doNotShowAgain.")
            val conditionsMet: Boolean
            // Once Later has been clicked, the show-again keys are used instead of the first-time
            // keys.
            if (showLater) {
                Log.d("awesome_app_rating", "Show later button has already been clicked.")
                Log.v("awesome_app_rating", "Days between later button click and now: $days.")
                Log.d("awesome_app_rating", "No custom condition to show again was set.")
                // Any one blocker is enough to keep the dialog hidden: it was agreed to, Never was
                // chosen, too few days have passed, or too few launches have been counted.
                conditionsMet = !(dialogAgreed || doNotShowAgain ||
                        days < RatingPreferences.preferences(mainActivity).getInt("minimum_days_to_show_again", 14) ||
                        RatingPreferences.launchTimes(mainActivity) <
                        RatingPreferences.preferences(mainActivity).getInt("minimum_launch_times_to_show_again", 5))
            } else {
                Log.d("awesome_app_rating", "No custom condition was set.")
                Log.v("awesome_app_rating", "Days between first app start and now: $days.")
                Log.d("awesome_app_rating", "Show later button hasn't been clicked until now.")
                conditionsMet = !(dialogAgreed || doNotShowAgain ||
                        days < RatingPreferences.preferences(mainActivity).getInt("minimum_days", 3) ||
                        RatingPreferences.launchTimes(mainActivity) < RatingPreferences.preferences(mainActivity).getInt("minimum_launch_times", 5))
            }
            if (conditionsMet) {
                Log.i("awesome_app_rating", "Show rating dialog now: Conditions met.")
                Log.d(
                    "awesome_app_rating",
                    "In-app review from Google hasn't been activated. Showing library dialog now."
                )
                val dialog = RatingDialogFragment()
                val dialogArgs = Bundle()
                // The options travel as a Serializable argument under "DialogOptions", so
                // DialogOptions and its listeners must be serializable.
                dialogArgs.putSerializable("DialogOptions", options)
                dialog.arguments = dialogArgs
                // This tag is the one checked above, which stops a second conditional dialog from
                // being stacked on a visible one.
                dialog.show(mainActivity.supportFragmentManager, "AwesomeAppRatingDialog")
            } else {
                Log.i("awesome_app_rating", "Don't show rating dialog: Conditions not met.")
            }
        }
    }

    // Shows the rating dialog right away
    private fun showLocalRate() {
        val mainActivity = activity as MainActivity
        val options = DialogOptions()
        options.storeListener = object : ClickListener {
            override fun onClick() {
                firebaseAnalytics.logEvent("RATE", bundleOf("Value" to "Yes"))
            }
        }
        options.laterButton.clickListener = object : ClickListener {
            override fun onClick() {
                firebaseAnalytics.logEvent("RATE", bundleOf("Value" to "Later"))
            }
        }
        options.rateButton.ratingListener = object : RatingListener {
            override fun onRated(rating: Float) {
                firebaseAnalytics.logEvent("RATE", bundleOf("Value" to "Confirm"))
            }
        }
        options.neverButton.clickListener = object : ClickListener {
            override fun onClick() {
                firebaseAnalytics.logEvent("RATE", bundleOf("Value" to "No"))
            }
        }
        options.threshold = RatingThreshold.FOUR
        Log.d("awesome_app_rating", "Set rating threshold to 4.")
        Log.d(
            "awesome_app_rating",
            "In-app review from Google hasn't been activated. Showing library dialog now."
        )
        val dialog = RatingDialogFragment()
        val dialogArgs = Bundle()
        dialogArgs.putSerializable("DialogOptions", options)
        dialog.arguments = dialogArgs
        dialog.show(mainActivity.supportFragmentManager, "AwesomeAppRatingDialog")
    }


    /**
     * Uses the same true default as the toggle, so the icon and the toggle agree when the key is
     * missing.
     */
    private fun updateAlarmIcon() {
        binding.imageButtonSpecialEventsNotify.setImageResource(
            if (ISSOnLiveApplication.prefs.getBoolean("ALARM_EVENTS", true)) {
                R.drawable.ic_bell_on
            } else {
                R.drawable.ic_bell_off
            }
        )
    }

    // Current time, corrected by the server clock once it has been synced
    private fun now(): Date =
        if (NtpClock.synced) {
            Date(SystemClock.elapsedRealtime() + NtpClock.instance.syncTimeMillis - NtpClock.instance.syncElapsedMillis)
        } else {
            Date()
        }

    private fun showEvents(eventsList: List<EventItem>) {
        // The repository callback can arrive while the fragment is not attached, and
        // childFragmentManager needs an attached fragment.
        if (!isAdded) return
        // commit() only schedules the removals, so the fragment list does not change while it is
        // being iterated. Any exception from a removal is ignored and the loop continues.
        for (fragment in childFragmentManager.fragments)
            if (fragment is EventItemFragment) {
                try {
                    val transaction = childFragmentManager.beginTransaction()
                    transaction.remove(fragment)
                    transaction.commit()
                }catch (e: Exception){}
            }
        // Events that started up to eight hours ago are still shown
        val timeInMillis = (now().time - 28800000)
        var count = 0
        eventsList.forEach { event ->
            val eventTime: String = event.time!!
            var isCurrent = false
            if (eventTime.isNotEmpty()) {
                val eventTimeParsed =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                // The time string is read in the event's own zone, so the comparison with the
                // cutoff is made in absolute milliseconds.
                eventTimeParsed.timeZone = TimeZone.getTimeZone(event.zone!!)
                isCurrent = eventTimeParsed.parse(eventTime)!!.time > timeInMillis
            }
            if (eventTime.isEmpty() || isCurrent) {
                // Kept events are added in list order. Each one is committed at once, so the cards
                // appear in that order.
                newEventsFragment(
                    event.img!!,
                    event.time!!,
                    event.zone!!,
                    event.text!!
                )
                count++
            }
        }
        // The translate button is shown only when at least one card exists and showButton is set.
        if (count > 0){
            if (showButton){
                binding.buttonTranslate.visibility = View.VISIBLE
            }else{
                binding.buttonTranslate.visibility = View.GONE
            }
        }else{
            binding.buttonTranslate.visibility = View.GONE
        }
        // The empty-state image and text appear only when no event passed the filter.
        if (count == 0) {
            binding.imageViewNoEvents.visibility = View.VISIBLE
            binding.textViewNoEvents.visibility = View.VISIBLE
        } else {
            binding.imageViewNoEvents.visibility = View.GONE
            binding.textViewNoEvents.visibility = View.GONE
        }
    }

    /**
     * Packs the four strings under pImg, pTime, pZone and pText for EventItemFragment to read.
     */
    private fun newEventsFragment(
        img: String,
        time: String,
        zone: String,
        text: String
    ): EventItemFragment {
        val eventFragment = EventItemFragment()
        val args = Bundle()
        args.putString("pImg", img)
        args.putString("pTime", time)
        args.putString("pZone", zone)
        args.putString("pText", text)
        eventFragment.arguments = args
        // Adds the event fragment to the scroll layout
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.scrollLayout, eventFragment, null)
        // commitNow adds the card synchronously, so cards stay in call order. The earlier removals
        // were only queued with commit().
        transaction.commitNow()
        return eventFragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not held. Any later use of binding then
        // throws.
        _binding = null
    }

    companion object {
        const val initialIndex = 0
    }
}
