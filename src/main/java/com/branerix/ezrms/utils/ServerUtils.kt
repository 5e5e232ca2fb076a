package com.branerix.ezrms.utils

class ServerUtils {
    companion object {
        // keys string
        const val defaultHostKey = "hostKey"

        // linkedMapOf maintains ordering
        val serverIdToAddress: LinkedHashMap<String, String> = linkedMapOf(
                "AWS" to "https://server-aw1.example",
                "BT" to "https://server-bt.example",
                "AB1" to "https://server-beta.example",
                "AS1" to "https://server-stg.example",
                "B1" to "https://beta1.server.example",
                "S1" to "https://stg1.server.example",
                "S2" to "https://stg2.server.example",
                "TDEV" to "http://devhost1.example:8090",
                "TAWS" to "https://dev-cloud.server.example",
                "DEV" to "http://203.0.113.10:8080"
        )

        /**
         * Lookup needs the exact address string, including scheme and port. Addresses must stay
         * unique, or one id is lost.
         */
        val serverAddressToId: HashMap<String, String> = serverIdToAddress.reversed()
    }
}
