package com.dalbenex.clientauth.srpClient;

import android.support.annotation.VisibleForTesting;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Computing SRP Verifier
 */
public class Registration {

    /**
     * Compute password verifier
     *
     * @param g        SRP parameters
     * @param salt     Base64-encoded salt for password verifier
     * @param username Base64-encoded username
     * @param password Base64-encoded password
     * @return Base64-encoded password verifier string
     */
    @VisibleForTesting
    public static String computeVerifier(Params g, String salt, String username, String password) {
        // x = H(salt | H(identity ":" password)), and the verifier is g^x mod N.
        final byte[] identityAndPasswordHash = hashIdentityAndPassword(g, username, password);
        final byte[] saltBytesDec = g.getBase64Converter().decode(salt);

        final BigInteger xs = computePrivateKey(g, saltBytesDec, identityAndPasswordHash);

        /* verifier = g^x mod N, padded to the group size */
        return g.getBase64Converter().encodeToString(Common.expAndPad(g, xs));
    }

    /**
     * Internal
     */
    static byte[] hashIdentityAndPassword(Params g, String identity, String password) {
        // Identity and password are Base64-decoded first, so the hash covers their raw bytes
        // joined by a single colon byte.
        byte[] identityBase64DecodedBytes = g.getBase64Converter().decode(identity);
        byte[] passwordBase64DecodedBytes = g.getBase64Converter().decode(password);
        MessageDigest digest = g.getNewHash();
        digest.update(identityBase64DecodedBytes);
        digest.update(getColonBytesUtf8());
        digest.update(passwordBase64DecodedBytes);
        return digest.digest();
    }

    private static byte[] getColonBytesUtf8() {
        return ":".getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Internal
     */
    static BigInteger computePrivateKey(Params g, byte[] salt, byte[] identityAndPasswordHash) {
        // The decoded salt is hashed ahead of the inner hash. The digest is read as an unsigned
        // number.
        MessageDigest digest = g.getNewHash();
        digest.update(salt);
        digest.update(identityAndPasswordHash);
        return Common.bigIntegerFromBytes(digest.digest());
    }
}
