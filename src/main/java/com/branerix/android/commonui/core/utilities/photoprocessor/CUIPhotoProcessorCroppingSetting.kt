package com.branerix.android.commonui.core.utilities.photoprocessor

/**
 * The cropping choice of
 * [CUIImageProcessorConfiguration.croppingSetting].
 */
enum class CUIPhotoProcessorCroppingSetting {
    /** The image keeps its aspect ratio and is only scaled down to the target size. */
    NONE,
    /** The image is sized to cover the target size, for a crop around its center. */
    CROP_CENTER
}
