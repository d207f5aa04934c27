/*
 * Stand-in for the rating dialog library, which no registry serves. DialogOptions holds the
 * dialog's options; RatingDialogFragment is the dialog, shown with the options as its argument
 * "DialogOptions": a rating bar with Rate, Later and Never. Each button calls its listener and
 * stores in RatingPreferences what the show conditions read:
 * Rate -> rateButton's listener with the stars, then storeListener and the app's store page from
 * the threshold on; dialog_agreed.
 * Later -> laterButton's listener; dialog_show_later, timestamp = now, launch_times = 0 (counted
 * again).
 * Never -> neverButton's listener; dialog_do_not_show_again.
 * The listeners are transient: the options go into a Bundle as Serializable, and the callers'
 * listeners (objects inside a Fragment) can't be serialized; they live as long as the process.
 */
package ratingdialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.io.Serializable

class DialogOptions : Serializable {
    @Transient var storeListener: ClickListener? = null
    val laterButton = Button()
    val rateButton = RateButton()
    val neverButton = Button()
    var threshold = RatingThreshold.THREE

    class Button : Serializable { @Transient var clickListener: ClickListener? = null }
    class RateButton : Serializable { @Transient var ratingListener: RatingListener? = null }
}

class RatingDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val options = requireArguments().getSerializable("DialogOptions") as DialogOptions
        val prefs = RatingPreferences.preferences(context)
        val bar = RatingBar(context).apply { numStars = 5; stepSize = 1f }
        val frame = FrameLayout(context).apply {
            addView(bar, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        }
        val dialog = AlertDialog.Builder(context).setTitle("Rate this app")
            .setMessage("How many stars do you give it?").setView(frame)
            .setPositiveButton("Rate") { _, _ ->
                prefs.edit().putBoolean("dialog_agreed", true).apply()
                options.rateButton.ratingListener?.onRated(bar.rating)
                if (bar.rating >= options.threshold.stars) {
                    options.storeListener?.onClick()
                    val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
                    try { startActivity(store) } catch (e: android.content.ActivityNotFoundException) {}
                }
            }
            .setNeutralButton("Later") { _, _ ->
                prefs.edit().putBoolean("dialog_show_later", true)
                    .putLong("timestamp", System.currentTimeMillis()).putInt("launch_times", 0).apply()
                options.laterButton.clickListener?.onClick()
            }
            .setNegativeButton("Never") { _, _ ->
                prefs.edit().putBoolean("dialog_do_not_show_again", true).apply()
                options.neverButton.clickListener?.onClick()
            }.create()
        // Rate needs at least one star.
        dialog.setOnShowListener { dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = bar.rating > 0 }
        bar.setOnRatingBarChangeListener { _, rating, _ ->
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = rating > 0
        }
        return dialog
    }
}
