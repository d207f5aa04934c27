package utils

import android.content.Context

object TimeUtils {
    /** [millis] as m:ss, or h:mm:ss from an hour on, in the context's locale. */
    fun formatDuration(context: Context, millis: Long): String {
        val s = millis / 1000
        val locale = context.resources.configuration.locales[0]
        return if (s >= 3600) String.format(locale, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
        else String.format(locale, "%d:%02d", s / 60, s % 60)
    }
}
