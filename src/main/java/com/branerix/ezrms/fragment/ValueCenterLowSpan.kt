/*
 * Line background span that draws a fixed string centered below the bottom of each line it covers,
 * using the line's own Paint.
 */
package com.branerix.ezrms.fragment

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.LineBackgroundSpan
import com.branerix.ezrms.utils.toDip

class ValueCenterLowSpan(private val value: String) : LineBackgroundSpan {
    override fun drawBackground(canvas: Canvas, p: Paint, left: Int, right: Int,
                                top: Int, baseline: Int, bottom: Int,
                                charSequence: CharSequence, start: Int, end: Int,
                                lnum: Int) {
        // The Paint is shared with the text, so its size is saved here and restored after drawing.
        val textSize = p.textSize

        if (value.isNotEmpty()) {
            p.textSize = toDip(10f)
        }

        val bound = Rect()
        p.getTextBounds(value, 0, value.length, bound)

        // Centered horizontally on the line, drawn below its bottom
        val xAfter: Float = (left + right) / 2f - bound.width() / 2f
        // For example, bottom 100 and a bound height of 20 give baseline 125, which keeps the text
        // clear of the line.
        val baseLine = bottom + bound.height()*1.25f
        canvas.drawText(value, xAfter, baseLine, p)
        p.textSize = textSize
    }

}
