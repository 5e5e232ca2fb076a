/*
 * Holds one OccupancyLiveData, so its single load lives as long as the ViewModel.
 */
package com.branerix.ezrms.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class OccupancyViewModel(application: Application): AndroidViewModel(application) {
    val data = OccupancyLiveData(application)
}
