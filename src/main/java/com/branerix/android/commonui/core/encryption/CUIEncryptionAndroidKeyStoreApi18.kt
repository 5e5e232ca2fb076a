package com.branerix.android.commonui.core.encryption

import android.content.Context
import android.content.SharedPreferences
import android.security.KeyPairGeneratorSpec
import android.util.Base64
import androidx.annotation.RequiresApi
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.security.auth.x500.X500Principal

/**
 * Uses asymmetric encryption to store symmetric encryption keys to do
 * symmetric encryption.
 *
 * <h1>Use case</h1>
 * This object can be used anywhere during the lifecycle of the application.
 * It is recommended to have one instance per application properly initialized.
 * For encryption and decryption applications can make sure that they grab the
 * instance in its initialized state, i.e. the Asymmetric keys have been created
 * ([createKey]).
 *
 * <h1>API requirements</h1>
 * This implementation of AndroidKeyStore requires the API version 18 or above.
 *
 * [mCommonName] is used to populate the x-500 principal values.
 *
 * The [mKeySize] must be at least 2048.
 *
 * <h1>Security</h1>
 * <p>This implementation uses AndroidKeyStore. The Asymmetric key pair is
 * generated inside of the AndroidKeyStore so there is no way to get ahold of
 * the Asymmetric key pair outside of the KeyStore itself in this class.</p>
 *
 * <p>This implementation uses AES encryption and a 256 bit key. The symmetric
 * key is wrapped to guarantee that it is secure storage. The symmetric key is
 * unwrapped each time it is required in an operation.</p>
 */
@RequiresApi(18)
internal class CUIEncryptionAndroidKeyStoreApi18(
        context: Context,
        alias: String,
        private val mCommonName: String,
        private val mAuthority: String,
        private val mKeySize: KeySize = KeySize.SIZE_2048): CUIAndroidKeyStoreEncryptionBase(context) {

    /**
     * The prefix keeps this entry apart from other implementations that store the same alias in
     * the shared AndroidKeyStore.
     */
    override val mAlias = "Api18.$alias"

    init {
        // mAlias is declared above this block, so it is already set when createKey runs. The base
        // init has already loaded the keystore.
        createKey()
    }

    /**
     * Creates the asymmetric key pair together with a new wrapped symmetric
     * key if the key pair is missing, otherwise only generates the wrapped
     * symmetric key if it is missing.
     */
    override fun createKey() {
        val sharedPreferences = mContext.getSharedPreferences(SYMMETRIC_ENCRYPTION_SHARED_PREFERENCES, Context.MODE_PRIVATE)
        // A new key pair always comes with a new AES key, because a wrapped key left from an older
        // pair cannot be unwrapped with the new private key.
        if (!mKeyStore.containsAlias(mAlias)) {
            val startDate: Calendar = Calendar.getInstance()
            val endDate: Calendar = Calendar.getInstance()
            // The self-signed certificate is valid for 100 years from now.
            endDate.add(Calendar.YEAR, 100)
            val spec: AlgorithmParameterSpec = KeyPairGeneratorSpec.Builder(mContext)
                    .setKeySize(mKeySize.size)
                    .setAlias(mAlias)
                    .setSubject(X500Principal("CN=$mCommonName, O=$mAuthority"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(startDate.time)
                    .setEndDate(endDate.time)
                    .build()
            val generator: KeyPairGenerator =
                    KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            generator.initialize(spec)
            // The pair is stored in AndroidKeyStore under mAlias. The return value is ignored
            // because the entry is read back through getEntry.
            generator.generateKeyPair()
            generateAndWrapAESKey(sharedPreferences)
        } else {

            // The key pair exists but no wrapped AES key is stored, so only the AES key is
            // created.
            if (!sharedPreferences.contains(SYMMETRIC_ENCRYPTION_SYMMETRIC_KEY_WRAPPED_KEY + mAlias)) {
                generateAndWrapAESKey(sharedPreferences)
            }
        }
    }

    private fun generateAndWrapAESKey(preferences: SharedPreferences) {
        val wrapCipher: Cipher = Cipher.getInstance(ASYMMETRIC_ALGORITHM)
        val entry: KeyStore.PrivateKeyEntry =
                mKeyStore.getEntry(mAlias, null) as KeyStore.PrivateKeyEntry
        val certificate: Certificate = entry.certificate
        val publicKey = certificate.publicKey
        wrapCipher.init(Cipher.WRAP_MODE, publicKey)
        val key = generateEncryptionKey()
        // apply() writes to disk asynchronously, but a later getString in the same process sees
        // the new value at once.
        preferences.edit()
                .putString(SYMMETRIC_ENCRYPTION_SYMMETRIC_KEY_WRAPPED_KEY + mAlias,
                        Base64.encodeToString(wrapCipher.wrap(key), Base64.DEFAULT))
                .apply()
    }

    /**
     * The AES key is unwrapped on every call, so its plain form is never held in a field.
     */
    override fun prepareCipher(mode: Int, iv: IvParameterSpec?): Cipher {
        val unwrapCipher = Cipher.getInstance(ASYMMETRIC_ALGORITHM)
        val entry: KeyStore.PrivateKeyEntry =
                mKeyStore.getEntry(mAlias, null) as KeyStore.PrivateKeyEntry
        val privateKey = entry.privateKey
        unwrapCipher.init(Cipher.UNWRAP_MODE, privateKey)
        val symmetricKey = unwrapCipher.unwrap(
                Base64.decode(
                        mContext.getSharedPreferences(SYMMETRIC_ENCRYPTION_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                                .getString(SYMMETRIC_ENCRYPTION_SYMMETRIC_KEY_WRAPPED_KEY + mAlias, null),
                        Base64.DEFAULT),
                SYMMETRIC_ALGORITHM,
                Cipher.SECRET_KEY
        )

        val cipher = Cipher.getInstance(SYMMETRIC_ALGORITHM)
        // With a null IV in encrypt mode, the cipher generates a random one. Decryption always
        // receives the stored IV from the base class.
        if (iv != null) {
            cipher.init(mode, symmetricKey, iv)
        } else {
            cipher.init(mode, symmetricKey)
        }
        return cipher
    }

    private fun generateEncryptionKey(): SecretKey {
        //random source for the key generation
        val rand = SecureRandom()
        //generate AES key of 256 bits
        val keyGenerator = KeyGenerator.getInstance(SYMMETRIC_TYPE)
        // 256 bits gives a 32-byte AES key.
        keyGenerator.init(256, rand)
        return keyGenerator.generateKey()
    }

    override fun getVersion(): Int {
        return 18
    }

    override fun usesDefaultIv(): Boolean {
        return false
    }

    /**
     * Both sizes meet the required minimum of 2048 bits.
     */
    enum class KeySize(val size: Int) {
        SIZE_2048(2048),
        SIZE_4096(4096)}

    companion object {
        /**
         * With PKCS#1 padding, a 2048-bit RSA key can wrap at most 256 - 11 = 245 bytes, so a
         * 32-byte AES key fits.
         */
        private const val ASYMMETRIC_ALGORITHM = "RSA/ECB/PKCS1Padding"
        private const val SYMMETRIC_ALGORITHM = "AES/CBC/PKCS5Padding"
        private const val SYMMETRIC_TYPE = "AES"
        private const val SYMMETRIC_ENCRYPTION_SHARED_PREFERENCES = "Symmetric encryption"

        /**
         * Followed by the alias, used in the [SYMMETRIC_ENCRYPTION_SHARED_PREFERENCES] to store
         * each alias's wrapped key to keep it safe against non-authorized retrieval or
         * tampering.
         */
        private const val SYMMETRIC_ENCRYPTION_SYMMETRIC_KEY_WRAPPED_KEY = "Symmetric key"
    }
}
