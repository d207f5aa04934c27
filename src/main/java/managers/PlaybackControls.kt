package managers

import android.view.ViewGroup

/** The controls over the video (layoutGroup): usable only while a channel plays here, greyed out otherwise. */
class PlaybackControls(private val group: ViewGroup) {
    fun enable() = setEnabled(true)

    fun disable() = setEnabled(false)

    /** Back to the start state, where the controls can be used. */
    fun reset() = enable()

    private fun setEnabled(enabled: Boolean) {
        for (i in 0 until group.childCount) group.getChildAt(i).isEnabled = enabled
        group.alpha = if (enabled) 1f else 0.4f
    }
}
