package com.branerix.ezrms.fragment

import com.branerix.ezrms.data.ez.Criteria

import java.util.Comparator

import kotlin.comparisons.compareValues

/**
 * Internal use. Comparison of criteria with display value.
 */
internal class CriteriaDisplayComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        // Casts both sides to Criteria; compareValues orders a null display before any value.
        return compareValues((o1 as Criteria).display, (o2 as Criteria).display)
    }
}
