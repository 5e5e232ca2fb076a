// A small working stand-in for Anko (org.jetbrains.anko), written from the project's call sites:
// the layout classes whose lparams() set the LayoutParams of the parent's kind on a child, the
// RelativeLayout.LayoutParams rule helpers, and the layout builders.
@file:Suppress("ClassName")

package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TableLayout
import org.jetbrains.anko.custom.ankoView

/** Sets [params], after [init], as this view's layout params: the body of every layout's lparams(). */
inline fun <T : View, P : ViewGroup.LayoutParams> T.withLayoutParams(params: P, init: P.() -> Unit): T {
    params.init()
    layoutParams = params
    return this
}

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    /**
     * Only the width and height form is offered here, whereas Anko's _LinearLayout also has
     * lparams overloads that take a weight, a source LayoutParams, or a Context with an
     * AttributeSet.
     */
    inline fun <T : View> T.lparams(
        width: Int = WRAP_CONTENT,
        height: Int = WRAP_CONTENT,
        init: LinearLayout.LayoutParams.() -> Unit = {}
    ): T = withLayoutParams(LinearLayout.LayoutParams(width, height), init)
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = WRAP_CONTENT,
        height: Int = WRAP_CONTENT,
        init: RelativeLayout.LayoutParams.() -> Unit = {}
    ): T = withLayoutParams(RelativeLayout.LayoutParams(width, height), init)

    // KpisUI calls these without importing them, so they are members here as well.
    fun RelativeLayout.LayoutParams.alignParentStart() = addRule(RelativeLayout.ALIGN_PARENT_START)
    fun RelativeLayout.LayoutParams.alignParentEnd() = addRule(RelativeLayout.ALIGN_PARENT_END)
    fun RelativeLayout.LayoutParams.centerInParent() = addRule(RelativeLayout.CENTER_IN_PARENT)
    fun RelativeLayout.LayoutParams.centerVertically() = addRule(RelativeLayout.CENTER_VERTICAL)
    fun RelativeLayout.LayoutParams.centerHorizontally() = addRule(RelativeLayout.CENTER_HORIZONTAL)
}

open class _FrameLayout(ctx: Context) : FrameLayout(ctx) {
    /**
     * Only the width and height form exists here, whereas Anko's _FrameLayout also offers an
     * lparams overload that takes a gravity.
     */
    inline fun <T : View> T.lparams(
        width: Int = WRAP_CONTENT,
        height: Int = WRAP_CONTENT,
        init: FrameLayout.LayoutParams.() -> Unit = {}
    ): T = withLayoutParams(FrameLayout.LayoutParams(width, height), init)
}

open class _ScrollView(ctx: Context) : ScrollView(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = WRAP_CONTENT,
        height: Int = WRAP_CONTENT,
        init: FrameLayout.LayoutParams.() -> Unit = {}
    ): T = withLayoutParams(FrameLayout.LayoutParams(width, height), init)
}

open class _HorizontalScrollView(ctx: Context) : HorizontalScrollView(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = WRAP_CONTENT,
        height: Int = WRAP_CONTENT,
        init: FrameLayout.LayoutParams.() -> Unit = {}
    ): T = withLayoutParams(FrameLayout.LayoutParams(width, height), init)
}

// RelativeLayout.LayoutParams rules
fun RelativeLayout.LayoutParams.below(id: Int) = addRule(RelativeLayout.BELOW, id)
fun RelativeLayout.LayoutParams.above(id: Int) = addRule(RelativeLayout.ABOVE, id)
fun RelativeLayout.LayoutParams.rightOf(id: Int) = addRule(RelativeLayout.RIGHT_OF, id)
fun RelativeLayout.LayoutParams.alignParentStart() = addRule(RelativeLayout.ALIGN_PARENT_START)
fun RelativeLayout.LayoutParams.alignParentEnd() = addRule(RelativeLayout.ALIGN_PARENT_END)
fun RelativeLayout.LayoutParams.alignParentTop() = addRule(RelativeLayout.ALIGN_PARENT_TOP)
fun RelativeLayout.LayoutParams.alignParentBottom() = addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
fun RelativeLayout.LayoutParams.alignParentLeft() = addRule(RelativeLayout.ALIGN_PARENT_LEFT)
fun RelativeLayout.LayoutParams.alignParentRight() = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
fun RelativeLayout.LayoutParams.centerInParent() = addRule(RelativeLayout.CENTER_IN_PARENT)
fun RelativeLayout.LayoutParams.centerVertically() = addRule(RelativeLayout.CENTER_VERTICAL)
fun RelativeLayout.LayoutParams.centerHorizontally() = addRule(RelativeLayout.CENTER_HORIZONTAL)

// layout builders
inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): _LinearLayout =
    ankoView({ _LinearLayout(it) }, 0, init)

inline fun ViewManager.verticalLayout(theme: Int = 0, init: _LinearLayout.() -> Unit): _LinearLayout =
    ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, theme, init)

inline fun Activity.verticalLayout(theme: Int = 0, init: _LinearLayout.() -> Unit): _LinearLayout =
    ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, theme, init)

inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit): _RelativeLayout =
    ankoView({ _RelativeLayout(it) }, 0, init)

inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit): _FrameLayout =
    ankoView({ _FrameLayout(it) }, 0, init)

inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit): _ScrollView =
    ankoView({ _ScrollView(it) }, 0, init)

inline fun ViewManager.horizontalScrollView(init: _HorizontalScrollView.() -> Unit): _HorizontalScrollView =
    ankoView({ _HorizontalScrollView(it) }, 0, init)

// no child of the grid or of a table calls lparams, so these stay platform layouts
inline fun ViewManager.gridLayout(init: GridLayout.() -> Unit): GridLayout =
    ankoView({ GridLayout(it) }, 0, init)

inline fun ViewManager.tableLayout(theme: Int = 0, init: TableLayout.() -> Unit): TableLayout =
    ankoView({ TableLayout(it) }, theme, init)

inline fun ViewManager.themedTableLayout(theme: Int, init: TableLayout.() -> Unit): TableLayout =
    ankoView({ TableLayout(it) }, theme, init)
