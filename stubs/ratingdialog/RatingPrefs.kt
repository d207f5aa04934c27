/*
 * Stand-in for the rating dialog library's settings, which no registry serves: its
 * SharedPreferences file "awesome_app_rate" with the counted launches, and the rating thresholds.
 */
package ratingdialog

import android.content.Context
import android.content.SharedPreferences

object RatingPreferences {
    /** The launches counted so far. */
    fun launchTimes(context: Context) = preferences(context).getInt("launch_times", 0)

    fun preferences(context: Context): SharedPreferences = context.getSharedPreferences("awesome_app_rate", Context.MODE_PRIVATE)
}

/** From how many stars a rating goes on to the store. */
enum class RatingThreshold(val stars: Float) { ONE(1f), TWO(2f), THREE(3f), FOUR(4f), FIVE(5f) }
