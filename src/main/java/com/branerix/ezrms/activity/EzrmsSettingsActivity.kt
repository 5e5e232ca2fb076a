/*
 * Builds a settings screen in code with Anko: a drawer layout holding an app bar with a toolbar,
 * and a padded form with one single-line field for the server key. On creation the stored key is
 * loaded into the field. A text watcher shows the toolbar's save item only while the upper-cased
 * input differs from that loaded key. Saving accepts an empty key or one found in
 * ServerUtils.serverIdToAddress, stores it with setServerHostKey, and then leaves the same way
 * back navigation does: it ends the task and starts EzrmsLoginActivity with a slide animation.
 */
package com.branerix.ezrms.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.branerix.ezrms.R
import com.branerix.ezrms.utils.ScreenNames
import com.branerix.ezrms.utils.ServerUtils
import com.branerix.ezrms.utils.SnackType
import com.branerix.ezrms.utils.getServerHostKey
import com.branerix.ezrms.utils.registerScreenView
import com.branerix.ezrms.utils.setServerHostKey
import com.branerix.ezrms.utils.showTopSnackBar

import org.jetbrains.anko.below
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.editText
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent

class EzrmsSettingsActivity : AppCompatActivity() {

    /**
     * View ids assigned to the built layout; settings_appbar lets the form be placed below the app
     * bar, and settings_lt is the view handed to showTopSnackBar for error messages.
     */
    companion object Ids {
        const val settings_lt = 1
        const val settings_appbar = 2
    }
    private var mToolbar: Toolbar? = null

    private var serverKeyTxt: EditText? = null
    private val TAG = EzrmsSettingsActivity::class.java.simpleName
    /**
     * Key as read at creation; the text watcher compares the current input against it, and it is
     * never refreshed because a successful save closes the screen.
     */
    private var hostKeyResult: String? = null
    private var appBar: View? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        ankoView({ DrawerLayout(it) }, theme = 0) {
            id= settings_lt
            relativeLayout{
                ankoView({ AppBarLayout(it) }, theme = R.style.ThemeOverlay_AppCompat_Light) {
                    id = settings_appbar

                    setExpanded(true)
                    fitsSystemWindows = true
                    mToolbar = ankoView({ Toolbar(it) }, theme = 0) {
                        layoutParams = RelativeLayout.LayoutParams(
                            matchParent,
                            wrapContent
                        )
                    }
                    appBar = this
                    layoutParams = RelativeLayout.LayoutParams(
                        matchParent,
                        wrapContent
                    )
                }

                linearLayout {
                    orientation = LinearLayout.VERTICAL
                    topPadding = dimen(R.dimen.activity_vertical_margin)
                    bottomPadding = dimen(R.dimen.activity_vertical_margin)
                    leftPadding = dimen(R.dimen.activity_horizontal_margin)
                    rightPadding = dimen(R.dimen.activity_horizontal_margin)

                    textView {
                        text = resources.getString(R.string.server_address)
                        layoutParams = LinearLayout.LayoutParams(
                            matchParent,
                            wrapContent
                        )
                    }
                    editText {
                        singleLine = true
                        layoutParams = LinearLayout.LayoutParams(
                            matchParent,
                            wrapContent
                        )
                    }.apply {
                        serverKeyTxt = this
                    }

                }.lparams(width = matchParent, height = matchParent) {
                    // Positions the form under the app bar by its id, which is why the app bar's
                    // id is set to settings_appbar above.
                    below(settings_appbar)

                }
            }
        }

        // Reads the saved key before it is copied into the field, so the watcher attached later
        // does not react to this initial fill.
        hostKeyResult = getServerHostKey(applicationContext)

        serverKeyTxt?.text?.clear()
        serverKeyTxt?.text?.append(hostKeyResult)

        // The toolbar becomes the action bar here, so the save menu from onCreateOptionsMenu is
        // inflated into mToolbar's menu, which the watcher then reads.
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.settings)

        serverKeyTxt?.addTextChangedListener(
            object: TextWatcher {
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    //toggle visibility of menu save icon if the server key has changed from the one coming in
                    val saveItem = mToolbar?.menu?.getItem(0)
                    if (saveItem != null) {
                        // Only the input is upper-cased: with a loaded key of "AB", typing "ab"
                        // hides save, while "abc" shows it.
                        saveItem.isVisible = hostKeyResult != p0.toString().toUpperCase()
                    }

                }
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
                override fun afterTextChanged(p0: Editable?) {
                }
            }
        )
        // Logs this screen to analytics under LOGIN_SETTINGS.
        registerScreenView(this, ScreenNames.LOGIN_SETTINGS, firebaseAnalytics)
    }

    override fun onBackPressed() {
        // Ends this task and then starts the login screen, so back navigation never returns here.
        finishAndRemoveTask()
        startActivity(Intent(this, EzrmsLoginActivity::class.java))
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        //the save icon stays hidden until the server key changes
        val saveItem: MenuItem = menu.getItem(0)
        saveItem.isVisible = false
        return true
    }

    /**
     * Returns true only for the home button; the save branch falls through to the final return
     * false.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            R.id.save -> {
                // The stored key is the trimmed-of-nothing, upper-cased field text; a null field
                // yields the text "NULL" through toString on a null receiver.
                val serverId = serverKeyTxt?.text.toString().toUpperCase()
                Log.d(TAG, "will try to store $serverId")
                if (serverId.isEmpty()) {//special case to remove it
                    setServerId(serverId)
                }
                else {//server id has to be valid
                    // Looks up the upper-cased id; an id with no entry or an empty address shows
                    // an error snackbar and leaves the screen open for correction.
                    val address = ServerUtils.serverIdToAddress[serverId]
                    if (address.isNullOrEmpty()) {
                        showTopSnackBar(settings_lt, R.string.serverIdNotFound, SnackType.ERROR)
                    }
                    else
                        setServerId(serverId)
                }
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }

        }
        return false
    }


    /**
     * Persists the key and then reuses onBackPressed, so every successful save closes this screen
     * and reopens the login screen.
     */
    private fun setServerId(serverId: String) {
        setServerHostKey(applicationContext, serverId);
        Log.d(TAG, "stored $serverId")
        onBackPressed()
    }
}
