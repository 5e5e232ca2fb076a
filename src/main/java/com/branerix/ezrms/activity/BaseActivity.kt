/*
 * Provides shared behaviour for the app's screens: session expiry, forced logout after an app
 * upgrade, menu lookup and side drawer setup. `onStop` records when the screen was left.
 * `onResume` first checks whether the installed version is newer than the one stored in the
 * session and logs out if so; only otherwise does it check the idle time. After too long an
 * absence a dialog restarts the app on either the current or the latest snapshot. Subclasses
 * register menu roots, which flattens every root and nested node into name-keyed maps for the side
 * menu provider callbacks.
 */
package com.branerix.ezrms.activity

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.branerix.android.commonui.menu.interfaces.CUIIMenuNodeProvider
import com.branerix.android.commonui.menu.side.CUISideMenuFragment
import com.branerix.ezrms.R
import com.branerix.ezrms.menu.MenuNode
import com.branerix.ezrms.menu.MenuRoot
import com.branerix.ezrms.menu.SideMenuFragment
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.finishAndLogout
import org.jetbrains.anko.alert
import java.util.Calendar
import java.util.LinkedHashMap

open class BaseActivity : AppCompatActivity(), CUIIMenuNodeProvider<MenuNode, MenuRoot> {

    companion object {
        /**
         * The product is 18,000,000 ms.
         */
        private const val TIMEOUT_MS = 5 * 60 * 60 * 1000 // 5 hours
    }

    /**
     * Starts at construction time, so a first `onResume` measures from when the activity was
     * created.
     */
    private var onStopTime = Calendar.getInstance().timeInMillis

    override fun onStop() {
        super.onStop()
        onStopTime = Calendar.getInstance().timeInMillis
    }

    override fun onResume() {
        super.onResume()
        evaluateForAutoLogout()
    }

    private fun evaluateForAutoLogout() {
        val session = Session(applicationContext)
        if (!evaluateVersionUpgrade(session)) {
            // For example, resuming 18,000,001 ms after `onStop` shows the dialog, while exactly
            // 18,000,000 ms does not.
            if (Calendar.getInstance().timeInMillis - onStopTime > TIMEOUT_MS) {
                alert(R.string.timeoutText, R.string.timeoutTitle) {
                    // The dialog cannot be dismissed, so the user must pick one of the restart
                    // paths.
                    cancelable = false
                    positiveButton(R.string.timeoutCurrent) {
                        session.clearHotelSnapshotDate()
                        // Restarts this same activity class rather than the main activity.
                        restart(false)
                    }
                    // The latest-snapshot option is offered only when `selectedHotelId` is not -1.
                    if (session.selectedHotelId != -1) {
                        negativeButton(R.string.timeoutLatest) {
                            session.setToLatestSnap()
                            restart()
                        }
                    }
                }.show()
            }
        }
    }

    /**
     * The new version code is saved before logging out, so an upgrade triggers only one logout.
     * Returning true tells the caller to skip the timeout check.
     */
    private fun evaluateVersionUpgrade(session: Session): Boolean {
        val info: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        if (session.version < info.versionCode) {
            session.version = info.versionCode
            finishAndLogout()
            return true
        }
        return false
    }

    fun restart(useMainActivity: Boolean = true) {
        finishAndRemoveTask()
        // Relaunches either `EzrmsMainActivity` or the runtime class of the current subclass.
        startActivity(Intent(this, if (useMainActivity) EzrmsMainActivity::class.java else this::class.java))
    }

    // menu roots and nodes by name
    private val rootMap : MutableMap<String, MenuRoot> = LinkedHashMap()
    /**
     * Both maps are flat and keyed by name. A repeated name overwrites the earlier entry, so the
     * last one registered wins.
     */
    private val nodeMap : MutableMap<String, MenuNode> = LinkedHashMap()

    /**
    Registers all of the given roots and their nodes for lookup by name.
     */
    fun registerRoots(rootList: List<MenuRoot>) {
        // Clearing first makes each call replace the whole registry rather than add to it.
        rootMap.clear()
        nodeMap.clear()

        for (root in rootList) {
            rootMap[root.name] = root
            root.content?.let { registerNodes(it) }
        }
    }

    private fun registerNodes(nodeList: List<MenuNode>) {
        for (n in nodeList) {
            nodeMap[n.name] = n
            // Recurses depth-first into child lists, so nodes at every depth become reachable by
            // name.
            n.mContent?.let { registerNodes(it) }
        }
    }

    /**
     * Looks up the id in the single flat map, whichever root is passed in.
     */
    override fun getNodeById(menuRoot: MenuRoot, id: String): MenuNode? {
        return nodeMap[id]
    }

    override fun getMenuRootById(id: String): MenuRoot? {
        return rootMap[id]
    }

    fun updateDrawer(drawerLayout: DrawerLayout?, visibility : Boolean) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // A new side menu fragment replaces the old one on every call.
        fragmentTransaction.replace(
            R.id.navigation_drawer,
            CUISideMenuFragment.setUpFragment(R.style.SohoXiNight, SideMenuFragment())
        )
        fragmentTransaction.commit()

        // When not visible, the drawer is locked closed, and an already open drawer is closed just
        // below.
        drawerLayout?.setDrawerLockMode(if (visibility) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        checkToCloseDrawer(drawerLayout)
    }

    /**
     * Returns whether an open start drawer was closed; a null layout returns false.
     */
    fun checkToCloseDrawer(drawerLayout: DrawerLayout?) : Boolean {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START)
            return true
        }
        return false
    }
}
