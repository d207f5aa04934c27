package util

import java.util.Locale
import kotlin.math.abs

/** A latitude ([type] 0) or longitude ([type] 1) in degrees with its hemisphere, e.g. "48.8566° N". */
object CoordinateFormatter {
    fun format(value: Double, type: Int): String = String.format(Locale.US, "%.4f° %s", abs(value),
        if (type == 0) (if (value < 0) "S" else "N") else (if (value < 0) "W" else "E"))

    fun format(value: Float, type: Int) = format(value.toDouble(), type)
}
