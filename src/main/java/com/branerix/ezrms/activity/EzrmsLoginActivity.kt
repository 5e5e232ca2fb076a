/*
 * Builds and drives the login screen: a layout of user id and password fields, a sign-in button
 * and a settings button, plus a background task that checks the credentials with the server and
 * stores them in a Session. onCreate builds the views, looks them up by the integer ids in the
 * companion object, and either skips straight to EzrmsMainActivity when the stored session is
 * still authenticated, or pre-fills the form. A click on sign in runs attemptLogin, which
 * validates the form and starts at most one UserLoginTask, tracked in mAuthTask. The task's
 * makeReq picks a server host, maps the HTTP outcome to a ConnectResult, and onPostExecute turns
 * that result into navigation or an error snackbar. The analytics prompt is shown at most while
 * Session reports it unasked, and its answer comes back through onActivityResult, which restarts
 * this activity.
 */
package com.branerix.ezrms.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatDrawableManager

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.branerix.ezrms.R
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.prefs.Frag
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.ScreenNames
import com.branerix.ezrms.utils.ServerUtils
import com.branerix.ezrms.utils.UiUtils
import com.branerix.ezrms.utils.buildLogin
import com.branerix.ezrms.utils.getColor
import com.branerix.ezrms.utils.getFormattedVersion
import com.branerix.ezrms.utils.getServerHost
import com.branerix.ezrms.utils.getServerHostKey
import com.branerix.ezrms.utils.isTuna
import com.branerix.ezrms.utils.registerAnalyticsEvent
import com.branerix.ezrms.utils.registerLoginSuccess
import com.branerix.ezrms.utils.registerScreenView
import com.branerix.ezrms.utils.setServerHostKey
import com.branerix.ezrms.utils.showLoginErrorTopSnackBar
import com.branerix.ezrms.view.EditTextField

import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.gridLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.textAppearance
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.joda.time.DateTime

/**
 * A login screen that offers login via email/password.
 */
class EzrmsLoginActivity : AppCompatActivity()
{
    /**
     * Keep track of the EzUser login task so only one runs at a time.
     */
    private var mAuthTask: UserLoginTask? = null

    /**
     * Each view field stays null until onCreate looks it up by its companion id; every use goes
     * through safe calls, except the force unwraps inside the 403 snackbar callbacks.
     */
    internal var mUserIdView: EditTextField? = null
    internal var mPasswordView: EditTextField? = null
    private var mProgressView: View? = null
    private var mLoginFormView: View? = null
    internal var mSignInButton: Button? = null
    private var settingsButton: Button? = null
    /**
     * Created in onCreate before any other method reads it, and onActivityResult also relies on
     * it, so it must not be touched before onCreate runs.
     */
    private lateinit var session: Session
    /**
     * Holds the simple class name and also serves as the log tag for UserLoginTask, because the
     * inner class resolves TAG on the outer activity.
     */
    private val TAG = javaClass.simpleName
    /**
     * Set first in onCreate, because the screen-view, analytics-choice and login events all need
     * this instance.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    companion object
    {
        // onActivityResult handles a result only when its request code matches the one passed to
        // AnalyticsActivity.show here.
        private const val ANALYTICS_REQUEST_CODE: Int = 666
        // These constants serve as the view ids given in EzrmsLoginActivityUI and looked up again
        // with findViewById in onCreate, so each value must stay distinct and both places must use
        // the same constant.
        const val login_form = 1
        const val login_lt = 2
        const val login_progress = 3
        const val password = 4
        const val settings_button = 5
        const val userid = 6
        const val userid_sign_in_button = 7
    }

    /**
     * Back finishes this activity and removes its task instead of going to a previous screen.
     */
    override fun onBackPressed() {
        finishAndRemoveTask()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Analytics must be ready before the auto-login branch and registerScreenView at the end
        // of onCreate use it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Builds the Anko layout as the content view; every findViewById call below depends on the
        // ids it assigns.
        EzrmsLoginActivityUI().setContentView(this)
        mLoginFormView = findViewById(login_form)
        mUserIdView = findViewById(userid)
        mPasswordView = findViewById(password)
        mProgressView = findViewById(login_progress)
        mSignInButton = findViewById(userid_sign_in_button)
        mSignInButton?.setOnClickListener {
            attemptLogin()
        }
        settingsButton = findViewById(settings_button)
        settingsButton?.setOnClickListener {
            openSettingsDialog()
        }

        session = Session(applicationContext)
        // Auto-login path: a stored authenticated session with both credentials skips the form.
        // The snapshot is restored, the session is marked authenticated again, and the main screen
        // opens on the KPIS fragment when a hotel id other than -1 is selected.
        if (evaluatePreviousLogin())
        {
            session.setToLatestSnap()
            session.authenticated()
            finishAndRemoveTask()
            if (session.selectedHotelId != -1) {
                session.frag = Frag.KPIS
            }
            startActivity(Intent(this, EzrmsMainActivity::class.java))
        } else {
            // An empty stored email leaves the form blank. Otherwise the email is appended, which
            // also fires the user id watcher that enables sign in, the stored password is
            // appended, and focus goes to the button so one tap retries.
            val text: CharSequence = session.email
            if ( text.isNotEmpty() ) {
                mUserIdView?.text?.append(text)
                mSignInButton?.isEnabled = true
                mPasswordView?.text?.append(session.password)
                mSignInButton?.requestFocus()
            }
        }

        // ask once whether analytics may be collected
        if (!session.analyticsAsked()) {
            // The user's choice returns through onActivityResult with ANALYTICS_REQUEST_CODE.
            showAnalytics(R.style.SohoXiNight)
        }

        // Registered on every creation, including the auto-login path that has already started the
        // main activity.
        registerScreenView(this, ScreenNames.LOGIN, firebaseAnalytics)
    }

    /**
     * Return whether a previous login was authenticated and its credentials are still stored.
     */
    private fun evaluatePreviousLogin(): Boolean {
        // All three must hold. For example, an authenticated flag with an empty stored password
        // returns false, so the form is shown and pre-filled.
        return session.isAuthenticated && session.email.isNotEmpty() && session.password.isNotEmpty()
    }

    /**
     * Open the Settings view
     */
    private fun openSettingsDialog() {
        // The login activity finishes before settings open, so leaving settings does not return
        // here through the back stack.
        finishAndRemoveTask()
        startActivity(Intent(this, EzrmsSettingsActivity::class.java))
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left)
    }

    /**
     * Start AnalyticsActivity stuff
     *
     * This shows the analytics messaging, when we are set to do so
     */
    private fun showAnalytics(style: Int) {
        // Passes the launcher icon as the drawable; the force unwrap throws if that resource
        // cannot be loaded.
        AnalyticsActivity.show(
            this, getDrawable(R.mipmap.ic_launcher)!!, true, null,
            null, style, ANALYTICS_REQUEST_CODE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are handled only when data is present, the analytics question is still unasked
        // and the request code matches; any other result is ignored here.
        if (data != null) {
            if (!session.analyticsAsked() && requestCode == ANALYTICS_REQUEST_CODE) {
                registerScreenView(this, ScreenNames.ANALYTICS, firebaseAnalytics)

                // A missing extra counts as false, so analytics is recorded as declined unless the
                // dialog explicitly returned true.
                val result = data.getBooleanExtra(AnalyticsActivity.ANALYTICS_RESULT_CHECKED_EXTRA, false)
                registerAnalyticsEvent(result, firebaseAnalytics)
                session.setAnalyticsEnabled(result)

                // restart the activity to reevaluate the credentials passed
                finishAndRemoveTask()
                // The new instance runs onCreate again, so the stored session decides once more
                // between auto-login and showing the form.
                startActivity(Intent(this, EzrmsLoginActivity::class.java))
            }
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing user id, invalid password), the
     * errors are presented and no actual login attempt is made.
     */
    private fun attemptLogin()
    {
        // An attempt already in flight blocks new ones; mAuthTask is cleared only in onPostExecute
        // or onCancelled.
        if (mAuthTask != null)
        {
            return
        }

        // Reset errors.
        mUserIdView?.setError(null)
        // All three errors are cleared first, so a message left from the previous attempt does not
        // stay after the input is corrected.
        mPasswordView?.setError(null)
        mSignInButton?.setError(null)

        // Store values at the time of the login attempt.
        val userId = mUserIdView?.text.toString()
        val password: String = mPasswordView?.text.toString()

        var cancel = false
        var focusView: View? = null

        // Check for a user id, then for a valid password.
        if (TextUtils.isEmpty(userId))
        {
            // Checks are exclusive: with an empty user id the password is not checked, so at most
            // one field shows an error and gets focus.
            mUserIdView?.setError(getString(R.string.error_field_required))
            focusView = mUserIdView
            cancel = true
        } else if (TextUtils.isEmpty(password) || !isPasswordValid(password))
        {
            mPasswordView?.setError(getString(R.string.error_invalid_password))
            focusView = mPasswordView
            cancel = true
        }

        if (cancel)
        {
            // There was an error; don't attempt login and focus the first form field with an error.
            focusView?.requestFocus()
        } else {
            // Show a progress wheel, and kick off a background task to
            // perform the EzUser login attempt.
            showProgress(true)
            // The task is stored before execute so that a second tap during the request hits the
            // guard at the top of this method.
            mAuthTask = UserLoginTask(userId, password)
            mAuthTask?.execute()
        }
    }

    private fun isPasswordValid(password: String): Boolean
    {
        // The only rule is more than three characters: "abc" fails and "abcd" passes, whatever the
        // characters are.
        return password.length > 3
    }

    /**
     * Shows the progress wheel. This hides the login form for a more
     * responsive user interface.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private fun showProgress(show: Boolean) {
        // Use the ViewPropertyAnimator APIs to fade the login form out
        // and the progress wheel in, or the other way round.
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

        // Visibility switches at once, then the alpha animates; the end listener applies the same
        // visibility again so the final state always matches show.
        mLoginFormView?.visibility = if (show) View.GONE else View.VISIBLE
        mLoginFormView?.animate()?.setDuration(shortAnimTime.toLong())?.alpha(
            (if (show) 0.0f else 1.0f)
        )?.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mLoginFormView?.visibility = if (show) View.GONE else View.VISIBLE
            }
        })

        // Mirrors the form logic with the values reversed, so exactly one of the form and the
        // spinner ends up visible.
        mProgressView?.visibility = if (show) View.VISIBLE else View.GONE
        mProgressView?.animate()?.setDuration(shortAnimTime.toLong())?.alpha(
            (if (show) 1.0f else 0.0f)
        )?.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mProgressView?.visibility = if (show) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the EzUser.
     */
    @SuppressLint("StaticFieldLeak")
    inner class UserLoginTask(private val userId: String, private val password: String) : AsyncTask<Void, Void, ConnectResult>()
    {

        /**
         * Runs off the main thread and only writes the session when makeReq reports OK; every
         * other result is passed unchanged to onPostExecute.
         */
        override fun doInBackground(vararg params: Void): ConnectResult
        {
            // Attempt the login
            val serverResponse = makeReq()
            val result = serverResponse.first
            val loginResponse = serverResponse.second
            // makeReq pairs OK only with a parsed login whose user is non-null, so the elvis throw
            // below cannot trigger for a result from this task.
            if (result == ConnectResult.OK) {
                // create a new session for the current android client
                val session = Session(applicationContext)
                session.logout()
                val user = loginResponse?.user ?: throw NullPointerException()

                session.email = userId
                session.name = user.name
                session.password = password
                session.authenticated()
                session.updateVersion()

                this@EzrmsLoginActivity.registerLoginSuccess(loginResponse, firebaseAnalytics)
            }

            return result
        }

        /**
         * Returns the mapped result and, only for OK, the parsed login. An empty host key tries
         * the UiUtils.BT address and then UiUtils.AWS, saving the key of the host that succeeds. A
         * non-empty key makes one request to the stored host, with isTuna(key) passed to
         * buildLogin.
         */
        private fun makeReq(): Pair<ConnectResult, ServerResponse.Login?> {
            var response: Response
            val key = getServerHostKey(applicationContext)
            var serverHost: String = ""
            var request: Request

            // --------------------------------
            // default assumptions about server
            // --------------------------------

            // an empty server host key: try the BT server first
            if ( key.isEmpty() ) {
                // The force unwrap throws if serverIdToAddress has no entry for UiUtils.BT.
                serverHost = ServerUtils.serverIdToAddress[UiUtils.BT]!!
                request = Request.Builder()
                    .url(buildLogin(serverHost, userId, password))
                    .build()
                // var because the retry below replaces this result with the second server's
                // outcome.
                var httpResult = try {
                    val client = OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .pingInterval(0, TimeUnit.SECONDS)
                        .build()
                    // execute is a blocking call, which is acceptable only because this runs
                    // inside doInBackground.
                    response = client.newCall(request).execute()

                    // when takes the first matching branch, so a code in the range is mapped there
                    // before the single-code branches are tried; any unlisted code, such as 401 or
                    // 502, falls to SERVER_500.
                    when (response.code()) {
                        in 200..300 -> {
                            val jsonOutput = response.body()?.string()
                            val login = Gson().fromJson(jsonOutput, ServerResponse.Login::class.java)
                            when {
                                // A 2xx body without a user becomes SERVER_403, the same as an
                                // explicit refusal, so it also triggers the second-server retry.
                                login?.user == null -> Pair(ConnectResult.SERVER_403, null)
                                else -> Pair(ConnectResult.OK, login)
                            }
                        }
                        // 304: 304: Not modified
                        304 -> Pair(ConnectResult.SERVER_304, null)
                        // 400: Bad Request - Server could not figure out what was requested
                        400 -> Pair(ConnectResult.SERVER_400, null)
                        // 403: 403: Forbidden
                        403 -> Pair(ConnectResult.SERVER_403, null)
                        // 404: Not Found
                        404 -> Pair(ConnectResult.SERVER_404, null)
                        // 405: Method Not Allowed
                        405 -> Pair(ConnectResult.SERVER_405, null)
                        // 503: Service Unavailable
                        503 -> Pair(ConnectResult.SERVER_503, null)
                        else -> Pair(ConnectResult.SERVER_500, null)
                    }
                } catch (jExcept: JsonSyntaxException) {
                    // The catch order matters: UnknownHostException is a subclass of IOException,
                    // so it must come before the IOException clause to yield BAD_HOST.
                    Log.e("request", jExcept.toString())
                    // mimic 404: Not Found
                    Pair(ConnectResult.SERVER_404, null)
                } catch (unExcept: UnknownHostException) {
                    // mimic UnknownHostException
                    Pair(ConnectResult.BAD_HOST, null)
                } catch (ioExcept: IOException) {
                    Log.e("request", ioExcept.toString())
                    // mimic 503: Service Unavailable
                    Pair(ConnectResult.SERVER_503, null)
                }

                val firstResult = httpResult.first

                // when the BT server refuses the login, retry against the AWS server
                if ( firstResult == ConnectResult.SERVER_403 ) {
                    // Only SERVER_403 starts the retry; for example, a first result of SERVER_503
                    // or BAD_HOST is returned as it is, without contacting the second host.
                    serverHost = ServerUtils.serverIdToAddress[UiUtils.AWS]!!
                    request = Request.Builder()
                        .url(buildLogin(serverHost, userId, password))
                        .build()
                    // Same client settings and status mapping as the first attempt, and the
                    // outcome replaces httpResult, so the second server's answer is the one
                    // returned.
                    httpResult = try {
                        val client = OkHttpClient.Builder()
                            .retryOnConnectionFailure(true)
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .pingInterval(0, TimeUnit.SECONDS)
                            .build()
                        response = client.newCall(request).execute()

                        when (response.code()) {
                            in 200..300 -> {
                                val jsonOutput = response.body()?.string()
                                val login = Gson().fromJson(jsonOutput, ServerResponse.Login::class.java)
                                when {
                                    login?.user == null -> Pair(ConnectResult.SERVER_403, null)
                                    else -> Pair(ConnectResult.OK, login)
                                }
                            }
                            // 304: 304: Not modified
                            304 -> Pair(ConnectResult.SERVER_304, null)
                            // 400: Bad Request - Server could not figure out what was requested
                            400 -> Pair(ConnectResult.SERVER_400, null)
                            // 403: 403: Forbidden
                            403 -> Pair(ConnectResult.SERVER_403, null)
                            // 404: Not Found
                            404 -> Pair(ConnectResult.SERVER_404, null)
                            // 405: Method Not Allowed
                            405 -> Pair(ConnectResult.SERVER_405, null)
                            // 503: Service Unavailable
                            503 -> Pair(ConnectResult.SERVER_503, null)
                            else -> Pair(ConnectResult.SERVER_500, null)
                        }
                    } catch (jExcept: JsonSyntaxException) {
                        Log.e("request", jExcept.toString())
                        // mimic 404: Not Found
                        Pair(ConnectResult.SERVER_404, null)
                    } catch (unExcept: UnknownHostException) {
                        // mimic UnknownHostException
                        Pair(ConnectResult.BAD_HOST, null)
                    } catch (ioExcept: IOException) {
                        Log.e("request", ioExcept.toString())
                        // mimic 503: Service Unavailable
                        Pair(ConnectResult.SERVER_503, null)
                    }
                }

                // If a server (the first or the retried one) accepted the login then save its host server key
                if ( httpResult.first == ConnectResult.OK ) {
                    Log.d(TAG, "Set Settings host key: " + ServerUtils.serverAddressToId[serverHost] + " @ " + serverHost + " ")
                    // serverHost names whichever host answered last, so the saved key is for the
                    // server that accepted. For example, a 403 from the first host followed by OK
                    // from the second stores serverAddressToId of the second address. The force
                    // unwrap throws if that address has no id.
                    setServerHostKey(applicationContext, (ServerUtils.serverAddressToId[serverHost])!!)
                }

                // Returning here keeps the empty-key path from running the stored-host request
                // below.
                return httpResult
            }

            // With a stored key there is no fallback host: one request decides the result, and the
            // key is not rewritten.
            serverHost = getServerHost(applicationContext)
            request = Request.Builder()
                .url(buildLogin(
                    serverHost,
                    userId,
                    password,
                    isTuna(key)
                ))
                .build()
            val httpResult = try {
                val client = OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .pingInterval(0, TimeUnit.SECONDS)
                    .build()
                response = client.newCall(request).execute()
                // Same mapping as the empty-key path: 2xx with a user is OK, 2xx without one is
                // SERVER_403, and unlisted codes become SERVER_500.
                when (response.code()) {
                    in 200..300 -> {
                        val jsonOutput = response.body()?.string()
                        val login = Gson().fromJson(jsonOutput, ServerResponse.Login::class.java)
                        when {
                            login?.user == null -> Pair(ConnectResult.SERVER_403, null)
                            else -> Pair(ConnectResult.OK, login)
                        }
                    }
                    // 304: 304: Not modified
                    304 -> Pair(ConnectResult.SERVER_304, null)
                    // 400: Bad Request - Server could not figure out what was requested
                    400 -> Pair(ConnectResult.SERVER_400, null)
                    // 403: 403: Forbidden
                    403 -> Pair(ConnectResult.SERVER_403, null)
                    // 404: Not Found
                    404 -> Pair(ConnectResult.SERVER_404, null)
                    // 405: Method Not Allowed
                    405 -> Pair(ConnectResult.SERVER_405, null)
                    // 503: Service Unavailable
                    503 -> Pair(ConnectResult.SERVER_503, null)
                    // catch all: 500: Internal Server Error
                    else -> Pair(ConnectResult.SERVER_500, null)
                }
            } catch (jExcept: JsonSyntaxException) {
                // Malformed JSON is reported as SERVER_404, so onPostExecute shows the generic
                // unable-to-connect message for it.
                Log.e("request", jExcept.toString())
                // Mimic 404: Not Found
                Pair(ConnectResult.SERVER_404, null)
            } catch (unExcept: UnknownHostException) {
                // mimic UnknownHostException
                Pair(ConnectResult.BAD_HOST, null)
            } catch (ioExcept: IOException) {
                Log.e("request", ioExcept.toString())
                // mimic 503: Service Unavailable
                Pair(ConnectResult.SERVER_503, null)
            }
            // This value is the one doInBackground checks for OK before it writes the session.
            return httpResult
        }

        /**
         * Applies one colour to the text, the hint and every non-null compound drawable (through
         * an SRC_IN filter), then replaces the background. It is used to switch a field between
         * its error and normal look.
         */
        fun paintWidget(txt: EditTextField, @ColorInt color: Int, backgroundDrawable: Drawable?) {
            txt.setHintTextColor(color)
            txt.setTextColor(color)
            for (drawable in txt.getCompoundDrawables())
            {
                drawable?.setColorFilter(
                    AppCompatDrawableManager.getPorterDuffColorFilter(
                        color,
                        PorterDuff.Mode.SRC_IN
                    )
                )
            }
            txt.background = backgroundDrawable
        }

        /**
         * Runs on the main thread. Clearing mAuthTask first lets the user start another attempt,
         * and the progress spinner is hidden in every branch before the result is handled.
         */
        override fun onPostExecute(result: ConnectResult)
        {
            mAuthTask = null
            showProgress(false)

            val context = this@EzrmsLoginActivity
            when (result) {
                ConnectResult.OK -> {
                    // Finishing before starting the main activity keeps the login screen out of
                    // the back stack after a successful sign in.
                    finishAndRemoveTask()
                    startActivity(Intent(context, EzrmsMainActivity::class.java))
                }
                // A refused login, including a 2xx without a user, tints both fields with the
                // error colour and border and turns the button into "try again" while the snackbar
                // shows. onDismissed restores the normal colour, border and sign-in label.
                ConnectResult.SERVER_403 -> {
                    this@EzrmsLoginActivity.showLoginErrorTopSnackBar(
                        R.string.error_login, object: Snackbar.Callback() {
                            override fun onShown(sb: Snackbar?) {
                                val color = getColor(context, R.color.soho_xi_ruby_8)
                                val backGround = getDrawable(R.drawable.textinputborder_error)!!

                                // The force unwraps assume both fields were found in onCreate;
                                // they throw if either lookup returned null.
                                paintWidget(mUserIdView!!, color, backGround)
                                paintWidget(mPasswordView!!, color, backGround)
                                mSignInButton?.text = resources.getText(R.string.action_try_again)
                            }

                            override fun onDismissed(
                                transientBottomBar: Snackbar?,
                                event: Int
                            ) {
                                val color = getColor(context, R.color.soho_xi_graphite_3)
                                val backGround = getDrawable(R.drawable.textinputborder)!!

                                paintWidget(mUserIdView!!, color, backGround)
                                paintWidget(mPasswordView!!, color, backGround)
                                mSignInButton?.text = resources.getText(R.string.action_sign_in)
                            }
                        }, firebaseAnalytics
                    )
                }
                // Both a not-found result (which also covers malformed JSON) and a
                // service-unavailable result (which also covers I/O failures) show the same
                // unable-to-connect message.
                ConnectResult.SERVER_404, ConnectResult.SERVER_503 -> this@EzrmsLoginActivity.showLoginErrorTopSnackBar(
                    R.string.error_unable_to_connect, firebaseAnalytics
                )
                // Only an UnknownHostException from the request reaches this branch, and it gets
                // the host-name message.
                ConnectResult.BAD_HOST -> this@EzrmsLoginActivity.showLoginErrorTopSnackBar(
                    R.string.error_unable_to_connect_hostname, firebaseAnalytics
                )
                else -> {
                    // Catches every remaining result, including SERVER_304, SERVER_400, SERVER_405
                    // and SERVER_500.
                    this@EzrmsLoginActivity.showLoginErrorTopSnackBar(
                        R.string.error_unable_to_connect, firebaseAnalytics
                    )
                }
            }
        }

        /**
         * Restores the same state as onPostExecute, so a cancelled task neither blocks later
         * attempts nor leaves the spinner showing.
         */
        override fun onCancelled()
        {
            mAuthTask = null
            showProgress(false)
        }
    }

    /**
     * Builds the whole login layout in code with the Anko DSL and assigns the companion ids that
     * onCreate looks up. It also wires the sign-in button's enabled state to the user id text.
     */
    class EzrmsLoginActivityUI: AnkoComponent<EzrmsLoginActivity>
    {
        override fun createView(ui: AnkoContext<EzrmsLoginActivity>) = with(ui)
        {
            linearLayout {
                id = login_lt

                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL

                // One parsed colour is shared by the title, the settings button text and the
                // footer texts.
                val borderColor = Color.parseColor("#555555")
                val horizontalMargin = dimen(R.dimen.activity_horizontal_margin)
                val verticalMargin = dimen(R.dimen.activity_vertical_margin)
                setPaddingRelative(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin)

                linearLayout {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

                    textView(R.string.app_login_text) {
                        gravity = Gravity.CENTER
                        textColor = borderColor
                        textSize = 30f
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, wrapContent) {
                    // Together with the weights .14 and .2 below, this splits the spare vertical
                    // space among the title, form and footer blocks.
                    weight = .18f
                }

                linearLayout {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER_VERTICAL

                    // Starts hidden; showProgress switches between it and login_form.
                    progressBar {
                        id = login_progress
                        visibility = View.GONE
                    }.lparams(matchParent, wrapContent)

                    scrollView {
                        id = login_form

                        gridLayout {
                            orientation = GridLayout.VERTICAL
                            lateinit var userIdField: EditTextField
                            // dip(8) converts 8 dp to pixels for the current screen, and that
                            // value becomes the padding between each field's icon and its text.
                            with(dip(8)) {
                                val paddingDrawable = this
                                ankoView({ TextInputLayout(it) }, 0) {
                                    visibility = View.VISIBLE
                                    layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

                                    // The user id field is captured in a lateinit so the
                                    // TextWatcher added after both buttons exist can attach to it.
                                    userIdField = ankoView({ EditTextField(it) }, 0) {
                                        id = userid
                                        layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                                        backgroundResource = R.drawable.textinputborder
                                        compoundDrawablePadding = paddingDrawable

                                        setCompoundDrawablesRelativeWithIntrinsicBounds(
                                            R.drawable.ic_person, 0, 0, 0
                                        )
                                        hintResource = R.string.prompt_userId
                                        inputType =
                                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                                        textColorResource = R.color.soho_xi_graphite_3

                                        setBackgroundResource(R.drawable.textinputborder)
                                        setClearButtonMode(
                                            EditTextField.ClearButtonMode.ALWAYS)
                                    }
                                    // The layout's floating hint is turned off, so only the
                                    // EditTextField's own hint is shown.
                                    isHintEnabled = false
                                }

                                space {
                                    layoutParams = LinearLayout.LayoutParams(matchParent, dip(6))
                                }

                                ankoView({ TextInputLayout(it) }, 0) {
                                    visibility = View.VISIBLE
                                    layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                                    ankoView({ EditTextField(it) }, 0) {
                                        id = password
                                        layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                                        backgroundResource = R.drawable.textinputborder
                                        compoundDrawablePadding = paddingDrawable

                                        setCompoundDrawablesRelativeWithIntrinsicBounds(
                                            R.drawable.ic_lock, 0, 0, 0
                                        )
                                        hintResource = R.string.prompt_password
                                        inputType =
                                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                                        textColorResource = R.color.soho_xi_graphite_3

                                        setBackgroundResource(R.drawable.textinputborder)
                                        setClearButtonMode(
                                            EditTextField.ClearButtonMode.ALWAYS)
                                    }
                                    isHintEnabled = false
                                }
                            }

                            space {
                                layoutParams = LinearLayout.LayoutParams(matchParent, dip(20))
                            }

                            // keep the sign in button so the user id field can enable it
                            val signIn = button(
                                R.string.action_sign_in,
                                R.style.AzureButton
                            ) {
                                id = userid_sign_in_button

                                // The button starts disabled and is enabled only by the user id
                                // watcher, or by onCreate when it pre-fills a stored email.
                                isEnabled = false
                                textSize = 20f
                                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                                textAppearance = R.style.Widget_AppCompat_Button_Colored
                            }

                            button(R.string.settings) {
                                id = settings_button
                                backgroundResource = android.R.color.transparent
                                textColor = borderColor
                                textSize = 20f
                                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                                textAppearance = R.style.Widget_AppCompat_Button_Colored
                            }

                            // the sign in button is enabled while the user id field has text
                            userIdField.addTextChangedListener(object : TextWatcher {
                                override fun onTextChanged(
                                    p0: CharSequence?,
                                    p1: Int,
                                    p2: Int,
                                    p3: Int
                                ) {
                                    // The button follows the current text length: typing "a" gives
                                    // 1 and enables it, and clearing the field gives 0 and
                                    // disables it.
                                    signIn.isEnabled = 0 != p0.toString().length
                                }

                                override fun afterTextChanged(p0: Editable?) {}

                                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int,
                                                               p3: Int) {
                                }
                            })
                        }.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, wrapContent) {
                    weight = .14f
                }

                linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.BOTTOM

                    imageView(R.mipmap.ic_infor)
                        .lparams(wrapContent, wrapContent)

                    with(dip(8)) {
                        // The same 8 dp pixel value is used as the bottom margin under both footer
                        // texts.
                        val versionPadding = this
                        textView(theme = R.style.AppTheme) {
                            gravity = Gravity.START or Gravity.LEFT
                            textColor = borderColor
                            textSize = 12f
                            text = getFormattedVersion(context)
                        }.lparams(wrapContent, wrapContent) {
                            bottomMargin = versionPadding
                        }

                        // The year comes from a Joda DateTime built when the view is created,
                        // formatted with the "YYYY" pattern.
                        val copyRight = "\u00a9 " + DateTime().toString("YYYY") + " Example Corp"
                        textView(copyRight, R.style.AppTheme) {
                            gravity = Gravity.END or Gravity.RIGHT
                            textColor = borderColor
                            textSize = 12f
                        }.lparams(matchParent, wrapContent) {
                            bottomMargin = versionPadding
                        }
                    }
                }.lparams(matchParent, wrapContent) {
                    weight = .2f
                }
            }
        }
    }
}
