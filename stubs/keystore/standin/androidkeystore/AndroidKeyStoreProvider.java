// Stand-in for the Android key store (the device part behind KeyStore.getInstance("AndroidKeyStore")),
// which Robolectric does not have:
// replaces the platform's "AndroidKeyStore" security provider. Register it as the platform does,
// with Security.addProvider(new AndroidKeyStoreProvider()). It serves the key store, AES key
// generation and RSA key pair generation; the keys are kept in memory under their alias, and the
// ciphers of the JVM's providers do the cryptography with them.
package standin.androidkeystore;

import java.security.Provider;

public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the Android key store");
        put("KeyStore." + NAME, AndroidKeyStoreSpi.class.getName());
        put("KeyGenerator.AES", AndroidKeyStoreAesKeyGeneratorSpi.class.getName());
        put("KeyPairGenerator.RSA", AndroidKeyStoreRsaKeyPairGeneratorSpi.class.getName());
    }
}
