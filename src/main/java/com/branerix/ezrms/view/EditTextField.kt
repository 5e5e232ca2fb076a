/*
 * Extends the app-compat edit text with a clear icon drawn at its right edge and a touch area that
 * empties the field. Each onDraw decides from the mode whether the icon shows, computes its bounds
 * and, as a side effect, widens or restores the right padding so the text does not run under the
 * icon. onTouchEvent reads that padding back: a release inside the widened area clears the text
 * and error, so touch handling depends on a draw having happened first. The mode and icon come
 * from XML attributes, and the mode can be changed later.
 */
package com.branerix.ezrms.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import com.branerix.ezrms.R

class EditTextField : AppCompatEditText {

    private var mContext: Context? = null
    private var mPaint: Paint? = null
    private var mClearButton: Drawable? = null
    private var mClearButtonMode: ClearButtonMode? = null
    /**
     * Right padding at construction, the base that setPadding adds the icon's space to.
     */
    private var mInitPaddingRight: Int = 0
    /**
     * Gap on each side of the icon in pixels; dp2px works here because the super constructor has
     * already set up the resources.
     */
    private var mButtonPadding: Int = dp2px(3f)


    enum class ClearButtonMode {
        NEVER,
        ALWAYS,
        WHILEEDITING,
        UNLESSEDITING
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attributeSet: AttributeSet?) {
        this.mContext = context
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.EditTextField)
        // The clearButtonMode attribute selects the mode. Missing or unknown values fall back to
        // NEVER.
        when (array.getInteger(R.styleable.EditTextField_clearButtonMode, 0)) {
            1 -> mClearButtonMode = ClearButtonMode.ALWAYS
            2 -> mClearButtonMode = ClearButtonMode.WHILEEDITING
            3 -> mClearButtonMode = ClearButtonMode.UNLESSEDITING
            else -> mClearButtonMode = ClearButtonMode.NEVER
        }
        // The clearButtonDrawable attribute is the clear icon, defaulting to ic_clear.
        val clearIconId = array.getResourceId(R.styleable.EditTextField_clearButtonDrawable, R.drawable.ic_clear)
        array.recycle()
        mClearButton = getDrawableCompat(clearIconId)
        mPaint = Paint()
        mPaint?.isAntiAlias = true
        mInitPaddingRight = paddingRight
    }

    /**
     * UNLESSEDITING falls into the else branch, which neither draws nor changes the padding.
     * WHILEEDITING shows the icon only while the field is focused and holds text.
     */
    private fun buttonManager(canvas: Canvas) {
        if (mClearButtonMode != null) {
            when (mClearButtonMode) {
                ClearButtonMode.NEVER -> {
                    drawBitmap(canvas, getRect(false))
                }
                ClearButtonMode.ALWAYS -> {
                    drawBitmap(canvas, getRect(true))
                }
                ClearButtonMode.WHILEEDITING -> {
                    drawBitmap(canvas, getRect(hasFocus() && !text.isNullOrEmpty() && text!!.isNotEmpty()))
                }
                else -> {}
            }
        } else {
            drawBitmap(canvas, getRect(false))
        }
    }

    /**
     * With a 48 px icon and 8 px gaps, the right padding becomes the initial value plus 64; hiding
     * the icon restores the initial value.
     */
    private fun setPadding(isShow: Boolean) {
        var space = 0
        if (isShow) {
            space = mButtonPadding + mButtonPadding + mClearButton!!.minimumWidth
        }
        val mPaddingRight = mInitPaddingRight + space
        super.setPadding(paddingLeft, paddingTop, mPaddingRight, paddingBottom)
    }

    /**
     * Example: width 600, no scroll, 8 px gaps and a 48 px icon give right 584 and left 536,
     * centered vertically. Adding scrollX keeps the icon at the visible edge when the text scrolls
     * sideways. A hidden icon gets an empty rect.
     */
    private fun getRect(isShow: Boolean): Rect {
        var right = 0
        var left = 0
        var top = 0
        var bottom = 0
        if (isShow) {
            right = measuredWidth + scrollX - mButtonPadding - mButtonPadding
            left = right - mClearButton!!.minimumWidth
            top = (measuredHeight - mClearButton!!.minimumHeight) / 2
            bottom = top +mClearButton!!.minimumHeight
        }
        setPadding(isShow)
        return Rect(left, top, right, bottom)
    }

    private fun drawBitmap(canvas: Canvas, rect: Rect?) {
        if (rect != null) {
            mClearButton?.bounds = rect
            mClearButton?.draw(canvas)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        buttonManager(canvas)
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val x = event.x
            // A release in the right padding clears the text and error while the icon is shown,
            // which is when the padding holds the icon's space.
            val buttonStart = measuredWidth - paddingRight
            if (x - buttonStart >= 0 && paddingRight > mInitPaddingRight) {
                error = null
                setText("")
            }
        }
        return super.onTouchEvent(event)
    }

    private fun getDrawableCompat(resourceId: Int): Drawable {
        return resources.getDrawable(resourceId, mContext?.theme)
    }

    /**
     * Takes dp and stores pixels; the change shows on the next draw.
     */
    fun setButtonPadding(buttonPadding: Int) {
        this.mButtonPadding = dp2px(buttonPadding.toFloat())
    }

    /**
     * Takes effect on the next draw, which also resets the padding.
     */
    fun setClearButtonMode(clearButtonMode: ClearButtonMode) {
        this.mClearButtonMode = clearButtonMode
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 2.75 gives 8.25 + 0.5 = 8.75, truncated to 8.
     */
    fun dp2px(dipValue: Float): Int {
        val scale = resources.displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }



}
