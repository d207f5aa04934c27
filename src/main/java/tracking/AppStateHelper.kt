package tracking

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

/**
 * What the open section shows, applied to the activity: each section sets [showOverlays] as its
 * view is created (true only for Live, whose map shows the moon and date), then calls [update].
 */
object AppStateHelper {
    var showOverlays = false
    var showMoonAndDate = false
        private set

    /** The action bar casts no shadow over a map that draws its own overlays. */
    fun update(activity: Activity) {
        showMoonAndDate = showOverlays
        (activity as? AppCompatActivity)?.supportActionBar?.elevation =
            if (showOverlays) 0f else 4 * activity.resources.displayMetrics.density
    }
}
