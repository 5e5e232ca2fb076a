/*
 * Builds the side navigation drawer's list of destinations and handles taps on it. onCreate opens
 * a Session and calls loadData, which picks one of three fixed menu layouts based on isWindham and
 * whether hotel recommendations are available, fills rootList, and registers that list with the
 * hosting BaseActivity. Each MenuRoot carries a chip color, a text color, a label, an icon and a
 * Runnable. Tapping an idle item runs its Runnable, which stores the target Frag in the session,
 * finishes the current task and starts EzrmsMainActivity or ProfileActivity. onCreateView reads
 * the header's name and email from the session, so session must already be set by onCreate.
 */
package com.branerix.ezrms.menu

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.branerix.android.commonui.core.utilities.CUIAsynchronousHandle
import com.branerix.android.commonui.core.utilities.CUISimpleCallback
import com.branerix.android.commonui.core.utilities.getColorBackwardCompatible
import com.branerix.android.commonui.menu.side.CUISideMenuFragment
import com.branerix.android.commonui.menu.side.CUISideMenuFragment.CUISideMenuItemOperation
import com.branerix.android.commonui.menu.side.CUISideMenuFragment.CUISideMenuItemState
import com.branerix.ezrms.R
import com.branerix.ezrms.activity.BaseActivity
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.activity.ProfileActivity
import com.branerix.ezrms.prefs.Frag
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.isWindham
import org.jetbrains.anko.backgroundDrawable

class SideMenuFragment : CUISideMenuFragment<MenuRoot>() {

    /**
     * One list instance is shared: it is returned by loadData and handed to the activity. Each
     * apply method clears it before adding entries, so calling loadData again replaces the entries
     * rather than duplicating them.
     */
    private val rootList: MutableList<MenuRoot> = mutableListOf()
    /**
     * Set in onCreate and read by onCreateView and every item Runnable. Reading it before onCreate
     * has run throws UninitializedPropertyAccessException.
     */
    private lateinit var session: Session
    /**
     * Only read when a loading item is tapped; null means there is nothing to cancel.
     */
    private var mHandle: CUIAsynchronousHandle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Built on the application context, which outlives the activity. activity!! throws if the
        // fragment is not attached.
        session = Session(activity!!.applicationContext)
        // The returned list is ignored here, because the same entries stay reachable through
        // rootList. loadData casts the host to BaseActivity, so any other host activity causes a
        // ClassCastException.
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Replaces the user image with the app's round icon and removes the header background. The
        // stored session name and email are then shown through the same callback used for cloud
        // user info.
        mUserImage.setImageDrawable(ContextCompat.getDrawable(activity!!, R.mipmap.ic_infor_round))
        mDrawerHeader.backgroundDrawable = null
        onCloudUserInfoLoaded(session.name, session.email)
        return view
    }

    /**
     * Example: a Windham context gets 3 entries (KPIs, Calendar, Settings). Otherwise the result
     * is 5 entries when recommendations are available and 4 when they are not; the 4-entry layout
     * drops Recommendations.
     */
    override fun loadData(): List<MenuRoot> {
        // call this in the fragment
        val theme = activity?.theme;
        val context = activity!!.applicationContext
        // The Windham check comes first, so recommendation availability is never consulted for
        // Windham.
        if (isWindham(context)) {
            applyWindhamCats(theme)
        } else {
            // Availability is read through a new Session built on the same application context,
            // not through the session field.
            val hasRecos = Session(context).hotelRecosAvailable();
            if (hasRecos) {
                applyFullCats(theme)
            } else {
                applyNoRecosCats(theme)
            }
        }

        (activity as BaseActivity).registerRoots(rootList);

        return this.rootList
    }

    /**
     * Adds five entries in this order: KPIs, Calendar, Recommendations, Best opportunities,
     * Settings. Each entry resolves its chip and text colors from the same color resource, so the
     * chip and its label always share one color.
     */
    private fun applyFullCats(theme: Resources.Theme?) {
        rootList.clear();

        val KPIChipColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_azure,
            theme)
        val KPITextColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_azure,
            theme
        )
        rootList.add(
            MenuRoot(
                KPIChipColor,
                KPITextColor,
                getString(R.string.nav_kpis),
                R.drawable.ic_trending_up,
                Runnable {
                    // The destination is written to the session before the restart. The new
                    // activity gets a bare Intent with no extras, so the session value is the only
                    // thing that differs between these entries.
                    session.frag = Frag.KPIS;
                    // The current task is finished first, then a fresh EzrmsMainActivity is
                    // started from this fragment. The safe call skips finishing when no activity
                    // is attached.
                    activity?.finishAndRemoveTask()
                    startActivity(Intent(activity, EzrmsMainActivity::class.java))
                }
            ))

        val CalChipColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_amber,
            theme)
        val CalTextColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_amber,
            theme
        )
        rootList.add(MenuRoot(
            CalChipColor,
            CalTextColor,
            getString(R.string.nav_calendar),
            R.drawable.ic_calendar_today_white,
            Runnable {
                session.frag = Frag.CALENDAR;
                activity?.finishAndRemoveTask()
                startActivity(Intent(activity, EzrmsMainActivity::class.java))
            }
        ))

        val RecoChipColor= getColorBackwardCompatible(
            resources,
            R.color.soho_xi_emerald,
            theme)
        val RecoTextColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_emerald,
            theme
        )
        rootList.add(MenuRoot(
            RecoChipColor,
            RecoTextColor,
            getString(R.string.recommendations),
            R.drawable.ic_edit,
            Runnable {
                session.frag = Frag.RECOS;
                activity?.finishAndRemoveTask()
                startActivity(Intent(activity, EzrmsMainActivity::class.java))
            }
        ))

        val OppChipColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_ruby,
            theme)
        val OppTextColor  = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_ruby,
            theme
        )
        rootList.add(MenuRoot(
            OppChipColor,
            OppTextColor,
            getString(R.string.best_opportunities),
            R.drawable.ic_thumb_up_alt,
            Runnable {
                session.frag = Frag.OPP_LIST;
                activity?.finishAndRemoveTask()
                startActivity(Intent(activity, EzrmsMainActivity::class.java))
            }
        ))

        // Settings uses white for both its chip and its text, unlike the colored entries above it.
        val SetChipColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_white,
            theme)
        val SetTextColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_white,
            theme
        )
        rootList.add(MenuRoot(
            SetChipColor,
            SetTextColor,
            getString(R.string.settings),
            R.drawable.ic_settings,
            Runnable {

                // Settings stores Frag.OPP_LIST and opens ProfileActivity instead of the main
                // activity.
                session.frag = Frag.OPP_LIST;
                activity?.finishAndRemoveTask()
                startActivity(Intent(activity, ProfileActivity::class.java))
            }
        ))
    }

    /**
     * Adds the same entries as applyFullCats but without Recommendations, leaving four in this
     * order: KPIs, Calendar, Best opportunities, Settings.
     */
    private fun applyNoRecosCats(theme: Resources.Theme?) {
        rootList.clear();

        val KPIChipColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_azure,
            theme)
        val KPITextColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_azure,
            theme
        )
        rootList.add(
            MenuRoot(
                KPIChipColor,
                KPITextColor,
                getString(R.string.nav_kpis),
                R.drawable.ic_trending_up,
                Runnable {
                    session.frag = Frag.KPIS;
                    activity?.finishAndRemoveTask()
                    startActivity(Intent(activity, EzrmsMainActivity::class.java))
                }
            ))

        val CalChipColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_amber,
            theme)
        val CalTextColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_amber,
            theme
        )
        rootList.add(MenuRoot(
            CalChipColor,
            CalTextColor,
            getString(R.string.nav_calendar),
            R.drawable.ic_calendar_today_white,
            Runnable {
                session.frag = Frag.CALENDAR;
                activity?.finishAndRemoveTask()
                startActivity(Intent(activity, EzrmsMainActivity::class.java))
            }
        ))

        val OppChipColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_ruby,
            theme)
        val OppTextColor  = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_ruby,
            theme
        )
        rootList.add(MenuRoot(
            OppChipColor,
            OppTextColor,
            getString(R.string.best_opportunities),
            R.drawable.ic_thumb_up_alt,
            Runnable {
                session.frag = Frag.OPP_LIST;
                activity?.finishAndRemoveTask()
                startActivity(Intent(activity, EzrmsMainActivity::class.java))
            }
        ))

        val SetChipColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_white,
            theme)
        val SetTextColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_white,
            theme
        )
        rootList.add(MenuRoot(
            SetChipColor,
            SetTextColor,
            getString(R.string.settings),
            R.drawable.ic_settings,
            Runnable {
                // As in the full layout, Settings writes Frag.OPP_LIST before opening
                // ProfileActivity.
                session.frag = Frag.OPP_LIST;
                activity?.finishAndRemoveTask()
                startActivity(Intent(activity, ProfileActivity::class.java))
            }
        ))
    }

    /**
     * Adds three entries: KPIs, Calendar and Settings. Windham gets neither Recommendations nor
     * Best opportunities, whatever the session reports.
     */
    private fun applyWindhamCats(theme: Resources.Theme?) {
        rootList.clear();

        val KPIChipColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_azure,
            theme)
        val KPITextColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_azure,
            theme
        )
        rootList.add(
            MenuRoot(
                KPIChipColor,
                KPITextColor,
                getString(R.string.nav_kpis),
                R.drawable.ic_trending_up,
                Runnable {
                    session.frag = Frag.KPIS;
                    activity?.finishAndRemoveTask()
                    startActivity(Intent(activity, EzrmsMainActivity::class.java))
                }
            ))

        val CalChipColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_amber,
            theme)
        val CalTextColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_amber,
            theme
        )
        rootList.add(MenuRoot(
            CalChipColor,
            CalTextColor,
            getString(R.string.nav_calendar),
            R.drawable.ic_calendar_today_white,
            Runnable {
                session.frag = Frag.CALENDAR;
                activity?.finishAndRemoveTask()
                startActivity(Intent(activity, EzrmsMainActivity::class.java))
            }
        ))

        val SetChipColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_white,
            theme)
        val SetTextColor = getColorBackwardCompatible(
            resources,
            R.color.soho_xi_white,
            theme
        )
        rootList.add(MenuRoot(
            SetChipColor,
            SetTextColor,
            getString(R.string.settings),
            R.drawable.ic_settings,
            Runnable {
                session.frag = Frag.OPP_LIST;
                activity?.finishAndRemoveTask()
                startActivity(Intent(activity, ProfileActivity::class.java))
            }
        ))
    }

    /**
     * Maps the tapped item's current state to one operation, reported back through the callback.
     * States not listed here fall through to the empty branch, so no callback is invoked for them.
     */
    override fun onItemClick(
        clickedRoot: MenuRoot,
        currentItemState: CUISideMenuItemState,
        sideMenuItemOperation: CUISimpleCallback<CUISideMenuItemOperation>
    ) {
        when (currentItemState) {
            CUISideMenuItemState.NORMAL -> {
                // The item's action runs before NO_OP is reported. The action has already asked
                // the activity to finish, so the callback reaches a menu whose activity is
                // shutting down.
                clickedRoot.customAction.run()
                sideMenuItemOperation.callback(CUISideMenuItemOperation.NO_OP)
            }
            CUISideMenuItemState.LOADING -> {
                // Cancels the pending asynchronous work if a handle is held, then hides the
                // spinner whether or not anything was cancelled.
                mHandle?.cancel()
                sideMenuItemOperation.callback(CUISideMenuItemOperation.HIDE_PROGRESS_BAR)
            }
            CUISideMenuItemState.SELECTED -> {
                // Tapping an already selected item deselects it and then closes the root fragment.
                sideMenuItemOperation.callback(CUISideMenuItemOperation.DESELECT_ITEM)
                closeRootFragment()
            }
            else -> {
            }
        }
    }
}

/**
 * Wraps the imported Resources extension so call sites can pass resources as a plain argument.
 * theme may be null when activity is null and is passed through unchanged.
 */
private fun getColorBackwardCompatible(resources: Resources, id: Int, theme: Resources.Theme?): Int =
    resources.getColorBackwardCompatible(id, theme)
