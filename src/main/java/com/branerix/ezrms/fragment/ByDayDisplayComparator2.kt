/*
 * Sorts items by their Criteria display value; a non-Criteria item throws ClassCastException.
 */
package com.branerix.ezrms.fragment

import com.branerix.ezrms.data.ez.Criteria

@Suppress("UNCHECKED_CAST")
class ByDayDisplayComparator2<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((a as Criteria).display, (b as Criteria).display)

}
