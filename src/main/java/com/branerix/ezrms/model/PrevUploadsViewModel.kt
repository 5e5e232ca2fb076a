/*
 * Holds one PrevUploadsLiveData, so its single load lives as long as the ViewModel.
 */
package com.branerix.ezrms.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class PrevUploadsViewModel(application: Application): AndroidViewModel(application) {
    val data = PrevUploadsLiveData(application)
}
