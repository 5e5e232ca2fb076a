/*
 * Shows hotels as selectable cards in a RecyclerView, with a text filter, and stores the chosen
 * hotel in Session. setData fills a master list that the filter narrows into the list the adapter
 * draws. Binding reads the selected hotel id from Session to highlight its card. A click, or a
 * load that returns just one hotel, runs setSelection, which saves the new hotel and recreates the
 * hosting activity so the screen reloads for it.
 */
package com.branerix.ezrms.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.branerix.ezrms.R
import com.branerix.ezrms.data.Hotel
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.KeyboardUtils
import com.branerix.ezrms.utils.getColor
import com.branerix.ezrms.view.StatusView

class HotelAdapter(private val activity: FragmentActivity) : RecyclerView.Adapter<HotelAdapter.HotelViewHolder>(), Filterable {

    private val session: Session = Session(activity.applicationContext)

    /**
     * The shown list starts as this same list object, so until a filter publishes a separate list,
     * a change to either one shows in both.
     */
    private var mArrayList: MutableList<Hotel> = ArrayList()
    private var mFilteredList: MutableList<Hotel> = mArrayList

    init {
        setHasStableIds(true)
    }

    /**
     * Ids come from the hotel id, not the position, so each card keeps its id when filtering
     * reorders or removes rows.
     */
    override fun getItemId(position: Int): Long {
        return mFilteredList[position].id.toLong()
    }

    fun getActivity(): FragmentActivity{
        return activity
    }

    fun clear() {
        mArrayList.clear()
        mFilteredList.clear()
    }

    /**
     * Adds to what is already loaded rather than replacing it, and drops any filtered result so
     * every loaded hotel shows again.
     */
    fun setData(data: List<Hotel>) {
        mArrayList.addAll(data)
        mFilteredList = mArrayList

        if (mArrayList.size == 1) setSelection(0)
    }

    /**
     * Acts only when the hotel differs from the stored one: it saves the hotel, clears the
     * calendar KPI choice, hides the keyboard and recreates the activity. The redraw below runs
     * either way so the highlight follows Session.
     */
    private fun setSelection(position: Int) {
        val selectedHotelId = session.selectedHotelId
        val hotel = mFilteredList[position]
        if (hotel.id != selectedHotelId) {
            session.setSelectedHotel(hotel)
            session.clearSelectedCalendarKpi()
            KeyboardUtils.hideKeyboard(activity)
            activity.recreate()
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): HotelViewHolder {

        val itemView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.hotel_card, viewGroup, false)

        return HotelViewHolder(
            itemView
        )
    }

    override fun onBindViewHolder(vh: HotelViewHolder, position: Int) {
        val selectedHotelId = session.selectedHotelId
        val hotel = mFilteredList[position]
        vh.ht_status.setColor(hotel.getColour(activity))
        vh.ht_name.text = hotel.name.trim()
        // A null or empty PMS code shows as blank text.
        vh.ht_id.text = hotel.pmsCode.let { if (it.isNullOrEmpty()) "" else hotel.pmsCode.toString() }
        // A city of "Paris" and a country of "France" give "Paris, France". An empty or null city
        // shows just the country.
        vh.ht_location.text = hotel.city.let { if (it.isNullOrEmpty()) hotel.country else hotel.city + ", " + hotel.country }

        val isSelected = (hotel.id == selectedHotelId)
        vh.card.isSelected = isSelected
        vh.card.setCardBackgroundColor(getColor(activity, if (isSelected) R.color.soho_xi_graphite_2 else R.color.soho_xi_clear))
        // The listener keeps the position from bind time and looks it up in the shown list when
        // the card is tapped.
        vh.card.setOnClickListener { setSelection(position) }
    }

    override fun getItemCount(): Int {
        return mFilteredList.size
    }

    /**
     * Returns a filter that can be used to constrain data with a filtering
     * pattern.
     *
     *
     * This method is usually implemented by [android.widget.Adapter]
     * classes.
     *
     * @return a filter used to constrain data
     */
    override fun getFilter(): Filter {
        return object: Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val query = charSequence?.toString()?.toLowerCase()
                // A null or empty query restores the full list. This runs on a worker thread, so
                // the shown list changes only in publishResults.
                val filtered = if (query.isNullOrEmpty()) {
                    // Handing back the master list itself makes the shown list the same object as
                    // the master list again.
                    mArrayList
                } else {
                    // Case-insensitive substring match on name, PMS code, city or country. Null
                    // fields never match, so "par" matches a hotel whose city is "Paris".
                    mArrayList.filter {
                        it.name.toLowerCase().contains(query)
                                || it.pmsCode?.toLowerCase()?.contains(query) ?: false
                                || it.city?.toLowerCase()?.contains(query) ?: false
                                || it.country?.toLowerCase()?.contains(query) ?: false
                    }.toMutableList()
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                // The cast holds because performFiltering always stores a MutableList<Hotel>.
                mFilteredList = filterResults.values as MutableList<Hotel>
                notifyDataSetChanged()
            }
        }
    }

    class HotelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The root of hotel_card must be a CardView, or this cast throws ClassCastException.
         */
        val card: CardView = view as CardView
        val ht_status: StatusView = view.findViewById(R.id.ht_status)
        val ht_name: TextView= view.findViewById(R.id.ht_name)
        val ht_id: TextView = view.findViewById(R.id.ht_id)
        val ht_location: TextView= view.findViewById(R.id.ht_location)

    }
}
