/*
 * Shows competitor rates for one channel at a time, as a grid of four tables. Top-left holds fixed
 * headers, top-right holds competitor names, bottom-left holds date, BAR and own-hotel value per
 * day, and bottom-right holds competitor values per day. onCreate builds the layout and observes
 * the CompViewPeriodModel data. Each emitted pair goes to refresh, which on success stores the
 * EzCompetitors, builds the channel buttons and fills all four tables. A channel tap stores the
 * index and rebuilds only the two bottom tables from the stored ezComps.
 */
package com.branerix.ezrms.activity

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.analytics.FirebaseAnalytics
import com.branerix.ezrms.R
import com.branerix.ezrms.anko.CompetitorActivityUI
import com.branerix.ezrms.data.CompetitorDay
import com.branerix.ezrms.data.ServerResponse.EzCompetitors
import com.branerix.ezrms.model.CompViewPeriodModel
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.ScreenNames
import com.branerix.ezrms.utils.SnackType
import com.branerix.ezrms.utils.UiUtils
import com.branerix.ezrms.utils.createButton
import com.branerix.ezrms.utils.createSegmentedButton
import com.branerix.ezrms.utils.createTextView
import com.branerix.ezrms.utils.fromEzDate
import com.branerix.ezrms.utils.getColor
import com.branerix.ezrms.utils.getScreenWidth
import com.branerix.ezrms.utils.modifyLoadingPanel
import com.branerix.ezrms.utils.registerScreenView
import com.branerix.ezrms.utils.showTopSnackBar
import com.tooltip.Tooltip
import info.hoang8f.android.segmented.SegmentedGroup
import org.jetbrains.anko.dip
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.topPadding

class CompetitorLiteActivity : BaseActivity() {

    /**
     * Index into each day's bars, myHotel and channelValues lists; starts at 0 and changes only on
     * a channel button click.
     */
    private var selectedChannel = 0
    /**
     * Filled by populateChannelSelect so the first button can be clicked programmatically to
     * select the initial channel.
     */
    private val channelButtons = ArrayList<TextView>()
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private var comLiteModel: CompViewPeriodModel? = null
    private var rootView: View? = null
    /**
     * Last successful response, kept so reloadChannel can rebuild the bottom tables without a new
     * request.
     */
    private var ezComps: EzCompetitors? = null
    private var channelSelectWidth = 0
    private var noOfChannels: Int = 0

    /**
     * Left columns are 70dip wide and competitor columns 90dip, so bottom-right cells line up
     * under the top-right names.
     */
    companion object {
        const val widthLeftDip = 70
        const val widthCellsDip = 90
        /**
         * One LayoutParams instance is shared by every cell added in this class; its margin is set
         * in onCreate.
         */
        val params = TableRow.LayoutParams(matchParent, matchParent)
        const val headerTextColor: Int = R.color.soho_xi_black
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Set before any table is filled, because dip needs a context and every cell reuses these
        // params.
        CompetitorLiteActivity.params.margin = dip(CompetitorActivityUI.paddingDip)
        rootView = CompetitorActivityUI().setContentView(this)
        comLiteModel = ViewModelProviders.of(this).get(CompViewPeriodModel::class.java)
        // refresh runs on each value the LiveData delivers, including one that is already present
        // when observation starts.
        comLiteModel?.data?.observe(this, Observer<Pair<ConnectResult, EzCompetitors?>> { refresh(it) })

        // back button in the header
        findViewById<TextView>(CompetitorActivityUI.competitor_close).setOnClickListener { onBackPressed() }
        registerScreenView(this, ScreenNames.COMPETITORS, firebaseAnalytics)

    }

    /**
     * Names of up to 13 characters are shown whole. Longer ones keep their first 8 characters plus
     * "...", and the full name appears in a tooltip on tap. For example, "Grand Harbour Hotel" (19
     * chars) becomes "Grand Ha...".
     */
    private fun makeHotelText(titleString: String): TextView {
        val titleView = createTextView(this, this, " ", 0, headerTextColor, dip(widthCellsDip), dip(CompetitorActivityUI.heightDip), CompetitorActivityUI.sizeText, true)
        if (titleString.length <= 13) titleView.text = titleString
        else {
            titleView.text = titleString.substring(0, 8) + "..."
            // Built once per name and shown on every tap; a click or cancel dismisses it.
            val nameTooltip = Tooltip.Builder(titleView.rootView)
                .setCornerRadius(12f)
                .setTextColor(getColor(applicationContext, R.color.soho_xi_white))
                .setBackgroundColor(getColor(applicationContext, R.color.soho_xi_azure_6))
                .setDismissOnClick(true)
                .setCancelable(true)
                .setGravity(Gravity.TOP)
                .setText(titleString)
            titleView.setOnClickListener { nameTooltip.show() }
        }

        return titleView
    }


    /**
     * Ends this task before opening the main activity, so this screen is not left on the back
     * stack. The slide animation applies because it is set right after startActivity.
     */
    private fun intoRecosScreen() {
        this.finishAndRemoveTask()
        val intent = Intent(this, EzrmsMainActivity::class.java)
        this.startActivity(intent)
        this.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
    }

    override fun onBackPressed() = intoRecosScreen()

    /**
     * Only ConnectResult.OK fills the screen and returns early. A null pair, a null result or any
     * other result falls through to the log and the error snack bar.
     */
    private fun refresh(response: Pair<ConnectResult?, EzCompetitors?>?) {
        val result = response?.first
        if (result != null) {
            when (result) {
                ConnectResult.OK -> {
                    rootView!!.modifyLoadingPanel(View.GONE)
                    ezComps = response.second

                    // This runs first: it clicks the first channel button, which already fills the
                    // bottom tables through reloadChannel using the ezComps set just above.
                    populateChannelSelect(ezComps?.channels)

                    populateTopLeft()

                    populateTopRight(ezComps?.competitors)

                    // The bottom tables are rebuilt again here. removeAllViews in each populate
                    // method keeps rows from doubling up, and this call also fills them when there
                    // are no channel buttons.
                    populateBttmLeft(ezComps?.days, selectedChannel)

                    populateBttmRight(ezComps?.days, selectedChannel)

                    val date = fromEzDate(ezComps?.competeSnapshotDate).toString(UiUtils.DAY_MONTH_YEAR_FORMAT)
                    // Two spans joined by a newline: a bold 16dip title and a smaller, lighter
                    // "Last updated" line.
                    val ss = SpannableStringBuilder()
                    ss.append("Competitor Rates", TextAppearanceSpan(resources.getString(R.string.fontStyle), Typeface.BOLD, dip(16f), ColorStateList.valueOf(getColor(this, R.color.soho_xi_graphite_6)), null), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ss.append("\n*Last updated $date", TextAppearanceSpan(resources.getString(R.string.fontStyle), Typeface.NORMAL, dip(12f), ColorStateList.valueOf(getColor(this, R.color.soho_xi_graphite_4)), null), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    findViewById<TextView>(CompetitorActivityUI.competitor_header).text = ss

                    return
                }
                else -> {}
            }
        }

        Log.d(javaClass.simpleName, response?.first?.name ?: "Empty response!")
        // drawerLayout: snack bar anchor view
        showTopSnackBar(CompetitorActivityUI.drawerLayout, R.string.error_unable_to_connect, SnackType.ERROR)
    }

    private fun populateTopLeft() {
        findViewById<TableLayout>(CompetitorActivityUI.topLeftTable).apply {
            // These three headers match the three columns that populateBttmLeft writes for each
            // day.
            val dates = arrayOf(getString(R.string.date), getString(R.string.bar_rate), getString(R.string.my_hotel))
            val r = TableRow(context)
            for (s in dates) {
                r.addView(createTextView(this@CompetitorLiteActivity, r.context, s, 0, headerTextColor, dip(widthLeftDip), dip(CompetitorActivityUI.heightDip), CompetitorActivityUI.sizeText, true), CompetitorLiteActivity.params)
            }
            addView(r)
        }
    }

    /**
     * Writes one row per day; a null days list leaves the table empty. Each day must have a bars
     * and myHotel entry at selectedChannel, or indexing throws.
     */
    private fun populateBttmLeft(days: List<CompetitorDay>?, selectedChannel: Int) {
        findViewById<TableLayout>(CompetitorActivityUI.bttmLeftTable).apply {
            removeAllViews()
            days?.forEach { d ->
                val r = TableRow(context)
                val dateCell = createTextView(this@CompetitorLiteActivity, r.context, fromEzDate(d.id).toString(UiUtils.DAY_MONTH_FORMAT), 0, headerTextColor, dip(widthLeftDip), dip(CompetitorActivityUI.heightDip), CompetitorActivityUI.sizeText, true)
                r.addView(dateCell, CompetitorLiteActivity.params)

                val bar = createTextView(this@CompetitorLiteActivity, r.context, d.bars[selectedChannel], 0, R.color.soho_xi_graphite, dip(widthLeftDip), dip(CompetitorActivityUI.heightDip), CompetitorActivityUI.sizeText, false)
                r.addView(bar, CompetitorLiteActivity.params)

                val colorStr = d.myHotel[selectedChannel].color
                val valueStr = d.myHotel[selectedChannel].value

                // An empty colour string leaves the button without a tint. Any other value goes to
                // Color.parseColor, which accepts forms such as "#RRGGBB" and throws on bad input.
                val myHotel = this@CompetitorLiteActivity.createButton(r.context, valueStr, 0, R.color.soho_xi_graphite, dip(widthLeftDip), dip(CompetitorActivityUI.heightDip), CompetitorActivityUI.sizeText, false, if (colorStr.isEmpty()) null else Color.parseColor(colorStr), R.drawable.cell_round_button)
                r.addView(myHotel, CompetitorLiteActivity.params)

                addView(r)
            }
        }
    }

    /**
     * Requires a non-null days list. Each row holds one 90dip cell per string in that day's
     * channelValues entry for the selected channel.
     */
    private fun populateBttmRight(days: List<CompetitorDay>?, selectedChannel: Int) {
        findViewById<TableLayout>(CompetitorActivityUI.bttmRightTable).apply {
            removeAllViews()
            days!!.forEach { d ->
                val r = TableRow(context)
                for (s in d.channelValues[selectedChannel]) {
                    r.addView(createTextView(this@CompetitorLiteActivity, r.context, s, 0, R.color.soho_xi_graphite, dip(widthCellsDip), dip(CompetitorActivityUI.heightDip), CompetitorActivityUI.sizeText, false), CompetitorLiteActivity.params)
                }

                addView(r)
            }
        }
    }

    /**
     * Builds a single header row; a null list adds an empty row.
     */
    private fun populateTopRight(competitors: List<String>?) {
        findViewById<TableLayout>(CompetitorActivityUI.topRightTable).apply {
            val r = TableRow(context)
            competitors?.forEach { s ->
                val htTxt: TextView = makeHotelText(s)

                r.addView(htTxt, CompetitorLiteActivity.params)
            }

            addView(r)
        }
    }

    /**
     * Requires a non-null channel list. With more than four channels each button is 100dip wide.
     * Otherwise the screen width, minus the 20dip of side padding, is split evenly. On a 1080px
     * screen at density 3 with three channels, that gives (1080 − 60) / 3 = 340px each.
     */
    private fun populateChannelSelect(channels: List<String>?) {
        findViewById<LinearLayout>(CompetitorActivityUI.channelSelectRow).apply {
            leftPadding = dip(10)
            rightPadding = dip(10)
            topPadding = dip(5)

            val rg = SegmentedGroup(context)
            rg.gravity = Gravity.CENTER
            rg.orientation = LinearLayout.HORIZONTAL
            rg.setTintColor(resources.getColor(R.color.soho_xi_graphite_5), resources.getColor(R.color.soho_xi_white))
            channelSelectWidth = this@CompetitorLiteActivity.getScreenWidth()

            noOfChannels = channels!!.size
            // With zero channels no buttons are added and no click fires, so refresh's direct
            // calls fill the bottom tables for channel 0.
            if (noOfChannels > 0) {
                visibility = View.VISIBLE
                for ((i, c) in channels.withIndex()) {
                    val channelText = createSegmentedButton(this@CompetitorLiteActivity, context, c, i, if (channels.size > 4) dip(100) else (this@CompetitorLiteActivity.getScreenWidth() - dip(20)) / channels.size)
                    channelText.setOnClickListener {
                        selectedChannel = i
                        reloadChannel(selectedChannel)
                        // Redraws the segment backgrounds after the selection has changed.
                        rg.updateBackground()
                    }

                    channelButtons.add(channelText)
                    rg.addView(channelText)
                }
                rg.updateBackground()
                addView(rg, LinearLayout.LayoutParams(wrapContent, wrapContent))
                // Selects channel 0 the same way a user tap would, filling the bottom tables.
                channelButtons.first().performClick()
            }
        }
    }

    /**
     * Callers pass selectedChannel, so both bottom tables are rebuilt for the same channel from
     * the stored response.
     */
    internal fun reloadChannel(position: Int) {
        populateBttmLeft(ezComps?.days, position)
        populateBttmRight(ezComps?.days, selectedChannel)
    }

}
