// Stand-in for the Android key store (the device part behind KeyStore.getInstance("AndroidKeyStore")),
// which Robolectric does not have:
// replaces the platform's RSA key pair generator of the key store. initialize() takes a
// KeyPairGeneratorSpec or a KeyGenParameterSpec (alias and key size, 2048 bits when unset);
// generateKeyPair() makes the pair with the JVM's RSA generator and keeps the private key in the store
// under the alias, with a self-signed certificate holding the public key.
package standin.androidkeystore;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;

public final class AndroidKeyStoreRsaKeyPairGeneratorSpi extends KeyPairGeneratorSpi {

    private static final int DEFAULT_KEY_SIZE = 2048;

    private String alias;
    private int keySize;
    private SecureRandom random;

    @Override
    public void initialize(int keysize, SecureRandom random) {
        throw new IllegalArgumentException("A KeyPairGeneratorSpec or KeyGenParameterSpec is needed");
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        int size;
        if (params instanceof KeyPairGeneratorSpec) {
            alias = ((KeyPairGeneratorSpec) params).getKeystoreAlias();
            size = ((KeyPairGeneratorSpec) params).getKeySize();
        } else if (params instanceof KeyGenParameterSpec) {
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            size = ((KeyGenParameterSpec) params).getKeySize();
        } else {
            throw new InvalidAlgorithmParameterException(
                    "A KeyPairGeneratorSpec or KeyGenParameterSpec is needed");
        }
        keySize = size == -1 ? DEFAULT_KEY_SIZE : size;
        this.random = random == null ? new SecureRandom() : random;
    }

    @Override
    public KeyPair generateKeyPair() {
        if (alias == null) {
            throw new IllegalStateException("Not initialized");
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
            generator.initialize(keySize, random);
            KeyPair pair = generator.generateKeyPair();
            AndroidKeyStoreSpi.storeKey(alias, pair.getPrivate(),
                    new Certificate[] {new AndroidKeyStoreCertificate(pair.getPublic())});
            return pair;
        } catch (GeneralSecurityException e) {
            throw new ProviderException(e);
        }
    }
}
