package com.branerix.android.commonui.core.uicomponents

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.Space

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.branerix.android.commonui.core.R
import com.branerix.android.commonui.core.utilities.CUIUtils
import com.branerix.android.commonui.core.utilities.getColorBackwardCompatible

/**
 * ImageView in center of a circle, change the image by setImageResource or setImageDrawable
 * This view has three colors: fillColor, borderColor and tintColor. fillColor is the color filled in the circle;
 * borderColor is the color of the outer circle border; tintColor is the flat color of the image. You may
 * animate the color change by the method animateColorsInt or animateColorsRes.
 * CUIImageViewInCircle is like this: ◎
 */
class CUIImageViewInCircle : ConstraintLayout {
    /**
     * Both paints keep their last color when the matching color field is set to null. onDraw
     * checks the field, not the paint.
     */
    private val fillPaint = Paint()
    private val borderPaint = Paint()
    /**
     * Created at the start of init, before any attribute is applied, because the tintColor setter
     * writes to it.
     */
    private lateinit var imageView: ImageView

    /**
     * The width in px of the outer circle
     */
    @Dimension(unit = Dimension.DP)
    var borderWidth = 0f
        set(value) {
            // The value goes straight into the stroke width and the onDraw radius, with no unit
            // conversion.
            field = value
            borderPaint.strokeWidth = value
            invalidate()
        }

    /**
     * The color of the outer circle
     */
    @ColorInt
    var borderColor: Int? = Color.BLACK
        set(value) {
            // A null is stored, but the paint keeps its old color. onDraw skips the border while
            // the field is null or 0.
            field = value
            if (value != null) {
                borderPaint.color = value
            }
            invalidate()
        }

    /**
     * The color filled in the circle
     */
    @ColorInt
    var fillColor: Int? = null
        set(value) {
            // onDraw skips the fill while the field is null or 0, whatever color the paint still
            // holds.
            field = value
            if (value != null) {
                fillPaint.color = value
            }
            invalidate()
        }

    /**
     * The flat color of the image
     */
    @ColorInt
    var tintColor: Int? = null
        set(value) {
            // A null leaves whatever tint list the image already has. No invalidate here, since
            // the tint is held by the ImageView.
            field = value
            if (value != null) {
                imageView.imageTintList = ColorStateList.valueOf(value)
            }
        }

    constructor(context: Context) : super(context) {
        init(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr, 0)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) {
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true

        // Must come before the attributes are read, because setting tintColor below writes to
        // imageView.
        imageView = ImageView(context)

        attrs?.let {
            val arr = context.obtainStyledAttributes(attrs, R.styleable.CUIImageViewInCircle, defStyle, defStyleRes)

            // The attribute is read in pixels, and the 3dp default is rounded to whole pixels. The
            // no-attrs path keeps it fractional.
            borderWidth = arr.getDimensionPixelSize(
                R.styleable.CUIImageViewInCircle_border_width, CUIUtils.dpToPxRound(context, DEFAULT_BORDER_WIDTH_DP)
            ).toFloat()
            borderColor = arr.getColor(R.styleable.CUIImageViewInCircle_border_color, Color.BLACK)
            val fillColorInt = arr.getColor(R.styleable.CUIImageViewInCircle_fill_color, 0)
            // A color of 0 from XML counts as unset and leaves the field null, so fully
            // transparent cannot be picked here.
            if (fillColorInt != 0) {
                fillColor = fillColorInt
            }
            val tintColorInt = arr.getColor(R.styleable.CUIImageViewInCircle_tint_color, 0)
            if (tintColorInt != 0) {
                tintColor = tintColorInt
            }

            // The image only takes the space left between the paddings on both sides
            var imageWidth = arr.getDimensionPixelSize(R.styleable.CUIImageViewInCircle_image_width, LayoutParams.WRAP_CONTENT)
            var imageHeight = arr.getDimensionPixelSize(R.styleable.CUIImageViewInCircle_image_height, LayoutParams.WRAP_CONTENT)
            // 0.6 is what is left after two 20% spacers (1 - 2 * PADDING_PERCENTAGE). For example,
            // 50px becomes 30px. WRAP_CONTENT is kept as is.
            imageWidth = if (imageWidth != LayoutParams.WRAP_CONTENT) Math.round(imageWidth * 0.6f) else imageWidth
            imageHeight = if (imageHeight != LayoutParams.WRAP_CONTENT) Math.round(imageHeight * 0.6f) else imageHeight

            imageView.layoutParams = LayoutParams(imageWidth, imageHeight)
            // This is null when the attribute is absent, which leaves the image empty.
            setImageDrawable(arr.getDrawable(R.styleable.CUIImageViewInCircle_image_drawable))

            // Recycle only after every attribute has been read from the array.
            arr.recycle()
        } ?: run {
            // Without attrs the image keeps default layout params, and only the border width is
            // set.
            borderWidth = CUIUtils.dpToPx(context, DEFAULT_BORDER_WIDTH_DP)
        }
        ///NOTE: the stroke is drawn centered on the circle path, not inside of it,
        ///so onDraw shrinks the border radius to keep the whole stroke within the view
        borderPaint.style = Paint.Style.STROKE
        borderPaint.isAntiAlias = true
        borderPaint.strokeWidth = borderWidth

        // Adding views to layout
        imageView.id = View.generateViewId()
        // Every child needs an id and must be added before clone(this), so the set can refer to
        // it.
        addView(imageView)

        // Four empty spacers, one per side. Their percent sizes hold the image in the middle 60%
        // of the view.
        val topPadder = Space(context)
        topPadder.id = View.generateViewId()
        val topPadderParams = LayoutParams(0, 0)
        topPadder.layoutParams = topPadderParams
        addView(topPadder)

        val bottomPadder = Space(context)
        bottomPadder.id = Space.generateViewId()
        val bottomPadderParams = LayoutParams(0, 0)
        bottomPadder.layoutParams = bottomPadderParams
        addView(bottomPadder)

        val leftPadder = Space(context)
        leftPadder.id = View.generateViewId()
        val leftPadderParams = LayoutParams(0, 0)
        leftPadder.layoutParams = leftPadderParams
        addView(leftPadder)

        val rightPadder = Space(context)
        rightPadder.id = View.generateViewId()
        val rightPadderParams = LayoutParams(0, 0)
        rightPadder.layoutParams = rightPadderParams
        addView(rightPadder)

        // Adding constraints
        val constraintSet = ConstraintSet()
        // clone copies the children's current params. The constraints below are added on top, and
        // applyTo writes them back.
        constraintSet.clone(this)

        // A spread chain runs spacer, image, spacer from the left edge to the right edge. The
        // vertical chain does the same top to bottom.
        constraintSet.createHorizontalChain(
            ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, intArrayOf(
                leftPadder.id,
                imageView.id,
                rightPadder.id
            ), null, ConstraintSet.CHAIN_SPREAD
        )

        constraintSet.createVerticalChain(
            ConstraintSet.PARENT_ID, ConstraintSet.TOP,
            ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, intArrayOf(
                topPadder.id,
                imageView.id,
                bottomPadder.id
            ), null,ConstraintSet.CHAIN_SPREAD
        )

        // Top and bottom spacers span the full width, and the side spacers sit between them, so
        // every spacer is bounded on both axes.
        constraintSet.connect(topPadder.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(topPadder.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        constraintSet.connect(bottomPadder.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(bottomPadder.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraintSet.connect(leftPadder.id, ConstraintSet.TOP, topPadder.id, ConstraintSet.BOTTOM)
        constraintSet.connect(leftPadder.id, ConstraintSet.BOTTOM, bottomPadder.id, ConstraintSet.TOP)
        constraintSet.connect(rightPadder.id, ConstraintSet.TOP, topPadder.id, ConstraintSet.BOTTOM)
        constraintSet.connect(rightPadder.id, ConstraintSet.BOTTOM, bottomPadder.id, ConstraintSet.TOP)

        // Each spacer takes 20% of the parent's size along its own chain direction.
        constraintSet.constrainPercentWidth(leftPadder.id, PADDING_PERCENTAGE)
        constraintSet.constrainPercentWidth(rightPadder.id, PADDING_PERCENTAGE)
        constraintSet.constrainPercentHeight(topPadder.id, PADDING_PERCENTAGE)
        constraintSet.constrainPercentHeight(bottomPadder.id, PADDING_PERCENTAGE)

        constraintSet.applyTo(this)

        // ViewGroups skip onDraw by default. Without this call, neither circle is drawn.
        setWillNotDraw(false)
    }

    /**
     * ui refresh method, this will be called when invalidate() method is called
     */
    override fun onDraw(canvas: Canvas) {
        // fill the circle
        fillColor?.let { safeFillColor ->
            if (safeFillColor != 0) {
                // The radius is half the shorter side, so the circle fits inside a non-square
                // view.
                canvas.drawCircle(
                    width / 2f, height / 2f, Math.min(width, height) / 2f, fillPaint
                )
            }
        }
        borderColor?.let { safeBorderColor ->
            if (safeBorderColor != 0) {
                // For example, a 100x100 view with a 6px border gives radius 47. The stroke then
                // spans 44 to 50 from the center, just inside the edge.
                canvas.drawCircle(
                    width / 2f, height / 2f, Math.min(width - borderWidth, height - borderWidth) / 2f, borderPaint
                )
            }
        }

        // Children are drawn after onDraw, so the image always sits on top of both circles.
        super.onDraw(canvas)
    }

    /**
     * Kept so that a new color animation can cancel the one still running.
     */
    private var previousAnimator: Animator? = null

    /**
     * Animate to new colors in ints
     * You can pass null to one of the color to indicate this color will not be changed
     * @param fillColor the new fill color
     * @param borderColor the new border color
     * @param tintColor the new tint color
     * @param durationInMillis the animation duration in milliseconds
     */
    fun animateColorsInt(
            @ColorInt fillColor: Int?,
            @ColorInt borderColor: Int?,
            @ColorInt tintColor: Int?,
            durationInMillis: Long = 1000
    ) {
        // Only animatedFraction is read, so the animated float values themselves don't matter.
        val animator = ValueAnimator.ofFloat(1f)

        // Start colors are captured once, at call time. A null field starts from 0, which is
        // transparent black.
        val startingFillColor = this.fillColor ?: 0
        val startingBorderColor = this.borderColor ?: 0
        val startingTintColor = this.tintColor ?: 0

        val argbEvaluator = ArgbEvaluator()

        animator.addUpdateListener {
            // A null target leaves that color untouched for the whole run.
            if (fillColor != null) {
                this.fillColor = argbEvaluator.evaluate(it.animatedFraction, startingFillColor, fillColor) as Int
            }
            if (borderColor != null) {
                this.borderColor = argbEvaluator.evaluate(it.animatedFraction, startingBorderColor, borderColor) as Int
            }
            if (tintColor != null) {
                this.tintColor = argbEvaluator.evaluate(it.animatedFraction, startingTintColor, tintColor) as Int
            }
        }

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)

                // The listeners capture this view. Clearing them on end or cancel drops those
                // references.
                animator.removeAllUpdateListeners()
                animator.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator?) {
                super.onAnimationCancel(animation)

                animator.removeAllUpdateListeners()
                animator.removeAllListeners()
            }
        })

        animator.duration = durationInMillis

        // Cancel before replacing, so two animators never write the same colors. Cancelling also
        // clears the old animator's listeners.
        previousAnimator?.cancel()
        previousAnimator = animator

        animator.start()
    }

    /**
     * Animate to new colors in resources
     * You can pass null to one of the color to indicate this color will not be changed
     * @param fillColor the new fill color
     * @param borderColor the new border color
     * @param tintColor the new tint color
     * @param durationInMillis the animation duration in milliseconds
     */
    fun animateColorsRes(
            @ColorRes fillColor: Int?,
            @ColorRes borderColor: Int?,
            @ColorRes tintColor: Int?,
            durationInMillis: Long = 1000
    ) {
        // Null resource ids stay null, so here too they mean the color is left unchanged.
        animateColorsInt(
            colorResToColorInt(fillColor),
            colorResToColorInt(borderColor),
            colorResToColorInt(tintColor),
            durationInMillis
        )
    }

    @ColorInt
    private fun colorResToColorInt(@ColorRes colorRes: Int?): Int? = colorRes?.run {
        context.resources.getColorBackwardCompatible(this, context.theme)
    }

    /**
     * Transform the imageView to use the new Drawable
     *
     * @param resId The resource identifier of the the drawable.
     * @see setImageDrawable
     */
    fun setImageResource(@DrawableRes resId: Int) {
        // With no tint set, the ImageView loads the resource as it is.
        tintColor?.let { tint ->
            // Tint a mutated copy of the drawable so the shared resource stays untouched
            val drawable = context?.getDrawable(resId)?.mutate()
            // If the drawable can't be loaded, this falls back to the ImageView's own loading.
            drawable?.let {
                drawable.setTint(tint)
                imageView.setImageDrawable(drawable)
            } ?: imageView.setImageResource(resId)
        } ?: imageView.setImageResource(resId)
    }

    /**
     * Transform the imageView to use the new Drawable
     *
     * @param drawable The drawable to show, or null to clear the image.
     * @see setImageResource
     */
    fun setImageDrawable(drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
    }

    /**
     * Transform the imageView to use the new Bitmap
     *
     * @param bitmap The bitmap to use to populate the ImageView
     * @see setImageDrawable
     * @see setImageResource
     */
    fun setImageBitmap(bitmap: Bitmap?) {
        imageView.setImageBitmap(bitmap)
    }

    companion object {
        private const val DEFAULT_BORDER_WIDTH_DP = 3f
        private const val PADDING_PERCENTAGE = 0.2f
    }
}
