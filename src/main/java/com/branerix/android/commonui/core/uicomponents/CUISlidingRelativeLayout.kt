/*
 * RelativeLayout variant that lets callers place it horizontally with xFraction, a value in units
 * of the view's width rather than pixels.
 */
package com.branerix.android.commonui.core.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * RelativeLayout with support for being slid in and out (`xFraction`).
 */
class CUISlidingRelativeLayout : RelativeLayout {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    /**
     * The getter and setter read width at call time, so the same fraction gives a different x once
     * the view has been resized.
     */
    var xFraction: Float
        get() = getXFraction(width, x)
        set(value) {
            x = setXFraction(width, value)
        }
}
