/*
 * Gives FrameLayout an xFraction property: the x position measured in its own widths, converted by
 * the same helpers as the other sliding layouts.
 */
package com.branerix.android.commonui.core.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * FrameLayout with support for being slid in and out (`xFraction`).
 */
class CUISlidingFrameLayout : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    /**
     * Before the first layout the width is 0, so the getter returns raw x and the setter gives 0
     * only for a zero fraction.
     */
    var xFraction: Float
        get() = getXFraction(width, x)
        set(value) {
            x = setXFraction(width, value)
        }
}
