/*
 * Owns one CompLiveData, whose request starts when this view model is constructed.
 */
package com.branerix.ezrms.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class CompViewModel(application: Application) : AndroidViewModel(application) {

    val data: CompLiveData = CompLiveData(application)

}
