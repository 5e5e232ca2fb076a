/*
 * Shows a period's opportunity days as expandable cards, each with a date, a value, a colour
 * marker and a two-row KPI table. setData must supply the days, legend, currency and activity
 * before any bind, because binding uses the stored activity. Each bind rebuilds the KPI table from
 * the day's KPIs and the shared legend. When hotel recommendations are available, tapping a card
 * saves that date in Session and reopens the main activity on the recommendations screen.
 */
package com.branerix.ezrms.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.ToggleButton
import androidx.annotation.ColorRes
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.branerix.ezrms.R
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.anko.OppCardUI
import com.branerix.ezrms.data.OpportunityDay
import com.branerix.ezrms.fragment.RecosFragment
import com.branerix.ezrms.prefs.Frag
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.prefs.TooltipId
import com.branerix.ezrms.utils.UiUtils
import com.branerix.ezrms.utils.fromEzDate
import com.branerix.ezrms.utils.showTooltip
import com.branerix.ezrms.utils.toDip
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.textColorResource

@SuppressLint("SetTextI18n")
class OppListPeriodAdapter: RecyclerView.Adapter<OppListPeriodAdapter.ViewHolder>() {

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val dow: TextView = view.findViewById(OppCardUI.opp_dow)
        val date: TextView = view.findViewById(OppCardUI.opp_date)
        val details: ToggleButton = view.findViewById(OppCardUI.opp_details)
        val value: TextView = view.findViewById(OppCardUI.opp_val)
        val table: View = view.findViewById(OppCardUI.opp_expand)
        val kpiTable: TableLayout = view.findViewById(OppCardUI.opp_kpi_table)
        val colorMarker: TextView = view.findViewById(OppCardUI.opp_color)
    }

    private var activity: FragmentActivity? = null
    /**
     * Each pair holds the day's date as an Int, which fromEzDate turns into a date, and its
     * OpportunityDay.
     */
    private var list = mutableListOf<Pair<Int, OpportunityDay>>()
    private var legend: MutableList<String> = mutableListOf()
    private var currency: String = ""
    /**
     * Read on each bind to set both the toggle and the table's visibility, so a change only shows
     * once rows are bound again.
     */
    var expandAll = false

    init { setHasStableIds(true) }

    fun clear() {
        list.clear()
        legend.clear()
    }

    /**
     * Null data clears the list and legend but keeps the earlier currency and activity. Otherwise
     * copies are stored, so later changes to the caller's lists do not reach the adapter.
     */
    fun setData(data: List<Pair<Int, OpportunityDay>>?, legend: List<String>, currency: String, activity: FragmentActivity) {
        if (data != null) {
            list = data.toMutableList()
            this.legend = legend.toMutableList()
            this.currency = currency
            this.activity = activity
        } else {
            clear()
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val oppCardUI = OppCardUI<OppListPeriodAdapter>()
        return ViewHolder(oppCardUI.createView(AnkoContext.create(viewGroup.context, this, false)))
    }

    /**
     * Ids equal positions, so an item's id changes if the list order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so a holder is only ever reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(vh: ViewHolder, position: Int) {
        val card = vh.itemView as CardView
        vh.details.isChecked = expandAll
        val date = fromEzDate(list[position].first)
        vh.dow.text = date.toString("EEE")
        vh.date.text = date.toString(UiUtils.DAY_MONTH_YEAR_FORMAT)
        // A value of 120 with the currency "EUR" shows "120 EUR".
        vh.value.text = "${list[position].second.value} $currency"
        // The day's colour must be a string that Color.parseColor accepts, such as "#RRGGBB", or
        // it throws IllegalArgumentException.
        val color = Color.parseColor(list[position].second.color)
        vh.colorMarker.setBackgroundColor(color)
        val kpiTable = vh.kpiTable

        // A reused holder still has the rows from its last bind, so they are removed before
        // rebuilding.
        kpiTable.removeAllViews()
        run {
            val row = TableRow(vh.kpiTable.context)
            // First row: one bold 14sp cell per KPI, each in a stretchable column, then a colour
            // strip at the end.
            list[position].second.kpis.forEachIndexed { index, kpi ->
                kpiTable.setColumnStretchable(index, true)
                val txt = createTextView(row.context, kpi, R.color.soho_xi_graphite_8, 14f, true)
                row.addView(txt)
            }
            row.addView(createColorView(row.context, color))
            row.gravity = Gravity.CENTER
            kpiTable.addView(row)
        }
        run {
            val row = TableRow(vh.kpiTable.context)
            // Second row: one legend label per column in the default 10sp style. Labels line up
            // with the KPI cells above them by index.
            legend.forEach {
                val txt = createTextView(row.context, it)
                row.addView(txt)
            }
            row.addView(createColorView(row.context, color))
            row.gravity = Gravity.CENTER
            kpiTable.addView(row)
        }
        if (expandAll)
            vh.table.visibility = View.VISIBLE
        else
            vh.table.visibility = View.GONE

        // The force unwrap throws if setData was never called with non-null data.
        val session = Session(activity!!.applicationContext)
        val showRecos = session.hotelRecosAvailable()

        // Only the second card, at position 1, shows the recommendations tooltip.
        if (position == 1 && showRecos) showTooltip(Session(activity!!.applicationContext), card, TooltipId.OPP_TORECOS)

        if (showRecos) card.setOnClickListener {
            // set session variables
            val session = Session(activity!!.applicationContext)
            // Stores the date, marks that the user came from the best list and sets the
            // recommendations screen. It then finishes this task and starts EzrmsMainActivity.
            session.setSelectedDate(date)
            session.cameFromBestList = true
            session.frag = Frag.RECOS

            activity?.finishAndRemoveTask()

            activity?.startActivityFromFragment(RecosFragment(), Intent(activity, EzrmsMainActivity::class.java), 0)
        }
    }

    /**
     * Defaults give plain 10sp graphite text. Colour, size and weight are set per call for the KPI
     * cells.
     */
    private fun createTextView(context: Context, str: String, @ColorRes color: Int = R.color.soho_xi_graphite, textSize: Float = 10f, isBold: Boolean = false): TextView {
        val txt = TextView(context)
        txt.text = str
        txt.textSize = textSize
        txt.textColorResource = color
        // The font family name is read from the fontStyle string resource, and the weight switches
        // between bold and normal.
        txt.typeface = Typeface.create(activity?.getString(R.string.fontStyle), if (isBold) Typeface.BOLD else Typeface.NORMAL)
        txt.gravity = Gravity.CENTER_HORIZONTAL
        return txt
    }

    private fun createColorView(context: Context, color: Int): TextView {
        val view = TextView(context)
        view.text = " "
        // The colour strip is a blank TextView whose width is 8 converted through toDip.
        view.width = toDip(8f).toInt()
        view.setBackgroundColor(color)
        return view
    }
}
