package com.branerix.android.commonui.core.utilities

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes

/**
 * Returns a color associated with a particular resource ID on all SDK versions.
 * Starting in Marshmallow (SDK 23), this has been moved to [Resources.getColor]
 *
 * @param id the resource identifier of the color
 * @param theme the theme used to style the color
 */
@ColorInt
fun Resources.getColorBackwardCompatible(@ColorRes id: Int, theme: Resources.Theme?): Int {
    // Below API 23 the theme is ignored, so colors that depend on theme attributes are not
    // resolved against it.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        getColor(id, theme)
    } else {
        getColor(id)
    }
}

/**
 * Get a color programmatically from a theme attribute
 *
 * @param attr the integer reference to the color in the theme
 */
@ColorInt
fun Context.getColorFromTheme(@AttrRes attr: Int): Int {
    // Returns Color.TRANSPARENT when the attribute does not resolve to a color.
    return CUIUtils.getColorFromTheme(this, attr)
}

/**
 * Get a drawable programmatically from a theme attribute
 *
 * @param attr the integer reference to the drawable in the theme
 */
fun Context.getDrawableFromTheme(@AttrRes attr: Int): Drawable? {
    // Returns null when the attribute does not resolve to a resource id.
    return CUIUtils.getDrawableFromTheme(this, attr)
}
