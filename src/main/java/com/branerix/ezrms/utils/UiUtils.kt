/*
 * Collects screen-level helpers used across the app. It packs and unpacks the date picker's
 * minimum date and month flag through a Bundle, and shows Snackbars that are moved to the top of
 * their parent and colored by a SnackType. It also shows tips whose Session flag is switched off
 * once the user clicks or dismisses them. Further extensions build table rows, text views, buttons
 * and segmented radio buttons in code, convert between pixels and dp, and format a start and end
 * date as one label. Fragment variants forward to their host Activity, so most need the fragment
 * to be attached.
 */
package com.branerix.ezrms.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.text.style.TextAppearanceSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.branerix.ezrms.R
import com.branerix.ezrms.activity.EzrmsLoginActivity
import com.branerix.ezrms.anko.MainActivityUI
import com.branerix.ezrms.data.HotelStatus
import com.branerix.ezrms.data.IconStatus
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.prefs.TooltipId
import com.tooltip.Tooltip

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalPadding
import org.joda.time.DateTime

/**
 * Holds shared keys, Joda date patterns and marker strings; IS_MONTH and MIN_DATE are the Bundle
 * keys that the date picker helpers below write and read.
 */
class UiUtils {
    companion object {

        const val IS_MONTH = "isMonth"
        const val PREV_ACT_KEY = "prevAct"
        const val MIN_DATE = "minDate"

        const val FULL_DATE_FORMAT = "EEE d MMM yyyy"
        const val MONTH_LONG_YEAR_FORMAT = "MMMM yyyy"
        const val MONTH_YEAR_FORMAT = "MMM yyyy"
        const val DAY_MONTH_FORMAT = "d MMM"
        const val DAY_MONTH_YEAR_FORMAT = "d MMM yyyy"

        const val ERROR = "error"
        const val EMPTY = ""
        const val SPACE = " "
        const val NO_NAME = "N/A"
        const val TDEV = "TDEV"
        const val TAWS = "TAWS"
        const val AWS = "AWS"
        const val AS1 = "AS1"
        const val AB1 = "AB1"
        const val BT = "BT"

        const val NO_SELECTION = -1
        const val ALPHA_DISABLED = 0.15F
    }
}

/**
 * versionName comes from the package manager and may be null, hence the nullable return.
 */
fun getFormattedVersion(context: Context): String? {
    return context.packageManager.getPackageInfo(context.packageName, 0).versionName
}

fun getColor(context: Context, @ColorRes id: Int): Int {
    return ContextCompat.getColor(context, id)
}

/**
 * Swaps whatever is in content_frag for the given fragment, tagged with its simple class name. The
 * animations are set before replace so the transaction uses them, and commit only schedules the
 * change, so it is not yet applied when this returns.
 */
fun slideInFragment(activity: AppCompatActivity, fragment: Fragment) {
    val fragmentTransaction: FragmentTransaction = activity.supportFragmentManager.beginTransaction()
    fragmentTransaction.setCustomAnimations(
        R.anim.abc_slide_in_top,
        R.anim.abc_slide_out_bottom
    )
    fragmentTransaction.replace(
        MainActivityUI.content_frag, fragment,
        fragment.javaClass.simpleName
    )
    fragmentTransaction.commit()
}

/**
 * Reads MIN_DATE as epoch milliseconds; a Bundle without that key yields 0, which becomes the
 * epoch instant rather than an error.
 */
fun getMinDateFromArgsForDatePicker(args: Bundle): DateTime = args.let {
    return DateTime(it.getLong(UiUtils.MIN_DATE))
}

/**
 * Returns null only for a null Bundle; a Bundle lacking the key gives 0.
 */
fun getMinDateLongFromArgsForDatePicker(args: Bundle?): Long? = args?.let {
    return args.getLong(UiUtils.MIN_DATE)
}


/**
 * Returns null for a null Bundle and false when the key is absent.
 */
fun isMonthFromArgsForDatePicker(args: Bundle?): Boolean? = args?.let {
    return args.getBoolean(UiUtils.IS_MONTH)
}

/**
 * Writes what the readers above expect: the date as epoch milliseconds, so its time zone is not
 * carried over, and the month flag.
 */
fun buildArgsToDatePicker(minDate: DateTime, isMonth: Boolean): Bundle {
    val args = Bundle()
    args.putLong(UiUtils.MIN_DATE, minDate.millis)
    args.putBoolean(UiUtils.IS_MONTH, isMonth)
    return args
}

/**
 * Does nothing when the view is null or has no loading panel inside it; the reload helper below
 * behaves the same way.
 */
fun modifyLoadingPanel(v: View?, visibility: Int) {
    v?.findViewById<View>(MainActivityUI.loading_panel)?.let { it.visibility = visibility }
}

fun modifyReloadPanel(v: View?, visibility: Int) {
    v?.findViewById<View>(MainActivityUI.reload_panel)?.let { it.visibility = visibility }
}

/**
 * Keeps the connection result as is and maps the old KPI payload to the new type; a null payload
 * stays null.
 */
fun convertToNewImpl(result: Pair<ConnectResult, ServerResponse.KpisOld?>):
        Pair<ConnectResult, ServerResponse.Kpis?> {
    return Pair(result.first, result.second?.toKpis())
}

/**
 * Only an up-to-date hotel shows no icon; NOTUPTODATE is an error and every other status,
 * NO_STATUS included, is a warning. The when has no else branch, so a new HotelStatus value must
 * be placed here before the code compiles.
 */
fun toIconStatus(status: HotelStatus): IconStatus {
    return when (status) {
        HotelStatus.UPTODATE -> IconStatus.NONE
        HotelStatus.BUSY, HotelStatus.FORECASTING, HotelStatus.BLOCKED_STATUS,
        HotelStatus.BLOCKEDFORECAST_STATUS, HotelStatus.NO_STATUS -> IconStatus.WARN
        HotelStatus.NOTUPTODATE -> IconStatus.ERROR
    }
}

/**
 * Records the failure in analytics first, then shows a red top Snackbar in the login layout; the
 * callback is added before show so it also receives the shown event.
 */
fun Activity.showLoginErrorTopSnackBar(
    @StringRes messageId: Int, callback: Snackbar.Callback,
    firebaseAnalytics: FirebaseAnalytics
) {
    registerLoginFailure(messageId = messageId, firebaseAnalytics = firebaseAnalytics)
    val coordinator = findViewById<View>(EzrmsLoginActivity.login_lt)
    buildSnackbar(createSnackBar(coordinator, messageId), SnackType.ERROR)
        .apply {
            addCallback(callback)
        }.show()
}

/**
 * Same as the variant above without a callback, going through showTopSnackBar.
 */
fun Activity.showLoginErrorTopSnackBar(
    @StringRes messageId: Int,
    firebaseAnalytics: FirebaseAnalytics
) {
    registerLoginFailure(messageId = messageId, firebaseAnalytics = firebaseAnalytics)
    showTopSnackBar(EzrmsLoginActivity.login_lt, messageId, SnackType.ERROR)
}

/**
 * The duration is in milliseconds and replaces the LENGTH_SHORT chosen in createSnackBar.
 */
fun Activity.showTopSnackBar(layoutId: Int, message: CharSequence, snackType: SnackType, duration: Int = 2000) {
    findViewById<View>(layoutId).run {
        buildSnackbar(createSnackBar(this, message), snackType, duration).show()
    }
}


fun Activity.showTopSnackBar(layoutId: Int, @StringRes messageId: Int, snackType: SnackType) {
    findViewById<View>(layoutId).run {
        buildSnackbar(createSnackBar(this, messageId), snackType).show()
    }
}

/**
 * activity!! throws when the fragment is detached; the layout is looked up in the host Activity,
 * not in the fragment's own view.
 */
fun Fragment.showTopSnackBar(layoutId: Int, @StringRes messageId: Int, snackType: SnackType) {
    activity!!.findViewById<View>(layoutId).run {
        buildSnackbar(createSnackBar(this, messageId), snackType).show()
    }
}

fun Fragment.showTopSnackBar(view: View, @StringRes messageId: Int, snackType: SnackType) {
    buildSnackbar(createSnackBar(view, messageId), snackType).show()
}

/**
 * Uses the main screen's drawer layout as the parent and returns null, showing nothing, when the
 * fragment has no activity.
 */
fun Fragment.showTopSnackBar(@StringRes messageId: Int, snackType: SnackType): Unit? =
    activity?.showTopSnackBar(MainActivityUI.drawer_layout, messageId, snackType)

fun Fragment.showTopSnackBar(message: CharSequence, snackType: SnackType, duration: Int = 2000): Unit? =
    activity?.showTopSnackBar(MainActivityUI.drawer_layout, message, snackType, duration)

fun Fragment.getScreenWidth(): Int {
    return activity!!.getScreenWidth()


}

/**
 * Measures through the first child of the content frame; the !! throws if the content view has no
 * child.
 */
fun Activity.getScreenWidth(): Int {
    return findViewById<View>(android.R.id.content).run {
        this as? ViewGroup
    }?.getChildAt(0)?.getScreenWidth()!!
}

/**
 * Reports the width of the default display in pixels, not the view's own width, so the receiver
 * only supplies the context.
 */
fun View.getScreenWidth(): Int {
    val dm = DisplayMetrics()
    val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        .defaultDisplay

    display.getMetrics(dm)
    return dm.widthPixels
}

/**
 * Restyles a Snackbar in place and returns it: it moves the bar to the top, picks the background
 * and sometimes the text color from the type, and overrides the duration. The cast of the layout
 * params requires a parent that gives FrameLayout.LayoutParams, or it throws ClassCastException.
 */
private fun buildSnackbar(
    snackbar: Snackbar,
    snackType: SnackType,
    duration: Int = 2000
): Snackbar {
    // Take the (top level) layout of this snackbar
    val layout = snackbar.view as Snackbar.SnackbarLayout

    val layoutParams = layout.layoutParams as FrameLayout.LayoutParams
    layoutParams.gravity = Gravity.TOP
    layout.layoutParams = layoutParams

    // Place the text to center
    val textView = layout.findViewById<TextView>(R.id.snackbar_text)

    // Only INFO and B_W change the text color; SUCCESS, ERROR and WARN keep the Snackbar's default
    // text color on their backgrounds.
    @ColorRes val backgroundColor =
        when (snackType) {
            SnackType.SUCCESS -> R.color.soho_xi_emerald_5
            SnackType.ERROR -> R.color.soho_xi_ruby_8
            SnackType.WARN -> R.color.soho_xi_amber_8
            SnackType.INFO -> {
                textView.textColorResource = R.color.soho_xi_white
                R.color.soho_xi_azure_6
            }
            SnackType.B_W -> {
                textView.textColorResource = R.color.soho_xi_graphite_8
                R.color.colorBck
            }
        }
    layout.setBackgroundColor(ContextCompat.getColor(snackbar.context, backgroundColor))
    textView.gravity = Gravity.CENTER
    // Snackbar accepts a duration in milliseconds, so the default 2000 shows the bar for two
    // seconds.
    snackbar.duration = duration
    return snackbar
}

/**
 * Both factories start with LENGTH_SHORT; every caller here passes the result through
 * buildSnackbar, which sets the final duration.
 */
private fun createSnackBar(view: View, message: CharSequence): Snackbar {
    return Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
}

private fun createSnackBar(view: View, @StringRes messageId: Int): Snackbar {
    return Snackbar.make(view, messageId, Snackbar.LENGTH_SHORT)
}

/**
 * Clears the stored session first, then ends this task and starts the login screen.
 */
fun Activity.finishAndLogout() {
    Session(applicationContext).logout()
    finishAndRemoveTask()
    startActivity(Intent(this, EzrmsLoginActivity::class.java))
}

/**
 * Checks the language code only, so any region of French or Portuguese counts; a language of en
 * returns false.
 */
fun isSupportedLocale(resources: Resources): Boolean =
    resources.configuration.locale.language.contains("fr") ||
            resources.configuration.locale.language.contains("pt")

/**
 * Shows the tip at once, and only when its Session flag is on and the anchor is visible. Clicking
 * or dismissing it turns the flag off, so later calls show nothing. A null gravity leaves the
 * library's default placement.
 */
fun showTooltip(
    session: Session,
    anchorView: View?,
    tooltip: TooltipId,
    gravity: Int? = null
) {
    if (session.isTooltipEnabled(tooltip) && anchorView != null && anchorView.visibility == View.VISIBLE) {
        Tooltip.Builder(anchorView)
            .setTextColor(getColor(anchorView.context, R.color.soho_xi_white))
            .setBackgroundColor(getColor(anchorView.context, R.color.soho_xi_azure_6))
            .setCornerRadius(14f)
            .setText(tooltip.messageId)
            .setCancelable(true)
            .setDismissOnClick(true)
            .setOnClickListener { session.disableTooltip(tooltip) }
            .setOnDismissListener { session.disableTooltip(tooltip) }
            .apply {
                gravity?.let {
                    setGravity(it)
                }
            }
            .show()
    }
}

/**
 * Despite its name, builds and shows the same tip immediately under the same conditions as
 * showTooltip; no long-press listener is set here.
 */
fun addLongPressTooltip(
    session: Session,
    anchorView: View?,
    tooltip: TooltipId,
    gravity: Int? = null
) {
    if (session.isTooltipEnabled(tooltip) && anchorView != null && anchorView.visibility == View.VISIBLE) {
        Tooltip.Builder(anchorView)
            .setTextColor(getColor(anchorView.context, R.color.soho_xi_white))
            .setBackgroundColor(getColor(anchorView.context, R.color.soho_xi_azure_6))
            .setCornerRadius(14f)
            .setText(tooltip.messageId)
            .setCancelable(true)
            .setDismissOnClick(true)
            .setOnClickListener { session.disableTooltip(tooltip) }
            .setOnDismissListener {session.disableTooltip(tooltip) }
            .apply {
                gravity?.let {
                    setGravity(it)
                }
            }
            .show()

    }
}


/**
 * The info icon is drawn at the start of the text only while the tip is enabled, but the
 * long-press listener is attached whenever the view exists, so the dialog opens on long press even
 * after the tip was dismissed. Each long press shows the dialog, removes the icon and returns true
 * to consume the event.
 */
fun setUpInfoIconAndDialogTooltip(
    session: Session, textView: TextView?,
    tooltip: TooltipId, title: String = ""
) {
    if (session.isTooltipEnabled(tooltip) && textView != null) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            textView.context?.getDrawable(R.drawable.ic_info), null, null, null
        )
    }
    textView?.setOnLongClickListener {
        createDialogTooltip(session, textView.context, tooltip, title)
            .show()
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        true
    }
}

/**
 * Unlike the long-press path, this checks the Session flag and shows nothing once the tip was
 * turned off.
 */
fun showDialogTooltip(session: Session, context: Context, tooltip: TooltipId, title: String = "") {
    if (session.isTooltipEnabled(tooltip)) {
        createDialogTooltip(session, context, tooltip, title)
            .show()
    }
}

/**
 * Returns an unshown builder; the flag is cleared in the dismiss listener, so both the button and
 * a cancel turn the tip off.
 */
fun createDialogTooltip(
    session: Session, context: Context, tooltip: TooltipId,
    title: String = ""
): AlertDialog.Builder =
    AlertDialog.Builder(context)
        .setMessage(tooltip.messageId)
        .setCancelable(true)
        .setPositiveButton(R.string.got_it) { dialog, _ ->
            dialog.dismiss()
        }
        .setOnDismissListener { session.disableTooltip(tooltip) }
        .apply {
            // With a title, builds a bold span of the title plus one space, then an ImageSpan over
            // that space swaps it for the warning icon; for a five-letter title the icon covers
            // index 5 to 6. An empty title leaves the dialog with no title.
            if (title.isNotEmpty()) {
                val titleSpan = SpannableStringBuilder()
                titleSpan.append(
                    "$title ",
                    TextAppearanceSpan(
                        context.resources.getString(R.string.fontStyle),
                        Typeface.BOLD,
                        context.dip(16f),
                        ColorStateList.valueOf(getColor(context, R.color.soho_xi_graphite_6)),
                        null
                    ),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                titleSpan.setSpan(
                    ImageSpan(
                        context,
                        R.drawable.ic_warning
                    ), title.length, title.length + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setCustomTitle(createCustomTitleView(AnkoContext.create(context, false), titleSpan))
            }
        }


/**
 * Builds a full-width layout holding one centered text line through the Anko DSL and returns the
 * root view of the given AnkoContext.
 */
fun createCustomTitleView(ui: AnkoContext<Context>, title: CharSequence): View {
    return ui.apply {
        linearLayout {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            textView(theme = R.style.AppTheme_Main) {
                gravity = Gravity.CENTER
                textColorResource = R.color.soho_xi_graphite_8
                textSize = 18f
                text = title
            }.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }.view

}

/**
 * Returns the builder without showing it, so the caller adds settings and calls show; the Session
 * flags are not checked here.
 */
fun createMagicTooltip(tv: View, text: String?): Tooltip.Builder? {
    return Tooltip.Builder(tv)
        .setTextColor(getColor(tv.context, R.color.soho_xi_white))
        .setBackgroundColor(getColor(tv.context, R.color.soho_xi_azure_6))
        .setDismissOnClick(true)
        .setCancelable(true)
        .setGravity(Gravity.TOP)
        .setText(text)
}

/**
 * Both ripple helpers resolve a theme attribute to a drawable resource id and set it as the
 * background, replacing whatever background the view had.
 */
private fun addRipple(view: View) {
    val outValue = TypedValue()
    view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    view.setBackgroundResource(outValue.resourceId)
}

private fun addCircleRipple(view: View) {
    val outValue = TypedValue()
    view.context.theme.resolveAttribute(
        android.R.attr.selectableItemBackgroundBorderless,
        outValue,
        true
    )
    view.setBackgroundResource(outValue.resourceId)
}

/**
 * Applies the borderless, circular ripple; a null view returns null and changes nothing.
 */
fun buttonEffect(button: View?): Unit? = button?.let {
    addCircleRipple(it)
}

/**
 * Uses the system display metrics, not the app's; at 320 dpi, 90 px gives 90 / 2 = 45 dp.
 */
fun convertPixelsToDp(px: Float): Float {
    val metrics = Resources.getSystem().displayMetrics
    return px / (metrics.densityDpi / 160f)
}

/**
 * Turns dp into pixels despite its name: at density 2, 10 becomes 20.
 */
fun toDip(size: Float): Float {
    return size * Resources.getSystem().displayMetrics.density
}

// Adds a one-dip high separator row to each of the given tables
fun Activity.addLine(tableLeft: TableLayout?, tableRight: TableLayout?, @ColorRes lineColor: Int) {
    // Each row holds a one-dip text view with a single space so the row has content, and the row's
    // background color forms the line; a row is added only to a non-null table.
    TableRow(tableLeft?.context).apply {
        this.addView(this@addLine.createTextView(this.context, " ", height = this@addLine.dip(1)))
        backgroundColorResource = lineColor
    }.let {
        tableLeft?.addView(it, TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(1)))
    }
    TableRow(tableRight?.context).apply {
        this.addView(this@addLine.createTextView(this.context, " ", height = this@addLine.dip(1)))
        backgroundColorResource = lineColor
    }.let {
        tableRight?.addView(it, TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(1)))
    }
}

/**
 * Does nothing when the fragment has no activity.
 */
fun Fragment.addLine(tableLeft: TableLayout?, tableRight: TableLayout?, @ColorRes lineColor: Int) {
    activity?.addLine(tableLeft, tableRight, lineColor)
}

/**
 * Forwards to the Activity version, passing textSizeSp as its fontSize; activity!! throws when the
 * fragment is detached.
 */
fun Fragment.createTextView(
    ctx: Context?,
    text: CharSequence?,
    gravity: Int = Gravity.CENTER,
    @ColorRes textColor: Int = R.color.soho_xi_graphite,
    width: Int? = null,
    height: Int? = null,
    textSizeSp: Float = 14f,
    isBold: Boolean = false
):
        TextView {
    return activity!!.createTextView(ctx, text, gravity, textColor, width, height, textSizeSp, isBold)
}

fun Activity.createTextView(
    ctx: Context?, text: CharSequence?,
    gravity: Int = Gravity.CENTER,@ColorRes textColor: Int = R.color.soho_xi_graphite, width: Int? = null,
    height: Int? = null, fontSize: Float = 14f, isBold: Boolean = false
):
        TextView {
    // The font family name comes from the fontStyle string resource, bold or normal by isBold; the
    // size is in sp, while width and height are pixels and are set only when given.
    return TextView(ctx, null, R.style.AppTheme, R.style.AppTheme).apply {
        typeface = Typeface.create(
            this@createTextView.resources.getString(R.string.fontStyle),
            if (isBold) Typeface.BOLD else Typeface.NORMAL
        )
        horizontalPadding = this@createTextView.dip(6)
        textSize = fontSize
        setText(text)
        textColorResource = textColor
        this.gravity = gravity
        width?.let {
            this.width = it
        }
        height?.let {
            this.height = it
        }
    }
}

fun Activity.createButton(
    ctx: Context, text: CharSequence?, gravity: Int = Gravity.CENTER,
    @ColorRes textColor: Int = R.color.soho_xi_graphite, width: Int? = null, height: Int? = null,
    fontSize: Float = 14f, isBold: Boolean = false,
    @ColorInt backgroundColor: Int? = null,
    @DrawableRes buttonDrawableRes: Int = R.drawable.cell_button
): Button {

    // The background drawable is tinted by multiplying with backgroundColor, so white areas take
    // the color and dark areas stay dark.
    return Button(ctx, null, R.style.AppTheme, R.style.AppTheme).apply {
        backgroundResource = buttonDrawableRes
        backgroundColor?.let {
            background.setColorFilter(it, PorterDuff.Mode.MULTIPLY)
        }
        if (isBold) {
            typeface = Typeface.create(this@createButton.resources.getString(R.string.fontStyle), Typeface.BOLD)
        }
        // Horizontal padding is set twice; the later value of 12 dip is the one the button keeps.
        horizontalPadding = this@createButton.dip(4)
        this.gravity = gravity
        width?.let {
            this.width = it
        }
        height?.let {
            this.height = it
        }
        horizontalPadding = this@createButton.dip(12)
        verticalPadding = this@createButton.dip(6)
        textSize = fontSize
        setText(text)
        textColorResource = textColor
    }
}

/**
 * A transparent button drawable hides the radio circle so the button looks like a plain segment;
 * the id lets a RadioGroup report which one is checked, and width is in pixels.
 */
fun Activity.createSegmentedButton(segContext: Context, label: String, id: Int, width: Int): RadioButton =
    RadioButton(segContext).apply {
        this.id = id
        text = label
        topPadding = this@createSegmentedButton.dip(5)
        bottomPadding = this@createSegmentedButton.dip(5)
        textColorResource = R.color.colorClickable
        gravity = Gravity.CENTER_HORIZONTAL
        textSize = 12f
        height = this@createSegmentedButton.dip(40)
        setButtonDrawable(android.R.color.transparent)
        this.width = width
    }

fun Fragment.createSegmentedButton(segContext: Context, label: String, id: Int, width: Int): RadioButton =
    activity!!.createSegmentedButton(segContext, label, id, width)

/**
 * Equal dates give one full date, a whole month gives the long month name and year, and anything
 * else gives both full dates joined by a dash; a null start date prints as null in that last form.
 */
fun getDateRepresentation(startDate: DateTime?, endDate: DateTime?): CharSequence? {
    return if (startDate != null && startDate.isEqual(endDate)) {
        startDate.toString(UiUtils.FULL_DATE_FORMAT)
    } else {
        if (isFullMonth(startDate, endDate)) {
            startDate?.toString(UiUtils.MONTH_LONG_YEAR_FORMAT)
        } else {
            "${startDate?.toString(UiUtils.FULL_DATE_FORMAT)} - ${endDate?.toString(UiUtils.FULL_DATE_FORMAT)}"
        }
    }
}

// True when both dates are in the same month and span it from its first to its last day
fun isFullMonth(startDate: DateTime?, endDate: DateTime?): Boolean {
    // Only month of year is compared, so the years are not checked, and the last day is taken from
    // the start date's month; in a 30-day month, day 1 to day 30 is true and day 1 to day 29 is
    // false.
    return (startDate != null && startDate.monthOfYear == endDate?.monthOfYear
            && startDate.dayOfMonth().minimumValue == startDate.dayOfMonth && startDate.dayOfMonth().maximumValue
            == endDate.dayOfMonth)
}

/**
 * Each side is multiplied and rounded: a 48 by 48 image at 1.5 becomes 72 by 72. Filtering is off,
 * so pixels are copied without smoothing.
 */
fun Activity.scaleImage(
    image: BitmapDrawable,
    scaleFactor: Float
): Drawable {
    with(image) {
        val sizeX = Math.round(intrinsicWidth * scaleFactor)
        val sizeY = Math.round(intrinsicHeight * scaleFactor)
        val bitmapResized = Bitmap.createScaledBitmap(bitmap, sizeX, sizeY, false)
        return BitmapDrawable(this@scaleImage.resources, bitmapResized)
    }
}

/**
 * activity!! throws when the fragment is detached.
 */
fun Fragment.scaleImage(
    image: BitmapDrawable,
    scaleFactor: Float
): Drawable = activity!!.scaleImage(image, scaleFactor)
