/*
 * Creates or reuses an AES key in the Android keystore under a prefixed alias, then builds ciphers
 * from that key for the base class. The key is ensured during construction, so prepareCipher can
 * load it by alias later. getVersion reports 23 and usesDefaultIv reports true.
 */
package com.branerix.android.commonui.core.encryption

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.annotation.RequiresApi
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

@RequiresApi(Build.VERSION_CODES.M)
class CUIEncryptionAndroidKeyStoreApi23(context: Context, alias: String) :
    CUIAndroidKeyStoreEncryptionBase(context) {

    /**
     * This is declared before the init block, so the alias is already set when createKey runs. The
     * prefix keeps this key apart from one stored under the bare alias.
     */
    override val mAlias = "Api23.$alias"

    init {
        createKey()
    }

    override fun createKey() {
        // A key is generated only when the alias is absent, so constructing this class again
        // reuses the stored key.
        if (!mKeyStore.containsAlias(mAlias)) {
            // Create new key if necessary
            val purposes = KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
            val keyGenSpec = KeyGenParameterSpec.Builder(mAlias, purposes)
                .setBlockModes(BLOCK_MODE)
                .setEncryptionPaddings(ENCRYPTION_PADDING)
                .build()
            val keyGen = KeyGenerator.getInstance(ALGORITHM, "AndroidKeyStore")
            keyGen.init(keyGenSpec)
            keyGen.generateKey()
        }
    }

    override fun prepareCipher(mode: Int, iv: IvParameterSpec?): Cipher {
        val cipher = Cipher.getInstance(SYMMETRIC_ALGORITHM)
        val secretKey = mKeyStore.getKey(mAlias, null) as SecretKey
        if (iv != null) {
            cipher.init(mode, secretKey, iv)
        } else {
            // Without an IV the cipher gets only the key. That works for CBC encryption, but CBC
            // decryption needs the IV.
            cipher.init(mode, secretKey)
        }
        return cipher
    }

    override fun getVersion() = 23

    // Specifies whether to use the default IV.
    override fun usesDefaultIv() = true

    companion object {
        private const val ALGORITHM = KeyProperties.KEY_ALGORITHM_AES
        private const val BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC
        private const val ENCRYPTION_PADDING = KeyProperties.ENCRYPTION_PADDING_PKCS7
        /**
         * The transformation resolves to "AES/CBC/PKCS7Padding", which matches the block mode and
         * padding the key was generated with.
         */
        private const val SYMMETRIC_ALGORITHM =
            ALGORITHM + "/" + BLOCK_MODE + "/" + ENCRYPTION_PADDING
    }
}
