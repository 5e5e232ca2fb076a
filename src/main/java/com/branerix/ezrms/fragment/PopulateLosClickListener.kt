/*
 * On click, opens the fragment's button dialog for one LOS cell with RecoType.LOS. It passes the
 * room category, system id, date id, bucket, value, los, LOS levels and left header, with the
 * bucket label as the last argument.
 */
package com.branerix.ezrms.fragment

import android.view.View
import android.widget.TableRow
import com.branerix.ezrms.data.RecoType
import com.branerix.ezrms.data.ez.Criteria
import com.branerix.ezrms.data.ez.DataRecos
import com.branerix.ezrms.data.ez.RecosInputValue
import com.branerix.ezrms.data.ez.RecosVal

class PopulateLosClickListener(
        private val bucket: Criteria,
        private val value: RecosInputValue?,
        private val los: RecosVal,
        private val losLevels: List<RecosInputValue>,
        private val leftHeader: String?,
        private val fragment: RecosPeriodFragment,
        private val losByRoomIdBucketId: HashMap<String, RecosVal>,
        private val roomCat: Criteria,
        private val ezLosByRoomIdBucketId: HashMap<*, *>,
        private val recos: DataRecos?,
        private val ezDateId: Int,
        private val text: String,
        private val systemId: Int,
        private val row: TableRow): View.OnClickListener {
    /**
     * The clicked view is ignored; every argument comes from values captured at construction.
     */
    override fun onClick(v: View?) {

                fragment.buttonDialog(roomCat, systemId, RecoType.LOS, ezDateId, bucket, value, los, losLevels, leftHeader, bucket.label)

    }
}
