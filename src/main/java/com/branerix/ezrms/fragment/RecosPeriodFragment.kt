/*
 * Builds a scrollable recommendations table from the RecosViewModel's LiveData and lets the user
 * edit cells and send the changes. Each emission goes through refresh, which sets useLiteLayout to
 * true when there is exactly one system and one room category, stores that flag in the activity's
 * preferences, and fills either one row per day (lite) or one row per room category for a single
 * day. Header builders clear all four table sections and ezLines before the row builders append,
 * so a header must be built before its rows. Editable cells open buttonDialog or a click listener,
 * which turns the edit into "&operation=" strings; applyChanges then hands those strings to
 * sendRecosChanges on the IO dispatcher. Secondary "ez" text lines and lite KPI cells are
 * collected in ezLines and kpiElements while the table is built, and the two switches show or hide
 * them afterwards.
 */
package com.branerix.ezrms.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Switch
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.firebase.analytics.FirebaseAnalytics
import com.branerix.ezrms.R
import com.branerix.ezrms.activity.CompetitorActivity
import com.branerix.ezrms.activity.CompetitorLiteActivity
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.activity.PreviousUploadsActivity
import com.branerix.ezrms.activity.UploadActivity
import com.branerix.ezrms.anko.RecosPeriodUI
import com.branerix.ezrms.anko.RecosUI
import com.branerix.ezrms.data.RecoType
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.data.ez.Criteria
import com.branerix.ezrms.data.ez.DataRecos
import com.branerix.ezrms.data.ez.RecosDay
import com.branerix.ezrms.data.ez.RecosInputValue
import com.branerix.ezrms.data.ez.RecosVal
import com.branerix.ezrms.model.RecosViewModel
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.prefs.TooltipId
import com.branerix.ezrms.utils.ButtonNames
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.SnackType
import com.branerix.ezrms.utils.convertPixelsToDp
import com.branerix.ezrms.utils.createDialogTooltip
import com.branerix.ezrms.utils.createMagicTooltip
import com.branerix.ezrms.utils.createTextView
import com.branerix.ezrms.utils.fromEzDate
import com.branerix.ezrms.utils.getScreenWidth
import com.branerix.ezrms.utils.modifyLoadingPanel
import com.branerix.ezrms.utils.registerButtonPress
import com.branerix.ezrms.utils.setUpInfoIconAndDialogTooltip
import com.branerix.ezrms.utils.showTopSnackBar
import com.branerix.ezrms.utils.toEzDateID

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.margin
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.verticalPadding
import org.joda.time.DateTime

/**
 * Fragment behind the period recommendations screen; its view is created by RecosPeriodUI through
 * Anko rather than from an XML layout.
 */
class RecosPeriodFragment : Fragment() {

    /**
     * Fragment-scoped ViewModel whose LiveData holds a pair of connection result and server
     * response; the KPI code reads the latest value directly, so KPI cells always reflect the most
     * recent emission.
     */
    internal var viewModel: RecosViewModel? = null
    internal lateinit var session: Session
    private var recosView: View? = null
    private var recosRoot: View? = null
    private var recosTable: View? = null
    private var recosTableLeftHeader: TableLayout? = null
    private var recosTableLeftContent: TableLayout? = null
    private var recosTableRightHeader: TableLayout? = null
    private var recosTableRightContent: TableLayout? = null
    private var recosFooter: LinearLayout? = null
    private var uploadButton: ImageButton? = null
    private var prevUploadButton: ImageButton? = null
    private var kpiSwitch: Switch? = null
    private var competitorButton: ImageButton? = null
    /**
     * Every hidden second-line TextView created with an ezValue is registered here, so showEzLines
     * can toggle them together; the header builders clear the list when the table is rebuilt.
     */
    private val ezLines = ArrayList<TextView>()
    private var kpiNonLiteBar: TableLayout? = null
    /**
     * Lite-layout KPI cells added by addKpis, which showKpis toggles as a group.
     */
    private val kpiElements = ArrayList<View>()
    internal lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Set by refresh before any row is built; it chooses the left column label (date or room
     * category), the label width, the dialog title format, whether KPI columns go into the table,
     * and how the bid header builds its operations.
     */
    internal var useLiteLayout = false

    companion object {
        /**
         * Composite key for the LOS lookup maps; room "3" and bucket "7" give "3_7", and a null
         * part becomes the text "null" in the template.
         */
        private fun toKey(roomId: String?, bucketId: String?): String {
            return "${roomId}_${bucketId}"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the application context so the Session does not hold the activity; activity!!
        // requires the fragment to be attached when onCreate runs.
        session = Session(activity!!.applicationContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed
        // and re-added on the next onCreateView; every emission rebuilds the table through
        // refresh.
        viewModel = ViewModelProviders.of(this).get(RecosViewModel::class.java)
        viewModel?.data?.observe(viewLifecycleOwner, Observer<Pair<ConnectResult, ServerResponse.EzRecos?>> { refresh(it) })

        val ui = RecosPeriodUI<RecosPeriodFragment>()
        // The views are built in code, so every lookup below uses the id constants from
        // RecosPeriodUI or RecosUI rather than R.id values.
        val rootView = ui.createView(AnkoContext.create(context!!, this))
        recosRoot = rootView.findViewById<View>(RecosPeriodUI.recos)
        val ezRmsSwitch = rootView.findViewById<Switch>(RecosPeriodUI.recos_ezrms)
        kpiSwitch = rootView.findViewById<Switch>(RecosPeriodUI.recos_lite_kpis)
        kpiNonLiteBar = rootView.findViewById(RecosPeriodUI.recos_kpis_nonLite)
        // Stores the choice in the session, shows or hides every registered ez line and logs the
        // toggle to Firebase Analytics.
        ezRmsSwitch?.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            ezRmsSwitch.isChecked = isChecked
            session.setRecosEzrmsLines(isChecked)
            showEzLines(isChecked)

            activity?.let {
                registerButtonPress(it, ButtonNames.RECO_EZ_TOGGLE, firebaseAnalytics)
            }
        }

        // The listener is already attached, so restoring a stored true value runs it once; that
        // applies the visibility and also logs a toggle event.
        ezRmsSwitch.isChecked = session.isRecosEzrmsLinesEnabled

        setUpInfoIconAndDialogTooltip(session, kpiSwitch, TooltipId.RECO_SHOW_KPIS)
        setUpInfoIconAndDialogTooltip(session, ezRmsSwitch, TooltipId.RECO_SHOW_EZRMS)

        recosView = rootView.findViewById(RecosPeriodUI.recos_view)
        recosTable = rootView.findViewById(RecosPeriodUI.recos_table)
        recosTableLeftHeader = rootView.findViewById(RecosPeriodUI.recos_table_left_header)
        recosTableLeftContent = rootView.findViewById(RecosPeriodUI.recos_table_left_content)
        recosTableRightHeader = rootView.findViewById(RecosPeriodUI.recos_table_right_header)
        recosTableRightContent = rootView.findViewById(RecosPeriodUI.recos_table_right_content)
        recosFooter = rootView.findViewById(RecosUI.recos_footer)

        // Hide the footer while the root view covers less than 75% of the screen
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // A view replaced by sendRecosChanges' detach/attach keeps its listener: it must not fight the new one
                if (!rootView.isAttachedToWindow) return
                // Compares the root view's height with the window's root height; for example, 900
                // px out of 1600 px is 56.25%, so the footer is hidden and the padding is removed.
                val heightPercent: Float = rootView.height * 100f / rootView.rootView.height
                if (heightPercent < 75) {
                    recosFooter?.visibility = View.GONE
                    recosRoot?.padding = 0
                } else {
                    recosFooter?.visibility = View.VISIBLE
                    if (activity != null) {
                        // The 50dp bottom padding keeps the last table rows from sitting under the
                        // visible footer.
                        recosRoot?.setPadding(0, 0, 0, activity!!.dip(50))
                    }
                }
            }
        })

        // These buttons are looked up in the activity's view hierarchy, not in rootView, so they
        // live in the host layout and are null if the host has no such ids.
        uploadButton = activity?.findViewById(RecosUI.upload_button)
        prevUploadButton = activity?.findViewById(RecosUI.prev_upload_button)
        prevUploadButton?.setOnClickListener {
            // The current task is finished and removed before the next screen is started from the
            // finishing activity, so the back stack does not return here.
            activity?.finishAndRemoveTask()
            activity?.startActivity(Intent(activity, PreviousUploadsActivity::class.java))
        }
        competitorButton = activity?.findViewById(RecosUI.competitor_button)
        competitorButton?.setOnClickListener {
            // Reads the lite flag that refresh writes to the activity preferences; before the
            // first successful load it defaults to false and the full competitor screen opens.
            val isLite = activity?.getPreferences(0)?.getBoolean(getString(R.string.newLiteKey), false) ?: false
            activity?.finishAndRemoveTask()
            if (isLite) {
                activity?.startActivity(Intent(activity, CompetitorLiteActivity::class.java))
            } else {
                activity?.startActivity(Intent(activity, CompetitorActivity::class.java))
            }
        }

        return rootView
    }

    /**
     * The non-lite path shows only the first day of the response, with a full header rebuild; the
     * days list must not be empty, because first() throws on an empty list.
     */
    private fun populateSingleDay(recos: DataRecos?) {
        if (activity == null) return

        val day = recos?.recommendations?.days?.first()
        populateByDay(day, recos, true)
    }

    /**
     * One row per day is appended; only index 0 rebuilds the header, which clears the table, so
     * later days add to it instead of replacing it. KPI cells are then hidden until refresh calls
     * showKpis with the session setting.
     */
    private fun populateMultiDay(recos: DataRecos?) {
        recos?.recommendations?.days?.forEachIndexed { index, day ->
            populateByDay(day, recos, index == 0)
        }
        showKpis(false)
    }

    private fun populateByDay(day: RecosDay?, recos: DataRecos?, showFull: Boolean = false) {
        // Counts as true whenever the selects size is not 0, which includes a null inputs or
        // selects; in that case barType is BIDC if that control is present and LOS otherwise.
        val barsDisplayed = recos?.inputs?.selects?.size != 0
        val barType = if (barsDisplayed) {
            RecoType.valueOf(recos?.filter?.controls?.find { it == RecoType.BIDC.toString() }
                    ?: RecoType.LOS.toString())
        } else {
            RecoType.NONE
        }

        if (barType != RecoType.NONE) {
            val filterBuckets = recos?.filter?.buckets?.toSet()
            // A null bucket filter keeps every bucket, but a null room-category filter keeps none,
            // which leaves the table without rows. Both lists are sorted by numeric id, with
            // non-numeric ids last: "10", "2", "x" become 2, 10, x.
            val bucketsById = recos?.context?.bucket?.criteria?.filter { filterBuckets == null || filterBuckets.contains(it.id) }?.map { Pair(it.id, it) }?.toMap()
            val sortedBuckets = bucketsById?.values?.sortedBy { cri -> cri.id.toIntOrNull() ?: Int.MAX_VALUE }

            val filterRoomCats = recos?.filter?.roomCategories?.toSet()
            val sortedRoomCats = recos?.context?.roomCategory?.criteria?.filter { filterRoomCats != null && filterRoomCats.contains(it.id) }?.sortedBy { cri -> cri.id.toIntOrNull() ?: Int.MAX_VALUE }

            val priceControl = recos?.filter?.controls?.find { it == RecoType.PRICEC.toString() }
            // When no PRICEC control is present, unified is true and the first right-hand column
            // shows the BAR level; otherwise it shows an editable price. The value is passed on as
            // useBarLevel.
            val unified = priceControl.isNullOrEmpty()

            // Only the first day rebuilds the headers, because they clear the left and right
            // content tables.
            if (showFull) {
                recosTable?.visibility = View.VISIBLE
                when (barType) {
                    RecoType.LOS -> populateHeaderLos(sortedBuckets, unified)
                    else -> populateHeaderBid(unified)
                }
            }
            // BARC is chosen when it appears among the controls; otherwise the level comes from
            // BARH.
            val barTypeLevel = recos?.filter?.controls?.find { it == RecoType.BARC.toString() }
                    ?: RecoType.BARH.toString()
            val barLevel = RecoType.valueOf(barTypeLevel)
                    if (sortedRoomCats != null) {
                        for (sortedRoomCat in sortedRoomCats) {
                            when (barType) {
                                RecoType.LOS -> {
                                    // The first LOS row uses system 1, type 2 with no system
                                    // criteria, so its label is the room category or date and it
                                    // carries the ez lines; one row per other system follows,
                                    // labelled with that system's name. The bid path shows system
                                    // 1 only.
                                    populateLos(recos, day, sortedRoomCat, 1, 2, barLevel, sortedBuckets, null, unified)

                                    // Needs a non-null context and numeric system ids, because
                                    // toInt throws on anything else.
                                    val sysCustomCriteria = recos!!.context!!.system.criteria.filter { it.id != "1" }.sortedBy { it.id.toInt() }

                                    for (sysCustom in sysCustomCriteria) {
                                        populateLos(recos, day, sortedRoomCat, sysCustom.id.toInt(), 2, barLevel, sortedBuckets, sysCustom, unified)
                                    }
                                }
                                else -> populateBid(recos, day, sortedRoomCat, 1, 2, barLevel, unified)
                            }
                        }
                    }
                }
    }

    /**
     * Maps a room category id to ((selected option, all options of its select, raw reco), RATEC
     * reco, editable). With BARC each room category has its own recos; with BARH every hotel-level
     * reco is copied to every room category. In both cases, when several recos exist, the last one
     * written wins.
     */
    private fun getBarsByRoomId(day: RecosDay?, recos: DataRecos?, systemId: Int, sysTypeId: Int, barType: RecoType):
            HashMap<String, Triple<Triple<RecosInputValue?, List<RecosInputValue>?, RecosVal?>, RecosVal?, Boolean>>  {
        val barsByRoomId = HashMap<String, Triple<Triple<RecosInputValue?, List<RecosInputValue>?, RecosVal?>, RecosVal?, Boolean>>()
        if (barType == RecoType.BARC && day != null) {
            day.barc?.systemRecos?.find { it.id == systemId.toString() }?.typeRecos?.find { it.id == sysTypeId.toString() }
                    ?.roomCategoryRecos?.forEach { roomCat ->
                        roomCat.recos?.forEach { recoVal ->
                            val sourceData = recos?.inputs?.selects?.find { it.id == recoVal.inputId }?.data
                            val barValue = sourceData?.find { it.id.equals(recoVal.value) }
                            val ratecRecos = day.ratec?.systemRecos?.find { it.id == systemId.toString() }?.typeRecos?.find { it.id == sysTypeId.toString() }
                                    ?.roomCategoryRecos?.find { it.id == roomCat.id }?.recos?.first()
                            // When no RATEC reco exists for the room category, a placeholder
                            // RecosVal built with "N/A" fills the second slot.
                            barsByRoomId[roomCat.id] = Triple(Triple(barValue, sourceData, recoVal), ratecRecos ?: RecosVal(-1, false, "N/A", null), recoVal.editable)
                        }
                    }
        }
        if (barType == RecoType.BARH && day != null) {
            day.barh?.systemRecos?.find { it.id == systemId.toString() }?.typeRecos?.find { it.id == sysTypeId.toString() }
                    ?.recos?.forEach { recoVal ->
                        val sourceData = recos?.inputs?.selects?.find { it.id == recoVal.inputId }?.data
                        val barValue = sourceData?.find { it.id.equals(recoVal.value) }
                        recos?.context?.roomCategory?.criteria?.forEach { roomCat ->
                            val ratecRecos = day.ratec?.systemRecos?.find { it.id == systemId.toString() }?.typeRecos?.find { it.id == sysTypeId.toString() }
                                    ?.roomCategoryRecos?.find { it.id == roomCat.id }?.recos?.first()
                            barsByRoomId[roomCat.id] = Triple(Triple(barValue, sourceData, recoVal), ratecRecos ?: RecosVal(-1, false, "N/A", null), recoVal.editable)
                        }
                    }
        }
        return barsByRoomId
    }

    /**
     * Flattens the LOS recos of one system and type into a toKey(room, bucket) map; if a bucket
     * has several recos, the last one is kept.
     */
    private fun getLosByRoomIdBucketId(day: RecosDay?, systemId: Int, sysTypeId: Int): HashMap<String, RecosVal> {
        val losByRoomIdBucketId = HashMap<String, RecosVal>()
        day?.los?.systemRecos?.find { it.id == systemId.toString() }?.typeRecos?.find { it.id == sysTypeId.toString() }
                ?.roomCategoryRecos?.forEach { roomCat ->
            roomCat.bucketRecos?.forEach { bucketReco ->
                val bucketId = bucketReco.id
                bucketReco.recos.forEach { recoVal ->
                    losByRoomIdBucketId[toKey(roomCat.id, bucketId)] = recoVal
                }
            }
        }
        return losByRoomIdBucketId
    }

    /**
     * The single left header cell says date in lite layout and room category otherwise, with a
     * width that matches the left content cells.
     */
    private fun populateLeftTableHeader() {
        val row = TableRow(this.recosTableLeftHeader?.context)
        row.addView(createMultiLineTextView(getString(if (useLiteLayout) R.string.recos_date else R.string.recos_room_cat), true, gravity = Gravity.START, width = if (useLiteLayout) RecosPeriodUI.widthDateDip else RecosPeriodUI.widthRoomCatDip, height = RecosPeriodUI.heightHeaderDip))

        this.recosTableLeftHeader?.addView(row, TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Returns the day id (0 when missing) and the label used in the row. The label is the system
     * label if a system is given, otherwise the short date in lite layout or the room category
     * label. A row without a system is styled as a header and gets the ez label line.
     */
    private fun populateLeftTable(day: RecosDay?, system: Criteria? = null, roomCat: Criteria): Pair<Int, String?> {
        val date = day?.day?.dayID ?: 0
        val df = system?.label ?: if (useLiteLayout) formatDate(fromEzDate(date)) else roomCat.label

        val row = TableRow(this.recosTableLeftContent?.context)
        val isEzRms = system == null
        row.addView(createMultiLineTextView(df, isEzRms, gravity = Gravity.START, width = if (useLiteLayout) RecosPeriodUI.widthDateDip else RecosPeriodUI.widthRoomCatDip, ezValue = if (isEzRms) RecosPeriodUI.ezRmsLabel else null, mainFontSize = RecosPeriodUI.sizeSystemText))
        this.recosTableLeftContent?.addView(row)

        return Pair(date, df)
    }

    /**
     * Rebuilds both headers and empties both content tables. The first right-hand column is level
     * or price, then one column per bucket, cut at 8 characters, with a tooltip on the first
     * bucket only. Two-word KPI labels are split over two lines, so "Occupancy Rate" becomes
     * "Occupancy\nRate".
     */
    private fun populateHeaderLos(sortedValues: Collection<Criteria>?, useBarLevel: Boolean) {
        this.recosTableLeftHeader?.removeAllViews()
        this.populateLeftTableHeader()

        this.recosTableLeftContent?.removeAllViews()
        this.recosTableRightHeader?.removeAllViews()

        val row = TableRow(this.recosTableRightContent?.context)
        if (useBarLevel) row.addView(createMultiLineTextView(getString(R.string.recos_level), true, width = RecosPeriodUI.widthLevelDip, height = RecosPeriodUI.heightHeaderDip, tooltipId = TooltipId.RECO_TAP_LEVEL))
        else row.addView(createMultiLineTextView(getString(R.string.recos_pricec), true, width = RecosPeriodUI.widthCellsDip, height = RecosPeriodUI.heightHeaderDip, tooltipId = TooltipId.RECO_TAP_PRICE))
        sortedValues?.forEachIndexed { index, col ->
            row.addView(createMultiLineTextView(col.label, true, height = RecosPeriodUI.heightHeaderDip, headerSubstringLength = 8, tooltipId = if (index == 0) TooltipId.RECO_TAP_LOS else TooltipId.NONE))
        }
        val kpis = viewModel?.data?.value?.second?.data?.kpis?.asSequence()?.map { kpi ->
            val split = kpi.label.split(" ")
            if (split.size == 2) "${split[0]}\n${split[1]}"
            else kpi.label
        }?.toList()
        addKpis(row, kpis, true, false)

        this.recosTableRightHeader?.addView(row, TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT))

        this.recosTableRightContent?.removeAllViews()
        // The ez lines belonged to rows that were just removed; header cells carry no ezValue, so
        // clearing here loses nothing.
        this.ezLines.clear()
    }

    private fun populateLos(
            recos: DataRecos?,
            day: RecosDay?,
            roomCat: Criteria,
            systemId: Int,
            sysTypeId: Int,
            barType: RecoType,
            sortedBuckets: List<Criteria>?,
            system: Criteria? = null,
            useBarLevel: Boolean = true
    ) {
        // Loaded twice: once for the displayed type and once for type 0, which supplies the ez
        // line on system 1 rows.
        val losByRoomIdBucketId: HashMap<String, RecosVal> = this.getLosByRoomIdBucketId(day, systemId, sysTypeId)
        val rmsLosByRoomIdBucketId: HashMap<String, RecosVal> = this.getLosByRoomIdBucketId(day, systemId, 0)

        val (date, df) = populateLeftTable(day, system, roomCat)

        val levelOrPriceCell = createBarLevelOrPriceC(useBarLevel, day, recos, systemId, sysTypeId, barType, roomCat, date)

        val row = TableRow(this.recosTableRightContent?.context)
        row.addView(levelOrPriceCell)

        // KPI Section
        val kpis = ArrayList<String>()
        // For each KPI, the point whose period matches this row's day is taken from the first
        // graph's first series; a missing point becomes " ", so the KPI columns stay aligned with
        // the header.
        viewModel?.data?.value?.second?.data?.kpis?.forEach {kpi ->
            val point = kpi.graph?.first()?.data?.first()?.points?.firstOrNull {
                it.period.dayID == day?.day?.dayID
            }
            val value = point?.value ?: " "
            kpis.add(value)
        }

        // addKpis only acts in lite layout; with isBid false the KPI cells go right after the
        // level or price cell.
        addKpis(row, kpis, false, false)


        if (sortedBuckets != null) {
            for (bucket in sortedBuckets) {
                val key = toKey(roomCat.id, bucket.id)
                val losValue = losByRoomIdBucketId[key]
                val rmsLosValue = rmsLosByRoomIdBucketId[key]
                if (losValue != null) {
                    // The select whose id matches the reco's inputId must exist, because of the
                    // !!.
                    val values = recos?.inputs?.selects?.find { it.id == losValue.inputId }?.data!!
                    val barDf = if (useLiteLayout) formatDateDialog(fromEzDate(date)) else df
                    val innerValue = values.find { it.id.equals(losValue.value) }
                    // Grey is used when the matching option has no fixedColor or no option
                    // matches.
                    val bgColor = innerValue?.fixedColor ?: "#999999"
                    // Only system 1 rows get an ez value, looked up in the same option list by the
                    // type 0 reco's value id.
                    val ezrmsValue: String? = if (systemId == 1) { values.find { it.id.equals(rmsLosValue?.value) }?.label } else { null }
                    val button = buildDualLineButton(innerValue?.label ?: "", bgColor, ezValue = ezrmsValue)
                    if (losValue.editable) {
                        // Only editable LOS cells react to taps; the listener receives the row and
                        // both LOS maps together with this fragment.
                        button.setOnClickListener(PopulateLosClickListener(bucket, innerValue, losValue, values, barDf, this,
                                losByRoomIdBucketId, roomCat, rmsLosByRoomIdBucketId, recos, date, innerValue?.label ?: "", systemId, row))
                        button.setOnLongClickListener {
                            createDialogTooltip(session, context!!, TooltipId.RECO_TAP_LOS).show()
                            true // consumes the event
                        }
                    }
                    row.addView(button)
                } else {
                    // A bucket without a reco still gets a cell, so the row keeps as many columns
                    // as the header.
                    row.addView(createMultiLineTextView("N/A"))
                }
            }
        }

        this.recosTableRightContent?.addView(row, TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Builds the bid-mode header: the level or price column, then the bid column. KPI labels are
     * added after both columns because isBid is true.
     */
    private fun populateHeaderBid(useBarLevel: Boolean) {
        this.recosTableLeftHeader?.removeAllViews()
        this.populateLeftTableHeader()

        this.recosTableLeftContent?.removeAllViews()
        this.recosTableRightHeader?.removeAllViews()

        val row = TableRow(this.recosTableRightHeader?.context)
        for (i in 1..2) {
            when (i) {
                1 -> {
                    row.addView(if (useBarLevel) { createMultiLineTextView(getString(R.string.recos_level), true, width = RecosPeriodUI.widthLevelDip, height = RecosPeriodUI.heightHeaderDip, tooltipId = TooltipId.RECO_TAP_LEVEL) } else {
                        createMultiLineTextView(getString(R.string.recos_pricec), true, width = RecosPeriodUI.widthCellsDip, height = RecosPeriodUI.heightHeaderDip, tooltipId = TooltipId.RECO_TAP_PRICE)
                    })
                }
                2 -> row.addView(createBidHeader())
                else -> row.addView(createMultiLineTextView("N/A", true, height = RecosPeriodUI.heightHeaderDip))
            }
        }
        val kpis = viewModel?.data?.value?.second?.data?.kpis?.asSequence()?.map { kpi ->
            val split = kpi.label.split(" ")
            if (split.size == 2) "${split[0]}\n${split[1]}"
            else kpi.label
        }?.toList()
        addKpis(row, kpis, true, true)

        this.recosTableRightHeader?.addView(row, TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT))

        this.recosTableRightContent?.removeAllViews()
        this.ezLines.clear()
    }

    private fun populateBid(
            recos: DataRecos?,
            day: RecosDay?,
            roomCat: Criteria,
            systemId: Int,
            sysTypeId: Int,
            barType: RecoType,
            useBarLevel: Boolean = true
    ) {
        // Bid rows never pass a system, so the label is always the room category, or the date in
        // lite layout, and it carries the ez label.
        val (date, _) = populateLeftTable(day, null, roomCat)

        val levelOrPriceCell = createBarLevelOrPriceC(useBarLevel, day, recos, systemId, sysTypeId, barType, roomCat, date)

        val row = TableRow(recosTableRightContent?.context)
        row.addView(levelOrPriceCell)

        // Bid for this room category, with the EzRMS bid as the second line
        val bidsByRoomId = HashMap<String, RecosVal?>()
        // Takes the first reco per room category for the displayed type, and again for type 0 to
        // fill the ez line; the ids must be numeric, since toInt throws otherwise.
        day?.bidc?.systemRecos?.find { it.id.toInt() == systemId }?.typeRecos?.find { it.id.toInt() == sysTypeId }
                ?.roomCategoryRecos?.forEach { roomCategoryRecos ->
                    bidsByRoomId[roomCategoryRecos.id] = roomCategoryRecos.recos?.first()
                }
        val bid = bidsByRoomId[roomCat.id]
        val bidValue = bid?.value ?: "N/A"

        val bidsByRoomIdEz = HashMap<String, RecosVal?>()
        day?.bidc?.systemRecos?.find { it.id.toInt() == systemId }?.typeRecos?.find { it.id.toInt() == 0 }
                ?.roomCategoryRecos?.forEach { roomCategoryRecos ->
                    bidsByRoomIdEz[roomCategoryRecos.id] = roomCategoryRecos.recos?.first()
                }
        val bidEz = bidsByRoomIdEz[roomCat.id]
        val bidEzValue = bidEz?.value ?: "N/A"

        // A room category without a bid reco is shown as "N/A" and is not editable.
        row.addView(createBid(day, roomCat, bidValue, bid?.editable ?: false, systemId, bidEzValue))

        val kpis = ArrayList<String>()
        viewModel?.data?.value?.second?.data?.kpis?.forEach {kpi ->
            val point = kpi.graph?.first()?.data?.first()?.points?.firstOrNull {
                it.period.dayID == day?.day?.dayID
            }
            val value = point?.value ?: " "
            kpis.add(value)
        }

        addKpis(row, kpis, false, true)

        this.recosTableRightContent?.addView(row, TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Returns the first right-hand cell. In level mode the BAR option for this type is shown, with
     * the type 0 option's label as the ez line. In price mode a white button shows the PRICEC
     * value with the type 0 price as the ez line, and only an editable price gets a click handler.
     */
    private fun createBarLevelOrPriceC(useBarLevel: Boolean, day: RecosDay?, recos: DataRecos?, systemId: Int, sysTypeId: Int, barType: RecoType, roomCat: Criteria, date: Int): LinearLayout {
        val levelOrPriceCell: LinearLayout
        if (useBarLevel) {
            val barsByRoomId = this.getBarsByRoomId(day, recos, systemId, sysTypeId, barType)
            val bars = barsByRoomId[roomCat.id]

            val barsByRoomIdEz = this.getBarsByRoomId(day, recos, systemId, 0, barType)
            val barsEz = barsByRoomIdEz[roomCat.id]

            levelOrPriceCell = this.createBar(day, roomCat, systemId, barType, bars, barsEz?.first?.first?.label)
            levelOrPriceCell.setOnLongClickListener {
                createDialogTooltip(session, context!!, TooltipId.RECO_TAP_LEVEL).show()
                true // consumes the event
            }
        } else {
            val pricesByRoomId = HashMap<String, RecosVal?>()
            day?.pricec?.systemRecos?.find { it.id.toInt() == systemId }?.typeRecos?.find { it.id.toInt() == sysTypeId }
                    ?.roomCategoryRecos?.forEach { roomCategoryRecos ->
                        pricesByRoomId[roomCategoryRecos.id] = roomCategoryRecos.recos?.first()
                    }

            val pricesByRoomIdEz = HashMap<String, RecosVal?>()
            day?.pricec?.systemRecos?.find { it.id.toInt() == systemId }?.typeRecos?.find { it.id.toInt() == 0 }
                    ?.roomCategoryRecos?.forEach { roomCategoryRecos ->
                        pricesByRoomIdEz[roomCategoryRecos.id] = roomCategoryRecos.recos?.first()
                    }

            val price = pricesByRoomId[roomCat.id]
            val priceValue = price?.value ?: "N/A"

            val priceEz = pricesByRoomIdEz[roomCat.id]
            val priceEzValue = priceEz?.value ?: "N/A"

            levelOrPriceCell = buildDualLineButton(priceValue, "#FFFFFF", null, priceEzValue)
            if (price?.editable == true) {
                levelOrPriceCell.setOnClickListener(PriceCClickListener(this, date, roomCat, priceValue, systemId))
                levelOrPriceCell.setOnLongClickListener {
                    createDialogTooltip(session, context!!, TooltipId.RECO_TAP_PRICE).show()
                    true // consumes the event
                }
            }
        }
        return levelOrPriceCell
    }

    /**
     * Unpacks the nested triple from getBarsByRoomId; a missing entry gives an empty grey,
     * non-editable cell. The day and its dayID must be present, because of the !!.
     */
    private fun createBar(day: RecosDay?, roomCat: Criteria, systemId: Int, barType: RecoType, barData: Triple<Triple<RecosInputValue?, List<RecosInputValue>?, RecosVal?>, RecosVal?, Boolean>?, ezBarVal: String?): LinearLayout {
        val barValue = barData?.first?.first
        val ratecValue = barData?.second?.value ?: ""
        val isEditable = barData?.third ?: false

        val sourceData = barData?.first?.second
        val lockRecos = barData?.first?.third

        val date = day?.day?.dayID!!
        val label = barValue?.label ?: ""
        val bgColor = barValue?.fixedColor ?: "#999999"
        val ezRmsValue = if (systemId == 1) { ezBarVal } else { null }
        // Here the rate only switches the cell to the wider level width when it is non-empty; its
        // text is not added to the cell.
        val button = buildDualLineButton(label, bgColor, ratecValue, ezRmsValue)
        // Lite rows are dates, so the dialog title shows the full date; otherwise it shows the
        // room category label.
        val barDf = if (useLiteLayout) formatDateDialog(fromEzDate(date)) else roomCat.label

        if (isEditable) {
            button.setOnClickListener {
                // BAR edits pass no bucket, so the operation string has no bucket segment.
                buttonDialog(roomCat, systemId, barType, date, null, barValue, lockRecos, sourceData, barDf)
            }
        }

        return button
    }

    private fun createBidHeader(): View {
        val text = createMultiLineTextView(getString(R.string.recos_bid), true, height = RecosPeriodUI.heightHeaderDip, tooltipId = TooltipId.RECO_TAP_BID)

        // A tap on the bid header hands this fragment to CreateBidHeaderClickListener.
        return text.also { it.setOnClickListener(CreateBidHeaderClickListener(this)) }
    }

    private fun createBid(day: RecosDay?, roomCat: Criteria, bidValue: String, isEditable: Boolean, systemId: Int, bidEzValue: String): View {
        val date = day?.day?.dayID!!
        val button = buildDualLineButton(bidValue, "#FFFFFF", ezValue = bidEzValue)
        if (isEditable) {
            button.setOnClickListener(CreateBidClickListener(this, date, roomCat, bidValue, systemId))
            button.setOnLongClickListener {
                createDialogTooltip(session, context!!, TooltipId.RECO_TAP_BID).show()
                true // consumes the event
            }
        }
        return button
    }

    private fun refreshTitle() {
        // A host of another activity type makes this cast throw; a null activity passes through as
        // null.
        val main = activity as EzrmsMainActivity?
        val header = session.selectedHotelName
        main?.updateAppBar(header, session.selectedHotelStatus)
    }

    /**
     * Shows the loading panel, rebuilds on OK or shows an error snackbar otherwise, and then in
     * both cases re-applies the switch states and hides the panel.
     */
    private fun refresh(response: Pair<ConnectResult?, ServerResponse.EzRecos?>?) {
        // Show the loading panel while the table is rebuilt
        modifyLoadingPanel(recosRoot, View.VISIBLE)

        when (response?.first) {
            ConnectResult.OK -> {
                val data = response.second?.data
                this.refreshTitle()

                // Lite layout means exactly one system and exactly one room category; 1 system
                // with 3 room categories gives false. Once the first size check succeeds, the
                // chained non-null accesses on the second line are allowed.
                useLiteLayout = data?.context?.system?.criteria?.size == 1 &&
                        data.context.roomCategory.criteria.size == 1

                // Without a host activity or its preferences, refresh returns here before the
                // table is populated.
                val main = activity ?: return
                val pref = (main.getPreferences(0) ?: return)
                with (pref.edit()) {
                    // Persisted so the competitor button opens the matching activity.
                    putBoolean(getString(R.string.newLiteKey), useLiteLayout)
                    apply()
                }

                if (useLiteLayout) {
                    this.adjustForLite()
                    this.populateMultiDay(data)
                } else {
                    this.populateSingleDay(data)
                }

                val modules = response.second?.hotel?.modules
                // Module names decide visibility: both upload buttons need "upload", and the
                // competitor button needs "compete".
                val shouldAllowUpload = modules?.contains("upload") == true

                prevUploadButton?.visibility = if (shouldAllowUpload) View.VISIBLE else View.GONE
                prevUploadButton?.setOnLongClickListener {
                    createDialogTooltip(session, context!!, TooltipId.RECO_PREV_UPLOADS).show()
                    true // consumes the event
                }
                uploadButton?.visibility = if (shouldAllowUpload) View.VISIBLE else View.GONE
                uploadButton?.setOnLongClickListener {
                    createDialogTooltip(session, context!!, TooltipId.RECO_UPLOADS).show()
                    true // consumes the event
                }
                competitorButton?.visibility = if (modules?.contains("compete") == true) View.VISIBLE else View.GONE
                competitorButton?.setOnLongClickListener {
                    createDialogTooltip(session, context!!, TooltipId.RECO_COMPETITORS).show()
                    true // consumes the event
                }

                // When uploads are allowed, the button is fully opaque and opens the upload
                // screen; otherwise it is dimmed to 0.15 alpha and a tap only shows a tooltip.
                if (data?.isUploadAllowed == true) {
                    uploadButton?.alpha = 1f
                    uploadButton?.setOnClickListener {
                        activity?.finishAndRemoveTask()
                        activity?.startActivity(Intent(activity, UploadActivity::class.java))
                    }
                } else {
                    uploadButton?.alpha = 0.15f
                    uploadButton?.setOnClickListener {
                        createMagicTooltip(uploadButton!!, getString(R.string.upload_in_progress))?.show()
                    }
                }

                recosView?.visibility = View.VISIBLE
            }
            else -> {
                showTopSnackBar(this, R.string.error_unable_to_connect, SnackType.ERROR)
            }
        }
        // The newly built ez lines and KPI cells start hidden or get default visibility, so the
        // stored switch states are applied after each rebuild.
        this.showKpis()
        this.showEzLines()
        this.refreshTitle()
        if (!useLiteLayout) {
            // The separate KPI bar is used only outside lite layout; in lite layout the KPIs are
            // table columns instead.
            populateKpiTable()
        }
        modifyLoadingPanel(recosRoot, View.GONE)
    }

    /**
     * Rebuilds the non-lite KPI bar as two rows, values on top and labels below; each value is the
     * first point of the KPI's first graph series.
     */
    private fun populateKpiTable() {
        kpiNonLiteBar?.removeAllViews()

        kpiNonLiteBar?.visibility = View.VISIBLE
        val row = TableRow(this.kpiNonLiteBar?.context)
        val row2 = TableRow(this.kpiNonLiteBar?.context)
        // Each KPI column gets a fifth of the screen width
        val col = activity?.dip(convertPixelsToDp(activity?.getScreenWidth()?.toFloat() ?: 0f) / 5f) ?: 0

        viewModel?.data?.value?.second?.data?.kpis?.forEach {
            row2.addView(createTextView(row2.context, it.label, textColor = R.color.soho_xi_graphite_5, width = col, textSizeSp = 10F, isBold = false))
            row.addView(createTextView(row.context, it.graph?.first()?.data?.first()?.points?.first()?.value, textColor = R.color.soho_xi_graphite_5, width = col,
                    textSizeSp = 14F, isBold = true))
        }

        kpiNonLiteBar?.addView(row)
        kpiNonLiteBar?.addView(row2)
    }

    /**
     * Builds one fixed-size table cell in dp with a margin. Header text is bold black and body
     * text is graphite. A header longer than headerSubstringLength is cut, and tapping it shows
     * the full text, except for the room category label. An ezValue adds a hidden second line that
     * is registered in ezLines.
     */
    private fun createMultiLineTextView(text: String?, isHeader: Boolean = false, isBold: Boolean = false, gravity: Int = Gravity.CENTER, width: Int = RecosPeriodUI.widthCellsDip, height: Int = RecosPeriodUI.heightDip, ezValue: String? = null, mainFontSize: Float = RecosPeriodUI.sizeText, headerSubstringLength: Int = 15, tooltipId: TooltipId = TooltipId.NONE): LinearLayout {
        val cellWidth = context?.dip(width) ?: 0
        val cellHeight = context?.dip(height) ?: 0
        val cellBase = TableRow.LayoutParams(cellWidth, cellHeight)
        cellBase.margin = context?.dip(RecosPeriodUI.cellMarginDip) ?: 0
        val component = LinearLayout(context)
        component.orientation = LinearLayout.VERTICAL
        component.layoutParams = cellBase
        component.minimumWidth = cellWidth
        component.minimumHeight = cellHeight
        component.setPadding(0, 0, 0, 0)
        // Headers are centered only vertically
        component.gravity = if (isHeader) Gravity.CENTER_VERTICAL else Gravity.CENTER

        val textView = createTextView(component.context, " ", gravity, if (isHeader) R.color.soho_xi_black else R.color.soho_xi_graphite, cellWidth, textSizeSp = mainFontSize, isBold = (isHeader || isBold))
        if (tooltipId != TooltipId.NONE) {
            setUpInfoIconAndDialogTooltip(session, textView, tooltipId)
        }
        if (isHeader) {
            // Header cells require non-null text.
            val header = text!!
            if (header.length > headerSubstringLength && header != getString(R.string.recos_room_cat)) {
                val popup = textView.rootView
                val tooltip = createMagicTooltip(popup, header)
                // With a limit of 8, "Weekend stays" becomes "Weekend ..." (the first 8 characters
                // plus three dots).
                textView.text = header.substring(0, headerSubstringLength) + "..."
                textView.setOnClickListener {
                    tooltip?.show()
                }
            }
            else {
                textView.text = text
            }
        } else {
            textView.text = text
        }
        component.addView(textView)

        if (ezValue != null) {
            val ezLyTextView = createTextView(component.context, ezValue, gravity, width = cellWidth, textSizeSp = RecosPeriodUI.sizeEzText)
            ezLyTextView.visibility = View.GONE
            this.ezLines.add(ezLyTextView)
            component.addView(ezLyTextView)
        }

        return component
    }

    /**
     * Builds a tappable-looking cell. Its width is the cell width without a rate and the wider
     * level width with one. "NA" and "N/A" get no rounded background; any other value gets the
     * drawable tinted with colorString, which Color.parseColor must be able to parse.
     */
    private fun buildDualLineButton(mainValue: String, colorString: String, rate: String? = null, ezValue: String?): LinearLayout {
        val cellBase = TableRow.LayoutParams(
                if (rate.isNullOrEmpty()) { (context?.dip(RecosPeriodUI.widthCellsDip)) ?: 0 } else { (context?.dip(RecosPeriodUI.widthLevelDip)) ?: 0 },
                (context?.dip(RecosPeriodUI.heightDip)) ?: 0)
        cellBase.margin = context?.dip(RecosPeriodUI.cellMarginDip) ?: 0

        val component = LinearLayout(context)
        component.orientation = LinearLayout.VERTICAL
        component.layoutParams = cellBase
        component.minimumWidth = cellBase.width
        component.minimumHeight = cellBase.height
        component.gravity = Gravity.CENTER

        if (mainValue != "NA" && mainValue != "N/A") {
            component.backgroundResource = R.drawable.cell_round_button
            component.background.setColorFilter(Color.parseColor (colorString), PorterDuff.Mode.MULTIPLY)
        }
        val textViewMainValue = createTextView(component.context, mainValue, width = cellBase.width, textSizeSp = RecosPeriodUI.sizeText, isBold = true)
        component.addView(textViewMainValue)

        if (ezValue != null) {
            val ezTextView = createTextView(component.context, ezValue, width = cellBase.width, textSizeSp = RecosPeriodUI.sizeEzText)
            ezTextView.visibility = View.GONE
            this.ezLines.add(ezTextView)
            component.addView(ezTextView)
        }

        return component
    }

    /**
     * Shows a single-choice list of the select's options with the current one checked, plus a lock
     * switch when the lock is editable. OK turns the changes into operation strings, and dismissal
     * sends them. bucket and rightHeader are set only by callers that edit a bucket cell.
     */
    internal fun buttonDialog(roomCat: Criteria, systemId: Int, barType: RecoType, date: Int, bucket: Criteria?, barValue: RecosInputValue?, lockRecos: RecosVal?, sourceData: List<RecosInputValue>?, barDf: String?, rightHeader: String? = null) {
        val dialogTitle = if (rightHeader != null) "$barDf - $rightHeader" else barDf
        // If the current value is not among the options, both indexes stay 0, so choosing the
        // first option counts as no change.
        var selected = 0
        var originalPosition = 0

        val dataList = ArrayList<String>()
        sourceData?.forEachIndexed { index, value ->
            if (value.id == barValue?.id) {
                originalPosition = index
                selected = index
            }
            dataList.add(value.label ?: "N/A")
        }

        val linear = LinearLayout(context)
        linear.orientation = LinearLayout.VERTICAL
        linear.gravity = Gravity.CENTER_HORIZONTAL

        val listView = listViewDialog(context!!, dataList, sourceData)
        listView.setItemChecked(selected, true)
        listView.setSelection(selected)
        listView.onItemClickListener = AdapterView.OnItemClickListener { _: AdapterView<*>, _: View, i: Int, _: Long ->
            selected = i
        }

        val isLockEditable = lockRecos?.lock?.editable == true
        // The lock counts as set only when its value equals "lock", ignoring case; a null lock
        // reads as unlocked.
        val isLocked = lockRecos?.lock?.value?.toLowerCase()?.contentEquals("lock") ?: false
        var switch: Switch? = null
        if (isLockEditable) {
            switch = Switch(context)
            switch.isChecked = isLocked
            switch.gravity = Gravity.CENTER
            switch.backgroundColorResource = R.color.soho_xi_white
            val icon = if (isLocked) R.drawable.ic_lock else R.drawable.ic_lock_open
            switch.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
            switch.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                val drawable = if (isChecked) R.drawable.ic_lock else R.drawable.ic_lock_open
                switch?.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0)
            }
            switch.leftPadding = context?.dip(8) ?: 0
            linear.addView(switch)
        }
        linear.addView(listView)
        val title = TextView(context, null, R.style.AppTheme, R.style.AppTheme)
        title.text = dialogTitle
        title.typeface = Typeface.create(resources.getString(R.string.fontStyle), Typeface.BOLD)
        title.textColorResource = R.color.soho_xi_black
        title.gravity = Gravity.CENTER
        title.verticalPadding = context?.dip(8) ?: 0

        var operations = ""
        val builder = AlertDialog.Builder(context)
                .setView(linear)
                .setCustomTitle(title)
                .setNegativeButton(android.R.string.cancel, null)
        // Value changed and lock toggled gives two operations joined; value changed only gives
        // one; lock toggled only gives a "Lock" or "Unlock" operation; no change leaves operations
        // empty.
        builder.setPositiveButton(android.R.string.yes) { _, _ ->
            // Send the new value, the lock change, or both
            if (selected != originalPosition) {
                if (isLockEditable && switch?.isChecked != isLocked) {
                    val lockValue = if (switch?.isChecked == true) "Lock" else "Unlock"
                    operations = buildOperation(barType, date, sourceData?.get(selected)?.id!!, roomCat.id.toInt(), systemId, bucket?.id?.toInt()) +
                            buildOperation(barType, date, lockValue, roomCat.id.toInt(), systemId, bucket?.id?.toInt())
                } else {
                    operations = buildOperation(barType, date, sourceData?.get(selected)?.id!!, roomCat.id.toInt(), systemId, bucket?.id?.toInt())
                }
            } else if (isLockEditable && switch?.isChecked != isLocked) {
                val lockValue = if (switch?.isChecked == true) "Lock" else "Unlock"
                operations = buildOperation(barType, date, lockValue, roomCat.id.toInt(), systemId, bucket?.id?.toInt())
            }

            // Log which kind of recommendation was changed
            if (operations.isNotEmpty()) {
                val button = when (barType) {
                    RecoType.BARC, RecoType.BARH -> ButtonNames.RECO_BAR
                    RecoType.BIDC -> ButtonNames.RECO_BID
                    RecoType.LOS, RecoType.LOSB -> ButtonNames.RECO_LOS
                    RecoType.PRICEC -> ButtonNames.RECO_PRICE
                    else -> ButtonNames.RECO_BAR
                }

                activity?.let {
                    registerButtonPress(it, button, firebaseAnalytics)
                }
            }
        }
        // Dismiss runs after both OK and Cancel, but only OK can fill operations, so a cancelled
        // dialog sends nothing.
        builder.setOnDismissListener {
            if (operations.isNotEmpty()) {
                applyChanges(operations)
            }
        }
        builder.create().show()
    }

    /**
     * Segments appear only for non-null ids, in the order room category, system, bucket: LOS, date
     * 7300, room 3, system 1, bucket 2 and value "5" give "&operation=LOS/7300/3/1/2/=5".
     */
    internal fun buildOperation(barType: RecoType, date: Int, newValue: String, roomCatId: Int? = null, systemId: Int? = null, bucketId: Int? = null): String {
        val system = if (systemId != null) "${systemId}/" else ""
        val bucket = if (bucketId != null) "${bucketId}/" else ""
        val roomCat = if (roomCatId != null) "${roomCatId}/" else ""
        return "&operation=$barType/$date/$roomCat$system$bucket=$newValue"
    }

    /**
     * Empty input yields an empty builder. In lite layout, one system-1 BIDC operation is made per
     * day from firstDayID through lastDayID inclusive (e.g. 100 to 102 gives three), all for the
     * first filtered room category. Otherwise one operation is made per filtered room category for
     * the first day, or for the session's selected date when firstDayID is null.
     */
    internal fun buildOperationsForBidHeader(input: EditText): StringBuilder {
        val sb = StringBuilder()
        val newValue = input.text.toString()
        if (newValue.isNotEmpty()) {
            val data = viewModel?.data?.value?.second?.data
            if (useLiteLayout) {
                val firstDate = data?.period?.firstDayID
                if (firstDate != null) {
                    val end = (data.period.lastDayID?.plus(1)) ?: (data.period.firstDayID + 1)
                    for (date in firstDate until end) {
                        val roomCatID = data.filter?.roomCategories?.first()?.toInt()
                        sb.append(buildOperation(RecoType.BIDC, date, newValue, roomCatID, 1)
                        )
                    }
                }
            } else {
                data?.filter?.roomCategories?.forEach { roomCatID ->
                    val date = data.period.firstDayID ?: session.getSelectedDate().toEzDateID()
                    sb.append(buildOperation(RecoType.BIDC, date, newValue, roomCatID.toInt(), 1))
                }
            }
        }
        return sb
    }

    /**
     * Hides the table and shows the loading panel before the send starts; GlobalScope ties the
     * coroutine to no lifecycle, so it keeps running if the fragment goes away.
     */
    internal fun applyChanges(operation: String) {
        recosView?.visibility = View.GONE
        modifyLoadingPanel(recosRoot, View.VISIBLE)
        GlobalScope.launch(Dispatchers.IO) {
            sendRecosChanges(operation)
        }
    }

    /**
     * Single-choice list whose rows are enabled only where the option at the same index is
     * editable; rows beyond the values list, or with a null list, are disabled and cannot be
     * clicked.
     */
    private fun listViewDialog(context: Context, items: ArrayList<String>, values: List<RecosInputValue>?): ListView {
        val listView = ListView(context)
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        val adapter = object : ArrayAdapter<String> (context, android.R.layout.simple_list_item_single_choice, items) {
            override fun isEnabled(position: Int): Boolean {
                return values != null && position < values.size && values[position].editable
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val d = super.getDropDownView(position, convertView, parent)

                if (!isEnabled(position)) {
                    (d as TextView).setTextColor(Color.GRAY)
                }
                else {
                    (d as TextView).setTextColor(Color.BLACK)
                }

                return d
            }
        }
        listView.adapter = adapter
        return listView
    }

    /**
     * Joda-Time pattern for the short lite-row label: day of month and abbreviated month.
     */
    private fun formatDate(date: DateTime): String {
        return date.toString("d MMM")
    }

    /**
     * Adds the year for dialog titles, where the date stands alone without the table around it.
     */
    internal fun formatDateDialog(date: DateTime): String {
        return date.toString("d MMM yyyy")
    }

    /**
     * Defaults to the stored preference, so refresh can re-apply it; the ez switch passes its new
     * state directly.
     */
    private fun showEzLines(isVisible: Boolean = session.isRecosEzrmsLinesEnabled) {
        this.ezLines.forEach { item ->
            item.visibility = if (isVisible) { View.VISIBLE } else { View.GONE }
        }
    }

    /**
     * Same pattern as showEzLines for the lite KPI cells; populateMultiDay calls it with false so
     * the cells stay hidden until refresh applies the stored state.
     */
    private fun showKpis(isVisible: Boolean = session.isRecosKpiLinesEnabled) {
        this.kpiElements.forEach { item ->
            item.visibility = if (isVisible) { View.VISIBLE } else { View.GONE }
        }
    }

    // Inserts the KPI cells after the first column, or the first two columns for bids
    private fun addKpis(row: TableRow, kpis: List<String?>?, isHeader: Boolean, isBid: Boolean) {
        // KPI k is inserted at index k+1, or k+2 for bids, so with two KPIs a LOS row reads level,
        // KPI 0, KPI 1, then the buckets; the first cells of header and body rows must therefore
        // already be added.
        if (useLiteLayout && kpis != null) {
            kpis.forEachIndexed { index, kpiValue ->
                val layout = createMultiLineTextView(kpiValue, isHeader, height = if (isHeader) { RecosPeriodUI.heightHeaderDip } else { RecosPeriodUI.heightDip })
                this.kpiElements.add(layout)
                row.addView(layout, index + if (isBid) { 2 } else { 1 })
            }
        }
    }

    /**
     * Swaps the non-lite KPI bar for the lite KPI switch. The listener is attached before the
     * stored state is restored, so a stored true value immediately runs showKpis(true).
     */
    private fun adjustForLite() {
        kpiNonLiteBar?.visibility = View.GONE
        kpiSwitch?.visibility = View.VISIBLE
        kpiSwitch?.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            this.kpiSwitch?.isChecked = isChecked
            session.setRecosKpiLines(isChecked)
            this.showKpis(isChecked)
        }

        kpiSwitch?.isChecked = session.isRecosKpiLinesEnabled
    }
}
