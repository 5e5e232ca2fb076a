// A small working stand-in for Anko (org.jetbrains.anko), written from the project's call sites:
// the widget builders. Each makes the platform view (in a theme wrapper when a nonzero theme is
// given), runs init and adds the view to its parent.
package org.jetbrains.anko

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Space
import android.widget.Switch
import android.widget.TextView
import android.widget.ToggleButton
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.internals.AnkoInternals

/**
 * The Int is a style at most call sites and a string at one (the login title), so the resource's
 * type decides: a string becomes the text, anything else the theme.
 */
inline fun ViewManager.textView(theme: Int = 0, init: TextView.() -> Unit): TextView {
    val isText = theme != 0 &&
        AnkoInternals.getContext(this).resources.getResourceTypeName(theme) == "string"
    return ankoView({ TextView(it) }, if (isText) 0 else theme) {
        if (isText) setText(theme)
        init()
    }
}

inline fun ViewManager.textView(text: CharSequence?, theme: Int = 0, init: TextView.() -> Unit): TextView =
    ankoView({ TextView(it) }, theme) {
        setText(text)
        init()
    }

inline fun ViewManager.themedTextView(theme: Int, init: TextView.() -> Unit): TextView =
    ankoView({ TextView(it) }, theme, init)

inline fun ViewManager.themedTextView(text: CharSequence?, theme: Int, init: TextView.() -> Unit): TextView =
    ankoView({ TextView(it) }, theme) {
        setText(text)
        init()
    }

inline fun ViewManager.button(text: Int, theme: Int = 0, init: Button.() -> Unit): Button =
    ankoView({ Button(it) }, theme) {
        setText(text)
        init()
    }

inline fun ViewManager.toggleButton(theme: Int = 0, init: ToggleButton.() -> Unit): ToggleButton =
    ankoView({ ToggleButton(it) }, theme, init)

inline fun ViewManager.switch(theme: Int = 0, init: Switch.() -> Unit): Switch =
    ankoView({ Switch(it) }, theme, init)

inline fun ViewManager.themedSwitch(theme: Int, init: Switch.() -> Unit): Switch =
    ankoView({ Switch(it) }, theme, init)

inline fun ViewManager.imageButton(init: ImageButton.() -> Unit): ImageButton =
    ankoView({ ImageButton(it) }, 0, init)

inline fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView =
    ankoView({ ImageView(it) }, 0, init)

fun ViewManager.imageView(imageResource: Int): ImageView =
    ankoView({ ImageView(it) }, 0) { setImageResource(imageResource) }

inline fun ViewManager.progressBar(init: ProgressBar.() -> Unit): ProgressBar =
    ankoView({ ProgressBar(it) }, 0, init)

inline fun ViewManager.editText(init: EditText.() -> Unit): EditText =
    ankoView({ EditText(it) }, 0, init)

inline fun ViewManager.space(init: Space.() -> Unit): Space =
    ankoView({ Space(it) }, 0, init)

inline fun ViewManager.view(init: View.() -> Unit): View =
    ankoView({ View(it) }, 0, init)

/**
 * Inflates the layout against the parent (without attaching), so the root keeps the layout
 * params its XML gives it (the drawer's layout_gravity), then adds it like the other builders.
 */
@Suppress("UNCHECKED_CAST")
inline fun <T : View> ViewManager.include(layoutId: Int, init: T.() -> Unit = {}): T =
    ankoView({ LayoutInflater.from(it).inflate(layoutId, this as? ViewGroup, false) as T }, 0, init)
