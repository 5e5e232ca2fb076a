package com.branerix.android.commonui.menu.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout

/**
 * A container that dispatches the window insets it receives to all of its children without doing anything else.
 * In detail this class:
 * - setOnApplyWindowInsetsListener : throws an IllegalStateException , If you want to set a listener then do it on
 *   one of the children of this view
 * - sets its own OnApplyWindowInsetsListener that dispatches the insets to all of its children.
 */
class CUIMenuWindowInsetContainer : FrameLayout {

    constructor(context: Context) : super(context) {
        // Uses super because the override below always throws. Each constructor installs the
        // listener, since any may be used; inflation from XML calls the two-argument one.
        super.setOnApplyWindowInsetsListener(object : OnApplyWindowInsetsListener {
            override fun onApplyWindowInsets(view: View, windowInsets: WindowInsets): WindowInsets {
                val count = childCount
                for (i in 0 until count) {
                    // Every child gets the same insets and its result is ignored, so a child that
                    // consumes them does not keep them from its siblings.
                    getChildAt(i).dispatchApplyWindowInsets(windowInsets)
                }
                // Returned unchanged, so nothing is consumed at this level.
                return windowInsets
            }
        })
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        super.setOnApplyWindowInsetsListener(object : OnApplyWindowInsetsListener {
            override fun onApplyWindowInsets(view: View, windowInsets: WindowInsets): WindowInsets {
                val count = childCount
                for (i in 0 until count) {
                    getChildAt(i).dispatchApplyWindowInsets(windowInsets)
                }
                return windowInsets
            }
        })

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        super.setOnApplyWindowInsetsListener(object : OnApplyWindowInsetsListener {
            override fun onApplyWindowInsets(view: View, windowInsets: WindowInsets): WindowInsets {
                val count = childCount
                for (i in 0 until count) {
                    getChildAt(i).dispatchApplyWindowInsets(windowInsets)
                }
                return windowInsets
            }
        })
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        super.setOnApplyWindowInsetsListener(object : OnApplyWindowInsetsListener {
            override fun onApplyWindowInsets(view: View, windowInsets: WindowInsets): WindowInsets {
                val count = childCount
                for (i in 0 until count) {
                    getChildAt(i).dispatchApplyWindowInsets(windowInsets)
                }
                return windowInsets
            }
        })
    }


    /**
     * If you want to set a listener then do it on one of the children of this view
     *
     * @throws IllegalStateException
     */
    override fun setOnApplyWindowInsetsListener(listener: OnApplyWindowInsetsListener?) {
        // Replacing the listener would stop dispatch to the children, so every call is rejected,
        // including one with null.
        throw IllegalStateException("CUIMenuWindowInsetContainer automatically dispatches insets to all its children. Set a listener on one of its children.")
    }

}
