// A small working stand-in for Anko (org.jetbrains.anko), written from the project's call sites:
// property setters on views, text views, image views and margin params, plus dip/dimen and the
// matchParent/wrapContent sizes. The write-only ones throw on get.
package org.jetbrains.anko

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)
fun View.dip(value: Float): Int = context.dip(value)
fun View.dimen(resource: Int): Int = context.resources.getDimensionPixelSize(resource)

/**
 * Anko marks these getters deprecated at error level, so reading one fails to compile there and
 * would throw its own AnkoException, but here a read compiles and throws
 * UnsupportedOperationException at run time.
 */
private fun writeOnly(): Nothing = throw UnsupportedOperationException("write-only property")

var View.backgroundColorResource: Int
    get() = writeOnly()
    set(value) = setBackgroundColor(ContextCompat.getColor(context, value))

var View.backgroundResource: Int
    get() = writeOnly()
    set(value) = setBackgroundResource(value)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) { background = value }

var View.padding: Int
    get() = writeOnly()
    set(value) = setPadding(value, value, value, value)

var View.horizontalPadding: Int
    get() = writeOnly()
    set(value) = setPadding(value, paddingTop, value, paddingBottom)

var View.verticalPadding: Int
    get() = writeOnly()
    set(value) = setPadding(paddingLeft, value, paddingRight, value)

var View.leftPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, paddingRight, paddingBottom)

var View.rightPadding: Int
    get() = paddingRight
    set(value) = setPadding(paddingLeft, paddingTop, value, paddingBottom)

var View.topPadding: Int
    get() = paddingTop
    set(value) = setPadding(paddingLeft, value, paddingRight, paddingBottom)

var View.bottomPadding: Int
    get() = paddingBottom
    set(value) = setPadding(paddingLeft, paddingTop, paddingRight, value)

var TextView.textColorResource: Int
    get() = writeOnly()
    set(value) = setTextColor(ContextCompat.getColor(context, value))

var TextView.textColor: Int
    get() = writeOnly()
    set(value) = setTextColor(value)

var TextView.textResource: Int
    get() = writeOnly()
    set(value) = setText(value)

var TextView.hintResource: Int
    get() = writeOnly()
    set(value) = setHint(value)

var TextView.singleLine: Boolean
    get() = writeOnly()
    set(value) = setSingleLine(value)

@Suppress("DEPRECATION")
var TextView.textAppearance: Int
    get() = writeOnly()
    set(value) = setTextAppearance(context, value)

var ImageView.imageResource: Int
    get() = writeOnly()
    set(value) = setImageResource(value)

var ViewGroup.MarginLayoutParams.margin: Int
    get() = writeOnly()
    set(value) = setMargins(value, value, value, value)

var ViewGroup.MarginLayoutParams.horizontalMargin: Int
    get() = writeOnly()
    set(value) {
        leftMargin = value
        rightMargin = value
    }

var ViewGroup.MarginLayoutParams.verticalMargin: Int
    get() = writeOnly()
    set(value) {
        topMargin = value
        bottomMargin = value
    }
