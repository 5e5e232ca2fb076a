/*
 * Shows upload data as monthly calendars, a system dropdown and a colour legend, and sends the
 * days the user marks to the server. Each value of the GetUploadsViewModel data (a connect result
 * plus an optional payload) goes to refresh, which swaps the loading panel for the content and
 * then fills the legend, the spinner and the calendars in that order. Marked days are kept in the
 * companion's listOfSelectedDays, which every instance shares and each onCreate clears, and every
 * change re-evaluates the upload button. Pressing upload, after an optional confirmation, runs
 * UploadTask off the main thread, stores the outcome as a session notification and returns to the
 * main screen. Picking another system saves it in the session and restarts the activity, except
 * for the spinner's first event before any user touch.
 */
package com.branerix.ezrms.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.branerix.ezrms.R
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.data.UploadDay
import com.branerix.ezrms.data.UploadLegend
import com.branerix.ezrms.data.UploadSystem
import com.branerix.ezrms.model.GetUploadsViewModel
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.ButtonNames
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.EzWeekDayFormatter
import com.branerix.ezrms.utils.ScreenNames
import com.branerix.ezrms.utils.SnackType
import com.branerix.ezrms.utils.UiUtils
import com.branerix.ezrms.utils.buildUploadUrl
import com.branerix.ezrms.utils.buttonEffect
import com.branerix.ezrms.utils.fromEzDate
import com.branerix.ezrms.utils.registerButtonPress
import com.branerix.ezrms.utils.registerScreenView
import com.branerix.ezrms.utils.showTopSnackBar
import com.branerix.ezrms.utils.toCalendarDay
import com.branerix.ezrms.utils.toDateTime
import com.branerix.ezrms.utils.toEzDateID
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentStart
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.below
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.themedTextView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.joda.time.DateTime
import org.joda.time.Days
import org.threeten.bp.DayOfWeek

class UploadActivity : BaseActivity() {

    lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var session: Session

    /**
     * Created in onCreate; its current value is also read again in refreshUploadButton to count
     * the systems in the last response.
     */
    var model: GetUploadsViewModel? = null

    /**
     * content and loadingPanel are shown one at a time: loading until refresh runs, and loading
     * again while a system change restarts the screen.
     */
    private var content: View? = null
    private var loadingPanel: View? = null

    /**
     * Starts grey with no click listener; refreshUploadButton recolours it and attaches or removes
     * the listener as days are marked.
     */
    private var uploadButton: TextView? = null
    var systemSpinner: Spinner? = null

    /**
     * Any touch clears the flag, so from then on spinner selections count as the user's choice and
     * restart the screen; the spinner's initial selection event arrives while the flag is still
     * true and is not treated that way.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        isFirstEvent = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        session = Session(applicationContext)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Both values live in the companion and outlive a finished instance, so they are reset
        // here; this also drops days marked before a system-change restart.
        listOfSelectedDays.clear()
        isFirstEvent = true

        model = ViewModelProviders.of(this).get(GetUploadsViewModel::class.java)

        // Each emission is handed to refresh; observing with this activity as owner ties delivery
        // to its lifecycle.
        val observer = Observer<Pair<ConnectResult, ServerResponse.GetUploads?>> { refresh(it) }

        model?.data?.observe(this, observer)


        // The layout is built in code, and the companion constants act as view ids so relative
        // rules and later findViewById calls can find these views.
        verticalLayout {
            id = root
            // Fills the screen with an indeterminate progress bar until the first response reaches
            // refresh.
            loadingPanel = linearLayout {
                id = loading_panel
                visibility = View.VISIBLE
                backgroundColorResource = R.color.soho_xi_graphite_2
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

                progressBar {
                    isIndeterminate = true
                }
            }.lparams(matchParent, matchParent)

            content = relativeLayout {
                visibility = View.GONE
                backgroundColorResource = R.color.colorPrimary
                relativeLayout {
                    id = bar
                    backgroundColorResource = R.color.colorPrimary
                    gravity = Gravity.CENTER_VERTICAL
                    verticalPadding = dip(4)
                    horizontalPadding = dip(10)

                    themedTextView(R.style.AppTheme) {
                        textSize = 14f
                        textColor = resources.getColor(R.color.button_azure)
                        setText(android.R.string.cancel)
                        // Routed through onBackPressed so cancelling with marked days still asks
                        // for confirmation.
                        setOnClickListener {
                            onBackPressed()

                        }
                    }.lparams(wrapContent, dip(22)) {
                        alignParentStart()
                    }.apply { buttonEffect(this) }

                    themedTextView(R.style.AppTheme_Main) {
                        gravity = Gravity.CENTER
                        textColorResource = R.color.colorClickable
                        typeface = Typeface.create(resources.getString(R.string.fontStyle), Typeface.BOLD)
                        textSize = 16f
                        text = "Uploads"
                    }.lparams(matchParent, wrapContent) {
                        centerInParent()
                    }


                    // No listener is set here; one is attached only once at least one day is
                    // marked.
                    uploadButton = themedTextView(R.style.AppTheme) {
                        textSize = 14f
                        textColor = resources.getColor(R.color.soho_xi_graphite_3)
                        text = "Upload"
                    }.lparams(wrapContent, dip(22)) {
                        alignParentEnd()
                    }.apply { buttonEffect(this) }
                }.lparams(matchParent, wrapContent)

                // The scroll area is placed between the spinner row and the legend bar; month
                // calendars are appended to the inner calendarView layout below the hint text.
                scrollView {
                    id = contentScroll
                    backgroundColorResource = R.color.soho_xi_white
                    verticalLayout {
                        id = calendarView
                        textView {
                            gravity = Gravity.CENTER
                            text = "Tap to Mark/Unmark Days to Upload"
                        }.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, wrapContent) {
                    below(topBarLocator)
                    above(bottomLegendBar)
                }


                // Left empty here and filled with legend items by refreshLegend.
                linearLayout {
                    id = bottomLegendBar
                    topPadding = dip(5)
                    bottomPadding = dip(5)
                }.lparams(matchParent, wrapContent) { alignParentBottom() }

                // Row below the title bar that holds the system dropdown on the left and the
                // previous-uploads link on the right.
                relativeLayout {
                    id = topBarLocator

                    // Adapter, preselection and listener are all set later by refreshSystems.
                    systemSpinner =
                            ankoView({ Spinner(it, Spinner.MODE_DROPDOWN) }, theme = 0) {
                                backgroundColorResource = R.color.soho_xi_clear
                            }.lparams(wrapContent, wrapContent) {
                                leftPadding = dip(10)
                                alignParentLeft()
                                centerVertically()
                            }.apply {
                                buttonEffect(this)
                            }


                    themedTextView(R.style.AppTheme) {
                        textSize = 14f
                        textColor = resources.getColor(R.color.soho_xi_azure)
                        setOnClickListener {
                            // This instance is finished before PreviousUploadsActivity starts, and
                            // that activity receives this class's simple name under PREV_ACT_KEY.
                            finishAndRemoveTask()
                            val prevUploadsIntent = Intent(this.context, PreviousUploadsActivity::class.java)
                            prevUploadsIntent.putExtra(UiUtils.PREV_ACT_KEY, UploadActivity::class.java.simpleName)
                            startActivity(prevUploadsIntent)
                        }
                        setText(R.string.previous_uploads)
                    }.lparams(wrapContent, wrapContent) {
                        alignParentRight()
                        rightPadding = dip(7)
                    }.apply {
                        buttonEffect(this)
                    }
                }.lparams(matchParent, wrapContent) {
                    gravity = Gravity.CENTER
                    below(bar)
                }
            }

        }

        registerScreenView(this, ScreenNames.UPLOADS, firebaseAnalytics)

    }


    /**
     * With marked days the user must confirm leaving; Cancel keeps the screen as it is. The marked
     * days are not cleared here, as the next onCreate does that.
     */
    override fun onBackPressed() {
        if (listOfSelectedDays.isNotEmpty()) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("")
            builder.setMessage("Please confirm you would like to not upload selected days?")
            builder.setPositiveButton(android.R.string.yes) { dialog, _ ->
                dialog.dismiss()
                intoRecosScreen()
            }
            builder.setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.cancel()
            }
            builder.show()
        } else {
            intoRecosScreen()
        }
    }

    /**
     * Ends this task and opens EzrmsMainActivity with a slide-out-to-the-right animation; both
     * exits of the upload flow end here.
     */
    private fun intoRecosScreen() {
        finishAndRemoveTask()
        val intent = Intent(this, EzrmsMainActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
    }

    /**
     * The panels are swapped for every result, including null and errors, so a failed load shows
     * the empty content under an error snackbar. An OK result with a null payload gives an empty
     * legend, an empty spinner and no calendars.
     */
    private fun refresh(response: Pair<ConnectResult, ServerResponse.GetUploads?>?) {
        loadingPanel?.visibility = View.GONE
        content?.visibility = View.VISIBLE

        when (response?.first) {
            ConnectResult.OK ->
                run {
                    val uploads = response.second

                    refreshLegend(uploads?.legends)

                    val systemsResponse = uploads?.systems ?: emptyList()
                    refreshSystems(systemsResponse)

                    val days = uploads?.days ?: emptyList()

                    // Maps legend id to colour string for days without their own colour; if ids
                    // repeat, the last legend wins.
                    val legendIdToColor = uploads?.legends?.associate { it.id to it.color } ?: emptyMap()

                    refreshCalendar(days, legendIdToColor)
                }
            else -> {
                showTopSnackBar(root, R.string.error_unable_to_connect, SnackType.ERROR)
            }
        }
    }

    /**
     * Adds nothing when there are no days. The first and last entries set the range, so the list
     * is expected in ascending date order.
     */
    private fun refreshCalendar(days: List<UploadDay>, legendIdToColor: Map<String, String>) {
        if (days.isEmpty()) {
            return
        }
        val calendarView = findViewById<LinearLayout>(UploadActivity.calendarView)

        var start = fromEzDate(days.first().id)
        val end = fromEzDate(days.last().id)
        val disabledDays = mutableListOf<CalendarDay>()
        // Days of the first and last month lying outside the returned range cannot be selected
        (1..Days.daysBetween(start.dayOfMonth().withMinimumValue(), start).days).forEach {
            disabledDays.add(toCalendarDay(fromEzDate(start.toEzDateID() - it)))
        }

        (1..Days.daysBetween(end, end.dayOfMonth().withMaximumValue()).days).forEach {
            disabledDays.add(toCalendarDay(fromEzDate(end.toEzDateID() + it)))
        }

        // Days whose value is "NA" are disabled as well as being listed in the data.
        val naList = days.filter {
            it.value == "NA"
        }
        naList.forEach { disabledDays.add(toCalendarDay(fromEzDate(it.id))) }

        // Built once and added to every month view, since each decorator only marks its own set of
        // days.
        val decorators = getDecoratorList(days, legendIdToColor)

        // One calendar per month from the first through the last day
        while (!start.isAfter(end)) {
            // For example, a first day on the 10th of one month and a last day on the 5th two
            // months later gives three calendars, because the loop compares with isAfter and start
            // moves to the first of each following month.
            val datesTemp = DateTime(start)
            val endOfMonth = datesTemp.withDayOfMonth(datesTemp.dayOfMonth().maximumValue)
            val startOfMonth = datesTemp.withDayOfMonth(datesTemp.dayOfMonth().minimumValue)

            val monthView = MaterialCalendarView(calendarView.context).apply {
                decorators.forEach { addDecorator(it) }
                // Every month view gets the whole disabled list, including days of other months.
                addDecorator(CalendarDisableDecorator(disabledDays))
                setTopbarVisible(true)
                setPagingEnabled(false)
                selectionMode = MaterialCalendarView.SELECTION_MODE_MULTIPLE
                backgroundColorResource = R.color.colorPrimary
                setWeekDayFormatter(EzWeekDayFormatter())

                // Limiting each view to its own month, with paging off, makes it show exactly one
                // month; weeks begin on Monday.
                state().edit()
                        .setMinimumDate(toCalendarDay(startOfMonth))
                        .setMaximumDate(toCalendarDay(endOfMonth))
                        .setFirstDayOfWeek(DayOfWeek.MONDAY)
                        .commit()

                // Keeps the shared list in step with the calendar: a day is added when marked and
                // its first match removed when unmarked, then the button is updated.
                setOnDateChangedListener { _, date, isSelected ->
                    if (isSelected) {
                        listOfSelectedDays.add(date)
                    } else {
                        listOfSelectedDays.remove(date)
                    }
                    refreshUploadButton()
                }

            }

            // Uses the first of the month, not start itself, so a start on the 31st cannot skip a
            // shorter following month.
            start = startOfMonth.plusMonths(1)
            calendarView.addView(monthView)
        }
    }

    private fun refreshSystems(systemsResponse: List<UploadSystem>) {
        // The closed spinner shows the item text with an expand arrow on the right; dropdown rows
        // reuse getView and get 6dp padding on each side. The spinner is created in onCreate
        // before any refresh, so the non-null assertion holds.
        systemSpinner?.adapter = object : ArrayAdapter<UploadSystem>(
                systemSpinner!!.context, R.layout.spinner_item, systemsResponse) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        resources.getDrawable(R.drawable.ic_expand_more, context.theme), null)
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val padding = dip(6)
                view.setPadding(padding, padding, padding, padding)
                return view
            }
        }


        // Preselects the system stored in the session without animation; if none matches, position
        // 0 stays selected, and if several match, the last one wins.
        systemsResponse.forEachIndexed { index, system ->
            if (system.id == session.uploadSystemsId) {
                systemSpinner?.setSelection(index, false)
            }
        }

        // Attached after preselection. Every event saves the chosen id, so when the stored id is
        // missing from the list, the initial event stores the first system's id.
        systemSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                //This bit will restart the screen when upload system id is changed set prefs and restart
                session.uploadSystemsId = systemsResponse[position].id
                // Only a user-driven change restarts: the new instance clears the marked days
                // without the confirmation onBackPressed shows, and loads data for the newly saved
                // system.
                if (!isFirstEvent) {
                    loadingPanel?.visibility = View.VISIBLE
                    content?.visibility = View.GONE
                    finishAndRemoveTask()
                    startActivity(Intent(systemSpinner?.context, UploadActivity::class.java))
                }
            }
        }
    }

    /**
     * Appends one equal-weight item per legend without removing earlier ones; Color.parseColor
     * throws IllegalArgumentException on a colour string it cannot parse. With a null list the bar
     * stays empty but still gets its padding.
     */
    private fun refreshLegend(legends: List<UploadLegend>?) {
        val bottomLegendBar = findViewById<LinearLayout>(UploadActivity.bottomLegendBar)

        legends?.forEach {
            val legendItem = LinearLayout(bottomLegendBar.context)
            val legendText = TextView(bottomLegendBar.context)
            legendText.text = it.name
            val drawable = resources.getDrawable(R.drawable.circle_legend, null)
            // MULTIPLY tints the circle drawable with the legend colour.
            drawable.setColorFilter(Color.parseColor(it.color), PorterDuff.Mode.MULTIPLY)
            legendText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            legendText.compoundDrawablePadding = dip(5)
            legendItem.addView(legendText, LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                gravity = Gravity.CENTER
            })
            bottomLegendBar.addView(legendItem, LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                weight = 1f
                gravity = Gravity.CENTER
            })
        }
        bottomLegendBar.horizontalPadding = dip(10)

    }

    /**
     * Called after every calendar change: with any day marked the button turns azure and gets a
     * click handler; otherwise it turns grey and the handler is removed.
     */
    private fun refreshUploadButton() {
        val enable = enableUpload()
        uploadButton?.setTextColor(resources.getColor(if (enable) R.color.soho_xi_azure else R.color.soho_xi_graphite_3))
        if (enable) {
            uploadButton?.setOnClickListener {
                val selectedSystem = systemSpinner?.selectedItem as UploadSystem?
                // Uploads without asking when no system or the system id -1 is selected, or when
                // the response lists at most one system. With no response data the size falls back
                // to -1, which also skips the dialog.
                if (selectedSystem == null || selectedSystem.id == -1 || (model?.data?.value?.second?.systems?.size ?: -1) <= 1) {
                    triggerUpload()
                } else {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("")
                    builder.setMessage("Please confirm you would like to only upload to ${selectedSystem.name}?")
                    builder.setPositiveButton(android.R.string.yes) { dialog, _ ->
                        dialog.dismiss()
                        triggerUpload()
                    }
                    builder.setNegativeButton(android.R.string.cancel) { dialog, _ ->
                        dialog.cancel()
                    }
                    builder.show()
                }
                // Logged on every tap of the enabled button, before the user answers any dialog.
                it.context.registerButtonPress(ButtonNames.UPLOAD, firebaseAnalytics)
            }
        } else {
            uploadButton?.setOnClickListener(null)
        }
    }

    /**
     * Groups days by colour string, using the day's own colour first and otherwise the legend
     * colour for its value. For example, two days coloured "#FF0000" and one blank day whose value
     * maps to "#00FF00" give two decorators, one with two days and one with one.
     */
    private fun getDecoratorList(days: List<UploadDay>, legendIdToColor: Map<String, String>): List<CalendarDotDecorator> {
        val daysByColor = hashMapOf<String, MutableSet<CalendarDay>>()
        days.forEach { day ->
            val color =
                    if (day.color.isNullOrBlank()) {
                        // A day with neither its own nor a legend colour gets no dot.
                        legendIdToColor[day.value] ?: return@forEach
                    } else {
                        day.color
                    }

            val set = daysByColor[color]
            if (daysByColor[color] == null) {
                daysByColor[color] = mutableSetOf(toCalendarDay(fromEzDate(day.id)))
            } else {
                set?.add(toCalendarDay(fromEzDate(day.id)))
            }

        }


        return daysByColor.map {
            CalendarDotDecorator(Color.parseColor(it.key), it.value)
        }
    }

    /**
     * Upload is possible as soon as any day is marked, whatever the selected system.
     */
    private fun enableUpload() = listOfSelectedDays.isNotEmpty()

    fun triggerUpload() {
        // Dates are sent in the order they were marked, not sorted.
        val uploadSystem = systemSpinner?.selectedItem as UploadSystem?
        val ezdates = listOfSelectedDays.map { DateTime(it.toDateTime()).toEzDateID() }

        // Without a selected system the days go to all systems (-1).
        val uploadTask = UploadTask(Session(this), uploadSystem?.id ?: -1, ezdates) { response ->
            // The result is handled on the main thread once doInBackground has finished.
            when (response?.first) {
                ConnectResult.OK -> {
                    // Joins one "name:message" line per system with newlines and no trailing
                    // newline; an empty or null list gives an empty notification.
                    val builder = StringBuilder()

                    val uploadSystemMessages = response.second?.uploadSystemMessages
                    uploadSystemMessages?.forEachIndexed { index, uploadSystemMsg ->
                        builder.append("${uploadSystemMsg.name}:${uploadSystemMsg.message}")
                        if (index < uploadSystemMessages.size - 1) {
                            builder.append("\n")
                        }
                    }

                    // The message is stored in the session rather than shown here, since this
                    // screen closes straight after.
                    session.setNotification(builder.toString(), SnackType.WARN)
                    this.intoRecosScreen()
                }
                else -> {
                    // Every non-OK result, including null, is stored as a generic error
                    // notification before leaving.
                    session.setNotification(resources.getString(R.string.error_occurred), SnackType.ERROR)
                    this.intoRecosScreen()
                }
            }
        }
        uploadTask.execute()
    }

    /**
     * An inner class, so it can reach the activity; onPostExecute runs on the main thread and just
     * passes the result to onResult.
     */
    @SuppressLint("StaticFieldLeak")
    inner class UploadTask(
            private val session: Session,
            private val uploadSystemId: Int,
            private val ezdates: List<Int>,
            private val onResult: (Pair<ConnectResult, ServerResponse.DoUpload?>?) -> Unit) : AsyncTask<Void, Void, Pair<ConnectResult, ServerResponse.DoUpload?>>() {

        override fun onPostExecute(result: Pair<ConnectResult, ServerResponse.DoUpload?>?) = onResult(result)

        override fun doInBackground(vararg params: Void?): Pair<ConnectResult, ServerResponse.DoUpload?> {
            // The URL comes from the session, the system id (-1 for all) and the date ids;
            // Request.Builder defaults to a GET.
            val request = Request.Builder().url(buildUploadUrl(session, uploadSystemId, ezdates)).build()
            return try {
                // A new client is built for each upload, with 30-second connect, read and write
                // timeouts; a ping interval of zero turns pings off.
                val okHttpClient = OkHttpClient.Builder().apply {
                    retryOnConnectionFailure(true)
                    connectTimeout(30, TimeUnit.SECONDS)
                    readTimeout(30, TimeUnit.SECONDS)
                    writeTimeout(30, TimeUnit.SECONDS)
                    pingInterval(0, TimeUnit.SECONDS)

                }.build()
                val response = okHttpClient.newCall(request).execute()
                // The range 200..300 is inclusive, so a 300 is also parsed as a body, and 304 only
                // reaches its own branch because it lies outside that range. Any unlisted code
                // becomes SERVER_500, and a null body makes Gson return null, which gives OK with
                // no payload.
                when (response.code()) {
                    in 200..300 -> {
                        val stringBody = response.body()?.string()
                        val doUpload = Gson().fromJson(stringBody, ServerResponse.DoUpload::class.java)
                        Pair(ConnectResult.OK, doUpload)
                    }
                    400 -> Pair(ConnectResult.SERVER_400, null)

                    403 -> Pair(ConnectResult.SERVER_403, null)

                    404 -> Pair(ConnectResult.SERVER_404, null)

                    405 -> Pair(ConnectResult.SERVER_405, null)

                    503 -> Pair(ConnectResult.SERVER_503, null)

                    304 -> Pair(ConnectResult.SERVER_304, null)

                    else -> Pair(ConnectResult.SERVER_500, null)
                }


            } catch (e: JsonSyntaxException) {
                // A body that is not valid JSON for DoUpload is reported as SERVER_404.
                Log.e("request", e.toString())
                Pair(ConnectResult.SERVER_404, null)

            } catch (e: UnknownHostException) {
                // Must come before the IOException catch, since UnknownHostException is a subclass
                // of it; other I/O failures become SERVER_503, and any other exception is not
                // caught here.
                Pair(ConnectResult.BAD_HOST, null)

            } catch (e: IOException) {
                Log.e("request", e.toString())
                Pair(ConnectResult.SERVER_503, null)
            }

        }


    }

    /**
     * The small integer constants are the view ids used in onCreate and by the findViewById calls
     * in the refresh methods.
     */
    companion object {
        const val root = 100
        const val loading_panel = 7
        const val bar = 2
        const val contentScroll = 3
        const val bottomLegendBar = 4
        const val topBarLocator = 5
        const val calendarView = 6


        /**
         * Shared by every instance of the activity; cleared in onCreate, filled by the calendar
         * listeners and read by the upload button and triggerUpload.
         */
        val listOfSelectedDays = mutableListOf<CalendarDay>()
        var isFirstEvent = true
    }
}
