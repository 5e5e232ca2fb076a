/*
 * ScrollView variant with xFraction, which maps its x position to and from a fraction of its width
 * through the shared helpers.
 */
package com.branerix.android.commonui.core.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * ScrollView with support for being slid in and out (`xFraction`).
 */
class CUISlidingScrollView : ScrollView {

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
     * xFraction 1 places the view's left edge at x equal to its width, for example 320 for a
     * 320px-wide view.
     */
    var xFraction: Float
        get() = getXFraction(width, x)
        set(value) {
            x = setXFraction(width, value)
        }
}
