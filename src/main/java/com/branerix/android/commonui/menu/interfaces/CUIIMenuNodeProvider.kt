/*
 * Resolves menu roots by id, then nodes by id inside a given root; both may return null.
 */
package com.branerix.android.commonui.menu.interfaces

import com.branerix.android.commonui.menu.model.CUIMenuNode
import com.branerix.android.commonui.menu.model.CUIMenuRoot

interface CUIIMenuNodeProvider<out MN: CUIMenuNode, MR: CUIMenuRoot> {

    fun getMenuRootById(id: String): MR?

    fun getNodeById(menuRoot: MR, id: String): MN?
}
