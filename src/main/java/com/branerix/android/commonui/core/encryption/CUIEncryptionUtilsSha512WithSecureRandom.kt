package com.branerix.android.commonui.core.encryption

import java.math.BigInteger
import java.security.MessageDigest
import java.security.SecureRandom

class CUIEncryptionUtilsSha512WithSecureRandom : CUIIEncryptionUtils {

    override fun generateSalt(sizeInBytes: Int): ByteArray {
        val random = SecureRandom()
        val salt = ByteArray(sizeInBytes)
        random.nextBytes(salt)
        return salt
    }

    override fun hash(salt: ByteArray, data: CharArray): String {
        val digest: MessageDigest = MessageDigest.getInstance("SHA-512")
        // The buffer is the salt followed by the data in UTF-8; e.g. 16 salt bytes and 8 ASCII
        // chars give 24 bytes.
        val text = String(data).toByteArray(Charsets.UTF_8)
        val bytes = ByteArray(text.size + salt.size)
        (0 until bytes.size).forEach {
            bytes[it] = if (it < salt.size) {
                salt[it]
            } else {
                text[it - salt.size]
            }
        }
        val hash: ByteArray = digest.digest(bytes)
        // bytes to hex
        val format = "%0" + (hash.size shl 1) + "x"
        return String.format(format, BigInteger(1, hash))
    }
}
