/*
 * Groups the string constants for analytics events, parameter values and identifier keys into
 * three nested holders, reached as CustomEvents.Events.X, CustomEvents.Values.X and
 * CustomEvents.Ids.X. Each is a const val in a companion object, so callers need no instance.
 */
package com.branerix.ezrms.utils

class CustomEvents {

    class Events {
        companion object {
            const val ANALYTICS_CHOICE: String = "analytics_choice"
            const val LOGOUT : String = "LogOut"
            const val ANALYTICS_ENABLED: String = "analytics_enabled"
            const val HOST: String = "host"
            const val MESSAGE: String = "message"
        }
    }

    class Values {
        companion object {
            const val CALENDAR: String = "Calendar"
            const val BEST_OPP: String = "Best Opp"
            const val EXTERNAL: String = "external"
            const val INTERNAL: String = "internal"
            const val SCREEN: String = "Screen"
            const val BUTTON: String = "Button"
        }
    }

    /**
     * HOST_ID is the Crashlytics custom key that setServerHostKey writes the chosen host key
     * under.
     */
    class Ids {
        companion object {
            const val DATE_START: String = "DATE_START"
            const val DATE_END: String = "DATE_END"
            const val HOTEL_ID: String = "HOTEL_ID"
            const val HOST_ID: String = "HOST_ID"
            const val HOTEL_NAME: String = "HOTEL_NAME"
            const val HOTEL_HOST: String = "HOTEL_HOST"
        }
    }
}
