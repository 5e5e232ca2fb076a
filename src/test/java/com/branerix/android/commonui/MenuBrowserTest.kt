/*
 * Builds a small reports menu and drives the menu browser on it under Robolectric. Reports is a
 * fixed tree of ReportNode objects: Daily, Weekly, Archive holding 2023 and 2024, 2024 holding Q1
 * and Q2, and Outbox, whose folder load fails. ReportsActivity resolves ids back to those nodes,
 * the ReportsFragment subclasses each load one level and record what happens in events,
 * ReportSearch scans the tree, and ReportsMenu picks the fragment class for its layout. Each test
 * opens a fresh activity through open, acts through click, search or performClick, and idles the
 * main looper before checking titles, row names, visibilities and recorded events.
 */
package com.branerix.android.commonui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Insets
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.SearchView
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.branerix.android.commonui.core.uicomponents.CUIInforCheckBox
import com.branerix.android.commonui.core.utilities.CUIAsynchronousData
import com.branerix.android.commonui.core.utilities.CUIAsynchronousResult
import com.branerix.android.commonui.core.utilities.CUISimpleCallback
import com.branerix.android.commonui.menu.R
import com.branerix.android.commonui.menu.content.CUIMenuFragmentBase
import com.branerix.android.commonui.menu.content.CUIMenuGridFragmentDelegate
import com.branerix.android.commonui.menu.content.CUIMenuGridViewHolder
import com.branerix.android.commonui.menu.content.CUIMenuLargeListFragmentDelegate
import com.branerix.android.commonui.menu.content.CUIMenuLargeListViewHolder
import com.branerix.android.commonui.menu.content.CUIMenuListFragmentDelegate
import com.branerix.android.commonui.menu.content.CUIMenuListViewHolder
import com.branerix.android.commonui.menu.content.CUIMenuRootFragment
import com.branerix.android.commonui.menu.customviews.CUIMenuWindowInsetContainer
import com.branerix.android.commonui.menu.interfaces.CUIIMenuEditModeController
import com.branerix.android.commonui.menu.interfaces.CUIIMenuFragmentDelegate
import com.branerix.android.commonui.menu.interfaces.CUIIMenuNodeProvider
import com.branerix.android.commonui.menu.interfaces.CUIIMenuViewHolderBase
import com.branerix.android.commonui.menu.interfaces.CUIMenuHolderListener
import com.branerix.android.commonui.menu.interfaces.CUIISearchMenuController
import com.branerix.android.commonui.menu.interfaces.CUIISearchMenuListener
import com.branerix.android.commonui.menu.model.CUIMenuNode
import com.branerix.android.commonui.menu.model.CUIMenuNodeType
import com.branerix.android.commonui.menu.model.CUIMenuRoot
import com.branerix.android.commonui.menu.content.CUIMenuAdapterBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The caller's menu: a root of hotel reports. */
object Reports : CUIMenuRoot {
    override fun getId() = "reports"
    override fun getName() = "Reports"
    override fun isEnabled() = true
    override fun getIconDrawable(type: CUIMenuNodeType, context: Context): Drawable = ColorDrawable(Color.GRAY)
    override fun hasCircleIcons() = false
    override fun getColor(darkTheme: Boolean) = Color.rgb(0x23, 0x78, 0xA9)
    override fun getColor(darkTheme: Boolean, forText: Boolean) = getColor(darkTheme)
    override fun shouldShowArrow() = false

    /**
     * Holds every node made by node, at any depth, so byId can find nested ones; top holds only
     * the first level.
     */
    private val nodes = mutableListOf<ReportNode>()
    val top: List<ReportNode>

    /**
     * Adds the new node both to nodes and to its parent's children, so the flat list and the tree
     * stay in step.
     */
    private fun node(name: String, parent: ReportNode? = null, failing: Boolean = false) =
        ReportNode(name, parent, failing).also { nodes += it; parent?.children?.add(it) }

    init {
        val archive = node("Archive")
        node("2023", archive)
        val year = node("2024", archive)
        node("Q1", year)
        node("Q2", year)
        // top is built last, in the row order the tests expect at the root, and Outbox is the only
        // failing node.
        top = listOf(node("Daily"), node("Weekly"), archive, node("Outbox", failing = true))
    }

    /**
     * A linear search by id; ids are "report:" plus the label, so with the unique labels here each
     * id finds exactly one node.
     */
    fun byId(id: String) = nodes.find { it.getId() == id }
}

/** A node of the reports menu; a folder's load fails for a failing node. */
class ReportNode(private val label: String, private val parent: ReportNode?, val failing: Boolean) : CUIMenuNode {
    val children = mutableListOf<ReportNode>()
    override fun getId() = "report:$label"
    override fun getName() = label
    override fun getIconBitmap(type: CUIMenuNodeType): Bitmap? = null
    override fun getIconDrawable(type: CUIMenuNodeType, context: Context): Drawable = ColorDrawable(Color.DKGRAY)
    /**
     * A failing node counts as a folder although it has no children, so a click on it takes the
     * folder path and triggers the failing load.
     */
    override fun isLeaf() = children.isEmpty() && !failing
    override fun getParent() = parent
    override fun getRoot() = Reports
}

/** The screen that hosts the menu finds nodes by id for it. */
class ReportsActivity : AppCompatActivity(), CUIIMenuNodeProvider<ReportNode, CUIMenuRoot> {
    /**
     * Only the Reports id resolves; any other id yields null.
     */
    override fun getMenuRootById(id: String): CUIMenuRoot? = if (id == Reports.getId()) Reports else null
    /**
     * Ignores the given root and looks the id up across every node of Reports.
     */
    override fun getNodeById(menuRoot: CUIMenuRoot, id: String) = Reports.byId(id)
}

/** One level of the menu: loads a folder, opens reports, takes part in edit mode. */
abstract class ReportsFragment<VH : RecyclerView.ViewHolder, CB : CUIIMenuViewHolderBase> :
        CUIMenuFragmentBase<ReportNode, CUIMenuRoot, VH, CB>() {
    /**
     * Tests read this list to see which opens, errors and edit-mode changes happened, and in what
     * order.
     */
    val events = mutableListOf<String>()

    /**
     * Loads the current folder's children, or Reports.top when there is no current node, as at the
     * root; a failing folder gives a result carrying its name followed by "offline" instead of a
     * list.
     */
    override fun initDataInternal(): LiveData<CUIAsynchronousData<List<ReportNode>>> {
        val folder = currentNode
        val result = if (folder?.failing == true) CUIAsynchronousResult<List<ReportNode>>("${folder.getName()} offline")
            else CUIAsynchronousResult(folder?.children ?: Reports.top)
        // The LiveData starts with its value set, so an observer receives the data once it is
        // active, without a later post.
        return MutableLiveData(CUIAsynchronousData(result))
    }

    override fun onItemClick(menuItem: ReportNode, state: CUIMenuFragmentBase.MenuItemState,
                             cb: CUISimpleCallback<CUIMenuFragmentBase.MenuItemOperation>) {
        // Leaves are opened: the callback shows the progress bar on a normal click and hides it
        // when the item is already loading, so a second click on the same report turns it off
        // again.
        if (menuItem.isLeaf()) {
            events += "open ${menuItem.getName()} ($state)"
            cb.callback(if (state == CUIMenuFragmentBase.MenuItemState.LOADING) CUIMenuFragmentBase.MenuItemOperation.HIDE_PROGRESS_BAR
                else CUIMenuFragmentBase.MenuItemOperation.SHOW_PROGRESS_BAR)
        } else {
            // Folders are inserted through the root fragment; when that load reports an error, its
            // text is recorded in events.
            rootFragment.insertNode(menuItem).observe(this, Observer { loaded -> loaded.data?.error?.let { events += it } })
        }
    }

    /** The caller's edit bar: one check box that selects all nodes. */
    val selectAll by lazy { CheckBox(requireContext()) }

    /**
     * Kept in one field so that getEditModeController returns the same object each time.
     */
    private val editing = object : CUIIMenuEditModeController {
        override fun isSortModeSupported() = true
        override fun onEditModeStateChanged(editModeActive: Boolean) {
            events += "edit mode $editModeActive"
            // The select-all box is registered while editing and unregistered with null when
            // editing ends.
            registerSelectAllCheckbox(if (editModeActive) selectAll else null)
        }

        override fun onSelectedNodesUpdated() {
            // Names are sorted so that the recorded text does not depend on the set's iteration
            // order.
            events += "selected " + adapter.unmodifiableSetOfSelectedNodesInEditMode.map { it.getName() }.sorted()
        }
    }

    override fun getEditModeController(): CUIIMenuEditModeController = editing

    override fun getRefreshListener() = SwipeRefreshLayout.OnRefreshListener { events += "refresh" }
}

class ReportsListFragment : ReportsFragment<CUIMenuListViewHolder, CUIMenuListViewHolder>() {
    override fun getDelegate(): CUIIMenuFragmentDelegate<out CUIMenuAdapterBase<ReportNode, CUIMenuRoot, CUIMenuListViewHolder, CUIMenuListViewHolder>> =
        CUIMenuListFragmentDelegate(this)
}

/**
 * The grid pairs a plain RecyclerView.ViewHolder with CUIMenuGridViewHolder as the second type
 * argument, while the two list layouts use one holder type for both.
 */
class ReportsGridFragment : ReportsFragment<RecyclerView.ViewHolder, CUIMenuGridViewHolder>() {
    override fun getDelegate(): CUIIMenuFragmentDelegate<out CUIMenuAdapterBase<ReportNode, CUIMenuRoot, RecyclerView.ViewHolder, CUIMenuGridViewHolder>> =
        CUIMenuGridFragmentDelegate(this)
}

class ReportsLargeListFragment : ReportsFragment<CUIMenuLargeListViewHolder, CUIMenuLargeListViewHolder>() {
    override fun getDelegate(): CUIIMenuFragmentDelegate<out CUIMenuAdapterBase<ReportNode, CUIMenuRoot, CUIMenuLargeListViewHolder, CUIMenuLargeListViewHolder>> =
        CUIMenuLargeListFragmentDelegate(this)
}

/** Searches the folder shown and all folders below it by name. */
class ReportSearch : CUIISearchMenuController<ReportNode> {
    /**
     * Set by ReportsMenu.createSearchController right after construction; a search before that
     * fails on the uninitialized property.
     */
    private lateinit var listener: CUIISearchMenuListener<ReportNode>

    /**
     * Runs synchronously: an empty query only calls onSearchEmptyQuery; any other query scans the
     * whole subtree of the shown level depth first, then reports progress and the end once each.
     */
    override fun search(query: String, fragment: CUIMenuFragmentBase<ReportNode, *, *, *>) {
        if (query.isEmpty()) {
            listener.onSearchEmptyQuery()
            return
        }
        val found = mutableListOf<ReportNode>()
        var scanned = 0
        // Counts every node it visits and matches names case-insensitively; from the root, the
        // query "q" visits all 8 nodes and finds Q1 and Q2.
        fun scan(nodes: List<ReportNode>) {
            for (node in nodes) {
                scanned++
                if (node.getName().contains(query, ignoreCase = true)) found += node
                scan(node.children)
            }
        }
        // Starts from the shown level's original node list, so nodes above that level are never
        // scanned.
        scan(fragment.unmodifiableListOfOriginalNodes)
        listener.onSearchProgress(scanned, query, fragment)
        listener.onSearchEnd(found, query, fragment)
    }

    override fun repeatSearch(query: String, fragment: CUIMenuFragmentBase<ReportNode, *, *, *>) = search(query, fragment)

    override fun interruptSearching(fragment: CUIMenuFragmentBase<ReportNode, *, *, *>) {}

    override fun setListener(listener: CUIISearchMenuListener<ReportNode>) {
        this.listener = listener
    }
}

/** The caller's menu root fragment: picks the layout of its levels. */
class ReportsMenu : CUIMenuRootFragment<CUIMenuRoot, ReportNode, ReportsFragment<*, *>>() {
    /**
     * Read by createFragment, so it must be set before the menu is added; any value other than
     * "grid" or "large list" gives the list layout.
     */
    var layout = "list"
    val swipes = mutableListOf<String>()

    override fun getMenuRoot(): CUIMenuRoot = Reports

    /**
     * The menu itself receives the search results, as the controller's listener.
     */
    override fun createSearchController() = ReportSearch().also { it.setListener(this) }

    override fun createFragment(): ReportsFragment<*, *> = when (layout) {
        "grid" -> ReportsGridFragment()
        "large list" -> ReportsLargeListFragment()
        else -> ReportsListFragment()
    }

    /**
     * super runs first, so the base handling is done before the call is recorded.
     */
    override fun onUserSwipingToRefreshStarted() {
        super.onUserSwipingToRefreshStarted()
        swipes += "started"
    }

    override fun onUserSwipingToRefreshStopped() {
        super.onUserSwipingToRefreshStopped()
        swipes += "stopped"
    }
}

/** Job 21: the menu browser with its list, grid and large-list layouts, search and edit mode. */
@RunWith(RobolectricTestRunner::class)
class MenuBrowserTest {

    /**
     * Runs the main-looper tasks due within the next second of looper time, so posted UI work and
     * LiveData dispatch finish before checks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private lateinit var screen: ActivityController<ReportsActivity>

    /**
     * Each call builds a new themed activity and stores its controller in screen, so later checks
     * see only the latest one; the theme is set before setup so that the views inflated there use
     * it.
     */
    private fun open(menu: ReportsMenu = ReportsMenu()): ReportsMenu {
        screen = Robolectric.buildActivity(ReportsActivity::class.java)
            .also { it.get().setTheme(com.branerix.android.commonui.core.R.style.SohoXi) }.setup()
        val activity = screen.get()
        // init runs before the fragment is added; commitNow attaches it at once, and idle lets its
        // first level load and lay out.
        menu.init()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, menu, "menu").commitNow()
        idle()
        return menu
    }

    /**
     * The text a TextSwitcher was given last. (Robolectric's ViewAnimator shadow keeps its own
     * displayed index, so TextSwitcher.setText always writes the second child.)
     */
    private fun shown(switcher: TextSwitcher) = (switcher.getChildAt(1) as TextView).text.toString()

    private fun title(menu: ReportsMenu) = shown(menu.requireView().findViewById(R.id.title))

    private fun list(menu: ReportsMenu) = menu.currentFragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)

    /**
     * Returns only the rows the RecyclerView has laid out; the tests rely on every row of these
     * short levels being laid out.
     */
    private fun rows(menu: ReportsMenu): List<View> = list(menu).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    /**
     * List rows carry the name in text_first_line; other layouts fall back to a view with id
     * title.
     */
    private fun name(row: View) =
        (row.findViewById<TextView>(R.id.text_first_line) ?: row.findViewById(R.id.title)).text.toString()

    private fun names(menu: ReportsMenu) = rows(menu).map { name(it) }

    private fun row(menu: ReportsMenu, name: String) = rows(menu).first { name(it) == name }

    private fun click(menu: ReportsMenu, name: String) {
        // Clicks the row's wrapper view when the layout has one, otherwise the row itself.
        row(menu, name).let { it.findViewById<View>(R.id.wrapper) ?: it }.performClick()
        idle()
    }

    private fun search(menu: ReportsMenu, query: String) {
        // With submit false the query is set as text only, and the search runs from the text
        // change.
        menu.requireView().findViewById<SearchView>(R.id.content_search).setQuery(query, false)
        idle()
    }

    @Test
    fun theMenuShowsARootOpensFoldersAndReportsAndGoesBack() {
        val menu = open()
        val back = menu.requireView().findViewById<View>(R.id.back)
        val counter = menu.requireView().findViewById<TextSwitcher>(R.id.folder_counter)
        assertEquals("Reports", title(menu))
        assertEquals(listOf("Daily", "Weekly", "Archive", "Outbox"), names(menu))
        assertEquals(View.INVISIBLE, back.visibility)

        click(menu, "Archive")
        assertEquals("Archive", title(menu))
        assertEquals(listOf("2023", "2024"), names(menu))
        assertEquals(View.VISIBLE, back.visibility)
        // The counter shows the opened folder's child count in brackets, here 2 for 2023 and 2024.
        assertEquals("(2)", shown(counter))

        click(menu, "2023")
        // 2023 has no children, so it opens as a leaf with state NORMAL and the level does not
        // change.
        assertEquals(listOf("open 2023 (NORMAL)"), menu.currentFragment.events)
        // NORMAL made onItemClick answer SHOW_PROGRESS_BAR, so this row's bar is visible.
        assertEquals(View.VISIBLE, row(menu, "2023").findViewById<View>(R.id.content_progressbar).visibility)

        back.performClick()
        idle()
        assertEquals("Reports", title(menu))
        assertEquals(listOf("Daily", "Weekly", "Archive", "Outbox"), names(menu))
        assertEquals(View.INVISIBLE, back.visibility)
        assertEquals("", shown(counter))

        // after a rotation the retained menu's new back button is still hidden at the first level
        screen.recreate()
        idle()
        // The recreated activity's fragment manager hands back the menu under the tag "menu" given
        // in open.
        val rotated = screen.get().supportFragmentManager.findFragmentByTag("menu") as ReportsMenu
        assertEquals(View.INVISIBLE, rotated.requireView().findViewById<View>(R.id.back).visibility)
    }

    @Test
    fun theGridAndLargeListLayoutsShowAndOpenTheNodesToo() {
        // Each pass calls open, so each layout gets its own activity and its own events list.
        for (layout in listOf("grid", "large list")) {
            val menu = open(ReportsMenu().apply { this.layout = layout })
            assertEquals(listOf("Daily", "Weekly", "Archive", "Outbox"), names(menu))
            click(menu, "Archive")
            assertEquals("Archive", title(menu))
            assertEquals(listOf("2023", "2024"), names(menu))
            click(menu, "2023")
            assertEquals(listOf("open 2023 (NORMAL)"), menu.currentFragment.events)
        }
    }

    @Test
    fun searchShowsMatchesFromAllFoldersBelowWithTheirPathAndTellsWhenNothingMatches() {
        val menu = open()
        val progress = menu.requireView().findViewById<TextView>(R.id.search_progress)
        search(menu, "q")
        // Q1 and Q2 lie two levels below the root and are still found; they are the only names
        // containing a q in either case.
        assertEquals(listOf("Q1", "Q2"), names(menu))
        // The second line shows a match's folder path from the root, without the root's own name.
        assertEquals("/Archive/2024", row(menu, "Q1").findViewById<TextView>(R.id.text_second_line).text.toString())
        assertEquals(View.GONE, progress.visibility)

        search(menu, "2023")
        assertEquals("/Archive", row(menu, "2023").findViewById<TextView>(R.id.text_second_line).text.toString())

        search(menu, "monthly")
        assertEquals(emptyList<String>(), names(menu))
        assertEquals(View.VISIBLE, progress.visibility)
        // With no matches, the search progress view carries the message while the fragment's own
        // empty text stays GONE, so only one notice is shown.
        assertEquals("No matches found", progress.text.toString())
        assertEquals(View.GONE, menu.currentFragment.requireView().findViewById<View>(R.id.empty_text).visibility)

        search(menu, "")
        assertEquals(listOf("Daily", "Weekly", "Archive", "Outbox"), names(menu))
        assertEquals(View.GONE, progress.visibility)
        // Clearing the query drops the temporary result list altogether rather than leaving it
        // empty.
        assertNull(menu.currentFragment.unmodifiableListOfTemporaryNodes)
    }

    @Test
    fun editModeShowsCheckBoxesAndClicksSelectInsteadOfOpening() {
        val menu = open()
        val edit = menu.requireView().findViewById<View>(R.id.edit_button)
        assertEquals(View.VISIBLE, edit.visibility)
        edit.performClick()
        idle()
        val fragment = menu.currentFragment
        // Only the switch into edit mode is recorded; no node has been selected yet.
        assertEquals(listOf("edit mode true"), fragment.events)
        rows(menu).forEach { assertEquals(View.VISIBLE, checkBox(it).visibility) }

        click(menu, "Daily")
        click(menu, "Archive")
        // Daily is clicked twice, selecting and then deselecting it, so only Archive stays
        // selected, and no folder is opened while editing.
        click(menu, "Daily")
        assertEquals(listOf("Archive"), fragment.adapter.unmodifiableSetOfSelectedNodesInEditMode.map { it.getName() })
        assertTrue(checkBox(row(menu, "Archive")).checkBox.isChecked)
        assertFalse(checkBox(row(menu, "Daily")).checkBox.isChecked)
        assertEquals("selected [Archive]", fragment.events.last())
        assertEquals("Reports", title(menu))

        // the caller's select-all box selects every node and follows the selection
        fragment.selectAll.performClick()
        idle()
        // 4 counts every node of the shown level, Daily, Weekly, Archive and Outbox, and none of
        // the nested nodes.
        assertEquals(4, fragment.adapter.numberOfSelectedNodesInEditMode)
        assertTrue(rows(menu).all { checkBox(it).checkBox.isChecked })
        // Deselecting any node unchecks select-all, and selecting it again checks it.
        click(menu, "Weekly")
        assertFalse(fragment.selectAll.isChecked)
        click(menu, "Weekly")
        assertTrue(fragment.selectAll.isChecked)

        edit.performClick()
        idle()
        assertEquals("edit mode false", fragment.events.last())
        assertEquals(View.GONE, checkBox(row(menu, "Archive")).visibility)
    }

    /** A list row with circle icons, made as the list adapter makes it, shows the circle once a bitmap comes. */
    @Test
    fun aCircleIconRowShowsTheCircleWhenItsBitmapComesAfterNoIcon() {
        val parent = list(open())
        // The holder is made directly rather than through the adapter; its listener ignores
        // clicks, since only the icon views are checked.
        val holder = CUIMenuListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cui_menu_list_node, parent, false),
            true, object : CUIMenuHolderListener<CUIMenuListViewHolder> {
                override fun onItemClick(viewHolder: CUIMenuListViewHolder) {}
                override fun onItemLongClick(viewHolder: CUIMenuListViewHolder) = false
            }, null, Color.BLUE)
        holder.setId("report:Daily")
        // A null bitmap comes first for the same id, then a real one; the icon views must follow
        // the second call.
        holder.setIcon(null as Bitmap?, "report:Daily")
        holder.setIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "report:Daily")
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.icon_circle).visibility)
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.icon).visibility)
    }

    private fun checkBox(row: View): CUIInforCheckBox = findCheckBox(row)!!

    /**
     * Depth-first search for the first CUIInforCheckBox at or under the view; a view that is
     * neither that type nor a group yields null.
     */
    private fun findCheckBox(view: View): CUIInforCheckBox? = when (view) {
        is CUIInforCheckBox -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findCheckBox(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /** A folder that fails to load keeps the level shown and hands the error to the caller; going to the root. */
    @Test
    fun aFolderThatFailsStaysClosedAndGoToRootLeavesDeepFolders() {
        val menu = open()
        click(menu, "Outbox")
        // The failing folder is not entered: title and rows stay at Reports, and the error text
        // from initDataInternal is the only event.
        assertEquals("Reports", title(menu))
        assertEquals(listOf("Daily", "Weekly", "Archive", "Outbox"), names(menu))
        assertEquals(listOf("Outbox offline"), menu.currentFragment.events)

        click(menu, "Archive")
        click(menu, "2024")
        assertEquals("2024", title(menu))
        assertEquals(listOf("Q1", "Q2"), names(menu))
        var done = false
        // goToRoot reports through its callback; done is checked only after idling, so the
        // navigation has run.
        menu.goToRoot { done = it }
        idle()
        assertTrue(done)
        assertEquals("Reports", title(menu))
        assertEquals(listOf("Daily", "Weekly", "Archive", "Outbox"), names(menu))

        // a second click on a report that is loading hides its progress again
        click(menu, "Daily")
        // The first click on Daily answered SHOW_PROGRESS_BAR, so this second click arrives in
        // state LOADING and answers HIDE_PROGRESS_BAR.
        click(menu, "Daily")
        assertEquals(listOf("open Daily (NORMAL)", "open Daily (LOADING)"), menu.currentFragment.events.takeLast(2))
        assertEquals(View.INVISIBLE, row(menu, "Daily").findViewById<View>(R.id.content_progressbar).visibility)
    }

    /** Pulling the list down is reported to the root fragment; window insets pad the menu. */
    @Test
    fun swipingToRefreshAndWindowInsets() {
        val menu = open()
        val swipe = menu.currentFragment.requireView().findViewById<View>(R.id.swipe_container)
        val t = SystemClock.uptimeMillis()
        for ((i, step) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 120f,
                MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f).withIndex()) {
            // One gesture sharing down time t, with steps 20 ms apart at x 100, moving from y 20
            // down to 400; the container reports it as started and, on the up event, as stopped.
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, step.first, 100f, step.second, 0))
        }
        idle()
        assertEquals(listOf("started", "stopped"), menu.swipes)

        // Only a top system-window inset of 63 pixels is given.
        val insets = WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 63, 0, 0)).build()
        menu.requireView().dispatchApplyWindowInsets(insets)
        assertEquals(63, menu.requireView().paddingTop)
        // DefaultBuilder returns the configured fragment, cast back to ReportsMenu; with status
        // bar padding off, the inset does not become padding.
        val plain = open(CUIMenuRootFragment.DefaultBuilder(ReportsMenu()).setStatusBarPadding(false)
            .setDefaultDescription("Hotel reports").build() as ReportsMenu)
        plain.requireView().dispatchApplyWindowInsets(insets)
        assertEquals(0, plain.requireView().paddingTop)
        assertEquals("Hotel reports", plain.requireView().findViewById<TextView>(R.id.above_header_text_view).text.toString())
        // arguments without a configuration get the default one, which pads the menu
        val bare = open(ReportsMenu().apply { arguments = Bundle() })
        bare.requireView().dispatchApplyWindowInsets(insets)
        assertEquals(63, bare.requireView().paddingTop)

        // the container hands the same insets to every child and keeps its own listener
        val container = CUIMenuWindowInsetContainer(menu.requireContext())
        val got = mutableSetOf<String>()
        for (child in listOf("first", "second")) {
            container.addView(FrameLayout(menu.requireContext()).apply {
                // Each child consumes the insets it gets, so both children seeing 63 shows that
                // the container hands every child the original insets rather than what the first
                // child left.
                setOnApplyWindowInsetsListener { _, i -> got += "$child ${i.systemWindowInsetTop}"; i.consumeSystemWindowInsets() }
            })
        }
        container.dispatchApplyWindowInsets(insets)
        assertEquals(setOf("first 63", "second 63"), got)
        // The container refuses a replacement listener with IllegalStateException; the
        // AssertionError is not caught, so the test fails if nothing is thrown.
        try {
            container.setOnApplyWindowInsetsListener { _, i -> i }
            throw AssertionError("no exception")
        } catch (expected: IllegalStateException) {
        }
    }
}
