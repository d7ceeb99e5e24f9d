/*
 * Registers a JCA provider under the platform's name, so that KeyStore and AES KeyGenerator
 * lookups by the name "AndroidKeyStore" succeed in a plain JVM. Both SPIs share one static map.
 * Generating a key writes it under the spec's alias, and every store lookup reads that same map,
 * so a generated key is visible to all KeyStore instances in the process for the rest of the JVM.
 * install must run before any code asks for these services; Security.addProvider appends the
 * provider after the ones already present.
 */
package com.dalbenex.testsupport;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Android's "AndroidKeyStore" security provider (not the platform's code), which
 * Robolectric does not have: a key store held in memory for the process, and an AES key generator
 * that stores its key in it under the alias of its KeyGenParameterSpec, as the platform's does.
 * Only what the store's security code uses (MarshmallowKeyGen): KeyStore load, containsAlias,
 * getKey, and KeyGenerator AES with a KeyGenParameterSpec.
 */
public final class AndroidKeyStoreStandIn extends Provider {

    /**
     * This is both the provider name and the KeyStore type, so lookups must use exactly this
     * string.
     */
    public static final String NAME = "AndroidKeyStore";

    /**
     * Static and concurrent so that every Store and AesKeys instance sees the same entries. Only
     * engineDeleteEntry removes entries, so keys otherwise outlive a single test in the same JVM.
     */
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    private AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "Stand-in of Android's key store");
        // The SPI is built directly because the nested classes are private, and the default
        // newInstance instantiates by class name through reflection. The constructor parameter is
        // ignored.
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new Store();
            }
        });
        // Only AES is registered, so other key generator algorithms are not found in this
        // provider.
        putService(new Service(this, "KeyGenerator", "AES", AesKeys.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new AesKeys();
            }
        });
    }

    /** Installs the provider in this JVM, once, as the platform has it in every app process. */
    public static synchronized void install() {
        // The check by name makes repeated calls do nothing, and synchronized stops two threads
        // from both adding a provider.
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
    }

    /**
     * Holds keys only: certificate queries give null or false, and certificate writes throw.
     */
    private static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // An unknown alias gives null, and the password is ignored.
            return KEYS.get(alias);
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
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Replaces any key already stored under the alias; the password and the chain are
            // ignored.
            KEYS.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            // Deleting an alias that is not present does nothing.
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // Enumerates the live key set of the concurrent map, so entries changed meanwhile do
            // not throw.
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Each stored entry is a key, so this matches engineContainsAlias.
            return KEYS.containsKey(alias);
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
         * Nothing is written; the contents exist only in memory.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * The stream and the password are ignored, so load(null) and any other load leave the
         * shared map as it is.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    private static final class AesKeys extends KeyGeneratorSpi {
        /**
         * Stays null until the spec-based init runs, so that init must come before generateKey.
         */
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            // Only init with a KeyGenParameterSpec is accepted; KeyGenerator.init(SecureRandom)
            // ends here.
            throw new UnsupportedOperationException("The key store's generator needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // A null spec fails here too, because instanceof is false for null.
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is needed");
            }
            spec = (KeyGenParameterSpec) params;
            // The caller's random replaces the default only when one is given.
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("The key store's generator needs a KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // A spec size of 128 gives 128 / 8 = 16 bytes. An unset size, which is non-positive,
            // gives 256 bits, or 32 bytes. A size that is not a multiple of 8 is cut down by
            // integer division, so 130 gives 16 bytes.
            int bits = spec.getKeySize() > 0 ? spec.getKeySize() : 256;
            byte[] bytes = new byte[bits / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // The key is stored before it is returned and replaces any earlier key under the same
            // alias, so later getKey calls see the newest one.
            KEYS.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }
}
