/*
 * Checks how CUIImageUtils decodes JPEG files and file Uris for a CUIImageProcessorConfiguration
 * target, and checks the Size.centerCrop, Bitmap.rotate and Bitmap.flip helpers. photo writes a
 * blank JPEG of a given stored size into the app cache and can stamp an EXIF orientation on it.
 * The tests decode such files and compare only the width and height of the result, through size.
 */
package com.branerix.android.commonui

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageProcessorConfiguration
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageUtils
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIPhotoProcessorCroppingSetting
import com.branerix.android.commonui.core.utilities.photoprocessor.centerCrop
import com.branerix.android.commonui.core.utilities.photoprocessor.flip
import com.branerix.android.commonui.core.utilities.photoprocessor.rotate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Job 26: image processing (sampling, EXIF rotation, centre crop) and the bitmap helpers. */
@RunWith(RobolectricTestRunner::class)
class ImageUtilsTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** A camera photo: a JPEG of the given stored size, with an EXIF orientation when given. */
    private fun photo(name: String, width: Int, height: Int, orientation: Int? = null): File {
        val file = File(app.cacheDir, "$name.jpg")
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file)
        // ExifInterface edits an existing file, so the tag is set after the JPEG is written and
        // saveAttributes writes it back.
        if (orientation != null) {
            ExifInterface(file.path).apply {
                setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
                saveAttributes()
            }
        }
        return file
    }

    /**
     * A null bitmap gives a null size, so a failed decode compares against null.
     */
    private fun size(bitmap: Bitmap?) = bitmap?.let { Size(it.width, it.height) }

    @Test
    fun photosAreSampledDownTurnedUprightAndReadFromAUri() {
        val config = CUIImageProcessorConfiguration(Size(960, 540))
        // The expected 1000x750 is the photo divided by 4; dividing by 8 would give 500x375, below
        // the 960x540 target.
        assertEquals(Size(1000, 750), size(CUIImageUtils.processFile(photo("landscape", 4000, 3000), config)))
        // stored sideways, shown upright
        val portrait = photo("portrait", 4000, 3000, ExifInterface.ORIENTATION_ROTATE_90)
        // Only halved here: measured upright as 3000x4000, a quarter would be 750x1000, narrower
        // than 960, so the half, 2000x1500, is turned to 1500x2000.
        assertEquals(Size(1500, 2000), size(CUIImageUtils.processFile(portrait, config)))
        val uri = Uri.fromFile(photo("small", 800, 600, ExifInterface.ORIENTATION_ROTATE_270))
        // With the default configuration the 800x600 photo keeps its size, and only the 270-degree
        // turn swaps its sides.
        assertEquals(Size(600, 800), size(CUIImageUtils.processDataUri(app, uri, CUIImageProcessorConfiguration())))
    }

    @Test
    fun samplingAndCropRulesAndUnreadableFiles() {
        // a centre crop to the target's shape needs the whole target covered
        assertEquals(Size(1920, 1440), Size(4000, 3000).centerCrop(Size(1920, 1080)))
        // All three results are the source scaled to cover the target rather than the cut itself:
        // 4000x2700 times the larger of 1080/4000 and 1080/2700, which is 0.4, gives 1600x1080,
        // while a source that is already smaller, such as 800x600, is kept.
        assertEquals(Size(1600, 1080), Size(4000, 2700).centerCrop(Size(1080, 1080)))
        assertEquals(Size(800, 600), Size(800, 600).centerCrop(Size(1920, 1080)))
        val crop = CUIImageProcessorConfiguration(Size(1080, 1080), CUIPhotoProcessorCroppingSetting.CROP_CENTER)
        // The decode is at half size, 2000x1350; a quarter, 1000x675, would fall short of 1080 on
        // both sides.
        assertEquals(Size(2000, 1350), size(CUIImageUtils.processFile(photo("wide", 4000, 2700), crop)))
        // no target: the photo keeps its size; flipped photos keep their size
        val flipped = photo("flipped", 4000, 3000, ExifInterface.ORIENTATION_FLIP_HORIZONTAL)
        assertEquals(Size(4000, 3000), size(CUIImageUtils.processFile(flipped, CUIImageProcessorConfiguration(null))))

        val bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        // A quarter turn swaps width and height; a half turn and a flip keep them.
        assertEquals(Size(200, 300), size(bitmap.rotate(90)))
        assertEquals(Size(300, 200), size(bitmap.rotate(180)))
        assertEquals(Size(300, 200), size(bitmap.flip(horizontal = true, vertical = true)))

        // A file that does not exist yields null rather than an exception.
        assertNull(CUIImageUtils.processFile(File(app.cacheDir, "missing.jpg"), CUIImageProcessorConfiguration()))
    }
}
