package com.branerix.android.commonui.menu.customviews

import android.os.Build
import android.view.View
import android.view.WindowInsets

/**
 * This class handles applying the system window insets and cutouts(api >= 28) to a View.
 *
 * On version lower than Android P, only the system window insets will be applied to [offsetView] or if it is not provided, the view to which the
 * given listener will be provided.
 *
 * On Android P+ the below logic will be followed:
 * 1) if there is no cutout or its safe top inset is not larger than the system window top inset, the system window insets are applied
 *    and consumed
 * 2) otherwise the safe top inset of the cutout is applied and the cutout is consumed
 *
 * Description:
 * This class is utilized as an OnApplyWindowInsetsListener that applies a padding at the top due to
 * possible system window insets and cutouts that might cover the given [offsetView] or the view that is provided.
 */
class CUIMenuWindowInsetsHandler : View.OnApplyWindowInsetsListener {

    private val offsetView: View?

    /**
     * @param offsetView the view to apply the offset
     */
    constructor(offsetView: View) {
        this.offsetView = offsetView
    }

    constructor() {
        offsetView = null
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        val insetTop = insets.systemWindowInsetTop
        // Without an offsetView, padding goes to the view this listener is set on.
        val view = offsetView ?: v
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            // android P and above
            insets.displayCutout?.safeInsetTop?.let {
                // Cutout padding wins only when taller than the system window top inset, e.g.
                // cutout 80 with inset 63 pads 80; equal values fall through.
                if (it > insetTop) {
                    view.setPadding(view.paddingLeft, it, view.paddingRight, view.paddingBottom)
                    // Only the cutout is consumed here, so the system window insets remain.
                    return insets.consumeDisplayCutout()
                }
            }
        }

        // just consume top system window insets if cutout didn't consume
        view.setPadding(view.paddingLeft, insetTop, view.paddingRight, view.paddingBottom)
        // The left, right and bottom insets are consumed too, though only top padding is applied.
        return insets.consumeSystemWindowInsets()
    }
}
