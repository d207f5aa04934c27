/*
 * Draws a polar sky chart of a satellite pass in a square view. The center is the zenith and the
 * ring is the horizon, and the chart shows the visible stretch of a predicted orbit, a dot for the
 * current position and a target ring. rebuildBitmaps paints the static chart, including the orbit
 * path, into a background bitmap and prepares the dot and target bitmaps; onSizeChanged calls it
 * with each new size. onDraw only copies those bitmaps onto the canvas and projects the live
 * positions. setOrbits and setCenter just store data, so a new path shows only after the next
 * rebuildBitmaps, while setISSPosition requests a redraw.
 */
package com.belranex.issonlive.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.belranex.issonlive.R
import orbit.OrbitPosition
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class SightingRadar : View {
    private var center: LatLng? = null
    /**
     * Times of the first and last orbit points drawn, set by rebuildBitmaps; onDraw shows the dot
     * only between them, so it stays hidden while both are still 0.
     */
    private var orbitStart: Long = 0
    private var orbitEnd: Long = 0
    private var issOrbitCurrent: OrbitPosition? = null
    private var orbitPositions: List<OrbitPosition>? = null
    /**
     * Degrees used to place the target ring in onDraw; at their initial 0 the ring sits at the
     * chart center.
     */
    private var issElevation: Float = 0F
    private var issAzimuth: Float = 0F

    private var viewWidth = -1
    private var viewHeight = -1
    /**
     * Side of the square chart in pixels, the smaller of width and height; 0 means no size has
     * been given yet.
     */
    private var skySize = 0
    /**
     * Horizon circle radius in pixels, set by rebuildBitmaps and reused by the projection in
     * onDraw.
     */
    private var radius = 0f

    private lateinit var skyBackground: Bitmap
    private lateinit var issDot: Bitmap
    private lateinit var issTarget: Bitmap

    /**
     * Only the (Context, AttributeSet) constructor exists, the one used when the view is inflated
     * from an XML layout.
     */
    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs)

     fun rebuildBitmaps() {
         if (skySize == 0) {
             /* Size have not been defined yet (onSizeChanged() has not been called),
                set defaults */
             skySize = 50
             viewWidth = 50
             viewHeight = 50
         }
         skyBackground = Bitmap.createBitmap(skySize, skySize, Bitmap.Config.ARGB_8888)
         val skyBackgroundCanvas = Canvas(skyBackground)
         val paint = Paint()
         paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
         paint.isAntiAlias = true
         // Display density converts dp to pixels, so 30 * scale is 30dp.
         val scale = resources.displayMetrics.density

         // Get text size of N cardinal
         paint.textSize = (30 * scale)
         val cardinalBounds = Rect()
         paint.getTextBounds("N", 0, 1, cardinalBounds)
         val centerX = (skySize / 2.0).toFloat()
         val centerY = (skySize / 2.0).toFloat()
         // The ring is inset from each side by the height of a 30dp "N", leaving room for the
         // labels outside it.
         radius = (skySize / 2.0 - cardinalBounds.height()).toFloat()
         val lineStrokeWidth = 3 * scale

         // Colors
         val cardinalNColor = context.getColor(R.color.sighting_cardinalN)
         val radarColor = context.getColor(R.color.sighting_radar)
         val cardinalsColor = context.getColor(R.color.sighting_cardinals)
         val orbitColor = context.getColor(R.color.sighting_orbit)
         val pointColor = context.getColor(R.color.sighting_point)

         // Cardinal N
         paint.textSize = (18 * scale)
         // Set text color
         paint.color = cardinalNColor
         // Get text bounds (for centering purpose)
         paint.getTextBounds("N", 0, 1, cardinalBounds)
         // Draw
         skyBackgroundCanvas.drawText(
             "N",
             (centerX - cardinalBounds.width() / 2),
             (centerY - radius - 6 * scale),
             paint
         )

         // Cardinal S
         paint.textSize = (14 * scale)
         // Labels sit 6dp outside the ring: S drops its baseline by its glyph height so the glyph
         // top clears the ring, W shifts left by its width, and E and W move their baselines down
         // by half a glyph height to center them vertically.
         paint.color = cardinalsColor
         paint.getTextBounds("S", 0, 1, cardinalBounds)
         skyBackgroundCanvas.drawText(
             "S",
             (centerX - cardinalBounds.width() / 2),
             (centerY + radius + cardinalBounds.height() + 6 * scale),
             paint
         )

         // Cardinal E
         paint.textSize = (14 * scale)
         paint.color = cardinalsColor
         paint.getTextBounds("E", 0, 1, cardinalBounds)
         skyBackgroundCanvas.drawText("E",
             (centerX + radius + 6 * scale),
             (centerY + cardinalBounds.height() / 2),
             paint
         )

         // Cardinal W
         paint.textSize = (14 * scale)
         paint.color = cardinalsColor
         paint.getTextBounds("W", 0, 1, cardinalBounds)
         skyBackgroundCanvas.drawText("W",
             (centerX - radius - cardinalBounds.width() - 6 * scale),
             (centerY + cardinalBounds.height() / 2),
             paint
         )

         // Radar
         paint.strokeWidth = lineStrokeWidth
         paint.style = Paint.Style.STROKE

         // Outer circle
         paint.color = radarColor
         // With distance = radius * (90 - elevation) / 90, the outer circle is elevation 0 and the
         // half-radius circle is 45 degrees.
         skyBackgroundCanvas.drawCircle(centerX, centerY, radius, paint)

         // Inner circle
         paint.strokeWidth = lineStrokeWidth / 1.5f
         skyBackgroundCanvas.drawCircle(centerX, centerY, radius / 2f, paint)

         // Radars cross
         skyBackgroundCanvas.drawLine(centerX - radius, centerY, centerX + radius, centerY, paint)
         skyBackgroundCanvas.drawLine(centerX, centerY - radius, centerX, centerY + radius, paint)

         // Orbit
         if (!(orbitPositions == null || orbitPositions!!.size <= 0 || center == null)) {
             var i = 0
             var start = 0
             // start stays 0 while elevations keep rising, across all three scans; the first point
             // not above the running maximum becomes start, the point just after the peak.
             // Example: elevations 5, 20, 40, 35 give start = 3.
             var highestPoint = -1000.0
             var end = 0

             // Below 10 degrees of elevation
             while (i < orbitPositions!!.size && orbitPositions!![i].elevation < 10) {
                 if (start == 0) {
                     if (highestPoint < orbitPositions!![i].elevation) {
                         highestPoint = orbitPositions!![i].elevation
                     } else {
                         start = i
                     }
                 }
                 i++
             }

             // Not visible yet
             while (i < orbitPositions!!.size && !orbitPositions!![i].visible) {
                 if (start == 0) {
                     if (highestPoint < orbitPositions!![i].elevation) {
                         highestPoint = orbitPositions!![i].elevation
                     } else {
                         start = i
                     }
                 }
                 i++
             }

             // orbitStart
             var startSightingIndex = 0
             // If no visible point follows, the start falls back to the last element and no
             // segment is drawn.
             if (i >= orbitPositions!!.size) {
                 startSightingIndex = orbitPositions!!.size - 1
             } else {
                 startSightingIndex = i
             }

             // Sighting
             while (i < orbitPositions!!.size && orbitPositions!![i].visible && orbitPositions!![i].elevation > 10) {
                 if (start == 0) {
                     if (highestPoint < orbitPositions!![i].elevation) {
                         highestPoint = orbitPositions!![i].elevation
                     } else {
                         start = i
                     }
                 }
                 i++
             }

             // Highest Point
             if (start == 0) {
                 start = i - 1
             }
             if (start < startSightingIndex) {
                 start = startSightingIndex
             }

             // orbitEnd
             var endSightingIndex: Int
             // Clamp so the loop below, which reads i + 1, stays within the list. Segments run
             // from startSightingIndex up to endSightingIndex inclusive.
             if (i >= orbitPositions!!.size) {
                 i = orbitPositions!!.size - 1
             }
             // When inside the list, this is the first point after the sighting, so the path runs
             // one point past the last visible one.
             endSightingIndex = i

             orbitStart = orbitPositions!![startSightingIndex].time
             orbitEnd = orbitPositions!![endSightingIndex].time

             paint.color = orbitColor // Orbit
             i = startSightingIndex
             while (i < endSightingIndex) {
                 // Azimuth is turned into radians and rotated by -π/2, so 0 (north) points up on
                 // screen, where y grows downward, and 90 points right toward E. Elevation 90
                 // lands at the center; e.g. radius 180 and elevation 30 give 120px.
                 val currentAngle =
                     orbitPositions!![i].azimuth * Math.PI / 180.0 - Math.PI / 2.0f
                 val nextAngle =
                     orbitPositions!![i + 1].azimuth * Math.PI / 180.0 - Math.PI / 2.0f
                 val currentDistance =
                     radius * ((90.0 - orbitPositions!![i].elevation) / 90.0)
                 val nextDistance =
                     radius * ((90.0 - orbitPositions!![i + 1].elevation) / 90.0)
                 val startX = centerX + (currentDistance * cos(currentAngle)).toFloat()
                 val startY = centerY + (currentDistance * sin(currentAngle)).toFloat()
                 val stopX = centerX + (nextDistance * cos(nextAngle)).toFloat()
                 val stopY = centerY + (nextDistance * sin(nextAngle)).toFloat()
                 skyBackgroundCanvas.drawLine(startX, startY, stopX, stopY, paint)
                 /* Draw the arrow */
                 if (i == start) {
                     // lineAngle points from the segment end back to its start; two 7dp strokes at
                     // ±45 degrees from it form a chevron whose tip is at the segment start,
                     // pointing in the direction of travel.
                     val ARROW_ANGLE = Math.PI / 4
                     val ARROW_SIZE_PX = scale * 7.0
                     val lineAngle = atan2(startY.toDouble() - stopY, startX.toDouble() - stopX)
                     skyBackgroundCanvas.drawLine(
                         startX,
                         startY,
                         (startX + ARROW_SIZE_PX * cos(lineAngle - ARROW_ANGLE)).toFloat(),
                         (startY + ARROW_SIZE_PX * sin(lineAngle - ARROW_ANGLE)).toFloat(),
                         paint
                     )
                     skyBackgroundCanvas.drawLine(
                         startX,
                         startY,
                         (startX + ARROW_SIZE_PX * cos(lineAngle + ARROW_ANGLE)).toFloat(),
                         (startY + ARROW_SIZE_PX * sin(lineAngle + ARROW_ANGLE)).toFloat(),
                         paint
                     )
                 }
                 i++
             }
         }

         // ISS itself
         val size = (10 * scale).roundToInt()
         issDot = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
         val issDotCanvas = Canvas(issDot)
         paint.style = Paint.Style.FILL
         paint.color = pointColor
         issDotCanvas.drawCircle(
             issDot.width / 2.0f,
             issDot.height / 2.0f,
             issDot.width / 2.0f,
             paint
         )

         // ISS target
         paint.strokeWidth = 2 * scale
         // Stroked 16dp ring; its radius is inset 1dp so the 2dp stroke, centered on the circle,
         // stays within the bitmap.
         val targetSize = (16 * scale).roundToInt()
         issTarget = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888)
         val issTargetCanvas = Canvas(issTarget)
         paint.style = Paint.Style.STROKE
         paint.color = pointColor
         issTargetCanvas.drawCircle(
             issTarget.width / 2.0f,
             issTarget.height / 2.0f,
             (issTarget.width / 2 - 1 * scale),
             paint
         )
     }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = width
        viewHeight = height
        // Taking the smaller side keeps the chart square and fully inside the view.
        skySize = if (viewWidth <= viewHeight) viewWidth else viewHeight
        // The background depends on skySize, so every size change redraws all bitmaps.
        rebuildBitmaps()
    }

    private val srcRect = Rect()
    private val dstRect = Rect()

    override fun onDraw(canvas: Canvas) {
        // Same 50px fallback as rebuildBitmaps, so the offsets below stay consistent before the
        // first layout.
        if (skySize == 0) {
            /* Size have not been defined yet (onSizeChanged() has not been called),
               set defaults */
            skySize = 50
            viewWidth = 50
            viewHeight = 50
        }
        srcRect.set(0, 0, skySize, skySize)

        // Centers the square chart in the view; e.g. a 400x600 view gives skySize 400, x = 0, y =
        // 100.
        val x = (viewWidth - skySize) / 2
        val y = (viewHeight - skySize) / 2
        dstRect.set(x, y, x + skySize, y + skySize)
        canvas.drawBitmap(skyBackground, srcRect, dstRect, null)
        // Strict comparisons leave out the exact start and end times of the drawn path.
        if (issOrbitCurrent != null
            && (issOrbitCurrent!!.time > orbitStart)
            && (issOrbitCurrent!!.time < orbitEnd)) {

            // Project the current position onto the radar
            val angleCurrent =
                issOrbitCurrent!!.azimuth * Math.PI / 180.0 - Math.PI / 2.0f
            val distanceCurrent =
                radius * ((90.0 - issOrbitCurrent!!.elevation) / 90.0)
            // Same projection as the path, taken from the square's own center, then shifted by x,
            // y and half the bitmap size so the dot is centered on the point.
            val canvasX = (skySize / 2.0 + distanceCurrent * cos(angleCurrent)).toInt()
            val canvasY = (skySize / 2.0 + distanceCurrent * sin(angleCurrent)).toInt()
            srcRect.set(0, 0, issDot.width, issDot.height)
            dstRect.set(x + canvasX - issDot.width / 2, y + canvasY - issDot.height / 2 ,
                    x + canvasX - issDot.width / 2 + issDot.width,
                    y + canvasY - issDot.height / 2 + issDot.height)
            canvas.drawBitmap(issDot, srcRect, dstRect, null)
        }

        // Project the target onto the radar
        val angle = issAzimuth * Math.PI / 180.0 - Math.PI / 2.0f
        // Unlike the dot, the target is drawn on every frame without a time window.
        val distance = -radius * (issElevation / 90.0)
        val canvasX = (skySize / 2.0 + distance * cos(angle)).toInt()
        val canvasY = (skySize / 2.0 + distance * sin(angle)).toInt()
        srcRect.set(0, 0, issTarget.width, issTarget.height)
        dstRect.set(x + canvasX - issTarget.width / 2, y + canvasY - issTarget.height / 2,
                x + canvasX - issTarget.width / 2 + issTarget.width,
                y + canvasY - issTarget.height / 2 + issTarget.height)
        canvas.drawBitmap(issTarget, srcRect, dstRect, null)
        super.onDraw(canvas)
    }

    /**
     * Only stored; the path needs a non-null center and is drawn only at the next rebuildBitmaps.
     */
    fun setCenter(newCenter: LatLng) {
        center = newCenter
    }

    /**
     * invalidate reruns onDraw to move the dot; the background and its path are not rebuilt.
     */
    fun setISSPosition(currentPosition: OrbitPosition) {
        issOrbitCurrent = currentPosition
        invalidate()
    }

    /**
     * Stored without redraw; the path appears after the next rebuildBitmaps, such as on a size
     * change.
     */
    fun setOrbits(orbits: List<OrbitPosition>) {
        orbitPositions = orbits
    }
}
