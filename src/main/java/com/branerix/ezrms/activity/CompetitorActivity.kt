/*
 * Shows a competitor rate grid for the selected check-in date. onCreate observes the
 * CompViewModel's data, and each emitted pair goes to refresh. On an OK result, refresh sizes the
 * columns and then fills four TableLayouts from the first day of the response: top-left labels,
 * top-right channel, bar and own-hotel rows, bottom-left hotel names and the bottom-right rate
 * grid. It also sets a two-line header. Any other result only shows an error snackbar. Column
 * widths live in two dp fields that makeSizeUpdates must set before the table builders read them.
 */
package com.branerix.ezrms.activity

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.firebase.analytics.FirebaseAnalytics
import com.branerix.ezrms.R
import com.branerix.ezrms.anko.CompetitorActivityUI
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.data.ValueColor
import com.branerix.ezrms.model.CompViewModel
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.ScreenNames
import com.branerix.ezrms.utils.SnackType
import com.branerix.ezrms.utils.UiUtils
import com.branerix.ezrms.utils.addLine
import com.branerix.ezrms.utils.convertPixelsToDp
import com.branerix.ezrms.utils.createButton
import com.branerix.ezrms.utils.createTextView
import com.branerix.ezrms.utils.fromEzDate
import com.branerix.ezrms.utils.getColor
import com.branerix.ezrms.utils.getScreenWidth
import com.branerix.ezrms.utils.modifyLoadingPanel
import com.branerix.ezrms.utils.registerScreenView
import com.branerix.ezrms.utils.showTopSnackBar
import com.tooltip.Tooltip

import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.margin
import org.jetbrains.anko.setContentView

class CompetitorActivity : BaseActivity() {

    /**
     * The ViewModel whose data feeds refresh; it is looked up in onCreate, so it is null only
     * before onCreate runs.
     */
    private var comNonLiteModel: CompViewModel? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Content view from CompetitorActivityUI; it is set before the observer is registered, so
     * refresh can dereference it to hide the loading panel.
     */
    private var rootView: View? = null
    /**
     * Column widths in dp, 0 until makeSizeUpdates sets them; each cell builder converts them to
     * pixels with dip when it creates a view.
     */
    private var widthLeftDip = 0
    private var widthCellsDip = 0

    companion object {
        /**
         * One LayoutParams object is shared by every cell added in any instance, so the margin set
         * in onCreate applies to all rows.
         */
        val params = TableRow.LayoutParams(matchParent, matchParent)
        const val headerTextColor = R.color.soho_xi_black
    }

    /**
     * The last response handled by refresh.
     */
    private var ezComps: ServerResponse.EzCompetitors? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics= FirebaseAnalytics.getInstance(this);
        // Must run before any row is added, because every cell is added with these shared params.
        CompetitorActivity.params.margin = dip(CompetitorActivityUI.paddingDip)
        rootView = CompetitorActivityUI().setContentView(this)
        comNonLiteModel = ViewModelProviders.of(this).get(CompViewModel::class.java)
        // The observer is tied to this activity's lifecycle and may deliver more than one pair to
        // refresh.
        comNonLiteModel?.data?.observe(this, Observer<Pair<ConnectResult, ServerResponse.EzCompetitors?>> { refresh(it) })

        findViewById<TextView>(CompetitorActivityUI.competitor_close).setOnClickListener { onBackPressed() }
        registerScreenView(this, ScreenNames.COMPETITORS, firebaseAnalytics)
    }

    private fun intoRecosScreen() {
        // Back and the close button both end here: the task is finished and removed, then the main
        // activity starts with a slide transition.
        finishAndRemoveTask()
        startActivity(Intent(this, EzrmsMainActivity::class.java))
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
    }

    override fun onBackPressed() {
        intoRecosScreen()
    }

    /**
     * Any result other than OK, including a null pair, logs the result name (or "Empty response!")
     * and shows an error snackbar on the drawer layout.
     */
    private fun refresh(response: Pair<ConnectResult, ServerResponse.EzCompetitors?>?) {
        when (response?.first) {
            ConnectResult.OK -> {
                modifyLoadingPanel(rootView!!, View.GONE)
                ezComps = response!!.second
                val hasCompetitors = ezComps?.competitors?.isNotEmpty()!!
                // Tables are built only when there is at least one competitor and the first day
                // has channel values, and only the first entry of days is ever shown. The header
                // below is set either way.
                if (hasCompetitors && ezComps?.days?.first()?.channelValues?.isNotEmpty()!!) {
                    val hasOneChannel = (ezComps?.channels?.size == 1)
                    // Sizing must come first, since every builder after it reads widthLeftDip and
                    // widthCellsDip.
                    makeSizeUpdates(ezComps?.channels?.size)
                    doLeftRows(ezComps?.competitors?.toTypedArray()!!, hasOneChannel)
                    populateTopTable(ezComps)
                    populateBottomTable(ezComps?.days?.first()?.channelValues)
                }
                // "Competitor Rates for <DATE>"
                val ss = SpannableStringBuilder()
                val chosenCheckInDateStr= Session(applicationContext).getSelectedDate().toString(UiUtils.DAY_MONTH_YEAR_FORMAT)
                // The snapshot date goes through fromEzDate and becomes the second header line;
                // both dates use DAY_MONTH_YEAR_FORMAT.
                val lastUpdated= ezComps?.competeSnapshotDate.fromEzDate().toString(UiUtils.DAY_MONTH_YEAR_FORMAT)
                ss.append("Competitor Rates for $chosenCheckInDateStr", TextAppearanceSpan(resources.getString(R.string.fontStyle), Typeface.BOLD, dip(16f), ColorStateList.valueOf(getColor(this, R.color.soho_xi_graphite_6)), null), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                ss.append("\n*Last updated $lastUpdated", TextAppearanceSpan(resources.getString(R.string.fontStyle), Typeface.NORMAL, dip(12f), ColorStateList.valueOf(getColor(this, R.color.soho_xi_graphite_4)), null), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                findViewById<TextView>(CompetitorActivityUI.competitor_header).apply {
                    text = ss
                }
            }
            else -> {
                Log.d(javaClass.simpleName, response?.first?.name ?: "Empty response!")
                showTopSnackBar(CompetitorActivityUI.drawerLayout, R.string.error_unable_to_connect, SnackType.ERROR)
            }
        }
    }

    /**
     * Builds a bold left-column cell for a hotel name. The limit is 34 characters with a single
     * channel and 17 otherwise. A longer name is cut to the limit minus 5 characters plus "...",
     * so a 20-character name with several channels shows its first 12 characters. Tapping a cut
     * name shows the full name in a tooltip; names within the limit get no click listener.
     */
    private fun makeHotelText(titleString: String, hasOneChannel: Boolean = false): TextView {
        val tv = createTextView(this, " ", Gravity.START, R.color.soho_xi_black, dip(widthLeftDip),
                dip(CompetitorActivityUI.heightDip), isBold = true)
        val stringLength = if (hasOneChannel) 34  else 17
        tv.apply {
            if (titleString.length <= stringLength) {
                text = titleString
            } else {
                text = "${titleString.substring(0, stringLength - 5)}..."
                // Inside apply, this is the text view, so the tooltip is built on that view's root
                // view, not on the activity's rootView field.
                val nameTooltip = Tooltip.Builder(this.rootView)
                        .setCornerRadius(12f)
                        .setTextColor(getColor(applicationContext, R.color.soho_xi_white))
                        .setBackgroundColor(getColor(applicationContext, R.color.soho_xi_azure_6))
                        .setDismissOnClick(true)
                        .setCancelable(true)
                        .setGravity(Gravity.TOP)
                        .setText(titleString)
                setOnClickListener {
                    nameTooltip.show()
                }
            }
        }
        return tv
    }

    /**
     * Adds one row per competitor to the bottom-left table in list order, so row i lines up with
     * row i of the bottom-right grid.
     */
    private fun doLeftRows(competitor: Array<String>, hasOneChannel: Boolean = false) {
        val bottomLeftTable: TableLayout = findViewById(CompetitorActivityUI.bttmLeftTable)
        competitor.forEach {
            val row = TableRow(bottomLeftTable.context)
            row.addView(makeHotelText(it, hasOneChannel), CompetitorActivity.params)
            bottomLeftTable.addView(row)
        }
    }

    /**
     * Fills the three header rows. The left labels (competitor, bar rate, my hotel) are added in
     * the same order as the right rows (channel names, bar rates, own-hotel cells), so each label
     * sits beside its row. addLine is called on both tables before and after.
     */
    private fun populateTopTable(resp: ServerResponse.EzCompetitors?) {
        val topRightTable: TableLayout = findViewById(CompetitorActivityUI.topRightTable)
        val topLeftTable: TableLayout = findViewById(CompetitorActivityUI.topLeftTable)
        addLine(topLeftTable, topRightTable, R.color.soho_xi_graphite_3)
        populateTopLeft(topLeftTable)
        populateBrandSiteCaps(topRightTable, resp?.channels)
        populateBarRates(topRightTable, resp?.days?.first()?.bars)
        populateMyHotel(topRightTable, resp?.days?.first()?.myHotel)
        addLine(topLeftTable, topRightTable, R.color.soho_xi_graphite_3)
    }

    private fun populateTopLeft(tableLayout: TableLayout) {
        arrayOf(getString(R.string.competitor), getString(R.string.bar_rate), getString(R.string.my_hotel)).forEach {
            val row = TableRow(tableLayout.context)
            val tv = createTextView(row.context, it, Gravity.START, headerTextColor, dip(widthLeftDip),
                    dip(CompetitorActivityUI.heightDip), isBold = true)

            tv.apply {
                // Replaces the gravity passed to createTextView so the label is also centred
                // vertically.
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }
            row.addView(tv, CompetitorActivity.params)
            tableLayout.addView(row)
        }
    }

    /**
     * Adds one header row with a cell per channel name; a null list still adds an empty row, so
     * the label rows stay in step.
     */
    private fun populateBrandSiteCaps(tableLayout: TableLayout, channels: List<String>?) {
        val row = TableRow(tableLayout.context)
        channels?.forEach {
            val tv = createTextView(row.context, it, textColor = headerTextColor, width = dip(widthCellsDip),
                    height = dip(CompetitorActivityUI.heightDip), isBold = true)
            row.addView(tv, CompetitorActivity.params)
        }
        tableLayout.addView(row)
    }

    /**
     * Adds one row of bar rate cells, one per entry, in the order the response gives them.
     */
    private fun populateBarRates(tableLayout: TableLayout, bars: List<String>?) {
        val row = TableRow(tableLayout.context)
        bars!!.forEach {
            val tv = createTextView(row.context, it, width = dip(widthCellsDip), height = dip(CompetitorActivityUI.heightDip))
            row.addView(tv, CompetitorActivity.params)
        }
        tableLayout.addView(row)
    }

    /**
     * Adds one row of rounded buttons holding the own hotel's values, each tinted by its colour
     * string when one is present.
     */
    private fun populateMyHotel(tableLayout: TableLayout, myHotel: List<ValueColor>?) {
        val row = TableRow(tableLayout.context)
        myHotel!!.forEach {
            val color = it.color
            val value = it.value
            // A cell with no colour gets a null background colour, so the button keeps the
            // drawable's own colour. Otherwise the colour string is parsed.
            val colorCode = if (color.isNullOrEmpty()) {
                null
            } else {
                // Color.parseColor reads #RRGGBB, #AARRGGBB or a named colour and throws
                // IllegalArgumentException for any other string.
                Color.parseColor(color)
            }
            val btn = createButton(row.context, value, width = dip(widthCellsDip), height = dip(CompetitorActivityUI.heightDip), fontSize = CompetitorActivityUI.sizeText,
                    backgroundColor = colorCode, buttonDrawableRes = R.drawable.cell_round_button)
            row.addView(btn, CompetitorActivity.params)
        }
        tableLayout.addView(row)
    }

    /**
     * Builds the rate grid by turning the per-channel lists into rows. With two channels of three
     * values each, lastColumn is 1 and lastRow is 2, which gives three rows of two cells, and row
     * 1, column 0 shows channelValues[0][1]. A null list gives one row holding a single blank
     * cell.
     */
    private fun populateBottomTable(channelValues: List<List<String>>?) {
        val bottomRightTable: TableLayout = findViewById(CompetitorActivityUI.bttmRightTable)
        // Each inner list is one channel's column; the rows follow the first channel's values
        val lastColumn = if (channelValues != null) channelValues.size - 1 else 0
        val lastRow = if (channelValues != null) channelValues.first().size - 1 else 0
        for (rowIndex in 0..lastRow) {
            val row = TableRow(bottomRightTable.context)
            for (columnIndex in 0..lastColumn) {
                // The blank text is used only when channelValues itself is null.
                val cellText = channelValues?.get(columnIndex)?.get(rowIndex) ?: " "
                val tv = createTextView(row.context, cellText, width = dip(widthCellsDip), height = dip(CompetitorActivityUI.heightDip))
                row.addView(tv, CompetitorActivity.params)
            }
            bottomRightTable.addView(row)
        }
    }

    /**
     * Sets the two widths from the channel count. With one channel, cells are fixed at 140 dp and
     * the left column takes the rest of the usable width. With zero, two or three channels, if
     * widthCellsDip + widthLeftDip × count is below the usable width in dp, the gap is split into
     * count + 1 equal parts and one part is added to each width. On the first call both start at
     * 0, so a 400 dp width with 3 channels gives 100 dp each. With more channels the widths take
     * the layout's defaults; with null they stay as they are.
     */
    private fun makeSizeUpdates(channelsSize: Int?) {
        // The usable width is in pixels: the screen width less a 20 dp margin. Each branch
        // converts it to dp before comparing it with the dp fields.
        val displayWidth = getScreenWidth() - dip(20)
        when {
            channelsSize == 1 -> {
                widthCellsDip = 140
                widthLeftDip = convertPixelsToDp((displayWidth - dip(widthCellsDip * 1f)).toFloat()).toInt()
            }
            channelsSize != null && channelsSize <= 3 -> {
                if (((widthCellsDip + widthLeftDip * channelsSize).toFloat() < convertPixelsToDp(displayWidth.toFloat()))) {
                    val widthDiff = convertPixelsToDp(displayWidth.toFloat()) - (widthCellsDip + widthLeftDip * channelsSize).toFloat()
                    widthLeftDip += (widthDiff / (channelsSize + 1)).toInt()
                    widthCellsDip += (widthDiff / (channelsSize + 1)).toInt()
                }
            }
            channelsSize != null -> {
                widthCellsDip = CompetitorActivityUI.widthCellsDip
                widthLeftDip = CompetitorActivityUI.widthLeftDip
            }
        }
    }
}
