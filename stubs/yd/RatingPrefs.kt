/*
 * Stand-in for the rating dialog library's settings (shrunk names yd.a_2, yd.b_2), which no registry
 * serves: its SharedPreferences file "awesome_app_rate" with the counted launches, and the rating
 * thresholds.
 */
package yd

import android.content.Context
import android.content.SharedPreferences

object a_2 {
    /** The launches counted so far. */
    fun a(context: Context) = b(context).getInt("launch_times", 0)

    fun b(context: Context): SharedPreferences = context.getSharedPreferences("awesome_app_rate", Context.MODE_PRIVATE)
}

/** From how many stars a rating goes on to the store. */
enum class b_2(val stars: Float) { ONE(1f), TWO(2f), THREE(3f), FOUR(4f), FIVE(5f) }
