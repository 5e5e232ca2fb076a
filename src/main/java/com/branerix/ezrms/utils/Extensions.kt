package com.branerix.ezrms.utils

import java.util.HashMap

/**
 * If two keys share a value, the key iterated last wins. The result is a HashMap, so source
 * ordering is lost.
 */
fun <K, V> Map<K, V>.reversed(): HashMap<V, K> {
    val reversedMap = HashMap<V, K>()
    for (entry in this)
        reversedMap.put(entry.value, entry.key)
    return reversedMap
}
