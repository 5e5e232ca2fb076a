package com.branerix.ezrms.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.ToggleButton
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.formatter.LargeValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import com.google.firebase.analytics.FirebaseAnalytics
import com.branerix.ezrms.R
import com.branerix.ezrms.anko.KpiCardUI
import com.branerix.ezrms.data.DataEntry
import com.branerix.ezrms.data.DataSet
import com.branerix.ezrms.data.Kpi
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.data.ez.EzRevenue
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.prefs.TooltipId
import com.branerix.ezrms.utils.ButtonNames
import com.branerix.ezrms.utils.UiUtils
import com.branerix.ezrms.utils.fromEzDate
import com.branerix.ezrms.utils.getColor
import com.branerix.ezrms.utils.isFullMonth
import com.branerix.ezrms.utils.registerButtonPress
import com.branerix.ezrms.utils.showTooltip
import com.branerix.ezrms.utils.toEzDateID
import com.branerix.ezrms.view.XYMarkerView
import kotlin.math.roundToInt
import org.jetbrains.anko.AnkoContext

/**
 * Adapter responsible of displaying KPIs list to user.
 */
class KpisAdapter : RecyclerView.Adapter<KpisAdapter.GridViewHolder>() {

    private var mKpis: MutableList<Kpi> = ArrayList()
    /**
     * The combined chart x-axis bounds of the card last built, set in buildCombChart from its
     * chart data.
     */
    private var combChartMin: Float? = null
    private var combChartMax: Float? = null

    private lateinit var session: Session //This is the globally used session
    private lateinit var firebaseAnalytics:FirebaseAnalytics // This is for telemetry events


    init {
        setHasStableIds(false)
    }


    /**
     * Class describing the KPI grid cell.
     */
    class GridViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        // The view of the Kpis name
        val kpiName: TextView = view.findViewById(KpiCardUI.kpi_name)

        // The unit of the KPI
        val kpiUnit: TextView = view.findViewById(KpiCardUI.kpi_unit)

        // Button toggling the KPI details
        val kpiButtonDetails: ToggleButton = view.findViewById(KpiCardUI.kpi_button_details)

        // Button to see the KPI as percentage
        val kpiButtonUnit: ToggleButton = view.findViewById(KpiCardUI.kpi_button_unit)

        // Button to see the KPI figure
        val kpiButtonFigure: ToggleButton = view.findViewById(KpiCardUI.kpi_button_figure)

        // KPI normal elements, hidden for the revenue KPI
        val kpiNormal: View = view.findViewById(KpiCardUI.kpi_normal)

        // Layout holding the value and its variation
        val kpiValues: View = view.findViewById(KpiCardUI.kpi_values)

        val kpiVal: TextView = view.findViewById(KpiCardUI.kpi_val)

        val kpiVarVal: TextView = view.findViewById(KpiCardUI.kpi_var_val)

        val kpiVarValArrow: ImageView = view.findViewById(KpiCardUI.kpi_var_val_arrow)

        // Kpi details which display table and graphs
        val kpiDetails: View = view.findViewById(KpiCardUI.kpi_details)

        // KPI comparisons table
        val kpiTableNormal: TableLayout = view.findViewById(KpiCardUI.kpi_table_normal)

        // Combined chart
        val kpiDetailsCombined: CombinedChart = view.findViewById(KpiCardUI.combined_chart)

        // Pickup (line) chart
        val kpiDetailsLinechart: LineChart = view.findViewById(KpiCardUI.pickup_chart)
        // View the KPI card tooltip is anchored to
        val lineView: View = view.findViewById(KpiCardUI.for_kpi_card_tooltip)

        // Revenue component view
        val kpiRevenues: View = view.findViewById(KpiCardUI.kpi_revenues)

        // Revenue chart to be used in the case of the revenue components
        val kpiRevenuesChart: BarChart = view.findViewById(KpiCardUI.kpi_revenues_chart)

        // Revenue details to be used in the case of revenue components
        val kpiRevenuesTable: TableLayout = view.findViewById(KpiCardUI.kpi_revenues_table)

    }

    /**
     * Formats large values after rounding them to an integer, in upper case.
     */
    class LineChartYFormatter : LargeValueFormatter() {

        override fun getFormattedValue(value: Float): String {
            // Round the value to the nearest integer before formatting
            return super.getFormattedValue(value.roundToInt().toFloat()).toUpperCase()
        }
    }

    /**
     * Shows the preformatted label stored for the x value of the entry.
     */
    class ValFormatter(private val labels: SparseArray<String>) : ValueFormatter() {

        override fun getFormattedValue(value: Float, entry: Entry, dataSetIndex: Int,
            viewPortHandler: ViewPortHandler): String {
            // This shows the server's yFormatted text instead of the raw y. x is truncated to an
            // int key, and unknown keys give an empty label.
            return labels.get(entry.x.toInt()) ?: ""
        }

        override fun getBarLabel(barEntry: BarEntry?): String {
            /*
            Returns label for the specified BarEntry.

            @param barEntry The BarEntry to generate a value for
             */
            return labels.get(barEntry?.x!!.toInt()) ?: ""
        }
    }

    /**
     * Assigns custom values to the x axis of the combined chart:
     * the label at the index given by the x value, or empty outside the list.
     */
    class AxisValueFormatter(private val labels: List<String>) : ValueFormatter() {

        /**
         * toInt truncates toward zero, so -0.5 maps to index 0. The x value is used as a list
         * index, so labels line up only when point x values run 0, 1, 2… in point order.
         */
        override fun getFormattedValue(value: Float): String =
            value.toInt().let { if (it < 0 || it >= labels.size) "" else labels[it] }
    }

    /**
     * Inflates the view for the cell.
     *
     * Returns the kpi card holder
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GridViewHolder {

        // Use ANKO to provide Android UI layouts using Kotlin code.

        session = Session(viewGroup.context.applicationContext)
        //initialise the Firebase analytics branch
        firebaseAnalytics = FirebaseAnalytics.getInstance(viewGroup.context)

        return GridViewHolder(KpiCardUI<KpisAdapter>().createView(AnkoContext.create(viewGroup.context, this)))
    }

    /**
     * Swaps the "on" and "off" states of 2 buttons.
     * Takes a button that was off now it puts it ON
     */
    private fun swapButtons(on: ToggleButton, @DrawableRes onDrawable: Int,
        off: ToggleButton, @DrawableRes offDrawable: Int) {

        val ctx = on.context

        // Both states are set explicitly, so the pair ends up consistent whatever the click itself
        // toggled.
        off.isChecked = false  // "figure" button , for example
        on.isChecked = true

        // Text colour of the inactive button
        @ColorInt val offTextColor = getColor(ctx, R.color.colorClickable)
        // Text colour of the active button
        @ColorInt val onTextColor = getColor(ctx, R.color.soho_xi_white)

        // OFF button redrawing
        off.setTextColor(offTextColor)
        off.background = ctx.getDrawable(offDrawable)

        // ON button redrawing
        on.setTextColor(onTextColor)
        on.background = ctx.getDrawable(onDrawable)
    }

    /**
     * Binds the view holder with data.
     *
     * We bind the view holder with the kpi item, so the holder can read in the data from the arguments
     */
    override fun onBindViewHolder(vh: GridViewHolder, position: Int) {

        // The card tooltip is anchored only to the first card. The pickup tooltip goes on the
        // second card's arrow.
        if (position == 0) {
            showTooltip(session, vh.lineView, TooltipId.KPI_CARD)
        }

        val kpi = mKpis[position]

        addListeners(vh, kpi)
        addCardHeader(vh, kpi)

        // The revenue KPI is matched by id. It skips the value, variation and comparison rows.
        if (kpi.id != kpiRevenuesID) {
            // A recycled holder may have shown the revenue KPI
            vh.kpiNormal.visibility = View.VISIBLE
            vh.kpiRevenues.visibility = View.GONE

            // Normal KPI displays
            if (isOccupancyPercentage(kpi)) {

                // Percentage KPIs follow the stored mode. Both display paths also set the button
                // states and rebuild the charts.
                if (session.usePercentage) {
                    // Display percentage values to both the Value and Kpi comparisons
                    displayPercentages(vh, kpi)
                } else {
                    // Display figures to both the Value and Kpi comparisons
                    displayFigures(vh, kpi)
                }



            } else {
                /*
                Other KPIs that are not % based.
                Value, variation and comparisons are displayed with the value.
                */
                addKpiValAndVar(vh, kpi, true)
                addNormalComparisons(vh, kpi,true)
                buildCharts(vh, kpi)
            }
        } else {
            // Revenue KPI only
            vh.kpiNormal.visibility = View.GONE
            addRevenueComparisons(vh, kpi)
            buildCharts(vh, kpi)
        }

        if (position == 1) {
            showTooltip(session, vh.kpiVarValArrow, TooltipId.KPI_PICKUP)
        }


    }

    /**
     * Checking if the unit of a kpi is a % like in Occupancy
     */
    private fun isOccupancyPercentage(kpi: Kpi) = kpi.unit.contains("%")

    /**
     * Adding card header
     *
     * The function is adding the card header with the name of the KPI
     * and the unit of measurement for the KPI
     */
    private fun addCardHeader(vh: GridViewHolder, kpi: Kpi) {
        vh.kpiName.text = kpi.name
        vh.kpiUnit.text = kpi.unit
        if (isOccupancyPercentage(kpi)) {
            // Unit and figure buttons replace the unit label
            vh.kpiUnit.visibility = View.GONE
            vh.kpiButtonUnit.visibility = View.VISIBLE
            vh.kpiButtonFigure.visibility = View.VISIBLE

        } else {
            //Not a percentage: show the unit label
            vh.kpiUnit.visibility = View.VISIBLE
            vh.kpiButtonUnit.visibility = View.GONE
            vh.kpiButtonFigure.visibility = View.GONE
        }
    }

    /* Determines what happens after something on the card gets clicked
    * Includes 3 listeners: one for a click on the card itself,
    * one that waits for the 'unit/%' button to be pressed
    * one that waits for the 'figure' button to be pressed
    * */
    private fun addListeners(vh: GridViewHolder, kpi: Kpi) {

        // LISTENER ON THE ENTIRE CARD
        vh.itemView.setOnClickListener {

            //Toggle the details button
            vh.kpiButtonDetails.isChecked = !vh.kpiButtonDetails.isChecked

            if (kpi.id != kpiRevenuesID) {

                //Displays the details if the details button is checked
                if (vh.kpiButtonDetails.isChecked) {
                    vh.kpiDetails.visibility = View.VISIBLE
                } else {
                    vh.kpiDetails.visibility = View.GONE
                }
                //Revenue KPI: displays the revenues table
            } else if (vh.kpiButtonDetails.isChecked) {

                vh.kpiRevenuesTable.visibility = View.VISIBLE
            } else {
                vh.kpiRevenuesTable.visibility = View.GONE
            }
        }

        // LISTENER FOR THE PERCENTAGE/ "%" BUTTON: changes value to percentage
        (vh.kpiButtonUnit.setOnClickListener {

            // usePercentage lives in the session, so every card reads it. Only this card is
            // redrawn now; the other cards show the new mode when they are next bound.
            if (!session.usePercentage) {
                // Store state of the selection for the global use
                session.usePercentage = true
                // Display percentages
                displayPercentages(vh, kpi)

                //Pass through firebase
                registerButtonPress(it.context, ButtonNames.KPI_PERC, firebaseAnalytics)

            } else {
                // Already selected: keep the persisted selection
                vh.kpiButtonUnit.isChecked = true
            }
        })

        // LISTENER FOR THE FIGURES BUTTON: changes value to figure
        (vh.kpiButtonFigure.setOnClickListener {

            if (session.usePercentage) {
                // Store state of the selection for the global use
                session.usePercentage = false
                // Display figures
                displayFigures(vh, kpi)

                registerButtonPress(it.context, ButtonNames.KPI_VAL, firebaseAnalytics)

            } else {

                // Already selected: keep the persisted selection
                vh.kpiButtonFigure.isChecked = true
            }
        })
    }

    /**
     * Displays the percentage when selected from the buttons.
     * Used to display KPI's data on each card that needs to represent percentages.
     * @param vh The Kpi card holder
     * @param kpi The Kpi data we want to represent
     */
    private fun displayPercentages(vh: GridViewHolder, kpi: Kpi) {
        addKpiValAndVar(vh, kpi, true)
        swapButtons(vh.kpiButtonUnit, R.drawable.button_left_border_fill,
            vh.kpiButtonFigure, R.drawable.button_right_border)

        addNormalComparisons(vh, kpi,true)
        buildCharts(vh, kpi)
    }

    /**
     * Displays the figures when user switches for "figures"
     * @param vh The Kpi card holder
     * @param kpi The Kpi data we want to represent
     */
    private fun displayFigures(vh: GridViewHolder, kpi: Kpi) {
        addKpiValAndVar(vh, kpi, false)
        swapButtons(vh.kpiButtonFigure, R.drawable.button_right_border_fill,
            vh.kpiButtonUnit, R.drawable.button_left_border)

        addNormalComparisons(vh, kpi,false)
        buildCharts(vh, kpi)
    }

    /**
     * Function checking which kind of charts are present in original response from the server
     * Passes them further to the right function to be built
     * @param vh The Kpi card holder
     * @param kpi The KPI constructor elements serialised from server
     */
    private fun buildCharts(vh: GridViewHolder, kpi: Kpi) {

        // Building combined chart if applicable
        if (kpi.combined != null) {
            buildCombChart(vh, kpi)
        } else {
            vh.kpiDetailsCombined.visibility = View.GONE
        }
        // Building line chart if applicable
        if (kpi.pickup != null) {
            buildPickupChart(vh, kpi)
        } else {
            vh.kpiDetailsLinechart.visibility = View.GONE
        }
    }

    /**
     * Builds the data of the combined chart.
     * Returns combined chart data with bar entries for the first dataset and scatter points for the second.
     * As well as the formatter for the chart X-axis
     *
     * @param context The context of the application
     * @param kpi The KPI elements parsed as an object
     * @param usePercentage Boolean wether use numbers or percentage
     */
    private fun buildCombinedChartData(context: Context, kpi: Kpi, usePercentage: Boolean): Pair<CombinedData, ValueFormatter> {

        val combData = CombinedData()

        // Instance list
        val datasets: List<DataSet?> = if (kpi.combined!!.size > 1) {
            // "Percentage" value and "full" value both present in the response from the server
            // Only return values for chart whose .isPercentage is same as usePercentage
            kpi.combined!!.filter { it.isPercentage == usePercentage }.flatMap { it.datasets }
        } else {
            // Only one chart available: return what's given
            kpi.combined!![0].datasets
        }
        // Color of the bar chart elements according to date type
        val barColors = mutableListOf<Int>()

        // Mapping ezDate to formatted value
        val valueLabels = SparseArray<String>()

        //Empty list for X axis values.
        val xLabels = mutableListOf<String>()

        if (datasets.isNotEmpty()) {

            // Build entries for the bar chart
            val barEntries = datasets[0]?.points?.map {
                // barColors, valueLabels and xLabels are all filled in point order, so xLabels[i]
                // belongs to the i-th bar.
                barColors.add(getColour(it, toEzDateID(session.getSelectedDate()), kpi.snapshotDate, context))
                // If two points share the same integer x, the later one overwrites the earlier
                // label.
                valueLabels.put(it.x.toInt(), it.yFormatted)
                // Month and year of each point for the X axis labels
                xLabels.add(fromEzDate(it.legend).toString(UiUtils.MONTH_YEAR_FORMAT))
                BarEntry(it.x, it.y)
            }

            // Build bars for the first dataset
            val actData = BarDataSet(barEntries, datasets[0]?.legend).apply {
                colors = barColors
                valueFormatter = ValFormatter(valueLabels)
            }

            BarData(actData).apply {
                setValueTextSize(chartsFontSize)
                combData.setData(this)
            }

            // Build scatter points for the second dataset if present
            if (datasets.size > 1) {
                val scatterEntries = datasets[1]?.points?.map {
                    BarEntry(it.x, it.y)
                }

                // Define scatter for the second dataset
                ScatterDataSet(scatterEntries, datasets[1]?.legend).apply {
                    color = getColor(context, R.color.soho_xi_ruby_6)
                    // Use custom scatter
                    shapeRenderer = ScatterChartRenderer()
                }.let { scatterSet ->
                    ScatterData(scatterSet).apply {
                        setDrawValues(false) //Don't draw values
                        combData.setData(this)
                    }
                }
            }
        }

        // Setting the look of the X axes depending on the selected Date and what's the end date
        return if (session.getSelectedDate().isEqual(session.endDate)){
            // x values are date IDs in this case, shown as day and short month.
            Pair(combData, object : ValueFormatter() {
                /*
                Whenever the selectedDate == endDate,
                the x value is formatted as a date
                 */
                override fun getFormattedValue(value: Float): String {
                    //format day as "i.e. 9 Jan
                    return fromEzDate(value.toInt()).toString(UiUtils.DAY_MONTH_FORMAT)
                }
            })
        }else{ // Pass the Array with the label we want
            Pair(combData, AxisValueFormatter(xLabels))
        }

    }

    /**
     * Builds up the combined chart made up of a bar chart and a scatter chart
     *
     * @param vh The Kpi card holder for building the chart visualisation on the board
     * @param kpi The Kpi elements handed by the calling function
     */
    private fun buildCombChart(vh: GridViewHolder, kpi: Kpi) {

        val usePercentage = session.usePercentage

        vh.kpiDetailsCombined.apply {

            // Get chart data
            val (chartData, formatter) = buildCombinedChartData(vh.kpiDetailsCombined.context, kpi, usePercentage)

            data = chartData

            // Chart customisation
            setDrawGridBackground(false) //not drawing grid lines up the canvas
            setDrawBorders(false)//not drawing borders around the chart
            isDragEnabled = false //not allowed scrolling throughout the chart
            setHighlightPerTapEnabled(false)
            setPinchZoom(false)  // no zooming
            setScaleEnabled(false)

            // customise x axis
            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM
                setDrawAxisLine(false)
                setDrawGridLines(false)
                isEnabled = true
                setCenterAxisLabels(false)
                // Labels are placed only at whole x values, so each bar gets at most one label.
                granularity = 1.0f
                // The axis bounds follow this chart's own data
                combChartMin = chartData.xMin - 0.5F
                combChartMax = chartData.xMax + 0.5F
                axisMinimum = combChartMin!! // The null case has been handled before
                axisMaximum = combChartMax!!
                // Set the x axis formatter
                valueFormatter = formatter
            }

            // Hide left y axis as it's nor needed for this view
            axisLeft.isEnabled = false

            // customise y axis
            axisRight.apply {
                isEnabled = true
                setDrawGridLines(false)

                // Percentage KPIs in "% mode" use the default formatter
                if (usePercentage && isOccupancyPercentage(kpi)) {
                    valueFormatter = null
                } else {
                    valueFormatter = LineChartYFormatter()
                }
            }

            // Set the place of the legend
            legend.apply {
                isEnabled = true
                // the horizontal alignment of the legend
                // Where it gets positioned
                horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
                verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
                // Hide the entries whose label is missing or contains "ACT" or "OTB"
                val filteredEntries = this.entries.filter {
                    val label = it.label
                    label != null && !label.contains("ACT") && !label.contains("OTB")
                }

                setCustom(filteredEntries)
            }

            // hide description
            description.isEnabled = false


            // Animate the graph creation
            animateX(500)

            invalidate()
        }
    }

    /**
     * Creates a line dataset
     *
     * @param context The context of the application
     * @param kpi KPI information including formatted values.
     * @param usePercentage Boolean wether use numbers or percentage
     */
    private fun buildLineChartData(context: Context, kpi: Kpi, usePercentage: Boolean): Pair<LineData, ValueFormatter> {
        // Same selection as the combined chart. If no chart matches the mode, there are no lines,
        // and an empty pickup list makes [0] throw.
        val datasets: List<DataSet?> = if (kpi.pickup!!.size > 1) {
            // "Percentage" value and "full" value both present in the response from the server
            // Only return values for chart whose .isPercentage is same as usePercentage
            kpi.pickup!!.filter { it.isPercentage == usePercentage }.flatMap { it.datasets }
        } else {
            kpi.pickup!![0].datasets
        }

        // One line per dataset
        val lineData = datasets.map { dataset ->

            dataset?.points?.map { point ->

                // EzDate to display in tooltip
                val dateValue = if (dataset?.legend == "LY") {
                    //"LY" stands for "Last Year": shown one year earlier
                    fromEzDate(point.x.toInt()).minusYears(1)
                } else {
                    fromEzDate(point.x.toInt())
                }.toString(UiUtils.DAY_MONTH_YEAR_FORMAT)

                // Initialise bar entry with set legend prefix
                val markerText = "${dataset?.legend}: $dateValue, ${point.yFormatted}"
                //the actual value that we want to represent
                BarEntry(point.x, point.y, markerText)

            }
                .let { entries ->
                    // customise the lines
                    LineDataSet(entries, dataset?.legend).apply {
                        // dataset.color is a colour resource ID. graphite_4 is used when it is
                        // absent.
                        val color = getColor(context, dataset?.color ?: R.color.soho_xi_graphite_4)
                        lineWidth = 2f
                        this.color = color
                        circleRadius = 1.5f
                        setCircleColor(color)
                        setHighLightColor(color)
                        setDrawCircleHole(false)
                        setDrawCircles(true)
                        setDrawValues(false) //Don't draw values
                        valueTextSize = chartsFontSize
                    }
                }
        }

        val endEzDate = toEzDateID(session.endDate)

        val formatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // Labels are offsets from the end date ID. The right edge (endEzDate) reads 0 and
                // the left edge reads -90 or -30.
                return (value.toInt() - endEzDate).toString()
            }
        }

        // Line data object(list of many lines)
        return Pair(LineData(lineData), formatter)

    }

    /**
     * Create a pickup chart (line chart).
     */
    private fun buildPickupChart(vh: GridViewHolder, kpi: Kpi) {

        val usePercentage = session.usePercentage

        vh.kpiDetailsLinechart.apply {

            val (chartData, formatter) = buildLineChartData(vh.kpiDetailsLinechart.context, kpi, usePercentage)

            // set data for the whole chart
            data = chartData

            setBackgroundColor(getColor(vh.kpiDetailsLinechart.context, R.color.soho_xi_white))

            xAxis.apply {
                // Set the X axis formatter defined before, relative to the end date
                valueFormatter = formatter
                isEnabled = true
                position = XAxis.XAxisPosition.BOTTOM
                setDrawAxisLine(true)
                setDrawGridLines(false)

                // endEzDate to be the reference of the X axis for the line chart
                val endEzDate = toEzDateID(session.endDate)

                // if the month is full the x axes is 90 days earlier
                if (isFullMonth(session.getSelectedDate(), session.endDate)) {
                    axisMinimum = endEzDate - 90f
                    axisMaximum = endEzDate.toFloat()
                    // The forced count spreads labels evenly over the range. 10 labels over 90
                    // gives a step of 10: -90, -80 … 0.
                    setLabelCount(10, true)
                } else {
                    //if not full range for the selected date the x axis is up to 30 days earlier 
                    axisMinimum = endEzDate - 30f
                    axisMaximum = endEzDate.toFloat()
                    // 7 labels over 30 gives a step of 5: -30, -25 … 0.
                    setLabelCount(7, true)
                }

            }

            axisLeft.isEnabled = false

            axisRight.apply {
                isEnabled = true
                setDrawAxisLine(true)
                setDrawGridLines(false)
                valueFormatter = LineChartYFormatter()
            }

            // Legend position
            legend.apply {
                isEnabled = true
                horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
                verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
            }

            description.isEnabled = false

            setDrawGridBackground(false)
            setDrawBorders(false)
            isDragEnabled = false
            setScaleEnabled(false)
            setPinchZoom(false)

            // Animate
            animateX(500)

            // Initialise the marker viewer
            val mv = XYMarkerView(vh.kpiDetailsLinechart.context)
            mv.setChartView(vh.kpiDetailsLinechart) // For bounds control
            marker = mv // Set marker to used chart
            // Tapping a point highlights it and opens the marker. The combined chart keeps tapping
            // off.
            setHighlightPerTapEnabled(true)

            invalidate()
        }
    }

    /**
     * Gets the color of a bar of the combined chart
     *
     * @param entry Represents the individual x and y charting points. x identifies the ezDate + y the value to be plotted
     * @param selected ezDate ID of the selected date
     * @param snapshot ezDate ID of the KPI snapshot, or null
     * @param context The calling place of the respective part of the application
     * @return The colour as a colour int.
     */
    @ColorInt
    private fun getColour(entry: DataEntry,
                          selected: Int,
                          snapshot: Int?,
                          context: Context): Int {
        @ColorInt
        val ret: Int

        // When the selected date is the end date, x values are date IDs. The bar on the selected
        // date is amber and the others are azure. The dark shade (8) marks bars on or before the
        // snapshot, and the light shade (3) marks bars after it. Without a snapshot, every bar is
        // graphite.
        if (session.getSelectedDate().isEqual(session.endDate)) {
            //selected date is the end date

            //whenever we don't have data, the graph should be grey
            if (snapshot == null) {
                ret = getColor(context, R.color.soho_xi_graphite_8)
            } else if ((entry.x.toInt()) == selected ) {
                ret = if (snapshot >= selected) {
                    getColor(context, R.color.soho_xi_amber_8)
                } else {
                    getColor(context, R.color.soho_xi_amber_3)
                }
            } else {
                ret = if (snapshot >= entry.x) {
                    getColor(context, R.color.soho_xi_azure_8)
                } else {
                    getColor(context, R.color.soho_xi_azure_3)
                }
            }
        } else {
            //selected date differs from the end date

            val snapshotDate = fromEzDate(snapshot)

            // Here the amber bar is the one at x 2. The shade depends on the snapshot against the
            // end date, not on each bar. Amber is dark unless the snapshot is before the end date,
            // and azure is dark only when the snapshot is after it.
            ret = if (snapshot == null) {
                getColor(context, R.color.soho_xi_graphite_8)
            } else if (entry.x.toInt() == 2) {
                if (snapshotDate.isBefore(session.endDate)) {
                    getColor(context, R.color.soho_xi_amber_3)
                } else {
                    getColor(context, R.color.soho_xi_amber_8)
                }
            } else if (snapshotDate.isAfter(session.endDate)) {
                getColor(context, R.color.soho_xi_azure_8)
            } else {
                getColor(context, R.color.soho_xi_azure_3)
            }

        }

        return ret
    }

    /**
     * Method to populate KPI values and arrows
     */
    private fun addKpiValAndVar(vh: GridViewHolder, kpi: Kpi, useValue: Boolean) {
        vh.kpiValues.visibility = View.VISIBLE

        if (useValue) {
            // Set the KPI items' value and colour
            vh.kpiVal.text = kpi.value!!.toUpperCase()
            vh.kpiVarVal.text = kpi.displayVariation
            vh.kpiVarVal.setTextColor(getColor(vh.kpiName.context, kpi.variationColour))
        } else {
            // Set the KPI items' figure and colour
            vh.kpiVal.text = kpi.figure.toString()
            vh.kpiVarVal.text = kpi.displayFigureVariation
            vh.kpiVarVal.setTextColor(getColor(vh.kpiName.context, kpi.figureVariationColour))
        }

        // Arrow drawable of the value or figure variation
        val iconId = if (useValue) kpi.variationArrow else kpi.figureVariationArrow

        // With no arrow, the variation text is hidden too.
        if (iconId != null) {
            //getDrawable function returns a Drawable with the associated resource id
            vh.kpiVarValArrow.background = ContextCompat.getDrawable(vh.kpiVarValArrow.context, iconId)
            vh.kpiVarValArrow.visibility = View.VISIBLE
            vh.kpiVarVal.visibility = View.VISIBLE
        } else {
            vh.kpiVarValArrow.visibility = View.GONE
            vh.kpiVarVal.visibility = View.GONE
        }
    }

    /**
     * Method that adds the comparison rows of the "kpi details":
     * a row of values (or figures) and a row of names, separated by vertical dividers.
     *
     * @param vh The Kpi card holder
     * @param kpi The Kpi data we want to represent
     */
    private fun addNormalComparisons(vh: GridViewHolder, kpi: Kpi, useValue: Boolean) {

        // Reset the table
        vh.kpiTableNormal.removeAllViewsInLayout()
        vh.kpiTableNormal.removeAllViews()

        val comparisonArray = kpi.comparison

        //TableRow(Context context) Create a new TableRow Object
        val valueRow = TableRow(vh.kpiTableNormal.context)
        val nameRow = TableRow(vh.kpiTableNormal.context)
        // n is -1 for an empty list, so no dividers are added and both rows stay empty.
        val n = comparisonArray.size -1 // Index of the last component

        //Create the elements that are going to be included
        for ((i, comparison) in comparisonArray.withIndex()) {
            // Add components and divider
            var kpiValue:String?

            if (useValue) {
                kpiValue = comparison.value
            } else {
                kpiValue = comparison.figure.toString()
            }

            // Comparison value
            valueRow.addView(createTextView(valueRow, kpiValue!!,
                compValsFontSize))

            // Divider except for the last component
            if (i<n) {
                valueRow.addView(createVerticalDivider(valueRow))
            }

            // Comparison name
            nameRow.addView(createTextView(nameRow, comparison.name,
                comNameFontSize))

            // Divider except for the last component
            if (i<n) {
                nameRow.addView(createVerticalDivider(nameRow))
            }

            // Stretch the text columns (dividers are at odd indexes)
            if (i < comparisonArray.size) {
                vh.kpiTableNormal.setColumnStretchable(i*2,true)
            }
        }


        //Add the created text views
        //LayoutParams.MATCH_PARENT means that the child wants to be the same size as the parent,
        //  minus the parent's padding, if any.

        val tableLayoutParams = TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
            TableLayout.LayoutParams.MATCH_PARENT)

        // Gravity.CENTER - specifying a position on a 2D object
        tableLayoutParams.gravity = Gravity.CENTER

        // Append the rows of strings that each need to correspond to a certain column
        // from left to right respectively
        vh.kpiTableNormal.addView(valueRow, tableLayoutParams)
        vh.kpiTableNormal.addView(nameRow, tableLayoutParams)
    }


    /**
     * Builds the revenue chart and the table with revenue details
     */
    private fun addRevenueComparisons(vh: GridViewHolder, kpi: Kpi) {

        // Reset the table
        vh.kpiTableNormal.removeAllViewsInLayout()
        vh.kpiTableNormal.removeAllViews()

        //
        // Colours to be used easily for chart and table
        //
        val context = vh.kpiRevenues.context
        val colors = listOf(

            getColor(context, R.color.soho_xi_azure_8),
            getColor(context, R.color.soho_xi_amber_8),
            getColor(context, R.color.soho_xi_emerald_8),
            getColor(context, R.color.soho_xi_amethyst_6),
            getColor(context, R.color.soho_xi_ruby_1)
        )
        //
        // Chart
        //
        buildRevenueChart(vh, kpi, colors)
        // Revenues view
        vh.kpiRevenues.visibility = View.VISIBLE
        //
        // Table
        //
        // Revenues table
        vh.kpiRevenuesTable.removeAllViewsInLayout()
        vh.kpiRevenuesTable.removeAllViews()
        // The label, OTB and LY columns share the width equally.
        vh.kpiRevenuesTable.setStretchAllColumns(true)
        var totalRevenueRow: TableRow? = null
        //From the fetched data of revenue split by the various departments
        kpi.revenues.forEachIndexed { i, revenue ->

            val tableRow = TableRow(vh.kpiRevenuesTable.context)
            @ColorInt val labelColor = getColor(tableRow.context,
                R.color.soho_xi_graphite_8)

            tableRow.apply {
                // Table Labels
                addView(createTextView(tableRow,
                    revenue.label,
                    14f,
                    toUpper = false,
                    gravity = Gravity.START, color = labelColor))

                // If is the row with the labels
                if (i == 0) {
                    // Values
                    addView(createTextView(tableRow, revenue.otbValueStr,
                        14f,false)) //Value OTB
                    addView(createTextView(tableRow, revenue.lyValueStr,
                        14f,false)) // Value LY

                } else { // If is row with values
                    // Values
                    addView(createTextView(tableRow, revenue.otbValueStr,
                        14f,false,
                        color = getColor(tableRow.context, R.color.soho_xi_graphite_8)))

                    addView(createTextView(tableRow, revenue.lyValueStr,
                        14f,false,
                        color = getColor(tableRow.context, R.color.soho_xi_graphite_8)))
                }
            }

            TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER

                // Add padding from Revenue chart
                if (i == 0) {
                    // The header gets more bottom padding than the data rows.
                    tableRow.setPadding(0, 0, 0, 10)
                }else {
                    tableRow.setPadding(0, 0, 0, 2)
                }

                // Getting the Total Revenue Row
                if (revenue.label == "Total Revenue") {
                    // Set the total revenue row for later use.
                    totalRevenueRow = tableRow
                } else{

                    // Table row is added to for display
                    vh.kpiRevenuesTable.addView(tableRow, this)
                }

                // Add total revenue row last
                if ((kpi.revenues.size - 1 == i) && totalRevenueRow!= null){
                    vh.kpiRevenuesTable.addView(totalRevenueRow, this)
                }
            }



        }
    }

    /**
     * Builds bar chart showing stacked revenue figures.
     * It is called from the addRevenueComparisons function
     *
     * @param kpi The Kpi instance from which all the data comes from
     * @param colors The colors of the stacked revenue types
     */
    private fun buildRevenueChart(vh: GridViewHolder, kpi: Kpi, colors: List<Int>) {

        // The total is dropped so it is not stacked on top of its own parts. The first remaining
        // row is the header, whose otbLabel and lyLabel name the two bars. If nothing remains
        // after filtering, [0] throws.
        val ridOfTotalRevenue = kpi.revenues.getRidOfTotalRevenue()

        val revenueTypes = ridOfTotalRevenue.drop(1) .map { it.label } // Skip the header row
        val otbValues = ridOfTotalRevenue.drop(1).map { it.otbValue }.toFloatArray() // From Float to Array of Float
        val lyValues = ridOfTotalRevenue.drop(1).map { it.lyValue }.toFloatArray()

        // One stacked entry per bar: x 1 for OTB and x 2 for LY. Each stack follows revenueTypes
        // order, so colors[i] marks the same type in both bars and in the legend.
        val otbEntries = mutableListOf(BarEntry(1f, otbValues))
        val lyEntries = mutableListOf(BarEntry(2f, lyValues))

        val dataSets = listOf(
            // OTB dataset
            BarDataSet(otbEntries, ridOfTotalRevenue[0].otbLabel).apply {
                setDrawIcons(false)
                setColors(colors)
                // provide names (labels)
                setStackLabels(revenueTypes.toTypedArray())
            },
            // Last year dataset
            BarDataSet(lyEntries, ridOfTotalRevenue[0].lyLabel).apply {
                setDrawIcons(false)
                setColors(colors)
                // provide names (labels)
                setStackLabels(revenueTypes.toTypedArray())
            }
        )

        BarData(dataSets).apply {
            isHighlightEnabled = false
            // If true values are drawn above BarChart entries.
            setDrawValues(false)
            // set data to the chart
            vh.kpiRevenuesChart.data = this
        }

        vh.kpiRevenuesChart.apply {
            // Adds space to the left and right of the chart to center around values inside of the chart.
            setFitBars(true)

            xAxis.apply {
                // Makes the x axis visible
                isEnabled = true
                // Set the position of the axis to be at the bottom
                position = XAxis.XAxisPosition.BOTTOM
                // Defines whether an X axis line should be drawn
                setDrawAxisLine(true)
                //the X-axis is not drawn vertical on each bar
                setDrawGridLines(false)

                // the minimum interval between axis values
                granularity = 1f
                valueFormatter = object : ValueFormatter() {
                    override fun getAxisLabel(value: Float, axis: AxisBase?): String {

                        // This matches the exact bar positions 1 and 2. Other ticks, such as 0 or
                        // 3, stay blank.
                        return when (value) {
                            1f -> ridOfTotalRevenue[0].otbLabel
                            2f -> ridOfTotalRevenue[0].lyLabel
                            else -> ""
                        }
                    }
                }
                axisMinimum = 0f

            }

            axisLeft.apply {
                // we won't need the left (y-axis) tick labels
                isEnabled = false
            }

            axisRight.apply {
                setDrawAxisLine(true)
                setDrawGridLines(false)
                setDrawZeroLine(true)
                isEnabled = true

                valueFormatter = LineChartYFormatter()
            }

            val entries = mutableListOf<LegendEntry>()
            // Create a new entry for each revenue type
            revenueTypes.forEachIndexed { index, label ->

                var newLabel = label

                // Shorten labels longer than 8 chars so that the legend is not too wide:
                // keep the first word, or the first 4 letters of a single word
                if (newLabel.length > 8 && newLabel.contains(" ")) {
                    // For example, "Food and Beverage" (17 chars) becomes "Food...",
                    // "Miscellaneous" becomes "Misc...", and "Rooms" is kept whole.
                    val strIdx = newLabel.indexOf(' ')
                    // If more than 1 words present
                    newLabel = newLabel.substring(0, strIdx) + "..."
                }else if (newLabel.length > 8) {
                    newLabel= newLabel.substring(0, 4) + "..."
                }

                //In-depth customisation can be found on defining each single LegendEntries
                entries.add(LegendEntry(
                        // label to be displayed
                            newLabel,
                        // the shape of the legend form
                            Legend.LegendForm.SQUARE,
                    // Specify the form size
                            8F,
                            8F,
                    // No dash path effect
                            null,
                    // Color is an int and not colors code like #ffff
                            colors[index % colors.size]
                ))
            }

            //Legend customisation happens in here
            legend.apply {
                isEnabled = true
                // entries to be displayed
                setCustom(entries)
                horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
                verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
            }

            description.isEnabled = false

            setDrawGridBackground(false)

            setDrawBorders(false)
            //prevents scrolling and scaling in x direction or y direction
            isDragEnabled = false
            setClickable(false)
            setScaleEnabled(false)
            setPinchZoom(false)

            // re-draw
            invalidate()

            // Taps on the chart are handled here rather than by the card listener, so this repeats
            // the card's toggle. It reads the table's visibility instead of the button state.
            setOnClickListener {
                vh.kpiButtonDetails.isChecked = !vh.kpiButtonDetails.isChecked

                if (vh.kpiRevenuesTable.visibility == View.VISIBLE) {
                    vh.kpiRevenuesTable.visibility = View.GONE
                } else {
                    vh.kpiRevenuesTable.visibility = View.VISIBLE
                }

            }
        }


    }

    /**
     * Creates a table row vertical divider, 1px wide, in graphite colour.
     *
     * @param tableRow The row the divider is created for
     */
    private fun createVerticalDivider(tableRow: TableRow): View {
        val divider = View(tableRow.context)
        val verticalLineLayoutParams = TableRow.LayoutParams(1, TableLayout.LayoutParams.MATCH_PARENT)
        divider.layoutParams = verticalLineLayoutParams

        // Getting the Resources object for the package and set color to the divider
        val grey = getColor(tableRow.context, R.color.soho_xi_graphite_8)

        // Set the color by resource.id grey from the colors file
        divider.setBackgroundColor(grey)
        return divider
    }

    /**
     * returns a text view with the value
     * @param tableRow The row the text view is created for
     */
    private fun createTextView(
        tableRow: TableRow,
        value: String?,
        textSize: Float,
        bold:Boolean = true,
        toUpper: Boolean = true, gravity: Int=Gravity.CENTER_HORIZONTAL,
        @ColorInt color: Int = getColor(tableRow.context, R.color.soho_xi_graphite_4)
    ): TextView {

        // value may be null only when toUpper is false. The default colour is resolved from the
        // row's context on every call.
        return TextView(tableRow.context, null, R.style.AppTheme, R.style.AppTheme).apply {
            // customise text size and color
            setTextSize(textSize)
            // using Gravity on a new TextView
            setGravity(gravity)
            //Sets the typeface and style in which the text will be drawn.
            if (bold) {
                // The font family comes from the fontStyle string resource and is used only for
                // bold text.
                setTypeface(Typeface.create(tableRow.resources.getString(R.string.fontStyle), Typeface.BOLD))
            }
            if (toUpper) {
                text = value!!.toUpperCase()
            } else {
                text = value
            }

            setTextColor(color)
        }

    }

    /**
     * Method returning the number of kpis.
     */
    override fun getItemCount(): Int {
        return mKpis.size
    }

    /**
     * Clear the mKpis list.
     */
    fun clear() {
        mKpis.clear()
    }

    /**
     * Setting the data retrieved from the server response.
     *
     * The previous data is wiped first, so KPIs are not duplicated.
     */
    fun setData(data: ServerResponse.Kpis?) {
        // Clear KPIs from previous searches
        clear()
        data?.kpis?.let { mKpis.addAll(it) }
    }

    /**
     * Filter the totalRevenue out of the list
     */
    private fun List<EzRevenue>.getRidOfTotalRevenue(): List<EzRevenue> {
        // This matches the exact label, the same string the revenues table holds back to add last.
        return this.filter { it.label != "Total Revenue" }
    }

    /**
     * Draws each scatter point as a thin horizontal rectangle centred on the point.
     */
    private class ScatterChartRenderer : IShapeRenderer {

        /**
         * Draws the shape that represents a single Entry.
         *
         * @param c             canvas object
         * @param dataSet       The IScatterDataSet within the chart
         * @param viewPortHandler   contains information about the current state of the chart view
         * @param posX          position to draw the shape at, on the x-axis.
         * @param posY          position to draw the shape at, on the y-axis.
         * @param renderPaint   the Paint object used for styling and drawing.
         */
        override fun renderShape(c: Canvas, dataSet: IScatterDataSet, viewPortHandler: ViewPortHandler,
            posX: Float, posY: Float, renderPaint: Paint) {

            val shapeSize = dataSet.scatterShapeSize

            val left: Float
            val top: Float
            val right: Float
            val bottom: Float

            // A zero or negative size gives a zero-size rectangle at the origin.
            if (shapeSize > 0f) {

                // Convert the set shape size from Density pixels
                val halfHeight = Utils.convertDpToPixel(shapeSize) / 13f
                // This gives a flat bar. For a size of 15 dp at density 2 (30 px), it is 40 px
                // wide and about 4.6 px tall.
                val halfWidth = Utils.convertDpToPixel(shapeSize) / 1.5f

                left = posX - halfWidth
                top = posY - halfHeight
                right = posX + halfWidth
                bottom = posY + halfHeight
            } else {
                left = 0f
                top = 0f
                right = 0f
                bottom = 0f
            }

            // Draw the requested element on the Canvas view
            c.drawRect(left, top, right, bottom, renderPaint)
        }
    }

    companion object {

        /**
         * Constants used in fields.
         */
        private const val chartsFontSize = 9f
        private const val compValsFontSize = 18f
        private const val comNameFontSize = 12f
        /**
         * This is compared with kpi.id to pick the revenue layout.
         */
        private const val kpiRevenuesID: String = "Revenues"
    }

}
