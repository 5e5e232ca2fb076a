/*
 * Stateless (RecosKpi) -> String function object that returns the kpi's label.
 */
package com.branerix.ezrms.fragment

import com.branerix.ezrms.data.ez.RecosKpi

object PopulateHeaderBidLabel : (RecosKpi) -> String {
    override fun invoke(p1: RecosKpi) = p1.label
}
