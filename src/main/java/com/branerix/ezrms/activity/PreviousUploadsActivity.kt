/*
 * Lists earlier uploads grouped by upload system and lets the user cancel a system's upload when
 * the first upload in its list is busy. onCreate builds the Anko layout, gets the view model and
 * observes its data. Each emitted pair of connection result and uploads goes to refresh, which
 * either adds one view per system or shows an error snack bar. Tapping Cancel runs
 * CancelUploadTask off the main thread. Its result is stored as a session notification, then the
 * screen returns to the activity chosen by isPrevActivityUpload.
 */
package com.branerix.ezrms.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.branerix.ezrms.R
import com.branerix.ezrms.anko.PrevUploadsActivityUI
import com.branerix.ezrms.data.ServerResponse.Ignore
import com.branerix.ezrms.data.ServerResponse.PreviousUploads
import com.branerix.ezrms.data.Upload
import com.branerix.ezrms.data.UploadSystem
import com.branerix.ezrms.model.PrevUploadsViewModel
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.ButtonNames
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.ScreenNames
import com.branerix.ezrms.utils.SnackType
import com.branerix.ezrms.utils.UiUtils
import com.branerix.ezrms.utils.buildCancelUploadUrl
import com.branerix.ezrms.utils.createButton
import com.branerix.ezrms.utils.modifyLoadingPanel
import com.branerix.ezrms.utils.registerButtonPress
import com.branerix.ezrms.utils.registerScreenView
import com.branerix.ezrms.utils.showTopSnackBar

import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import org.jetbrains.anko.UI
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.alignParentStart
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.horizontalScrollView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.tableLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.themedTextView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class PreviousUploadsActivity : BaseActivity() {
    private var model: PrevUploadsViewModel? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * True when the launching intent's PREV_ACT_KEY extra contains UploadActivity's simple name.
     * Both onBackPressed and intoRecosScreen use it to pick which screen to open next.
     */
    private var isPrevActivityUpload: Boolean = false
    /**
     * Assigned in onCreate before the observer is attached, so the non-null assertion in refresh
     * holds for every delivered value.
     */
    private var rootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // A missing intent or extra falls back to the empty string, which leaves the flag false
        // and makes the main activity the return target. An extra of another type would make the
        // cast below throw.
        val sourceActivity = intent?.extras?.get(UiUtils.PREV_ACT_KEY) ?: ""
        isPrevActivityUpload =
            (sourceActivity as String).contains(UploadActivity::class.java.simpleName)
        // The layout must exist before the observer is registered, because refresh looks up
        // contentView and drawerLayout by id.
        rootView = PrevUploadsActivityUI().setContentView(this)
        model = ViewModelProviders.of(this).get(PrevUploadsViewModel::class.java)
        model?.data?.observe(this@PreviousUploadsActivity, Observer<Pair<ConnectResult, PreviousUploads?>> {
            refresh(it)
        })

        findViewById<TextView>(PrevUploadsActivityUI.close).apply {
            setOnClickListener {
                onBackPressed()
            }
        }

        registerScreenView(ScreenNames.PREVIOUS_UPLOADS, firebaseAnalytics)
    }

    /**
     * Finishes and removes the task instead of calling super, then opens the source screen
     * explicitly, so the system back stack is not relied on.
     */
    override fun onBackPressed() {
        finishAndRemoveTask()
        if (isPrevActivityUpload) {
            startActivity(Intent(this, UploadActivity::class.java))
        } else {
            startActivity(Intent(this, EzrmsMainActivity::class.java))
        }
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
    }

    /**
     * Only an OK result builds views; any other result, including a null pair, logs and shows the
     * connection error while the loading panel stays visible. Views are appended without removing
     * earlier ones, so each OK emission adds another full set of systems.
     */
    private fun refresh(response: Pair<ConnectResult, PreviousUploads?>?) {
        when (response?.first) {
            ConnectResult.OK -> {
                modifyLoadingPanel(rootView!!, View.GONE)
                val systems = findViewById<LinearLayout>(PrevUploadsActivityUI.contentView)
                response?.second?.system?.forEach { us ->
                    systems.addView(
                        createUploadSystemView(us),
                        LinearLayout.LayoutParams(
                            matchParent,
                            wrapContent
                        )
                    )
                }
            }
            else -> {
                // A null pair logs "Empty response!" instead of a result name.
                Log.d(javaClass.simpleName, response?.first?.name ?: "Empty response!")
                showTopSnackBar(
                    PrevUploadsActivityUI.drawerLayout,
                    R.string.error_unable_to_connect,
                    SnackType.ERROR
                )
            }
        }
    }

    // Upload system view container
    private fun createUploadSystemView(us: UploadSystem): View {
        // Builds a detached view tree in this activity's context; the caller attaches the returned
        // root to contentView.
        val viewContainer = UI {
            linearLayout {
                orientation = LinearLayout.VERTICAL
                relativeLayout {
                    themedTextView(us.name, R.style.AppTheme) {
                        textColorResource = R.color.colorClickable
                        typeface = Typeface.create(this.resources.getString(R.string.fontStyle), Typeface.BOLD)
                        textSize = 14F
                        horizontalPadding = dip(8)
                    }.lparams(width = wrapContent, height = dip(22)) {
                        alignParentStart()
                        alignParentStart()
                    }
                    // Decides both the label colour and whether a click listener is attached. When
                    // false the label is grey and tapping it does nothing.
                    val enableCancel = enableCancel(us)
                    themedTextView("Cancel Upload", R.style.AppTheme_Main) {
                        textColorResource = if (enableCancel) R.color.soho_xi_azure else R.color.soho_xi_graphite_4
                        gravity = Gravity.END
                        textSize = 14F
                        rightPadding = dip(8)
                    }.lparams(width = matchParent, height = ViewGroup.LayoutParams.WRAP_CONTENT) {
                        alignParentEnd()
                    }.apply {
                        if (enableCancel) {
                            setOnClickListener {
                                triggerCancel(us)
                                it.context.registerButtonPress(
                                    ButtonNames.PREV_UPLOAD_CANCEL,
                                    firebaseAnalytics
                                )
                            }
                        }
                    }
                }.lparams(width = matchParent, height = ViewGroup.LayoutParams.WRAP_CONTENT) {
                    verticalPadding = dip(7)
                }

                horizontalScrollView {
                    linearLayout {
                        padding = dip(4)
                        tableLayout {
                            // Columns keep their content width; the surrounding horizontal scroll
                            // view lets a wide table scroll sideways.
                            isStretchAllColumns = false

                        }.lparams(width = matchParent, height = ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            // The header row is added first, then one row per upload; a null
                            // upload list leaves a table with only the header.
                            addView(createTableLine(context))
                            us.uploads?.forEach {
                                addView(createTableLine(context, it))
                            }

                            invalidate()
                        }
                    }.lparams(width = matchParent, height = ViewGroup.LayoutParams.WRAP_CONTENT)
                }.lparams(width = matchParent, height = ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }

        return viewContainer.view
    }

    /**
     * Only the first upload's status is checked, case-insensitively: "BUSY" gives true, "Done"
     * gives false. A null or empty list gives false, so the first() call below cannot fail.
     */
    private fun enableCancel(us: UploadSystem): Boolean {
        if (us.uploads == null || us.uploads!!.isEmpty()) {
            return false
        }
        return when (us.uploads!!.first().status.toLowerCase()) {
            "busy" -> true
            else -> false
        }
    }

    /**
     * The task gets a Session built on this activity. The callback builds its own Session on the
     * application context to store the notification.
     */
    private fun triggerCancel(us: UploadSystem) {
        // The outcome is handled on the main thread once the task has finished; then the
        // notification is stored and this screen is left.
        CancelUploadTask(Session(this), us) { res ->
            val session = Session(applicationContext)
            when (res?.first) {
                ConnectResult.OK -> {
                    session.setNotification(
                        resources.getString(R.string.upload_cancel),
                        SnackType.SUCCESS
                    )
                }
                // A 304 is read as there being nothing to cancel, and is still stored with the
                // success snack type.
                ConnectResult.SERVER_304 -> {
                    session.setNotification(
                        resources.getString(R.string.no_upload_cancel),
                        SnackType.SUCCESS
                    )
                }
                else -> {
                    session.setNotification(
                        resources.getString(R.string.error_occurred),
                        SnackType.ERROR
                    )
                }
            }
            // Runs whatever the outcome, so the user always leaves this screen after a cancel
            // attempt.
            intoRecosScreen()
        }.execute()
    }

    /**
     * Same navigation as onBackPressed, except that the transition is set before the next activity
     * starts.
     */
    private fun intoRecosScreen() {
        finishAndRemoveTask()
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
        if (isPrevActivityUpload) {
            startActivity(Intent(this, UploadActivity::class.java))
        } else {
            startActivity(Intent(this, EzrmsMainActivity::class.java))
        }
    }

    /**
     * Without an upload, builds the header row of five labels in graphite. With one, builds five
     * cells: date, type, from, to and status, with date, from and to aligned to the end.
     */
    private fun createTableLine(context: Context, upload: Upload? = null): View {
        val tr = TableRow(context)
        if (upload == null) {
            val headTextColor = R.color.soho_xi_graphite_2
            tr.addView(
                createButton(
                    tr.context,
                    resources.getString(R.string.date),
                    textColor = headTextColor
                )
            )
            tr.addView(
                createButton(
                    tr.context,
                    resources.getString(R.string.type),
                    textColor = headTextColor
                )
            )
            tr.addView(
                createButton(
                    tr.context,
                    resources.getString(R.string.from),
                    textColor = headTextColor
                )
            )
            tr.addView(
                createButton(
                    tr.context,
                    resources.getString(R.string.to),
                    textColor = headTextColor
                )
            )
            tr.addView(
                createButton(
                    tr.context,
                    resources.getString(R.string.status),
                    textColor = headTextColor
                )
            )
        } else {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on an unknown format, which would abort building the whole
            // system view.
            val textColor = Color.parseColor(upload.color)
            tr.addView(
                createButton(
                    tr.context,
                    upload.date,
                    gravity = Gravity.END,
                )
            )
            tr.addView(createButton(tr.context, upload.type))
            tr.addView(
                createButton(
                    tr.context,
                    upload.from,
                    gravity = Gravity.END,
                )
            )
            tr.addView(
                createButton(
                    tr.context,
                    upload.to,
                    gravity = Gravity.END,
                )
            )
            tr.addView(createButton(tr.context, upload.status))
            // createButton takes a colour resource: the server's colour is set on the cells here
            (0 until tr.childCount).forEach { (tr.getChildAt(it) as TextView).setTextColor(textColor) }
        }
        return tr
    }

    /**
     * Being inner, the task holds the activity, which the lint suppression acknowledges. AsyncTask
     * calls onPostExecute on the main thread, so the callback can touch resources and start
     * activities.
     */
    @SuppressLint("StaticFieldLeak")
    inner class CancelUploadTask(private val session: Session, private val us: UploadSystem,
                                 private val onResult: (Pair<ConnectResult, Ignore?>?) -> Unit) :
        AsyncTask<Void, Void, Pair<ConnectResult, Ignore?>>() {

        override fun onPostExecute(result: Pair<ConnectResult, Ignore?>?) = onResult(result)

        /**
         * The URL is built from the session, the system id and the first upload's id. That id is
         * null when the upload list is null or empty.
         */
        override fun doInBackground(vararg params: Void): Pair<ConnectResult, Ignore?> {
            val request = Request.Builder().apply {
                url(
                    buildCancelUploadUrl(
                        session,
                        us.id,
                        us.uploads?.first()?.id
                    )
                )
            }.build()
            return try {
                // A new client is built for every call. Connect, read and write timeouts are 30
                // seconds, an interval of 0 disables pings, and connection failures are retried.
                OkHttpClient.Builder().apply {
                    retryOnConnectionFailure(true)
                    connectTimeout(30L, TimeUnit.SECONDS)
                    readTimeout(30L, TimeUnit.SECONDS)
                    writeTimeout(30L, TimeUnit.SECONDS)
                    pingInterval(0, TimeUnit.SECONDS)
                }.build().newCall(request).execute().run {
                    // Codes 200 through 300 inclusive count as OK, and the body is parsed into
                    // Ignore. 304, 400, 403, 404, 405 and 503 map to their own results; any other
                    // code, such as 401 or 502, becomes SERVER_500.
                    when (code()) {
                        in 200..300 ->
                            return Pair(
                                ConnectResult.OK, Gson().fromJson(
                                    body()?.string(),
                                    Ignore::class.java
                                )
                            )
                        304 -> return Pair(ConnectResult.SERVER_304, null)
                        400 -> return Pair(ConnectResult.SERVER_400, null)
                        403 -> return Pair(ConnectResult.SERVER_403, null)
                        404 -> return Pair(ConnectResult.SERVER_404, null)
                        405 -> return Pair(ConnectResult.SERVER_405, null)
                        503 -> return Pair(ConnectResult.SERVER_503, null)
                        else -> return Pair(ConnectResult.SERVER_500, null)
                    }
                }
            } catch (exception: JsonSyntaxException) {
                // A body that is not valid JSON is reported as SERVER_404, which the callback
                // turns into the error notification.
                Log.e("request", exception.toString())
                Pair(ConnectResult.SERVER_404, null)
            } catch (exception: UnknownHostException) {
                // This catch must come before the IOException one, because UnknownHostException is
                // a subclass of IOException and would otherwise be reported as SERVER_503.
                Pair(ConnectResult.BAD_HOST, null)
            } catch (exception: IOException) {
                Log.e("request", exception.toString())
                // Any other I/O failure, including a timeout after the 30 second limits, becomes
                // SERVER_503.
                Pair(ConnectResult.SERVER_503, null)
            }
        }
    }
}
