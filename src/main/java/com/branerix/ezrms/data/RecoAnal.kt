/*
 * Pairs each analysis kind with its label, and because value is a var, a change applies wherever
 * that constant is used.
 */
package com.branerix.ezrms.data

enum class RecoAnal(var value: String) {
    RO("Revenue Opportunities (?)"),
    OTB1("OTB Variations (1 Day)"),
    OTB3("OTB Variations (3 Days)"),
    OTB7("OTB Variations (7 Days)") }
