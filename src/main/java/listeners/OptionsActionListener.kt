/*
 * Handles a tap on one Options row, chosen by the index n that the fragment gives each listener.
 * Every change is written straight to the app preferences, and then the fragment is asked to
 * redraw all summaries. Orbit count and silent alarms change in place. Manual location opens a
 * two-field form that is validated before anything is stored. The rate row opens the rating
 * dialog.
 */
package listeners

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.R
import com.belranex.issonlive.view.options.OptionsFragment
import kotlin.math.abs
import ratingdialog.DialogOptions
import ratingdialog.RatingDialogFragment
import ratingdialog.RatingThreshold

/**
 * The Options rows by index: 0 rate, 1 purchase, 2 manual location, 3 orbits on the map,
 * 4 silent alarms. Each change is stored at once and shown in the row's summary.
 */
class OptionsActionListener(private val fragment: OptionsFragment, private val n: Int) : View.OnClickListener {
    /**
     * This is a getter, so each use reads the application's current preferences object rather than
     * one captured when the listener is built.
     */
    private val prefs get() = ISSOnLiveApplication.prefs

    override fun onClick(v: View) {
        when (n) {
            0 -> rate()
            // 1: the purchase row stays hidden; without billing there is nothing to buy.
            2 -> manualLocation()
            3 -> {
                val counts = arrayOf("1", "2", "3")
                // The list shows 1 to 3, and the stored count is always the index plus one. A
                // stored 2 checks index 1, and tapping index 2 stores 3.
                AlertDialog.Builder(fragment.requireContext()).setTitle(R.string.opt_orbits)
                    .setSingleChoiceItems(counts, prefs.getInt("MAP_NUM_ORBITS", 1) - 1) { dialog, i ->
                        prefs.putInt("MAP_NUM_ORBITS", i + 1)
                        fragment.refreshSettingsSummaries()
                        dialog.dismiss()
                    }.show()
            }
            4 -> {
                // Flips the stored flag. A missing flag reads as false, so the first tap turns
                // silent alarms on.
                prefs.putBoolean("NOTIFY_NO_SOUND", !prefs.getBoolean("NOTIFY_NO_SOUND", false))
                fragment.refreshSettingsSummaries()
            }
        }
    }

    /** The rating dialog at once, as the Events section shows it after a rating push. */
    private fun rate() {
        val options = DialogOptions()
        options.threshold = RatingThreshold.FOUR
        val dialog = RatingDialogFragment()
        dialog.arguments = Bundle().apply { putSerializable("DialogOptions", options) }
        dialog.show(fragment.requireActivity().supportFragmentManager, "AwesomeAppRatingDialog")
    }

    /** Latitude and longitude typed in degrees, or the manual location turned off. */
    private fun manualLocation() {
        val context = fragment.requireContext()
        val manual = prefs.getBoolean("LOCATION_MANUAL", false)
        val fields = listOf("LOCATION_LATITUDE" to R.string.opt_latitude, "LOCATION_LONGITUDE" to R.string.opt_longitude)
            .map { (key, hint) ->
                EditText(context).apply {
                    setHint(hint)
                    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                    // The fields are pre-filled from storage only while manual location is on.
                    // Otherwise they start empty and show their hints.
                    if (manual) setText(prefs.getFloat(key, 0f).toString())
                }
            }
        // Converts 16 dp to pixels: at a density of 2.0 the padding is 32 px.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, 0)
            fields.forEach { addView(it) }
        }
        AlertDialog.Builder(context).setTitle(R.string.opt_manual_location).setView(form)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val lat = fields[0].text.toString().toFloatOrNull()
                val lon = fields[1].text.toString().toFloatOrNull()
                // A blank or non-numeric field gives null and lands here, as does a latitude
                // beyond ±90 or a longitude beyond ±180. For example, a latitude of 95 shows the
                // error and stores nothing.
                if (lat == null || lon == null || abs(lat) > 90 || abs(lon) > 180) {
                    Toast.makeText(context, R.string.opt_location_invalid, Toast.LENGTH_LONG).show()
                } else {
                    // The flag and both coordinates go into one editor, so they are applied
                    // together.
                    prefs.edit().putBoolean("LOCATION_MANUAL", true)
                        .putFloat("LOCATION_LATITUDE", lat).putFloat("LOCATION_LONGITUDE", lon).apply()
                    fragment.refreshSettingsSummaries()
                }
            }
            .setNeutralButton(R.string.opt_location_off) { _, _ ->
                prefs.putBoolean("LOCATION_MANUAL", false)
                fragment.refreshSettingsSummaries()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
