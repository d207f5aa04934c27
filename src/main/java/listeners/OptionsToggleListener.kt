package listeners

import android.app.TimePickerDialog
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.R
import com.belranex.issonlive.view.options.OptionsFragment

/**
 * The Options rows by index: 0 new features, 1 EU consent, 2 units, 3 do not disturb, 4 theme.
 * Each change is stored at once and shown in the row's summary.
 */
class OptionsToggleListener(private val fragment: OptionsFragment, private val n: Int) : View.OnClickListener {
    private val prefs get() = ISSOnLiveApplication.prefs

    override fun onClick(v: View) {
        when (n) {
            0 -> AlertDialog.Builder(fragment.requireContext()).setTitle(R.string.opt_new_features)
                .setMessage(R.string.opt_new_features_text).setPositiveButton(android.R.string.ok, null).show()
            // 1: the EU consent row stays hidden; its form belongs to an ads SDK that this build lacks.
            2 -> choose(R.string.opt_units, R.array.si_units_entries, R.array.si_units_values, "UNITS_INSI", "Km") {}
            3 -> doNotDisturb()
            4 -> choose(R.string.opt_theme, R.array.themes_entries, R.array.themes_values, "NIGHTDAY_THEME", "Auto") {
                applyTheme(it)
            }
        }
    }

    /** A list of the [entries]; the chosen one's code in [values] is stored under [key]. */
    private fun choose(title: Int, entries: Int, values: Int, key: String, default: String, then: (String) -> Unit) {
        val codes = fragment.resources.getStringArray(values)
        AlertDialog.Builder(fragment.requireContext()).setTitle(title)
            .setSingleChoiceItems(fragment.resources.getStringArray(entries), codes.indexOf(prefs.getString(key, default))) { dialog, i ->
                prefs.putString(key, codes[i])
                fragment.refreshSettingsSummaries()
                dialog.dismiss()
                then(codes[i])
            }.show()
    }

    /** Turns do not disturb off, or on with its from and until times. */
    private fun doNotDisturb() {
        if (prefs.getBoolean("DND", false)) {
            prefs.putBoolean("DND", false)
            fragment.refreshSettingsSummaries()
            return
        }
        pickTime(R.string.opt_dnd_from, "DND_FROM", 23, 30) { fromHour, fromMinute ->
            pickTime(R.string.opt_dnd_until, "DND_UNTIL", 8, 0) { untilHour, untilMinute ->
                prefs.edit().putBoolean("DND", true)
                    .putInt("DND_FROM_HOUR", fromHour).putInt("DND_FROM_MINUTE", fromMinute)
                    .putInt("DND_UNTIL_HOUR", untilHour).putInt("DND_UNTIL_MINUTE", untilMinute).apply()
                fragment.refreshSettingsSummaries()
            }
        }
    }

    private fun pickTime(title: Int, key: String, hour: Int, minute: Int, then: (Int, Int) -> Unit) =
        TimePickerDialog(fragment.requireContext(), R.style.AppTimeDialog, { _, h, m -> then(h, m) },
            prefs.getInt(key + "_HOUR", hour), prefs.getInt(key + "_MINUTE", minute), true).apply {
            setTitle(title)
            show()
        }

    companion object {
        /** Applies a theme setting (themes_values): Light, Dark, or Auto as the system is. */
        fun applyTheme(theme: String) = AppCompatDelegate.setDefaultNightMode(when (theme) {
            "Light" -> AppCompatDelegate.MODE_NIGHT_NO
            "Dark" -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        })
    }
}
