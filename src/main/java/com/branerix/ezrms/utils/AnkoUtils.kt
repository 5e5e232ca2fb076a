/*
 * Adds Anko-style DSL builder functions that create AndroidX, Material, chart, calendar and in-app
 * views inside any ViewManager, and a DrawerLayout at the Activity root. Every builder follows the
 * same steps. It takes the context from the receiver and wraps it with a theme when one is given.
 * It then constructs the view, runs the caller's init lambda on it, attaches it through
 * AnkoInternals and returns it. Because each function is inline, the lambda is inlined at the call
 * site, so builders nest to describe a whole view tree.
 */
package com.branerix.ezrms.utils

import android.app.Activity
import android.view.View
import android.view.ViewManager
import android.widget.Spinner

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.branerix.ezrms.view.EditTextField
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.savvi.rangedatepicker.CalendarPickerView

import org.jetbrains.anko.internals.AnkoInternals

/**
 * A theme of 0 leaves the parent's context as it is. Any other value makes Anko wrap the context
 * with that theme, so this view and every child declared inside init pick up its styling.
 */
inline fun ViewManager.appBarLayout(theme: Int = 0, init: AppBarLayout.()-> Unit): AppBarLayout {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = AppBarLayout(context)
    // init runs before addView, so whatever the lambda sets is already in place when the parent
    // receives the view; the return value lets callers keep a reference.
    view.init()
    AnkoInternals.addView(this, view)
    return view
}


/**
 * Has no theme parameter, so EditTextField is always built with the parent's context unchanged.
 */
inline fun ViewManager.editTextField(init: EditTextField.() -> Unit): EditTextField {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = EditTextField(
        context
    )
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
/**
 * Like editTextField, always passes theme 0; fields declared in init are added to this layout
 * before the layout itself is attached.
 */
inline fun ViewManager.textInputLayout(init: TextInputLayout.() -> Unit): TextInputLayout {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = TextInputLayout(
        context
    )
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * Builds the AndroidX Toolbar imported above, not the platform android.widget.Toolbar.
 */
inline fun ViewManager.toolbarX(theme: Int = 0, init: Toolbar.() -> Unit): Toolbar {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = Toolbar(
        context
    )
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.recyclerView(theme: Int = 0, init: RecyclerView.() -> Unit): RecyclerView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = RecyclerView(
        context
    )
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.cardView(theme: Int = 0, init: CardView.() -> Unit): CardView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = CardView(
        context
    )
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
/**
 * The chart builders only create and attach the chart; data, axes and styling must be set in init
 * or later through the returned reference.
 */
inline fun ViewManager.barChart(theme: Int = 0, init: BarChart.() -> Unit): BarChart {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = BarChart(
        context
    )
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.combinedChart(theme: Int = 0, init: CombinedChart.() -> Unit): CombinedChart {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = CombinedChart(
        context
    )
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.lineChart(theme: Int = 0, init: LineChart.() -> Unit): LineChart {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = LineChart(
        context
    )
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.materialCalendarView(theme: Int = 0, init: MaterialCalendarView.() -> Unit): MaterialCalendarView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = MaterialCalendarView(
        context
    )
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
inline fun ViewManager.view(theme: Int = 0, init: View.() -> Unit): View {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = View(
        context
    )
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.floatingActionButton(theme: Int = 0, init: FloatingActionButton.() -> Unit): FloatingActionButton {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = FloatingActionButton(
        context
    )
    view.init()
    AnkoInternals.addView(this, view)
    return view
}


/**
 * mode is the second argument of the Spinner(Context, int) constructor and selects how the choices
 * pop up. The default 0 equals Spinner.MODE_DIALOG, so a dropdown needs Spinner.MODE_DROPDOWN
 * passed explicitly.
 */
inline fun ViewManager.customSpinner(theme: Int = 0, mode: Int = 0, init: Spinner.() -> Unit): Spinner {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = Spinner(
        context, mode)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}



/**
 * Uses the two-argument constructor with a null attribute set, since no XML attributes exist when
 * the view is built in code.
 */
inline fun ViewManager.calendarPickerView(theme: Int = 0, init: CalendarPickerView.() -> Unit): CalendarPickerView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = CalendarPickerView(context, null)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}


/**
 * This overload uses the activity itself as the base context and hands the drawer to Anko's
 * Activity addView, so the drawer becomes the activity's root content rather than a child of a
 * parent. Use the ViewManager overload below to nest a drawer.
 */
inline fun Activity.drawerLayoutX(theme: Int = 0, init: DrawerLayout.() -> Unit): DrawerLayout {
    val context = AnkoInternals.wrapContextIfNeeded(this, theme)
    val view = DrawerLayout(
        context
    )
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.drawerLayoutX(theme: Int = 0, init: DrawerLayout.() -> Unit): DrawerLayout {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = DrawerLayout(
        context
    )
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * NestedScrollView hosts a single direct child, so init should declare one layout that holds the
 * rest.
 */
inline fun ViewManager.nestedScrollView(theme: Int = 0, init: NestedScrollView.() -> Unit): NestedScrollView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = NestedScrollView(
        context
    )
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
