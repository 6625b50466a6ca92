/* Plain stand-in, written for this project, for the device's "AndroidKeyStore" JCA provider (Robolectric has none): see README. */
package org.elverex.stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's key store, in memory: KeyStore "AndroidKeyStore", KeyGenerator "AES" (from a
 * KeyGenParameterSpec) and SecretKeyFactory "AES" (KeyInfo of a stored key). A new instance is a
 * device with an empty key store; whether its keys live inside secure hardware is settable, as
 * devices differ. Keys are ordinary AES keys, so any Cipher provider can use them.
 */
public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    private final Map<String, StoredKey> mKeys = new ConcurrentHashMap<>();
    private volatile boolean mInsideSecureHardware = true;

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Stand-in for the device's AndroidKeyStore");
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object param) {
                return new Store();
            }
        });
        putService(new Service(this, "KeyGenerator", KeyProperties.KEY_ALGORITHM_AES,
                Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object param) {
                return new Generator();
            }
        });
        putService(new Service(this, "SecretKeyFactory", KeyProperties.KEY_ALGORITHM_AES,
                Factory.class.getName(), null, null) {
            @Override
            public Object newInstance(Object param) {
                return new Factory();
            }
        });
    }

    /** Whether KeyInfo reports this device's keys as inside secure hardware (default true). */
    public void setInsideSecureHardware(boolean insideSecureHardware) {
        mInsideSecureHardware = insideSecureHardware;
    }

    /** A generated key and the spec it was generated with. */
    private static final class StoredKey extends SecretKeySpec {
        final transient KeyGenParameterSpec spec;

        StoredKey(byte[] raw, KeyGenParameterSpec spec) {
            // getEncoded() here returns the raw key bytes, while keys from a device's
            // AndroidKeyStore give null, so their material never leaves the key store.
            super(raw, KeyProperties.KEY_ALGORITHM_AES);
            this.spec = spec;
        }
    }

    private final class Generator extends KeyGeneratorSpi {
        private KeyGenParameterSpec mSpec;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            mSpec = (KeyGenParameterSpec) params;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // With no key size in the spec, this stub makes a 256-bit key, while a device's AES
            // generator defaults to 128 bits and rejects sizes other than 128, 192 or 256.
            byte[] raw = new byte[(mSpec.getKeySize() > 0 ? mSpec.getKeySize() : 256) / 8];
            new SecureRandom().nextBytes(raw);
            StoredKey key = new StoredKey(raw, mSpec);
            // The spec's purposes, block modes, paddings and user-authentication rules are not
            // enforced when the key is used, unlike on a device.
            mKeys.put(mSpec.getKeystoreAlias(), key);
            return key;
        }
    }

    private final class Factory extends SecretKeyFactorySpi {
        @Override
        protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("keys are generated inside the key store");
        }

        @Override
        protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec)
                throws InvalidKeySpecException {
            if (!(key instanceof StoredKey) || keySpec != KeyInfo.class) {
                throw new InvalidKeySpecException("only KeyInfo of AndroidKeyStore keys");
            }
            KeyGenParameterSpec s = ((StoredKey) key).spec;
            boolean hardware = mInsideSecureHardware;
            // Hardware keys are reported as trusted environment even when the spec asks for
            // StrongBox, which a device reports as SECURITY_LEVEL_STRONGBOX.
            return new KeyInfo(s.getKeystoreAlias(), hardware, KeyProperties.ORIGIN_GENERATED,
                    key.getEncoded().length * 8, s.getKeyValidityStart(),
                    s.getKeyValidityForOriginationEnd(), s.getKeyValidityForConsumptionEnd(),
                    s.getPurposes(), s.getEncryptionPaddings(), s.getSignaturePaddings(),
                    s.isDigestsSpecified() ? s.getDigests() : new String[0], s.getBlockModes(),
                    s.isUserAuthenticationRequired(), s.getUserAuthenticationValidityDurationSeconds(),
                    s.getUserAuthenticationType(), hardware, s.isUserAuthenticationValidWhileOnBody(),
                    s.isUnlockedDeviceRequired(), s.isUserPresenceRequired(),
                    s.isInvalidatedByBiometricEnrollment(), s.isUserConfirmationRequired(),
                    hardware ? KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT
                            : KeyProperties.SECURITY_LEVEL_SOFTWARE, -1);
        }

        @Override
        protected SecretKey engineTranslateKey(SecretKey key) {
            return key;
        }
    }

    private final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return mKeys.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Always null here; a device gives the entry's creation date.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("keys are generated inside the key store");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("keys are generated inside the key store");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert)
                throws KeyStoreException {
            throw new KeyStoreException("no certificates in this stand-in");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            mKeys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(mKeys.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return mKeys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return mKeys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return mKeys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * Ignores its arguments; on a device, storing to a stream throws
         * UnsupportedOperationException.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
