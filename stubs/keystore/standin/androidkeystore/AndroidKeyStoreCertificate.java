// Stand-in for the Android key store (the device part behind KeyStore.getInstance("AndroidKeyStore")),
// which Robolectric does not have:
// replaces the self-signed X.509 certificate the platform makes for a generated key pair. This one
// only holds the public key: its encoding is the key's encoding, and it verifies against its own key.
package standin.androidkeystore;

import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;

public final class AndroidKeyStoreCertificate extends Certificate {

    private final PublicKey publicKey;

    AndroidKeyStoreCertificate(PublicKey publicKey) {
        super("SelfSigned");
        this.publicKey = publicKey;
    }

    @Override
    public byte[] getEncoded() {
        return publicKey.getEncoded();
    }

    @Override
    public void verify(PublicKey key) throws SignatureException {
        if (!publicKey.equals(key)) {
            throw new SignatureException("Not signed by this key");
        }
    }

    @Override
    public void verify(PublicKey key, String sigProvider) throws SignatureException {
        verify(key);
    }

    @Override
    public PublicKey getPublicKey() {
        return publicKey;
    }

    @Override
    public String toString() {
        return "Self-signed certificate of a " + publicKey.getAlgorithm() + " public key";
    }
}
