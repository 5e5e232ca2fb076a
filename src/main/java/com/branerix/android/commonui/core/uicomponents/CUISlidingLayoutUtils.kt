/*
 * Converts a view's x position to and from a fraction of that view's width.
 */
package com.branerix.android.commonui.core.uicomponents

fun getXFraction(width: Int, x: Float): Float = if (width == 0) x else x / width

fun setXFraction(width: Int, xFraction: Float): Float {
    return if (width > 0) {
        xFraction * width
    } else {
        // Without a width, only a zero fraction keeps x at 0.
        if (xFraction == 0f) {
            0f
        } else {
            -9999f
        }
    }
}
