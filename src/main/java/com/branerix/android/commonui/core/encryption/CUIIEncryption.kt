/*
 * Declares symmetric encryption addressed by a string key. The encrypt overloads take bytes, chars
 * or a string and return bytes, and the decrypt overloads return chars or converted values. The
 * stream factories wrap plain streams in cipher streams for data that is processed as it flows.
 */
package com.branerix.android.commonui.core.encryption

import java.io.InputStream
import java.io.OutputStream
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream

/**
 * Interface used for encrypting and decrypting - either data or input/output streams.
 *
 */
interface CUIIEncryption {

    fun recreateKeys()
    fun encrypt(key: String, data: ByteArray): ByteArray
    fun decrypt(key: String, data: ByteArray): CharArray
    fun encrypt(key: String, data: CharArray): ByteArray
    fun decrypt(key: String, data: CharArray): CharArray
    fun encrypt(key: String, data: String): ByteArray
    fun decrypt(key: String, data: String): CharArray
    fun <E> decrypt(key: String, data: ByteArray, conversion: (Byte) -> E): List<E>

    fun createCipherInputStream(key: String, inputStream: InputStream): CipherInputStream
    fun createCipherOutputStream(key: String, outputStream: OutputStream): CipherOutputStream
}
