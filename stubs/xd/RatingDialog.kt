/*
 * Stand-in for the rating dialog library (shrunk names xd.h_2, xd.j_2), which no registry serves.
 * h_2 holds the dialog's options; j_2 is the dialog, shown with g(fragmentManager, tag) and the
 * options as its argument "DialogOptions": a rating bar with Rate, Later and Never. Each button
 * calls its listener and stores in yd.a_2.b(context) what the show conditions read:
 * Rate -> v.v.F(stars), then x.z() and the app's store page from the threshold u on; dialog_agreed.
 * Later -> t.v.z(); dialog_show_later, timestamp = now, launch_times = 0 (counted again).
 * Never -> y.v.z(); dialog_do_not_show_again.
 * The listeners are transient: the options go into a Bundle as Serializable, and the callers'
 * listeners (objects inside a Fragment) can't be serialized; they live as long as the process.
 */
package xd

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
import androidx.fragment.app.FragmentManager
import java.io.Serializable

class h_2 : Serializable {
    @Transient var x: wd.d_2? = null
    val t = Button()
    val v = Rating()
    val y = Button()
    var u = yd.b_2.THREE

    class Button : Serializable { @Transient var v: wd.d_2? = null }
    class Rating : Serializable { @Transient var v: wd.b_2? = null }
}

class j_2 : DialogFragment() {
    fun g(manager: FragmentManager, tag: String?) = show(manager, tag)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val options = requireArguments().getSerializable("DialogOptions") as h_2
        val prefs = yd.a_2.b(context)
        val bar = RatingBar(context).apply { numStars = 5; stepSize = 1f }
        val frame = FrameLayout(context).apply {
            addView(bar, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        }
        val dialog = AlertDialog.Builder(context).setTitle("Rate this app")
            .setMessage("How many stars do you give it?").setView(frame)
            .setPositiveButton("Rate") { _, _ ->
                prefs.edit().putBoolean("dialog_agreed", true).apply()
                options.v.v?.F(bar.rating)
                if (bar.rating >= options.u.stars) {
                    options.x?.z()
                    val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
                    try { startActivity(store) } catch (e: android.content.ActivityNotFoundException) {}
                }
            }
            .setNeutralButton("Later") { _, _ ->
                prefs.edit().putBoolean("dialog_show_later", true)
                    .putLong("timestamp", System.currentTimeMillis()).putInt("launch_times", 0).apply()
                options.t.v?.z()
            }
            .setNegativeButton("Never") { _, _ ->
                prefs.edit().putBoolean("dialog_do_not_show_again", true).apply()
                options.y.v?.z()
            }.create()
        // Rate needs at least one star.
        dialog.setOnShowListener { dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = bar.rating > 0 }
        bar.setOnRatingBarChangeListener { _, rating, _ ->
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = rating > 0
        }
        return dialog
    }
}
