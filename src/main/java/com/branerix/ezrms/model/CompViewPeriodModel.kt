/*
 * Owns one CompLivePeriod, so the period request starts when this view model is created.
 */
package com.branerix.ezrms.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class CompViewPeriodModel(application: Application) : AndroidViewModel(application) {

    val data: CompLivePeriod = CompLivePeriod(application)

}
