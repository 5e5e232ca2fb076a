/*
 * Provides a bottom-sheet dialog that lists tappable items under a title, all described by a
 * configuration the subclass supplies. Each item is inflated as a TextView with a leading icon,
 * and its view id is set to the item id, so a click reports that id to onItemClicked. When the
 * dialog appears, a width dimension, if nonzero, resizes its window. Titles and items can come
 * either from resource ids or from literal strings and drawables, and are resolved against the
 * activity when the view is built.
 */
package com.branerix.android.commonui.core.uicomponents

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.branerix.android.commonui.core.R

/**
 * Base class for creating a BottomSheetPicker.
 *
 * [A BottomSheetPicker]
 * A Bottom Sheet Picker displays a list of items that the user may choose from.
 * When an item is clicked, [onItemClicked] is called with the item's id.
 *
 * [How to use it]
 * - Create a class that extends the abstract [CUIBottomSheetPicker]
 * - Override the abstract [configuration] property to provide a [BottomSheetPickerConfiguration]
 * - Override the [onItemClicked] function, which accepts a single Int (IdRes) parameter
 */

abstract class CUIBottomSheetPicker : BottomSheetDialogFragment() {

    /**
     * The private constructor is reached only through the two public ones, so exactly one of
     * titleRes and title is non-null. That is why the !! in getTitle cannot fail.
     */
    class BottomSheetPickerConfiguration private constructor(
        @StringRes private val titleRes: Int?,
        private val title: String?,
        val items: List<BottomSheetPickerItem>,
        @StyleRes val customTheme: Int? = null
    ) {
        constructor(
            title: String,
            items: List<BottomSheetPickerItem>,
            @StyleRes customTheme: Int? = null
        ) : this(null, title, items, customTheme)

        constructor(
            @StringRes titleRes: Int,
            items: List<BottomSheetPickerItem>,
            @StyleRes customTheme: Int? = null
        ) : this(titleRes, null, items, customTheme)

        fun getTitle(context: Context): String {
            return title ?: context.getString(titleRes!!)
        }
    }

    /**
     * As with the configuration, each public constructor fills either the two resource ids or the
     * literal text and drawable, never a mix.
     */
    class BottomSheetPickerItem private constructor(
        @IdRes val id: Int,
        @StringRes private val textRes: Int?,
        @DrawableRes private val drawableRes: Int?,
        private val text: String?,
        private val drawable: Drawable?
    ) {
        constructor(
            @IdRes id: Int,
            @StringRes textRes: Int,
            @DrawableRes drawableRes: Int
        ) : this(id, textRes, drawableRes, null, null)

        constructor(@IdRes id: Int, text: String, drawable: Drawable) : this(
            id,
            null,
            null,
            text,
            drawable
        )

        fun getText(context: Context): String {
            return text ?: context.getString(textRes!!)
        }

        fun getDrawable(context: Context): Drawable {
            // context.getDrawable returns a nullable value, so the trailing !! throws if the
            // resource cannot be loaded.
            return drawable ?: context.getDrawable(drawableRes!!)!!
        }
    }

    abstract val configuration: BottomSheetPickerConfiguration

    abstract fun onItemClicked(@IdRes id: Int)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)

        // When the dialog is shown, apply the configured picker width
        dialog.setOnShowListener {
            // The show callback can run after the fragment is detached, and reading resources then
            // would throw, so the resize is skipped.
            if (isAdded) {
                val dialogWidth =
                    resources.getDimension(R.dimen.cui_bottom_sheet_picker_width)
                // A zero dimension means no width is configured, so the default layout is kept.
                // For example, a dimension of 400.7px becomes a 400px-wide window with full
                // height.
                if (dialogWidth != 0f) {
                    dialog.window?.setLayout(dialogWidth.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }
        }
        return dialog
    }

    /**
     * This is final, so subclasses shape the content only through configuration and onItemClicked.
     */
    final override fun onCreateView(
        passedInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The abstract getter may build a new object on each read, so it is read once and reused
        // for the theme, the title and the items.
        val configuration = configuration

        // Apply theme's style
        val customTheme = configuration.customTheme
        var layoutInflater = passedInflater
        if (customTheme != null) {
            // Inflating through a themed clone of the inflater applies customTheme to the root
            // layout and to every item view.
            passedInflater.cloneInContext(ContextThemeWrapper(activity, customTheme)) ?. also { inflated ->
                layoutInflater = inflated
            }
        }

        // With attachToRoot false, the inflated root itself is returned. The layout's root must be
        // a LinearLayout, or this cast throws.
        val rootLayout = layoutInflater.inflate(
            R.layout.cui_bottom_sheet_picker,
            container,
            false
        ) as LinearLayout

        // This throws if no activity is attached. Strings and drawables are resolved from the
        // activity, not from the themed wrapper.
        val context = requireActivity()

        // Populate title text
        val title = rootLayout.findViewById<TextView>(R.id.bottom_sheet_picker_title)
        title.text = configuration.getTitle(context)

        // populate buttons
        for (item: BottomSheetPickerItem in configuration.items) {
            // rootLayout is passed only to supply layout params. The view is attached by addView
            // below, so items follow the title in list order.
            val itemView = layoutInflater.inflate(
                R.layout.cui_bottom_sheet_picker_item,
                rootLayout,
                false
            ) as TextView
            itemView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                item.getDrawable(context),
                null,
                null,
                null
            )
            itemView.text = item.getText(context)
            // The click listener reads the id back from the view, so two items that share an id
            // report the same value.
            itemView.id = item.id
            itemView.setOnClickListener {
                onItemClicked(it.id)
            }
            rootLayout.addView(itemView)
        }
        return rootLayout
    }
}
