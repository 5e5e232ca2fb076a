/*
 * Checks that two key-store-backed CUIIEncryption implementations turn text, character arrays and
 * streams into ciphertext and back, and that CUIEncryptionUtilsSha512WithSecureRandom gives salted
 * hashes that change with the salt or the password. Before each test the key store provider is
 * registered in java.security.Security. roundTrips drives every operation of one implementation
 * with fixed inputs. The second test builds a further instance under the same alias to read data
 * written by the first.
 */
package com.branerix.android.commonui

import android.app.Application
import com.branerix.android.commonui.core.encryption.CUIEncryptionAndroidKeyStoreApi18
import com.branerix.android.commonui.core.encryption.CUIEncryptionAndroidKeyStoreApi23
import com.branerix.android.commonui.core.encryption.CUIEncryptionUtilsSha512WithSecureRandom
import com.branerix.android.commonui.core.encryption.CUIIEncryption
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.androidkeystore.AndroidKeyStoreProvider
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.security.Security

/** Job 25: encryption with keys from the Android key store, and salted hashes. */
@RunWith(RobolectricTestRunner::class)
class EncryptionTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** The device's key store provider, registered as the platform does. */
    @Before
    fun registerKeyStore() {
        // Providers are process-wide and outlive a single test, so one is added only when none
        // with that name is installed yet.
        if (Security.getProvider(AndroidKeyStoreProvider.NAME) == null) {
            Security.addProvider(AndroidKeyStoreProvider())
        }
    }

    /**
     * Encrypts and decrypts under fixed aliases, first text and character arrays, then a stream
     * written and read back, always decrypting under the alias the value was encrypted with.
     */
    private fun roundTrips(encryption: CUIIEncryption) {
        val secret = encryption.encrypt("pin", "s3cret PIN 4711")
        // ISO_8859_1 maps each byte to one character, so any ciphertext decodes and this becomes a
        // plain search for the plaintext's bytes.
        assertFalse(String(secret, Charsets.ISO_8859_1).contains("s3cret"))
        assertEquals("s3cret PIN 4711", String(encryption.decrypt("pin", secret)))
        assertEquals("Zürich 5 €", String(encryption.decrypt("pin", encryption.encrypt("pin", "Zürich 5 €"))))
        // A character outside Latin-1 checks that character arrays keep more than each character's
        // low byte.
        assertEquals("Ā", String(encryption.decrypt("pin", encryption.encrypt("pin", "Ā".toCharArray()))))

        val sink = ByteArrayOutputStream()
        // use closes the cipher stream before the sink is read, so anything held back until close
        // is written out.
        encryption.createCipherOutputStream("file", sink).use { it.write("line 1\nline 2\n".toByteArray()) }
        val read = encryption.createCipherInputStream("file", ByteArrayInputStream(sink.toByteArray())).use { it.readBytes() }
        assertEquals("line 1\nline 2\n", String(read))
    }

    @Test
    fun textAndStreamsAreEncryptedAndDecryptedBackAndPasswordsHashedWithSalt() {
        roundTrips(CUIEncryptionAndroidKeyStoreApi23(app, "job"))
        roundTrips(CUIEncryptionAndroidKeyStoreApi18(app, "job", "ezRMS", "Hotels"))

        val utils = CUIEncryptionUtilsSha512WithSecureRandom()
        val salt = utils.generateSalt(16)
        val hash = utils.hash(salt, "password123".toCharArray())
        assertEquals(128, hash.length)
        // copyOf gives an equal but distinct array, so the hash has to depend on the salt's
        // contents, not its identity, and be repeatable.
        assertEquals(hash, utils.hash(salt.copyOf(), "password123".toCharArray()))
        assertNotEquals(hash, utils.hash(salt, "password124".toCharArray()))
        assertNotEquals(hash, utils.hash(utils.generateSalt(16), "password123".toCharArray()))
        // 'ő' is U+0151, whose low byte is 'Q'
        assertNotEquals(utils.hash(salt, "pQrt".toCharArray()), utils.hash(salt, "pőrt".toCharArray()))
    }

    /** Keys live in the key store: a new instance reads data of an earlier one; recreated keys work. */
    @Test
    fun keysOutliveTheInstanceAndEachDataKeyKeepsItsOwnIv() {
        // Each factory is called twice per pass, so the second instance has only what the key
        // store kept under the alias "kept".
        for (create in listOf<() -> CUIIEncryption>(
                { CUIEncryptionAndroidKeyStoreApi23(app, "kept") },
                { CUIEncryptionAndroidKeyStoreApi18(app, "kept", "ezRMS", "Hotels") })) {
            val first = create()
            val token = first.encrypt("token", "abc".toCharArray())
            val user = first.encrypt("user", "demo@example.com".toByteArray())
            val later = create()
            assertEquals("abc", String(later.decrypt("token", token)))
            assertEquals("demo@example.com", String(later.decrypt("user", user)))
            // The overload taking a mapping function yields a list of mapped elements, here
            // characters.
            assertEquals("abc".toList(), later.decrypt("token", token) { it.toChar() })

            // After recreateKeys only new data is checked; the earlier token is not decrypted
            // again.
            later.recreateKeys()
            assertArrayEquals("new".toCharArray(), later.decrypt("token", later.encrypt("token", "new")))
        }

        // each alias keeps its own key: a second alias does not take the first one's away
        val a = CUIEncryptionAndroidKeyStoreApi18(app, "a", "ezRMS", "Hotels")
        val pin = a.encrypt("pin-a", "4711")
        CUIEncryptionAndroidKeyStoreApi18(app, "b", "ezRMS", "Hotels")
        assertEquals("4711", String(a.decrypt("pin-a", pin)))
        // A fresh instance for alias "a" still reads the value, so the key under "a" survived the
        // creation of "b".
        assertEquals("4711", String(CUIEncryptionAndroidKeyStoreApi18(app, "a", "ezRMS", "Hotels").decrypt("pin-a", pin)))
    }
}
