/*
 * Holds the SRP arithmetic and hashing helpers shared by the client and the server code. Values
 * are raised to powers modulo the group prime and turned into byte arrays. Arrays that go into
 * hashes or onto the wire are left-padded to the group's byte length, so both sides hash identical
 * bytes. Each hash helper gets a new digest from Params, so calls share no digest state.
 */
package com.dalbenex.clientauth.srpClient;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Functions shared by both client and server
 */
class Common {
    /**
     * Compute g^ex and pad it to N length
     */
    static byte[] expAndPad(Params g, BigInteger ex) {
        // The result always has at least getBits()/8 bytes, which is 256 for the 2048-bit group.
        return pad(exp(g, ex), g);
    }

    /**
     * Compute g^ex
     */
    static BigInteger exp(Params g, BigInteger ex) {
        // g^ex (mod N)
        BigInteger generator = g.getGenerator();
        BigInteger n = g.getPrime();
        return generator.modPow(ex, n);
    }

    /**
     * Left-pad the value to be identical in size to the prime number of the group
     */
    static byte[] pad(BigInteger bigInteger, Params g) {
        byte[] bytes = bigIntegerToBytes(bigInteger);
        // For the 2048-bit group desiredSizeinBytes is 256: a 255-byte value gets one zero byte in
        // front, while a 256-byte value is returned as is.
        int prepad = bytes.length;
        int desiredSizeinBytes = g.getBits() / 8;
        int bytesNeeded = desiredSizeinBytes - prepad;
        if (bytesNeeded > 0) {
            byte[] padding = new byte[prepad + bytesNeeded];
            System.arraycopy(bytes, 0, padding, bytesNeeded, prepad);
            return padding;
        } else {
            return bytes;
        }
    }

    /**
     * k is the hash of the padded prime followed by the padded generator, read as a non-negative
     * integer.
     */
    static BigInteger multiplier(Params g) {
        MessageDigest digest = g.getNewHash();
        digest.update(pad(g.getPrime(), g));
        digest.update(pad(g.getGenerator(), g));
        return bigIntegerFromBytes(digest.digest());
    }

    /**
     * 32 random bytes read as unsigned, giving a value in the range 0 to 2^256 - 1.
     */
    static BigInteger generateSecret() {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        return bigIntegerFromBytes(key);
    }

    static byte[] hashSessionKey(Params g, byte[] x) {
        MessageDigest digest = g.getNewHash();
        digest.update(x);
        return digest.digest();
    }

    /**
     * Unlike multiplier, these inputs are not padded, so leading zero bytes of either value do not
     * enter the hash.
     */
    static BigInteger hashChallenges(Params g, BigInteger bytesToHash, BigInteger publicEphem) {
        MessageDigest digest = g.getNewHash();
        digest.update(bigIntegerToBytes(bytesToHash));
        digest.update(bigIntegerToBytes(publicEphem));
        return bigIntegerFromBytes(digest.digest());
    }

    static byte[] hashResponse(Params g, byte[] a, byte[] b, byte[] x) {
        MessageDigest digest = g.getNewHash();
        digest.update(a);
        digest.update(b);
        digest.update(x);
        return digest.digest();
    }

    static BigInteger bigIntegerFromBytes(byte[] bytes) {
        // Signum 1 makes the bytes read as unsigned, so a high first bit never gives a negative
        // number.
        return new BigInteger(1, bytes);
    }

    /**
     * toByteArray adds a zero sign byte when the top bit is set; dropping it gives the unsigned
     * form. For zero, toByteArray gives a single zero byte, so the result is an empty array.
     */
    static byte[] bigIntegerToBytes(BigInteger bi) {
        byte[] bytes = bi.toByteArray();
        if (bytes[0] == 0x0) {
            return Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return bytes;
    }
}
