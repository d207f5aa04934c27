/*
 * Tests the Options screen of MainActivity under Robolectric, reading the fragment through its
 * view binding. Each test opens the activity and switches the bottom navigation to Options.
 * Dialogs raised by the option rows are taken as ShadowDialog's latest dialog and driven by
 * clicking list rows or buttons. The main looper is idled after each step so listeners and summary
 * updates have run. Results are checked both in ISSOnLiveApplication.prefs and in the summary
 * texts, and some tests open the activity a second time to show that settings outlast it. Every
 * activity opened is torn down afterwards, and the default night mode is reset.
 */
package com.belranex.issonlive.view.options

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.MainActivity
import com.belranex.issonlive.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OptionsFragmentTest {
    /**
     * A getter, so each use reads the application's current preferences object.
     */
    private val prefs get() = ISSOnLiveApplication.prefs
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Keeps every controller because a test may call open more than once, and each one must be
     * torn down.
     */
    private val opened = ArrayList<ActivityController<MainActivity>>()
    /**
     * Getters rather than stored values, so every use reads the fragment of the latest controller.
     */
    private val fragment get() = controller.get().supportFragmentManager.findFragmentById(R.id.container) as OptionsFragment
    /**
     * The !! fails at once if the fragment has no view.
     */
    private val binding get() = fragment.binding!!

    /** Opens the app's main screen and taps Options in its navigation. */
    private fun open() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication()) // the host's part: Main subscribes to the events topic
        controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened.add(it) }
        controller.get().findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.nav_options
        // Lets the navigation's fragment change finish before the test touches the binding.
        idle()
    }

    /**
     * Runs every task queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The type argument is the dialog type the caller expects; a wrong type throws when the result
     * is used.
     */
    private fun <T : Dialog> dialog() = (ShadowDialog.getLatestDialog() as T).also { idle() }
    /**
     * Clicks row i of the latest list dialog. The row must already be laid out for getChildAt(i)
     * to return it.
     */
    private fun choose(i: Int) = dialog<AlertDialog>().listView.run { performItemClick(getChildAt(i), i, i.toLong()) }.also { idle() }
    private fun press(which: Int) = dialog<Dialog>().let {
        (if (it is AlertDialog) it.getButton(which) else (it as android.app.AlertDialog).getButton(which)).performClick()
        idle()
    }
    /**
     * Depth-first search in child order, so callers can pick EditTexts or the RatingBar by
     * position.
     */
    private fun <T : View> View.find(type: Class<T>): List<T> =
        if (type.isInstance(this)) listOf(type.cast(this)!!)
        else if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).find(type) } else emptyList()

    @After fun close() {
        // Each activity opened in the test is paused, stopped and destroyed.
        opened.forEach { it.pause().stop().destroy() }
        // The default night mode is static, and the theme test changes it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test fun summariesShowTheSettingsAndAreRefreshedOnResume() {
        // Written before open so that the first display already shows these values.
        prefs.edit().putBoolean("LOCATION_MANUAL", true).putFloat("LOCATION_LATITUDE", 48.8566f)
            .putFloat("LOCATION_LONGITUDE", -2.5f).putString("UNITS_INSI", "Mi").putInt("MAP_NUM_ORBITS", 2)
            .putBoolean("DND", true).putInt("DND_FROM_HOUR", 22).putInt("DND_FROM_MINUTE", 5)
            .putBoolean("NOTIFY_NO_SOUND", true).putString("NIGHTDAY_THEME", "Light").apply()
        open()
        assertEquals("Options", controller.get().title)
        assertEquals("5.0.5", binding.textViewVersionApp.text.toString())
        // A negative longitude shows as W and the latitude as N, each with four decimals, e.g.
        // -2.5 becomes 2.5000° W.
        assertEquals("Enabled: 48.8566° N 2.5000° W", binding.textViewOpManualLocationValue.text.toString())
        assertEquals("Miles", binding.textViewOpMeasuresValue.text.toString())
        assertEquals("2", binding.textViewOpOrbitsValue.text.toString())
        // Only the start time is stored, so the end time 08:00 comes from the app's default.
        assertEquals("Enabled: 22:05 - 08:00", binding.textViewOpDisturbValue.text.toString())
        assertEquals("Enabled", binding.textViewOpSilenceValue.text.toString())
        assertEquals("Light", binding.textViewOpThemeValue.text.toString())

        prefs.putInt("MAP_NUM_ORBITS", 3)
        // The summary is refreshed on resume, so a value written while the screen is open appears
        // after pause and resume.
        controller.pause().resume()
        assertEquals("3", binding.textViewOpOrbitsValue.text.toString())
    }

    @Test fun purchaseAndEuConsentStayHidden() {
        open()
        listOf(binding.optPurchase, binding.optPurchaseDivider, binding.optEUConsent, binding.optEUConsentDivider)
            .forEach { assertEquals(View.GONE, it.visibility) }
        // The billing stand-in knows no price: the layout's text stays.
        assertEquals("Not available", binding.textViewOpPurchaseValue.text.toString())
    }

    @Test fun unitsOrbitsAndSilenceChangeTheirSettingAndSummaryAndHoldAfterARestart() {
        open()
        binding.optUnitsSI.performClick()
        // The second row of the units list.
        choose(1)
        binding.optMapOrbits.performClick()
        // The third row of the orbits list, which stores 3.
        choose(2)
        // This row toggles directly, without a dialog.
        binding.optNosoundnotify.performClick()
        assertFalse(prefs.getString("UNITS_INSI", "Km") == "Km") // the map reads miles
        assertEquals(3, prefs.getInt("MAP_NUM_ORBITS", 1))
        assertTrue(prefs.getBoolean("NOTIFY_NO_SOUND", false))
        // A new activity is opened on the same preferences, so the summaries must come from
        // storage.
        open()
        assertEquals("Miles", binding.textViewOpMeasuresValue.text.toString())
        assertEquals("3", binding.textViewOpOrbitsValue.text.toString())
        assertEquals("Enabled", binding.textViewOpSilenceValue.text.toString())
        binding.optNosoundnotify.performClick()
        assertEquals("Disabled", binding.textViewOpSilenceValue.text.toString())
    }

    @Test fun doNotDisturbTurnsOnWithItsTimesAndOff() {
        open()
        binding.optDonodisturb.performClick()
        // The first picker sets the start time and the second the end time.
        dialog<TimePickerDialog>().updateTime(22, 15)
        press(DialogInterface.BUTTON_POSITIVE)
        dialog<TimePickerDialog>().updateTime(6, 45)
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(prefs.getBoolean("DND", false))
        assertEquals("Enabled: 22:15 - 06:45", binding.textViewOpDisturbValue.text.toString())
        // Tapping while the option is on turns it off without any dialog.
        binding.optDonodisturb.performClick()
        assertFalse(prefs.getBoolean("DND", true))
        assertEquals("Disabled", binding.textViewOpDisturbValue.text.toString())

        // Cancelling the until time leaves it off.
        binding.optDonodisturb.performClick()
        // Accepts the start time, then cancels the end time.
        press(DialogInterface.BUTTON_POSITIVE)
        press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(prefs.getBoolean("DND", true))
    }

    @Test fun manualLocationIsSetCheckedAndTurnedOff() {
        open()
        // fields[0] is the latitude and fields[1] the longitude, in the dialog's view order.
        fun type(lat: String, lon: String) {
            binding.optManualLocation.performClick()
            val fields = dialog<AlertDialog>().window!!.decorView.find(EditText::class.java)
            fields[0].setText(lat)
            fields[1].setText(lon)
            press(DialogInterface.BUTTON_POSITIVE)
        }
        type("-33.9", "151.2")
        assertTrue(prefs.getBoolean("LOCATION_MANUAL", false))
        assertEquals(-33.9f, prefs.getFloat("LOCATION_LATITUDE", 0f))
        // A negative latitude is shown with S and a positive longitude with E.
        assertEquals("Enabled: 33.9000° S 151.2000° E", binding.textViewOpManualLocationValue.text.toString())
        type("95", "10") // no latitude beyond a pole: nothing is stored
        assertEquals(-33.9f, prefs.getFloat("LOCATION_LATITUDE", 0f))
        binding.optManualLocation.performClick()
        // The neutral button turns manual location off.
        press(DialogInterface.BUTTON_NEUTRAL)
        assertFalse(prefs.getBoolean("LOCATION_MANUAL", true))
        assertEquals("Disabled", binding.textViewOpManualLocationValue.text.toString())
    }

    @Test fun themeIsAppliedAtOnceAndAtStart() {
        // A new theme remakes every live activity; those that other test classes left alive would
        // be remade on a looper that has been reset since. Only this test's activity counts here.
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
            .get(null) as MutableCollection<*>).clear()
        open()
        binding.optTheme.performClick()
        // The third row of the theme list stores Dark.
        choose(2)
        assertEquals("Dark", prefs.getString("NIGHTDAY_THEME", "Auto"))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The activity is made again in the dark theme, the summary with it.
        val uiMode = controller.get().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        assertEquals(Configuration.UI_MODE_NIGHT_YES, uiMode)
        assertEquals("Dark", binding.textViewOpThemeValue.text.toString())

        prefs.putString("NIGHTDAY_THEME", "Light")
        (RuntimeEnvironment.getApplication() as ISSOnLiveApplication).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test fun newFeaturesTellWhatThisVersionBrings() {
        open()
        binding.optNewFeatures.performClick()
        val text = dialog<AlertDialog>().window!!.decorView.findViewById<android.widget.TextView>(android.R.id.message)!!.text
        assertEquals(controller.get().getString(R.string.opt_new_features_text), text.toString())
    }

    @Test fun rateShowsTheRatingDialogWhoseButtonsStoreWhatItsConditionsRead() {
        open()
        // The preferences file of the rating dialog, where its buttons record what was chosen.
        val rating = controller.get().getSharedPreferences("awesome_app_rate", 0)
        fun rate(button: Int, stars: Float = 0f) {
            binding.optRate.performClick()
            idle()
            val dialog = dialog<AlertDialog>()
            dialog.window!!.decorView.find(RatingBar::class.java)[0].rating = stars
            // The positive button is enabled only once at least one star is set.
            assertEquals(stars > 0, dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)
            press(button)
        }
        // A non-zero count beforehand, so its reset to 0 by the neutral button can be seen.
        rating.edit().putInt("launch_times", 7).apply()
        // The neutral button stores "show later", a timestamp within the last minute, and a launch
        // count of 0.
        rate(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(rating.getBoolean("dialog_show_later", false))
        assertTrue(System.currentTimeMillis() - rating.getLong("timestamp", 0) < 60_000)
        assertEquals(0, rating.getInt("launch_times", -1))
        // The negative button stores "do not show again".
        rate(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(rating.getBoolean("dialog_do_not_show_again", false))
        // The positive button with four stars stores the agreement.
        rate(DialogInterface.BUTTON_POSITIVE, 4f)
        assertTrue(rating.getBoolean("dialog_agreed", false))
        // From four stars on, the app's store page opens.
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("market://details?id=com.belranex.issonlive", store.data.toString())
    }

    @Test fun theRatingDialogSurvivesTheActivitySavingItsState() {
        open()
        binding.optRate.performClick()
        idle()
        // The Events section's listeners are objects inside a fragment, which can't be serialized.
        val dialog = controller.get().supportFragmentManager.findFragmentByTag("AwesomeAppRatingDialog")!!
        (dialog.requireArguments().getSerializable("DialogOptions") as ratingdialog.DialogOptions).storeListener = object : ratingdialog.ClickListener {
            override fun onClick() { fragment.toString() }
        }
        val state = Bundle()
        // The activity's saved state, including the dialog fragment's arguments, is written into
        // the bundle.
        controller.pause().stop().saveInstanceState(state)
        val parcel = Parcel.obtain()
        // Writing the Bundle to a Parcel serializes its Serializable values, so a listener that
        // cannot be serialized throws here. A non-zero size shows that the state was written.
        parcel.writeBundle(state)
        assertTrue(parcel.dataSize() > 0)
    }
}
