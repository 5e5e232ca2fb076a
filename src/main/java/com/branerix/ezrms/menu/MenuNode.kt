/*
 * Describes one entry of a common-UI menu tree, supplying its texts, icons, colours and links to
 * parent and root through the CUIMenuNode interface. Child nodes are attached later through
 * mContent, which also decides whether the node counts as a leaf.
 */
package com.branerix.ezrms.menu

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import com.branerix.android.commonui.menu.model.CUIMenuNode
import com.branerix.android.commonui.menu.model.CUIMenuNodeType
import com.branerix.android.commonui.menu.model.CUIMenuRoot

data class MenuNode(
    private val name: String,
    private val description: String?,
    private val parent: MenuNode?,
    private val root: MenuRoot,
    @DrawableRes private val iconDrawableId: Int?,
    private val secondaryDescription: String? = null,
    private val lightColor: Int? = null,
    private val darkColor: Int? = null,
    @DrawableRes private val secondaryIconDrawableId: Int? = null,
) : CUIMenuNode {

    override fun getName() = name

    /**
     * The name doubles as the id, so nodes with the same name share one id.
     */
    override fun getId() = name

    /**
     * Declared in the body rather than the constructor, so it is left out of the data class
     * equals, hashCode and copy.
     */
    internal var mContent: List<MenuNode>? = null

    override fun getDescriptionForMenuFragment() = description

    override fun getSecondaryDescriptionForMenuFragment() = secondaryDescription

    override fun getParent(): CUIMenuNode? = parent

    override fun getRoot(): CUIMenuRoot = root

    override fun getIconDrawable(menuNodeType: CUIMenuNodeType, context: Context) =
        iconDrawableId?.let { context.getDrawable(it) }

    /**
     * An empty list still marks a branch; only null makes a leaf.
     */
    override fun isLeaf() = mContent == null

    /**
     * A missing colour falls back to the other theme's colour: with dark true, darkColor null and
     * lightColor set, lightColor is returned.
     */
    override fun getNodeColor(dark: Boolean) =
        if (dark) darkColor ?: lightColor else lightColor ?: darkColor

    override fun getSecondaryIconDrawable(
        menuNodeType: CUIMenuNodeType,
        context: Context,
    ): Drawable? =
        secondaryIconDrawableId?.let { context.getDrawable(it) }

    override fun getIconBitmap(menuNodeType: CUIMenuNodeType): Bitmap? = null

    override fun isPublic() = true
}
