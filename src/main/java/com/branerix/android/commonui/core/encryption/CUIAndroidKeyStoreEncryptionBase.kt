/*
 * Encrypts and decrypts data with a cipher that subclasses build in prepareCipher, keeping each
 * operation's IV in SharedPreferences under the caller's key. Each encrypt path, including the
 * output stream, saves the cipher's IV Base64-encoded under that key; each decrypt path, including
 * the input stream, reads it back from there. A key must therefore be encrypted under before it is
 * decrypted, and encrypting again under the same key replaces the IV, so older ciphertext for that
 * key no longer decrypts. Text inputs are turned into UTF-8 bytes first.
 */
package com.branerix.android.commonui.core.encryption

import android.content.Context
import android.util.Base64
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.spec.IvParameterSpec

/**
 * Base class for encryption based on the Android Keystore Provider.
 *
 * Note: The random IV of each encryption is stored in the SharedPreferences
 * with the file name "Symmetric encryption IV", under the key passed to the
 * encryption.
 */
abstract class CUIAndroidKeyStoreEncryptionBase(
        protected val mContext: Context) : CUIIEncryption {
    protected val mKeyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore")
    protected abstract val mAlias: String

    init {
        // The key store must be loaded before containsAlias, getEntry or deleteEntry are called,
        // and subclass init blocks such as createKey run only after this one.
        mKeyStore.load(null)
    }

    override fun encrypt(key: String, data: ByteArray): ByteArray {
        return prepareEncryptCipherAndSaveIv(key).doFinal(data)
    }

    override fun encrypt(key: String, data: CharArray): ByteArray {
        // The chars are encoded in UTF-8, as strings are, so decrypt gives them back whole.
        return encrypt(key, String(data).toByteArray(Charset.forName("UTF-8")))
    }

    override fun encrypt(key: String, data: String): ByteArray {
        return encrypt(key, data.toByteArray(Charset.forName("UTF-8")))
    }

    /**
     * The whole ciphertext is decrypted in one doFinal, then each plaintext byte is passed through
     * conversion in order, so the list has one element per plaintext byte.
     */
    override fun <E> decrypt(key: String, data: ByteArray, conversion: (byte: Byte) -> E): List<E> {
        val cipher = prepareDecryptCipher(key)
        return mutableListOf<E>().apply {
            cipher.doFinal(data).forEach { byte -> this.add(conversion(byte))}
        }
    }

    override fun decrypt(key: String, data: ByteArray): CharArray {
        // The plaintext is UTF-8, as both encrypt forms for text write it.
        return String(decrypt(key, data) {byte -> byte}.toByteArray(), Charset.forName("UTF-8")).toCharArray()
    }

    override fun decrypt(key: String, data: CharArray): CharArray {
        return decrypt(key, data.map {it.toByte()}.toByteArray())
    }

    override fun decrypt(key: String, data: String): CharArray {
        return decrypt(key, data.toByteArray(Charset.forName("UTF-8")))
    }

    private fun generateIv(): IvParameterSpec {
        //get random bytes
        val rand = SecureRandom()
        // Sixteen bytes matches the AES block size, which CBC mode requires for its IV.
        val randBytes = ByteArray(IV_LENGTH)
        rand.nextBytes(randBytes)
        //set them as iv
        return IvParameterSpec(randBytes)
    }

    abstract fun createKey()

    fun deleteKeys() {
        mKeyStore.deleteEntry(mAlias)
    }

    override fun recreateKeys() {
        // Once the entry is replaced, data encrypted under the old key can no longer be decrypted.
        mKeyStore.deleteEntry(mAlias)
        createKey()
    }

    override fun createCipherInputStream(key: String, inputStream: InputStream): CipherInputStream {
        return CipherInputStream(inputStream, prepareDecryptCipher(key))
    }

    override fun createCipherOutputStream(key: String, outputStream: OutputStream): CipherOutputStream {
        return CipherOutputStream(outputStream, prepareEncryptCipherAndSaveIv(key))
    }

    private fun prepareEncryptCipherAndSaveIv(key: String): Cipher {
        // With a null IV the subclass lets the cipher pick its own IV; reading cipher.iv
        // afterwards stores whichever IV was used.
        val iv = if (usesDefaultIv()) null else generateIv()
        val cipher = prepareCipher(Cipher.ENCRYPT_MODE, iv)
        // apply writes to disk in the background, but later reads through SharedPreferences
        // already see the new IV.
        mContext.getSharedPreferences(ENCRYPTION_IV_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(key, Base64.encodeToString(cipher.iv, Base64.DEFAULT)).apply()
        return cipher
    }

    private fun prepareDecryptCipher(key: String): Cipher {
        // Uses the IV saved by the latest encrypt under the same key.
        return prepareCipher(
                Cipher.DECRYPT_MODE,
                IvParameterSpec(
                        Base64.decode(
                                mContext.getSharedPreferences(
                                        ENCRYPTION_IV_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                                        .getString(key, null),
                                Base64.DEFAULT)))
    }

    abstract fun usesDefaultIv(): Boolean

    abstract fun getVersion(): Int

    abstract fun prepareCipher(mode: Int, iv: IvParameterSpec?): Cipher

    companion object {
        private const val IV_LENGTH = 16
        private const val ENCRYPTION_IV_SHARED_PREFERENCES = "Symmetric encryption IV"
    }
}
