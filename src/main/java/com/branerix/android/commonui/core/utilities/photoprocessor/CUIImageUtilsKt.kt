package com.branerix.android.commonui.core.utilities.photoprocessor

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Size
import kotlin.math.roundToInt

/**
 * Rotates the bitmap by given [rotation] angle.
 *
 * @param rotation Angle to rotate.
 * @return Rotated bitmap.
 * */
fun Bitmap.rotate(rotation: Int): Bitmap {
    val matrix =  Matrix()
    matrix.postRotate(rotation.toFloat())
    // A quarter turn swaps width and height in the result. Filtering smooths the resampled pixels.
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * Flips bitmap horizontally and/or vertically based on given parameters.
 *
 * @param horizontal Is bitmap flipped horizontally.
 * @param vertical Is bitmap flipped vertically.
 * @return Flipped bitmap.
 * */
fun Bitmap.flip(horizontal: Boolean, vertical: Boolean): Bitmap {
    val matrix =  Matrix()
    matrix.preScale(if (horizontal) -1f else 1f, if (vertical) -1f else 1f)
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * Calculates cropped size of given size by taking [targetSize] as cropping aspect ratio.
 *
 * @param targetSize Target size that should be used as a center crop reference.
 * @return Cropped size of given builder.
 * */
fun Size.centerCrop(targetSize: Size): Size {
    if (width <= targetSize.width && height <= targetSize.height) {
        // Image is smaller then desired size.
        return this
    }

    val widthAspectRatio = width.toFloat() / height.toFloat()
    val heightAspectRatio = targetSize.width.toFloat() / targetSize.height.toFloat()

    // The result covers the target: one side equals it and the other is at least as large.
    // Example: 4000x3000 against 1920x1080 has ratio 1.33, below 1.78, so the width matches and
    // the result is 1920x1440.
    return if (widthAspectRatio > heightAspectRatio) {
        val croppedWidth = (width.toFloat() * (targetSize.height.toFloat() / height.toFloat())).roundToInt()
        Size(croppedWidth, targetSize.height)
    } else {
        val croppedHeight = (height.toFloat() * (targetSize.width.toFloat() / width.toFloat())).roundToInt()
        Size(targetSize.width, croppedHeight)
    }
}
