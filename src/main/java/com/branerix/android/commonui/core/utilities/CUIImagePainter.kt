package com.branerix.android.commonui.core.utilities

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Colors images.
 */
object CUIImagePainter {

    /**
     * Tints the drawable the image view currently shows with the given state list, so it follows
     * the view's state (e.g. pressed, disabled). The tint stays on that drawable: after a new
     * drawable is set, call this again.
     *
     * @param imageView the view whose drawable is colored; nothing happens when it has none
     * @param colorStateList the colors per state
     */
    @JvmStatic
    fun colorImageViewWithColorStateList(imageView: ImageView, colorStateList: ColorStateList) {
        val drawable = imageView.drawable ?: return
        // mutate() keeps the tint off other users of the same resource drawable.
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTintList(wrapped, colorStateList)
        imageView.setImageDrawable(wrapped)
    }
}
