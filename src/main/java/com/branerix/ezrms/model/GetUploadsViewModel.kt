/*
 * Owns one GetUploadsLiveData, so the uploads request starts when this view model is created.
 */
package com.branerix.ezrms.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class GetUploadsViewModel(application: Application) : AndroidViewModel(application) {

    val data: GetUploadsLiveData = GetUploadsLiveData(application)

}
