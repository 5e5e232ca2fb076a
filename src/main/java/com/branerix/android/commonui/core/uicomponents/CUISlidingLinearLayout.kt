/*
 * A LinearLayout that can be placed horizontally by a fraction of its width: xFraction maps to x
 * through setXFraction and back through getXFraction.
 */
package com.branerix.android.commonui.core.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * LinearLayout with support for being slid in and out (`xFraction`).
 */
class CUISlidingLinearLayout : LinearLayout {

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
     * For a 300px-wide layout, xFraction 0.5 sets x to 150. Setting it again after a resize uses
     * the new width.
     */
    var xFraction: Float
        get() = getXFraction(width, x)
        set(value) {
            x = setXFraction(width, value)
        }
}
