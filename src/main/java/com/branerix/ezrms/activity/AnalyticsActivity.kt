/*
 * Shows a screen where the user turns analytics on or off and hands that choice back to the
 * launching activity. The companion `show` draws the logo drawable into a bitmap, compresses it to
 * WEBP bytes and packs them into the launch intent with the enabled flag, title, description and
 * theme. `onCreate` reads these extras back to theme and fill the layout. The result intent is
 * registered once with the starting flag and then only updated by the switch, so whatever the
 * switch shows when the activity finishes is what the caller gets.
 */
package com.branerix.ezrms.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.branerix.ezrms.R
import java.io.ByteArrayOutputStream
import java.io.Serializable

class AnalyticsActivity : AppCompatActivity() {

    companion object {
        const val ANALYTICS_RESULT_CODE = 5

        const val ANALYTICS_REQUEST_LOGO_BITMAP_BYTE_ARRAY = "Logo drawable"
        const val ANALYTICS_REQUEST_ENABLED = "Analytics enabled"
        const val ANALYTICS_RESULT_CHECKED_EXTRA  = "Analytics checked"
        const val ANALYTICS_REQUEST_TITLE = "Analytics title"
        const val ANALYTICS_DESCRIPTION = "Analytics description"
        const val ANALYTICS_THEME = "Analytics theme"

        fun show(activity: Activity, logo: Drawable, analyticsEnabled: Boolean, title: String?, description: String?, theme: Int?, requestCode: Int) {
            val intent = Intent(activity, AnalyticsActivity::class.java)
            // The drawable must report a positive intrinsic width and height, because they become
            // the bitmap size.
            val bm = Bitmap.createBitmap(logo.intrinsicWidth, logo.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bm)
            // Bounds must cover the whole canvas before drawing, otherwise the drawable renders
            // into an empty rectangle and the bitmap stays blank.
            logo.setBounds(0, 0, canvas.width, canvas.height)
            logo.draw(canvas)
            // The buffer starts at the uncompressed size, so the compressed output should fit
            // without regrowing; `use` closes the stream after the activity is started.
            ByteArrayOutputStream(bm.allocationByteCount).use { byteArrayStream ->
                bm.compress(Bitmap.CompressFormat.WEBP, 100, byteArrayStream)
                intent.putExtra(ANALYTICS_REQUEST_LOGO_BITMAP_BYTE_ARRAY, byteArrayStream.toByteArray())
                intent.putExtra(ANALYTICS_REQUEST_ENABLED, analyticsEnabled)
                intent.putExtra(ANALYTICS_REQUEST_TITLE, title)
                intent.putExtra(ANALYTICS_DESCRIPTION, description)
                // The cast picks the `Serializable` overload so a null theme can be stored; a
                // missing or null theme then reads back as 0 in `onCreate`.
                intent.putExtra(ANALYTICS_THEME, theme as Serializable?)
                activity.startActivityForResult(intent, requestCode)
            }
        }
    }

    /**
     * Kept as a field so the switch listener can keep updating the same intent after it is passed
     * to `setResult`.
     */
    private val mResult = Intent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A value of 0 means no theme was given. The theme must be applied before `setContentView`
        // so the layout inflates with it.
        val theme : Int = intent.getIntExtra(ANALYTICS_THEME, 0)
        if (theme != 0) {
            setTheme(theme)
        }

        setContentView(R.layout.activity_analytics)

        val logo: ByteArray? = intent.getByteArrayExtra(ANALYTICS_REQUEST_LOGO_BITMAP_BYTE_ARRAY)
        val imageView = findViewById<ImageView>(R.id.analytics_icon)
        // Without logo bytes, the image view is removed from the layout instead of being left
        // empty.
        if (logo != null) {
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(logo, 0, logo.size))
        } else {
            imageView.visibility = View.GONE
        }

        val title = intent.getStringExtra(ANALYTICS_REQUEST_TITLE)
        // A null title or description leaves the layout's own text in place.
        if (title != null) {
            findViewById<TextView>(R.id.analytics_header).text = title
        }

        val description = intent.getStringExtra(ANALYTICS_DESCRIPTION)
        if (description != null) {
            findViewById<TextView>(R.id.analytics_description).text = description
        }

        val textView: TextView = findViewById(R.id.analytics_privacy_policy)
        // The visible link text comes from a localized string resource, wrapped in an anchor for
        // HTML parsing.
        val source = "<a href=\"http://www.vendor.example/company/privacy/\">" + getString(R.string.analytics_privacy_policy) + "</a>";
        // API 24 and later need the flags overload; older releases only have the single-argument
        // form.
        textView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT)
        else
            Html.fromHtml(source)
        // Without this movement method the parsed anchor is shown but cannot be tapped.
        textView.movementMethod = LinkMovementMethod.getInstance()

        val switch: Switch = findViewById(R.id.analytics_switch)
        // A caller that omits the flag gets the switch turned on.
        val isAnalyticsEnabled = intent.getBooleanExtra(ANALYTICS_REQUEST_ENABLED, true)
        switch.isChecked = isAnalyticsEnabled
        // The result is set before any interaction, so leaving by Back still returns the starting
        // value with `ANALYTICS_RESULT_CODE`.
        mResult.putExtra(ANALYTICS_RESULT_CHECKED_EXTRA, isAnalyticsEnabled)
        setResult(ANALYTICS_RESULT_CODE, mResult)
        switch.setOnCheckedChangeListener { _, checked ->
            mResult.putExtra(ANALYTICS_RESULT_CHECKED_EXTRA, checked)
        }

        val continueButton: Button = findViewById(R.id.analytics_continue_button)
        continueButton.setOnClickListener {
            // Finishing delivers `mResult` with the latest switch state to the caller.
            finish()
        }
    }
}
