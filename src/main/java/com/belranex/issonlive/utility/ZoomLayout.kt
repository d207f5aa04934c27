/*
 * Pinch-to-zoom and pan container for the first child view, where a double tap toggles between 1x
 * and 4x. One touch listener passes every event to a ScaleGestureDetector, whose onScale callback
 * changes zoomLevel. The listener then handles panning and double taps itself. Finally it clamps
 * the accumulated offset and writes translation and scale onto the child. A move pans only when
 * the touch began on a zoomed-in view and no pinch is in progress.
 */
package com.belranex.issonlive.utility

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign

class ZoomLayout(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs), ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Zero means there is no previous factor. onScale accepts a new factor only when its sign
     * matches this one.
     */
    private var lastScaleFactor = 0f
    /**
     * Accumulated pan offsets in pixels, applied to the child rather than to this layout.
     */
    private var translationX = 0f
    private var translationY = 0f
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var isDragging = false
    private var isScaling = false
    /**
     * Only pan mode is defined, so the pan branch runs for every event.
     */
    private var touchMode = TOUCH_MODE_PAN

    private val contentView: View
        get() = getChildAt(0)

    /**
     * Kept within 1 to 4 by onScale and the double tap, and readable from outside.
     */
    var zoomLevel: Float = 1f // 1f normal level (100%), 4f highest level (400%)
        private set

    /**
     * Holds the time of the last single ACTION_DOWN. It is set to 0 after a double tap, so a third
     * quick tap starts a new pair.
     */
    private var lastTouchTime = System.currentTimeMillis() // For distinguishing single tap and double tap

    init {
        val scaleGestureDetector = ScaleGestureDetector(context, this)

        // touch listener to intercept touch events
        setOnTouchListener { _, event ->
            // simultaneous scaling and dragging
            if (event.action == MotionEvent.ACTION_OUTSIDE)  return@setOnTouchListener false

            // The detector must see the event first so isInProgress reflects the current pinch
            // before panning decides.
            scaleGestureDetector.onTouchEvent(event)
            isScaling = scaleGestureDetector.isInProgress

            if (touchMode == TOUCH_MODE_PAN) {
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_DOWN -> {
                        // Drag only when zoomed in; at 1x the allowed offset is 0, so the clamp
                        // would undo any pan.
                        isDragging = zoomLevel > MIN_ZOOM_LEVEL
                        lastTouchX = event.x
                        lastTouchY = event.y
                        // double tap
                        if (lastTouchTime + 250 > System.currentTimeMillis()) {
                            lastTouchTime = 0
                            if (zoomLevel > MIN_ZOOM_LEVEL) {
                                zoomLevel = MIN_ZOOM_LEVEL
                            } else {
                                pivotX = event.x
                                pivotY = event.y
                                zoomLevel = MAX_ZOOM_LEVEL
                            }
                        } else {
                            lastTouchTime = System.currentTimeMillis()
                        }
                    }
                    MotionEvent.ACTION_MOVE -> if (isDragging) {
                        if (!isScaling) {
                            // Pans by the finger's movement since the last event; for example,
                            // moving from x=100 to x=130 adds 30 px.
                            val dx = event.x - lastTouchX
                            val dy = event.y - lastTouchY
                            translationX += dx
                            translationY += dy

                            lastTouchX = event.x
                            lastTouchY = event.y
                        }
                    }
                    MotionEvent.ACTION_UP -> isDragging = false
                    // A second finger ends the drag, so panning resumes only after a new
                    // ACTION_DOWN.
                    MotionEvent.ACTION_POINTER_DOWN -> isDragging = false
                    MotionEvent.ACTION_POINTER_UP -> {}
                }
            }

            // reset translation to keep the image within the view, also after zooming out
            val maxTranslationX = (getMeasuredWidth() * (zoomLevel - 1) / 2).toInt()
            val maxTranslationY = (getMeasuredHeight() * (zoomLevel - 1) / 2).toInt()
            translationX = min(
                max(translationX, -maxTranslationX.toFloat()),
                maxTranslationX.toFloat()
            )
            translationY = min(
                max(translationY, -maxTranslationY.toFloat()),
                maxTranslationY.toFloat()
            )
            contentView.translationX = translationX
            contentView.translationY = translationY

            // apply the current zoom level to the content
            contentView.scaleX = zoomLevel
            contentView.scaleY = zoomLevel

            true // return true to indicate that the event was handled
        }

    }

    override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
        val scaleFactor = scaleGestureDetector.scaleFactor
        Log.i(TAG, "onScale$scaleFactor")

        // The factor multiplies zoomLevel, e.g. 2.0 × 1.25 = 2.5, and the result is clamped to [1,
        // 4]. A factor of opposite sign resets lastScaleFactor to 0 and is skipped, so the next
        // factor is accepted.
        if (lastScaleFactor == 0f || (sign(scaleFactor) == sign(lastScaleFactor))) {
            zoomLevel *= scaleFactor
            zoomLevel =
                max(MIN_ZOOM_LEVEL, min(
                    zoomLevel, MAX_ZOOM_LEVEL)
                )
            lastScaleFactor = scaleFactor
        } else {
            lastScaleFactor = 0f
        }
        // Returning true tells the detector the factor was consumed, so the next one is measured
        // from this event.
        return true
    }

    override fun onScaleBegin(scaleGestureDetector: ScaleGestureDetector): Boolean {
        Log.i(TAG, "onScaleBegin")
        // Returning true lets the detector go on to deliver onScale calls for this gesture.
        return true
    }

    override fun onScaleEnd(scaleGestureDetector: ScaleGestureDetector) {
        Log.i(TAG, "onScaleEnd")
    }

    companion object {
        private const val TAG = "ZoomLayout"
        private const val TOUCH_MODE_PAN = 1
        private const val MIN_ZOOM_LEVEL = 1f
        private const val MAX_ZOOM_LEVEL = 4f
    }
}
