/*
 * Turns touch events on a view into left, right, up or down swipe callbacks. onTouch passes each
 * event to a GestureDetector whose listener claims no down or scroll events and judges only flings
 * by their velocities. A fling fires a callback only on an axis enabled in the constructor, and
 * the callback's result is what onFling returns.
 */
package com.branerix.ezrms.listener

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * A generic, reusable Left-Right-Up-Down swipe detection
 */
abstract class OnSwipeTouchListener(val context: Context, private val evaluateSwipeUpDown: Boolean, private val evaluateSwipeLeftRight: Boolean) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }


    private val mOnGesture: GestureDetector.SimpleOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent?): Boolean {
            return false
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            return false
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            // Float division: velocityX 1200 and velocityY 200 give xRatio 6 and yRatio about
            // 0.17, and their gap of 1000 is over the 300 threshold, so this is a right swipe. A
            // zero velocity gives Infinity, and two zero velocities give NaN, which fails every
            // test.
            val xRatio = Math.abs(velocityX) / Math.abs(velocityY)
            val yRatio = Math.abs(velocityY) / Math.abs(velocityX)

            val swipeXEvent = (Math.abs(velocityX) - Math.abs(velocityY)) > SWIPE_THRESHOLD
            val swipeYEvent = (Math.abs(velocityY) - Math.abs(velocityX)) > SWIPE_THRESHOLD

            var result = false

            if (evaluateSwipeLeftRight && (xRatio > 3f) && (yRatio < 0.5f) && swipeXEvent && !swipeYEvent) {
                result = if (velocityX > 0) {
                    onSwipeToRight()
                } else {
                    onSwipeToLeft()
                }
            } else if (evaluateSwipeUpDown && (yRatio > 3f) && (xRatio < 0.5f) && !swipeXEvent && swipeYEvent) {
                // Screen y grows downward, so a positive velocityY is a swipe to the bottom.
                result = if (velocityY > 0) {
                    onSwipeToBottom()
                } else {
                    onSwipeToTop()
                }
            }

            return result
        }
    }

    // Created after mOnGesture so the detector gets an initialized listener
    private val gestureDetector = GestureDetector(context, mOnGesture)

    abstract fun onSwipeToRight(): Boolean
    abstract fun onSwipeToLeft(): Boolean
    abstract fun onSwipeToTop(): Boolean
    abstract fun onSwipeToBottom(): Boolean

    companion object {
        private const val SWIPE_THRESHOLD = 300f
    }
}
