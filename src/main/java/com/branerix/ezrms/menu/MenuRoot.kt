/*
 * Wraps fixed light and dark colours, a name, an icon resource and a click action as a CUIMenuRoot
 * for a top-level menu entry, and keeps the entry's child nodes in content.
 */
package com.branerix.ezrms.menu

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import com.branerix.android.commonui.menu.model.CUIMenuNodeType
import com.branerix.android.commonui.menu.model.CUIMenuRoot

data class MenuRoot(private val lightColor: Int, private val darkColor: Int, private val rootName: String, @DrawableRes private val iconDrawableId: Int,
                    var customAction: Runnable,
                    val type: CUIMenuNodeType = CUIMenuNodeType.LIST): CUIMenuRoot {


    override fun getColor(dark: Boolean): Int {

        return  if (dark)
            darkColor
        else
            lightColor
    }

    // Text colour uses the opposite theme shade
    override fun getColor(dark: Boolean, text: Boolean): Int {
        // Example: getColor(dark = false, text = true) calls getColor(true) and returns darkColor.
        return getColor( if (text)!dark else dark)
    }
    override fun getName(): String {
        return rootName
    }

    /**
     * The id is the name, so two roots with equal names share an id.
     */
    override fun getId(): String {
        return rootName
    }
    override fun isEnabled(): Boolean = true

    override fun shouldShowArrow(): Boolean = false // chevrons


    override fun getIconDrawable(menuNodeType: CUIMenuNodeType?, context: Context): Drawable {
        // Throws NullPointerException if the drawable lookup returns null.
        return context.getDrawable(iconDrawableId)!!
    }

    /**
     * Declared in the body, so the data class equals, hashCode and copy ignore it; it stays null
     * until assigned.
     */
    var content: List<MenuNode>? = null

    override fun hasCircleIcons(): Boolean {
        return false
    }

}
