// Stand-in for the Android key store (the device part behind KeyStore.getInstance("AndroidKeyStore")),
// which Robolectric does not have:
// replaces the platform's key store implementation. All instances share one in-memory store for the
// process (like the device's store); load(null) reads nothing and store() is not supported.
package standin.androidkeystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.SecretKey;

public final class AndroidKeyStoreSpi extends KeyStoreSpi {

    /** One stored entry: a key (with its certificate chain for a private key) or a certificate. */
    private static final class StoredEntry {
        final Key key;
        final Certificate[] chain;
        final Certificate certificate;
        final Date creationDate = new Date();

        StoredEntry(Key key, Certificate[] chain, Certificate certificate) {
            this.key = key;
            this.chain = chain;
            this.certificate = certificate;
        }
    }

    private static final Map<String, StoredEntry> ENTRIES = new LinkedHashMap<>();

    /** Called by the generators to keep a new key under its alias. */
    static void storeKey(String alias, Key key, Certificate[] chain) {
        synchronized (ENTRIES) {
            ENTRIES.put(alias, new StoredEntry(key, chain, null));
        }
    }

    private static StoredEntry get(String alias) {
        synchronized (ENTRIES) {
            return ENTRIES.get(alias);
        }
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        // This hands back the generated key object itself, key material included, whereas the
        // device store returns a handle whose getEncoded() gives null for a private or secret key.
        StoredEntry entry = get(alias);
        return entry == null ? null : entry.key;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        StoredEntry entry = get(alias);
        return entry == null || entry.chain == null ? null : entry.chain.clone();
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        StoredEntry entry = get(alias);
        if (entry == null) {
            return null;
        }
        if (entry.chain != null && entry.chain.length > 0) {
            return entry.chain[0];
        }
        return entry.certificate;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        StoredEntry entry = get(alias);
        return entry == null ? null : new Date(entry.creationDate.getTime());
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        // Any key is kept with its chain as given, null included, and the password is ignored,
        // whereas the platform store refuses a password and a private key given without a
        // certificate.
        storeKey(alias, key, chain == null ? null : chain.clone());
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Only Key objects can be stored");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        // This overwrites whatever the alias held, a key entry too, whereas the platform store
        // throws KeyStoreException rather than replace a key entry with a certificate.
        synchronized (ENTRIES) {
            ENTRIES.put(alias, new StoredEntry(null, null, cert));
        }
    }

    @Override
    public void engineDeleteEntry(String alias) {
        synchronized (ENTRIES) {
            ENTRIES.remove(alias);
        }
    }

    @Override
    public Enumeration<String> engineAliases() {
        synchronized (ENTRIES) {
            return Collections.enumeration(new ArrayList<>(ENTRIES.keySet()));
        }
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return get(alias) != null;
    }

    @Override
    public int engineSize() {
        synchronized (ENTRIES) {
            return ENTRIES.size();
        }
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        StoredEntry entry = get(alias);
        return entry != null && entry.key != null;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        StoredEntry entry = get(alias);
        return entry != null && entry.key == null;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        synchronized (ENTRIES) {
            for (Map.Entry<String, StoredEntry> e : ENTRIES.entrySet()) {
                if (cert.equals(engineGetCertificate(e.getKey()))) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    /** Entries need no password: a private key comes with its chain, a secret key alone. */
    @Override
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
        StoredEntry entry = get(alias);
        if (entry == null) {
            return null;
        }
        if (entry.key instanceof PrivateKey) {
            return new KeyStore.PrivateKeyEntry((PrivateKey) entry.key, entry.chain.clone());
        }
        if (entry.key instanceof SecretKey) {
            return new KeyStore.SecretKeyEntry((SecretKey) entry.key);
        }
        return new KeyStore.TrustedCertificateEntry(entry.certificate);
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("The Android key store cannot be written to a stream");
    }

    /** There is nothing to read. */
    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }
}
