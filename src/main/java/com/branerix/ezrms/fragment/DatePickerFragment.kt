package com.branerix.ezrms.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.DatePicker
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.getMinDateLongFromArgsForDatePicker
import com.branerix.ezrms.utils.isMonthFromArgsForDatePicker
import java.lang.reflect.Field
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    private lateinit var session: Session
    private var isMonth = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = this.activity!!
        session = Session(activity.applicationContext)

        isMonth = isMonthFromArgsForDatePicker(arguments) ?: false

        // Use the selected date as the default date in the picker
        val date = session.getSelectedDate()
        // Create a new instance of DatePickerDialog and return it
        val dpd = FixedHoloDatePickerDialog(activity, android.R.style.Theme_Holo_Light_Panel, this,  date.year, date.monthOfYear-1, date.dayOfMonth)
        // Without a minimum in the arguments, the earliest selectable date is 1 January 2000 UTC.
        val minDate = getMinDateLongFromArgsForDatePicker(arguments) ?: DateTime(2000, 1, 1, 0, 0, DateTimeZone.UTC).millis
        dpd.datePicker.minDate = minDate
        dpd.datePicker.maxDate = DateTime(2039, 12, 31, 0, 0, DateTimeZone.UTC).millis
        dpd.datePicker.refreshDrawableState()
        removeSpinners(dpd)
        return dpd
    }

    private fun removeSpinners(dpd: DatePickerDialog) {
        if (!isMonth) return
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Q on, the day spinner is found by its framework id "day" instead of by
                // reflection. If it is not found, the cast throws and the catch below handles it.
                val daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android")
                (dpd.datePicker.findViewById(daySpinnerId) as View).visibility = View.GONE
            } else {
                // Below Q the picker sits in a field declared on DatePickerDialog, the superclass
                // of FixedHoloDatePickerDialog, so the subclass's own declared fields would not
                // include it.
                val dialogFields = dpd::class.java.superclass?.declaredFields
                dialogFields?.forEach { mDatePickerField ->
                    if ("mDatePicker" == mDatePickerField.name) {
                        mDatePickerField.isAccessible = true
                        val datePicker = mDatePickerField.get(dpd) as DatePicker

                        val datePickerType = mDatePickerField.type
                        datePickerType.declaredFields.forEach { field ->
                            if ("mDelegate" == field.name) {
                                field.isAccessible = true
                                val delegate = field.get(datePicker)
                                delegate::class.java.declaredFields.forEach { f ->
                                    if ("mDaySpinner" == f.name) {
                                        f.isAccessible = true
                                        val dayPicker = f.get(delegate)
                                        (dayPicker as View).visibility = View.GONE
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // Any reflection failure is only logged. The dialog still opens, with the day spinner
            // visible.
            Log.e(this.javaClass.simpleName, ex.toString())
        }
    }

    // onDateSet() is receiving the date that was set by the user in the picker,
    // this is why we're adapting it
    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        var newDay = day
        // In month mode the day is hidden, so it is reset whenever the month or year moves. For
        // example, with 15 March selected, picking April stores 1 April.
        if (isMonth) {
            val initialDate = session.getSelectedDate()
            if (initialDate.monthOfYear != month+1 || initialDate.year != year) {
                // month and/or year change, day is reset to the 1st day
                newDay = 1
            }
        }
        // DatePicker months run from 0 to 11 and Joda's from 1 to 12, so March arrives as 2 and is
        // stored as 3.
        session.setSelectedDate(DateTime(year, month + 1, newDay, 0, 0, DateTimeZone.UTC))

        // refresh the main Activity
        this.activity?.startActivity(Intent(this.activity, EzrmsMainActivity::class.java))
        // The current activity is finished after the main one is started, so the screen is rebuilt
        // with the new date.
        this.activity?.finish()
    }

    /**
     * Hiding DatePicker spinners using reflection on Android 7.0 Nougat does not work,
     * so on that version this dialog takes control of the DatePicker and installs the
     * spinner delegate with spinners shown and the calendar view hidden.
     */
    private class FixedHoloDatePickerDialog(context: Context, @StyleRes resId: Int, callBack: DatePickerDialog.OnDateSetListener, year: Int,
                                            monthOfYear: Int, dayOfMonth: Int) :
        DatePickerDialog(context, resId, callBack, year, monthOfYear, dayOfMonth) {
        /**
         * This runs in the constructor, after DatePickerDialog has built its picker, so the
         * mDatePicker field is already filled.
         */
        init { if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            try {
                // Get the mDatePicker field
                val mDatePickerField = findField(DatePickerDialog::class.java, DatePicker::class.java, "mDatePicker")
                // If neither field lookup matches, the null cast throws and the catch keeps the
                // stock picker.
                val datePicker = mDatePickerField?.get(this) as DatePicker
                // Get (type 'DatePickerDelegate') the mDelegate field from DatePicker
                val mDelegateField = findField(DatePicker::class.java, Class.forName("android.widget.DatePicker\$DatePickerDelegate"), "mDelegate")
                val delegateObj = mDelegateField?.get(datePicker)
                val spinnerDelegateClass = Class.forName("android.widget.DatePickerSpinnerDelegate")
                // Only replace a delegate that is not the spinner version
                if (spinnerDelegateClass != delegateObj?.javaClass) {
                    // Destroy the current delegate
                    mDelegateField?.set(datePicker, null)
                    // The old delegate's views are removed so that the spinner delegate builds
                    // into an empty picker.
                    datePicker.removeAllViews()
                    // Now we have to initialize the new DatePicker delegate class
                    val constructor = spinnerDelegateClass
                        .getDeclaredConstructor(DatePicker::class.java, Context::class.java, AttributeSet::class.java,
                            Int::class.java, Int::class.java)
                    constructor.isAccessible = true
                    // resId, the theme passed to the dialog, is also used as the delegate's
                    // default style resource.
                    val spinnerDelegateObj = constructor.newInstance(datePicker, context, null, android.R.attr.datePickerStyle, resId)
                    mDelegateField!!.set(datePicker, spinnerDelegateObj)
                    // The new delegate starts with no date or listener, so the initial date and
                    // this dialog as listener are applied again.
                    datePicker.init(year, monthOfYear, dayOfMonth, this)
                    datePicker.calendarViewShown = false
                    datePicker.spinnersShown = true
                }
            } catch (e: Exception) { /* Fail silently, it is only a fix */
            }
        } }
        /**
         * Tries the expected name first, then the first declared field of the requested type.
         * Returns null if neither is found. The field found is made accessible.
         */
        private fun findField(objectClass: Class<*>, fieldClass: Class<*>, expectedName: String): Field? {
            try {
                val field = objectClass.getDeclaredField(expectedName)
                field.isAccessible = true
                return field
            } catch (e: NoSuchFieldException) { /* ignore */ }
            // search for it if it wasn't found under the expected ivar name
            for (searchField in objectClass.declaredFields) {
                if (searchField.type == fieldClass) {
                    searchField.isAccessible = true
                    return searchField
                }
            }
            return null
        }
    }
}
