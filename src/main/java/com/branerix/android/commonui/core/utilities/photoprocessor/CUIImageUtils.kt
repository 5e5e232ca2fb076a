package com.branerix.android.commonui.core.utilities.photoprocessor

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import com.branerix.android.commonui.core.R
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlin.math.roundToInt

/**
 * Util object that helps to process images.
 * */
object CUIImageUtils {

    private const val IMAGE_UTILS_TAG = "CUIImageUtils"

    /**
     * Processes bitmap data from given [dataUri] and apply given [configuration].
     *
     * @param appContext Context of the main process.
     * @param dataUri Uri of the bitmap data.
     * @param configuration Given configuration.
     * @see [processImage]
     * */
    fun processDataUri(
        appContext: Context,
        dataUri: Uri,
        configuration: CUIImageProcessorConfiguration
    ): Bitmap? {
        return processImage(configuration) {
            appContext.contentResolver.openInputStream(dataUri)?.buffered()
        }
    }

    /**
     * Processes bitmap data from given [file] and apply given [configuration].
     *
     * @param file File that contains bitmap data.
     * @param configuration Given configuration.
     * @see [processImage]
     * */
    fun processFile(file: File, configuration: CUIImageProcessorConfiguration): Bitmap? {
        return processImage(configuration) {
            FileInputStream(file).buffered()
        }
    }

    /**
     * Processes bitmap by given [inputStreamCreator] and apply given [configuration].
     *
     * @param configuration Configuration.
     * @param inputStreamCreator Creator function to process bitmap.
     * */
    fun processImage(
        configuration: CUIImageProcessorConfiguration,
        inputStreamCreator: () -> BufferedInputStream?
    ): Bitmap? {
        var resultBitmap: Bitmap? = null
        try {
            val sizeOptions = BitmapFactory.Options()
            // The creator runs three times and must return a fresh stream from the start each
            // time. The bounds decode, the Exif read and the pixel decode each consume the stream
            // they get and close it through use.
            inputStreamCreator.invoke()?.use {
                // This pass reads only the header, filling outWidth and outHeight without
                // allocating pixels. The same options are reused for the full decode, so the flag
                // is cleared right after.
                sizeOptions.inJustDecodeBounds = true
                BitmapFactory.decodeStream(it, null, sizeOptions)
                sizeOptions.inJustDecodeBounds = false
            }

            // This is null when the creator returns null, and then no rotation or flip is applied.
            // An Exif read failure falls back to undefined instead of failing the whole call.
            val exifRotationOrientation = inputStreamCreator.invoke()?.use {
                try {
                    val exifInterface = ExifInterface(it)
                    return@use exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED
                    )
                } catch (e: IOException) {
                    e.printStackTrace()
                    ExifInterface.ORIENTATION_UNDEFINED
                }
            }

            resultBitmap = inputStreamCreator.invoke()?.use {
                val configSize = configuration.targetSize
                // Sampling happens only when a target is set and a stored dimension exceeds it.
                // outWidth and outHeight describe the image before Exif rotation.
                if (configSize != null && (sizeOptions.outWidth > configSize.width || sizeOptions.outHeight > configSize.height)) {
                    // For quarter turns the size is swapped into display orientation before
                    // cropping. It is swapped back when passed on, because sampling is measured
                    // against the stored dimensions.
                    if (exifRotationOrientation == ExifInterface.ORIENTATION_ROTATE_90 || exifRotationOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        var sizeData = Size(sizeOptions.outHeight, sizeOptions.outWidth)
                        if (configuration.croppingSetting == CUIPhotoProcessorCroppingSetting.CROP_CENTER) {
                            sizeData = sizeData.centerCrop(configSize)
                        } else {
                            sizeData = configSize
                        }
                        addInSampleOptions(sizeOptions, sizeData.height, sizeData.width)
                    } else {
                        var sizeData = Size(sizeOptions.outWidth, sizeOptions.outHeight)
                        if (configuration.croppingSetting == CUIPhotoProcessorCroppingSetting.CROP_CENTER) {
                            sizeData = sizeData.centerCrop(configSize)
                        } else {
                            sizeData = configSize
                        }
                        addInSampleOptions(sizeOptions, sizeData.width, sizeData.height)
                    }
                }
                // decodeStream returns null when the data can't be decoded. Only the five
                // orientations below change the bitmap; any other value leaves it as decoded.
                var newBitmap: Bitmap? = BitmapFactory.decodeStream(it, null, sizeOptions)

                if (newBitmap != null) {
                    when (exifRotationOrientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> {
                            newBitmap = newBitmap.rotate(90)
                        }
                        ExifInterface.ORIENTATION_ROTATE_180 -> {
                            newBitmap = newBitmap.rotate(180)
                        }
                        ExifInterface.ORIENTATION_ROTATE_270 -> {
                            newBitmap = newBitmap.rotate(270)
                        }
                        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                            newBitmap = newBitmap.flip(horizontal = true, vertical = false)
                        }
                        ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                            newBitmap = newBitmap.flip(horizontal = false, vertical = true)
                        }
                    }
                }
                return@use newBitmap
            }
        } catch (e: Exception) {
            // Any failure is only printed, and the call returns null. This includes a missing file
            // or a URI that can't be opened.
            e.printStackTrace()
        }

        return resultBitmap
    }

    /**
     * Attempts to open user gallery images.
     * Should be called inside activity context.
     *
     * @param activity Activity context.
     * @param requestCode Request code that should be used to get the callback.
     * @return True if dialog can be created.
     * */
    fun pickImage(activity: Activity, requestCode: Int): Boolean {
        val pickPhotoIntent = Intent(Intent.ACTION_GET_CONTENT)
        pickPhotoIntent.type = "image/*"
        try {
            activity.startActivityForResult(pickPhotoIntent, requestCode)
            return true
        } catch (e: ActivityNotFoundException) {
            // No app handles the image picker intent, so the dialog explains it and false is
            // returned.
            AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.cui_core_photo_gallery_not_found)
                .setPositiveButton(android.R.string.ok, PickImageErrorClickListener)
                .show()
        }
        return false
    }

    /**
     * Set the SampleSize for the Options that shall be used to decode a Bitmap.
     * This calculates a scaling fact like 1 (which means don't scale), 2 (which means scale to half of the size),
     * 4 (which means scale to quarter of the size) and so on so that the decoded bitmap is smaller or as big as the
     * requiredWidth and requiredHeight.
     *
     *
     * The Options decode the header of a Bitmap so that the scaling can be determined
     * as well as the size of the Bitmap (`bitmapHeight` and `bitmapWidth`).
     *
     *
     * If either `requiredHeight` or `requiredWidth` is null, the options will
     * have its inSampleSize to `1` (if it is `0`).
     *
     *
     * If the `requiredWidth` or the `requiredHeight` is 0, the sampleSize will not be recalculated.
     *
     *
     * Note: This method does not set the decode options for the Bitmap.
     * The Options.inJustDecodeBounds is not changed and just used to decode the header.
     *
     * @param options The Options that will be used to decode the actual image. inSampleSize will be set on this.
     * @param requiredWidth   The required width of the Bitmap.
     * @param requiredHeight  The required height of the Bitmap.
     * @return The given Options.
     */
    @Suppress("DEPRECATION")
    fun addInSampleOptions(
        options: BitmapFactory.Options,
        requiredWidth: Int?,
        requiredHeight: Int?
    ): BitmapFactory.Options {

        if (requiredHeight != null && requiredWidth != null) {
            // A zero requirement would keep the doubling loop's condition true forever.
            if (requiredWidth == 0 || requiredHeight == 0) {
                Log.e(IMAGE_UTILS_TAG, "Required width or height is 0.")
                return options
            }

            val bitmapHeight = options.outHeight
            val bitmapWidth = options.outWidth

            // Both being zero means the bounds were never decoded into these options.
            if (bitmapHeight == 0 && bitmapWidth == 0) {
                Log.e(
                    IMAGE_UTILS_TAG,
                    "Options.outHeight and Options.outWidth are both 0. These" +
                            "values should contain the real Bitmap's size. Use Options.inJustDecodeBounds."
                )
                return options
            }

            var inSampleSize = 1

            if (bitmapHeight > requiredHeight || bitmapWidth > requiredWidth) {
                val halfHeight = bitmapHeight / 2
                val halfWidth = bitmapWidth / 2
                // The loop doubles while halving again still leaves both sides at or above the
                // requirement. Example: 4000x3000 against 1920x1080 gives 2, decoding about
                // 2000x1500.
                while (halfHeight / inSampleSize >= requiredHeight && halfWidth / inSampleSize >= requiredWidth) {
                    inSampleSize *= 2
                }
            }
            options.inSampleSize = inSampleSize
        } else if (options.inSampleSize == 0) {
            options.inSampleSize = 1
        }

        return options
    }
}

/**
 * Default onClick implementation for a pick image alert dialog - does nothing.
 * */
private object PickImageErrorClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Do nothing
    }
}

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

    val sourceAspectRatio = width.toFloat() / height.toFloat()
    val targetAspectRatio = targetSize.width.toFloat() / targetSize.height.toFloat()

    // The result covers the target: one side equals it and the other is at least as large.
    // Example: 4000x3000 against 1920x1080 has ratio 1.33, below 1.78, so the width matches and
    // the result is 1920x1440.
    return if (sourceAspectRatio > targetAspectRatio) {
        val croppedWidth = (width.toFloat() * (targetSize.height.toFloat() / height.toFloat())).roundToInt()
        Size(croppedWidth, targetSize.height)
    } else {
        val croppedHeight = (height.toFloat() * (targetSize.width.toFloat() / width.toFloat())).roundToInt()
        Size(targetSize.width, croppedHeight)
    }
}
