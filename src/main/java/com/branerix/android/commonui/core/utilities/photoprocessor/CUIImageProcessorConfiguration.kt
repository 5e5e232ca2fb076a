package com.branerix.android.commonui.core.utilities.photoprocessor

import android.util.Size

/**
 * Configuration class for [CUIImageUtils.processDataUri] and [CUIImageUtils.processFile].
 *
 * @property targetSize If this is set and image's dimensions is larger than given size,
 * image will be resized to meet this size. Default size is (1920, 1080).
 * @property croppingSetting Describes if image will be cropped and what is the cropping type.
 * For more information see [CUIPhotoProcessorCroppingSetting].
 * */
data class CUIImageProcessorConfiguration(
    val targetSize: Size? = Size(1920, 1080),
    val croppingSetting: CUIPhotoProcessorCroppingSetting = CUIPhotoProcessorCroppingSetting.NONE
)
