/*
 * Holds one RecosLiveData; creating the view model and calling forceRefresh each start a fetch,
 * while passData wraps a given pair without a request.
 */
package com.branerix.ezrms.model

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.utils.ConnectResult

class RecosViewModel(application: Application): AndroidViewModel(application) {
    var data =
        RecosLiveData(application = application)

    /**
     * This replaces the reference, so observers of the previous instance must observe the new one.
     */
    fun forceRefresh() {
        data = RecosLiveData(application = getApplication())
    }

    fun passData(newData: Pair<ConnectResult, ServerResponse.EzRecos?>) {
        this.data = RecosLiveData(application = getApplication(), data = newData)
    }
}
