package com.branerix.android.commonui.core.utilities

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.StateSet
import android.util.TypedValue
import android.view.WindowManager
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import com.branerix.android.commonui.core.R

object CUIUtils {

    fun isLargeOrXLarge(configuration: Configuration): Boolean {
        // screenLayout packs several fields, and the mask isolates the size bucket.
        val size = configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE
    }

    /**
     * Convert dp value to pixels
     *
     * @param context the context to use to get the display metrics
     * @param dp the dp pixel measurement
     */
    @Dimension(unit = Dimension.PX)
    fun dpToPxRound(context: Context, @Dimension(unit = Dimension.DP) dp: Float): Int {
        // Rounds half up. For example, 10.5 px becomes 11.
        return Math.round(dpToPx(context, dp))
    }

    /**
     * Convert dp value to pixels
     *
     * @param context the context to use to get the display metrics
     * @param dp the dp pixel measurement
     */
    @Dimension(unit = Dimension.PX)
    fun dpToPx(context: Context, @Dimension(unit = Dimension.DP) dp: Float): Float {
        val metrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getRealMetrics(metrics)
        // Uses the real metrics of the default display rather than the context's resources. For
        // example, 10 dp at 480 dpi gives 10 * 480 / 160 = 30 px.
        return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT
    }

    /**
     * Some apps may use custom themes so we can't use night mode or lightmode to determine if we are in a light theme or dark theme
     *
     * Check to see if the resolved theme is light or dark
     *
     * @return true if the theme is light, false means the theme is dark
     */
    fun isLightTheme(theme: Resources.Theme): Boolean {
        return !isDarkTheme(theme)
    }

    /**
     * Some apps may use custom themes so we can't use night mode or lightmode to determine if we are in a light theme or dark theme
     *
     * Check to see if the resolved theme is light or dark
     *
     * @return true if the theme is dark, false means the theme is light
     */
    fun isDarkTheme(theme: Resources.Theme): Boolean {
        val typedValue = TypedValue()
        // The library's own attribute wins over AppCompat's isLightTheme. A data value of 0 is
        // boolean false, meaning dark. A theme that sets neither attribute counts as light.
        return if (theme.resolveAttribute(R.attr.isLightThemeCustom, typedValue, true)) {
            typedValue.data == 0
        } else
            if (theme.resolveAttribute(androidx.appcompat.R.attr.isLightTheme, typedValue, true)) {
                typedValue.data == 0
            } else {
                false
            }
    }

    /**
     * Some apps may use custom themes so we can't use night mode or lightmode to determine if we are in a light theme or dark theme
     *
     * Check to see if the resolved theme is light or dark
     *
     * @return true if the theme is light, false means the theme is dark
     */
    fun isLightTheme(context: Context): Boolean {
        return !isDarkTheme(context)
    }

    /**
     * Some apps may use custom themes so we can't use night mode or lightmode to determine if we are in a light theme or dark theme
     *
     * Check to see if the resolved theme is light or dark
     *
     * @return true if the theme is dark, false means the theme is light
     */
    fun isDarkTheme(context: Context): Boolean {
        return isDarkTheme(context.theme)
    }

    /**
     * Create a [ColorStateList] for disabled, pressed, and unpressed states
     *
     * @param context the context to obtain the theme from
     * @param color the main color to use
     */
    fun getColorStateListForColor(context: Context, @ColorInt color: Int): ColorStateList {
        val disabledColorTypedValue = TypedValue()
        context.theme.resolveAttribute(R.attr.disabledColor, disabledColorTypedValue, true)
        // If the attribute does not resolve, data keeps its default of 0, which is transparent.
        val disabledColor = disabledColorTypedValue.data

        // Lower factors are lighter. A brightness of 0.5 with a factor of 0.2 becomes 1 - 0.2 *
        // 0.5 = 0.9.
        val pressedColor = makeColorLighter(color, 0.2F)

        // The first matching state wins, so disabled is tested before pressed, and the wildcard is
        // the fallback.
        val states = arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_pressed),
                StateSet.WILD_CARD
        )

        val colors = intArrayOf(
                disabledColor,
                pressedColor,
                color
        )

        return ColorStateList(states, colors)
    }

    /**
     * Alter the brightness of a given color
     *
     * @param color the given color
     * @param factor the factor to adjust the brightness, from 0 to 1
     */
    @ColorInt
    fun makeColorLighter(@ColorInt color: Int, factor: Float): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Only the value channel changes. A factor of 0 gives full brightness, and a factor of 1
        // leaves the color unchanged.
        hsv[2] = 1f - factor * (1 - hsv[2])
        return Color.HSVToColor(hsv)
    }

    @ColorInt
    fun getColorFromTheme(context: Context, @AttrRes attrId: Int): Int {
        val typedArray = context.obtainStyledAttributes(intArrayOf(attrId))
        val color = typedArray.getColor(0, Color.TRANSPARENT)
        // The color is read before recycling, so the result does not depend on the array.
        typedArray.recycle()
        return color
    }

    /**
     * Retrieve one of the theme colors
     *
     * @param attrId the theme color to obtain
     */
    fun getColorStateListFromTheme(context: Context, @AttrRes attrId: Int): ColorStateList? {
        val typedArray = context.obtainStyledAttributes(intArrayOf(attrId))
        // Returns null when the attribute is not set.
        val color = typedArray.getColorStateList(0)
        typedArray.recycle()
        return color
    }

    fun getDrawableFromTheme(context: Context, @AttrRes attrId: Int): Drawable? {
        val typedArray = context.obtainStyledAttributes(intArrayOf(attrId))
        val drawableResId = typedArray.getResourceId(0, 0)
        // Id 0 means no resource, so it maps to null instead of being looked up.
        val drawable = if (drawableResId == 0) {
            null
        } else {
            context.getDrawable(drawableResId)
        }
        typedArray.recycle()
        return drawable
    }
}
