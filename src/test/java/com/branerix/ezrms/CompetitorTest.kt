/*
 * Drives the competitor-rates screens under Robolectric and checks that their tables match the
 * test server's own answer for the same hotel and days. The open helper logs in, selects a hotel,
 * stores 20 Jun 2024 as the session's selected date and only then builds the activity. Each test
 * fetches the same data through serverRates and compares it with the screen's tables, which rows
 * reads as lists of texts. CompetitorActivity is checked for one day across every channel, and
 * CompetitorLiteActivity for seven days, one channel at a time.
 */
package com.branerix.ezrms

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TextView
import com.branerix.ezrms.activity.CompetitorActivity
import com.branerix.ezrms.activity.CompetitorLiteActivity
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.prefs.Session
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.net.URL

class CompetitorTest : AppTestBase() {

    /** Opens [type] as the recommendations footer does, for hotel [hotel] on 20 Jun 2024. */
    private fun <T : Activity> open(type: Class<T>, hotel: Int): T {
        val main = login()
        selectHotel(hotel)
        Session(app).setSelectedDate(DateTime(2024, 6, 20, 0, 0, DateTimeZone.UTC))
        val screen = Robolectric.buildActivity(type, Intent(main, type)).setup().get()
        // The wait ends on either outcome, view 7 gone or the connection-error text shown, so the
        // refusal test for hotel 103 can use open as well.
        waitFor { screen.findViewById<View>(7).visibility == View.GONE || snackText(screen) != null }
        return screen
    }

    /** What the server stand-in answers for the competitors of [hotel], [query] being the days. */
    private fun serverRates(hotel: Int, query: String): ServerResponse.EzCompetitors =
        Gson().fromJson(URL("${server.baseUrl}/mobile/getCompetitors?login=demo%40example.com&password=$PASSWORD" +
                "&hotelID=$hotel&$query").readText(), ServerResponse.EzCompetitors::class.java)

    /**
     * Each child row of the table becomes the list of texts it holds. Rows whose texts are all
     * blank are dropped, so empty rows never take part in a comparison.
     */
    private fun rows(screen: Activity, table: Int): List<List<String>> =
        screen.findViewById<TableLayout>(table).let { t -> (0 until t.childCount).map { texts(t.getChildAt(it)) } }
            .filter { row -> row.any { it.isNotBlank() } }

    /**
     * Searches the whole decor view rather than the content view, so a snackbar's text is found.
     * Returns the connection-error string when some text equals it, and null otherwise.
     */
    private fun snackText(screen: Activity): String? =
        texts(screen.window.decorView).firstOrNull { it == screen.getString(R.string.error_unable_to_connect) }

    @Test
    fun oneDayShowsEachChannelsRatesTheBarAndTheHotelsOwnRates() {
        val screen = open(CompetitorActivity::class.java, 101)
        // 12590 is four days after KpisTest.SNAPSHOT (12586, 16 Jun 2024), which makes it 20 Jun,
        // the date open stored. single() fails unless the server returns exactly one day.
        val rates = serverRates(101, "dayID=12590").days.single()

        val header = screen.findViewById<TextView>(130).text.toString()
        assertEquals("Competitor Rates for 20 Jun 2024\n*Last updated 16 Jun 2024", header)
        // Table 127 holds only the row labels, one per row.
        assertEquals(listOf(listOf("Competitor"), listOf("BAR rate"), listOf("My hotel")), rows(screen, 127))
        // Table 124 holds the channel names, then the BAR rates, then the hotel's own values, in
        // that order.
        assertEquals(listOf(listOf("Brand.com", "Booking.com", "Expedia"), rates.bars, rates.myHotel.map { it.value }),
            rows(screen, 124))
        // names longer than 17 characters are cut
        assertEquals(listOf("Seaside Inn", "Grand Avenid...", "Rio Boutique", "Tagus Lodge"), rows(screen, 123).flatten())
        // channelValues is indexed [channel][competitor], and table 125 has one row per
        // competitor, so the lists are transposed. Row c holds competitor c's value in each of the
        // three channels and lines up with the c-th name in table 123.
        assertEquals((0 until 4).map { c -> rates.channelValues.map { it[c] } }, rows(screen, 125))
    }

    @Test
    fun sevenDaysShowTheFirstChannelsRates() {
        val screen = open(CompetitorLiteActivity::class.java, 102)
        // fromID 12590 to toID 12596 covers seven days, 20 to 26 Jun.
        val days = serverRates(102, "fromID=12590&toID=12596").days

        assertEquals(listOf("Brand.com"), texts(screen.findViewById(131)))
        assertEquals(listOf(listOf("Date", "BAR rate", "My hotel")), rows(screen, 127))
        // names longer than 13 characters are cut
        assertEquals(listOf(listOf("Matterho...", "Hotel Go...", "Bergblick")), rows(screen, 124))
        // Each row of table 123 is one day: its "d Jun" label, the first channel's BAR and the
        // hotel's first rate. Index i assumes the days come back in date order from the 20th.
        assertEquals((20..26).mapIndexed { i, d -> listOf("$d Jun", days[i].bars[0], days[i].myHotel[0].value) },
            rows(screen, 123))
        assertEquals(days.map { it.channelValues[0] }, rows(screen, 125))
    }

    @Test
    fun theChannelButtonsSwitchTheSevenDaysRates() {
        val screen = open(CompetitorLiteActivity::class.java, 101)
        val days = serverRates(101, "fromID=12590&toID=12596").days
        // Table 131 wraps a group whose children are the channel buttons, ordered like the bars
        // and channelValues indexes.
        val buttons = screen.findViewById<ViewGroup>(131).getChildAt(0) as ViewGroup
        assertEquals(listOf("Brand.com", "Booking.com", "Expedia"), texts(buttons))

        // Clicking the third button switches both the day rows and table 125 to channel index 2.
        // drop(1) skips each row's date label.
        buttons.getChildAt(2).performClick()
        assertEquals(days.map { listOf(it.bars[2], it.myHotel[2].value) }, rows(screen, 123).map { it.drop(1) })
        assertEquals(days.map { it.channelValues[2] }, rows(screen, 125))
        // Going back to the first button checks that the switch works in both directions.
        buttons.getChildAt(0).performClick()
        assertEquals(days.map { it.channelValues[0] }, rows(screen, 125))
    }

    @Test
    fun aHotelRateWithoutColourOrValueIsShownBlank() {
        val main = login()
        selectHotel(101)
        Session(app).setSelectedDate(DateTime(2024, 6, 20, 0, 0, DateTimeZone.UTC))
        // the server's answer for the day, its hotel's first rate given neither colour nor value
        val answer = Gson().fromJson(URL("${server.baseUrl}/mobile/getCompetitors?login=demo%40example.com&password=$PASSWORD" +
                "&hotelID=101&dayID=12590").readText(), JsonObject::class.java)
        // The first own-rate entry gets an empty value and loses its color. onlyAnswer then makes
        // the server return this edited text instead of its own.
        val mine = answer["days"].asJsonArray[0].asJsonObject["myHotel"].asJsonArray
        mine[0].asJsonObject.apply { addProperty("value", ""); remove("color") }
        onlyAnswer(answer.toString()) {
            val screen = Robolectric.buildActivity(CompetitorActivity::class.java, Intent(main, CompetitorActivity::class.java)).setup().get()
            waitFor { screen.findViewById<View>(7).visibility == View.GONE }
            // The expected row is read from the edited JSON, so its first cell is an empty string
            // while the rest are unchanged. The row still has non-blank cells, so rows keeps it.
            assertEquals(mine.map { it.asJsonObject["value"].asString }, rows(screen, 124)[2])
        }
    }

    /** Hotel 103 has no competitor module: the server answers 404. */
    @Test
    fun aServerRefusalShowsTheConnectionErrorAndKeepsLoading() {
        // open returns here through the snackbar condition, because view 7 never hides.
        val screen = open(CompetitorActivity::class.java, 103)
        assertTrue(snackText(screen) != null)
        assertEquals(View.VISIBLE, screen.findViewById<View>(7).visibility)
        // Nothing has been filled into table 125, so no row survives the blank filter.
        assertTrue(rows(screen, 125).isEmpty())
    }
}
