/*
 * Holds one KPI record that Gson reads from JSON by its SerializedName keys, pairing each
 * formatted string with a nullable raw float. The derived properties turn the sign of variationRaw
 * and variationFigureRaw into display text, an arrow drawable and a colour resource, and a null
 * raw value counts as zero. printOut and toString render the record for inspection.
 */
package com.branerix.ezrms.data

import androidx.annotation.DrawableRes
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.branerix.ezrms.R
import com.branerix.ezrms.data.ez.EzRevenue

data class Kpi(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String,
        @SerializedName("unit") val unit: String,
        @SerializedName("value") val value: String,
        @SerializedName("valueRaw") val valueRaw: Float?,
        @SerializedName("variation") val variation: String,
        @SerializedName("variationRaw") val variationRaw: Float?,
        @SerializedName("figure") val figure: String?,
        @SerializedName("variationFigure") val variationFigure: String?,
        @SerializedName("variationFigureRaw") val variationFigureRaw: Float?,
        @SerializedName("snapshotDate") val snapshotDate: Int?,
        @SerializedName("comparison") val comparison: List<KpiComparison>,
        @SerializedName("revenues")  val revenues: List<EzRevenue>,
        @SerializedName("combined") val combined: List<Chart>?,
        @SerializedName("pickup") val pickup: List<Chart>?
) {
    /**
     * Builds a one-line summary in which combined and pickup show only their sizes, printed as
     * null when the list is absent.
     */
    override fun toString(): String {
        return name + "= values:(" + unit + "|" + value + "|" + variation + "|" + variationRaw + "), figure: (" +
                figure + "|" + variationFigureRaw + "|" + variationFigure + ") additional: " + comparison +
                ", combined: " + combined?.size + " pickup: " + pickup?.size
    }

    /**
     * Blanks the text when the raw value is zero or null. For example, variationRaw 0.0 with
     * variation "0%" gives an empty string.
     */
    val displayVariation: String
        get() = if ((variationRaw?.compareTo(0.0f) ?: 0) == 0 && variation.isNotEmpty()) "" else variation

    /**
     * Follows the same rule for the figure variation, and a null variationFigure comes back as an
     * empty string.
     */
    val displayFigureVariation: String
        get() = if ((variationFigureRaw?.compareTo(0.0f) ?: 0) == 0 && !variationFigure.isNullOrEmpty()) ""
        else variationFigure.orEmpty()

    @get:DrawableRes
    val variationArrow: Int?
        get() = getArrow(variationRaw, variation)

    @get:DrawableRes
    val figureVariationArrow: Int?
        get() = getArrow(variationFigureRaw, variationFigure)

    val variationColour: Int
        get() = getVariationColor(variationRaw?.compareTo(0.0f) ?: 0)

    val figureVariationColour: Int
        get() = getVariationColor(variationFigureRaw?.compareTo(0.0f) ?: 0)

    /**
     * Maps the sign of a compareTo result: 0 gives amber, a positive result gives emerald and a
     * negative one gives ruby.
     */
    private fun getVariationColor(compareTo: Int): Int {
        return when {
            compareTo == 0 -> R.color.soho_xi_amber_6
            compareTo > 0 -> R.color.soho_xi_emerald_8
            else -> R.color.soho_xi_ruby_8
        }
    }



    /**
     * Creates a new pretty-printing Gson on each call and serialises every field, nested lists
     * included.
     */
    fun printOut(): String {
        val gsonPretty = GsonBuilder().setPrettyPrinting().create()
        return gsonPretty.toJson(this)
    }

    @DrawableRes
    private fun getArrow(variationValue: Float?, variation: String?): Int? {
        // A null value counts as zero, so a missing raw value with non-empty text shows the equals
        // icon, while empty text gives no arrow. For example, -2.5 gives arrow_down_bold and 3.0
        // gives arrow_up_bold.
        return when {
            (variationValue?.compareTo(0.0f) ?: 0) == 0 -> {
                if (variation.isNullOrEmpty()) null else R.drawable.equals
            }
            (variationValue?.compareTo(0.0f) ?: 0) < 0 -> R.drawable.arrow_down_bold
            else -> R.drawable.arrow_up_bold
        }

    }
}
