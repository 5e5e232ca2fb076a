package com.branerix.android.commonui.menu.model

import android.graphics.Color
import android.os.Parcelable

import androidx.annotation.StyleRes

import com.branerix.android.commonui.menu.R

import kotlinx.android.parcel.Parcelize

/**
 * a model of the parameters used by a menu root fragment in order for it to display properly.
 */
@Parcelize
data class CUIMenuRootFragmentConfiguration(

    var currentRootMenuFragmentTag: String? = null,
    var defaultName: String? = null,
    var defaultDescription: String? = null,

    var favoritesEnabled: Boolean = true,
    var editModeActive: Boolean = false,
    var statusBarPadding: Boolean = true,
    var showFolderCounter: Boolean = true,

    var color: Int = Color.WHITE,

    @StyleRes
    var themeResourceId: Int = R.style.SohoXi

) : Parcelable
