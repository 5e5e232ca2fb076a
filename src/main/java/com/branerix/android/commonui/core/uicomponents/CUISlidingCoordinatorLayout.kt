/*
 * Adds xFraction to CoordinatorLayout, which is the view's x position expressed in multiples of
 * its own width.
 */
package com.branerix.android.commonui.core.uicomponents

import android.content.Context
import android.util.AttributeSet

import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * CoordinatorLayout with support for being slid in and out (`xFraction`).
 */
class CUISlidingCoordinatorLayout : CoordinatorLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Setting -1 on a 400px-wide layout moves x to -400, and reading it back divides x by the same
     * width.
     */
    var xFraction: Float
        get() = getXFraction(width, x)
        set(value) {
            x = setXFraction(width, value)
        }
}
