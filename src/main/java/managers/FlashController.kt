package managers

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils

/** The white panel over the video that flashes when an image is captured; it stays invisible between flashes. */
class FlashController(private val context: Context, private val panel: View) {
    fun flash() {
        panel.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out))
    }
}
