/*
 * Contract for making random salt and hashing characters with it.
 */
package com.branerix.android.commonui.core.encryption

interface CUIIEncryptionUtils {
    fun generateSalt(sizeInBytes: Int): ByteArray
    fun hash(salt: ByteArray, data: CharArray): String
}
