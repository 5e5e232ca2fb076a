/*
 * Single-constant enum pairing OTB with a label held in a mutable var.
 */
package com.branerix.ezrms.data

enum class CalendarAnal(
    var value:String
) {
    OTB("Occupancy OTB")
}
