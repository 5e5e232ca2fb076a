/*
 * Lists the two KPI kinds, OTB and ACT, and ACT is documented as Actuals.
 */
package com.branerix.ezrms.data

enum class KpiType {
    OTB,
    /**
     * Actuals
     */
    ACT }
