/*
 * Stand-in server (not the real token service): the server half of the SRP handshake the app's
 * ClientAuth client runs (com.dalbenex.clientauth.srpClient): the RFC 5114 section 2.3 group
 * (2048-bit prime, its generator), SHA-256, k = H(pad(N) | pad(g)), u = H(A | B) over unpadded
 * values, x = H(salt | H(identity ":" password)), S = (A * v^u)^b mod N padded to 256 bytes,
 * M1 = H(A | pad(B) | pad(S)), M2 = H(A | M1 | H(pad(S))).
 */
package com.dalbenex.standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

public final class Srp {
    static final BigInteger N = new BigInteger((
            "87A8E61DB4B6663CFFBBD19C651959998CEEF608660DD0F25D2CEED4435E3B00E00DF8F1D61957D4FAF7DF4561B2AA30"
            + "16C3D91134096FAA3BF4296D830E9A7C209E0C6497517ABD5A8A9D306BCF67ED91F9E6725B4758C022E0B1EF4275BF7B"
            + "6C5BFC11D45F9088B941F54EB1E59BB8BC39A0BF12307F5C4FDB70C581B23F76B63ACAE1CAA6B7902D52526735488A0E"
            + "F13C6D9A51BFA4AB3AD8347796524D8EF6A167B5A41825D967E144E5140564251CCACB83E6B486F6B3CA3F7971506026"
            + "C0B857F689962856DED4010ABD0BE621C3A3960A54E710C375F26375D7014103A4B54330C198AF126116D2276E11715F"
            + "693877FAD7EF09CADB094AE91E1A1597"), 16);
    static final BigInteger G = new BigInteger((
            "3FB32C9B73134D0B2E77506660EDBD484CA7B18F21EF205407F4793A1A0BA12510DBC15077BE463FFF4FED4AAC0BB555"
            + "BE3A6C1B0C6B47B1BC3773BF7E8C6F62901228F8C28CBB18A55AE31341000A650196F931C77A57F2DDF463E5E9EC144B"
            + "777DE62AAAB8A8628AC376D282D6ED3864E67982428EBC831D14348F6F2F9193B5045AF2767164E1DFC967C1FB3F2E55"
            + "A4BD1BFFE83B9C80D052B985D182EA0ADB2A3B7313D3FE14C8484B1E052588B9B7D2BBD2DF016199ECD06E1557CD0915"
            + "B3353BBB64E0EC377FD028370DF92B52C7891428CDC67EB6184B523D1DB246C32F63078490F00EF8D647D148D4795451"
            + "5E2327CFEF98C582664B4C0F6CC41659"), 16);
    static final int LENGTH = 256;
    private static final BigInteger K = number(hash(pad(N), pad(G)));
    private static final SecureRandom RANDOM = new SecureRandom();

    private Srp() {
    }

    /** The verifier v = g^x, padded, that the server keeps instead of the secret. */
    public static byte[] verifier(byte[] salt, byte[] identity, byte[] password) {
        BigInteger x = number(hash(salt, hash(identity, ":".getBytes(StandardCharsets.UTF_8), password)));
        return pad(G.modPow(x, N));
    }

    /** One handshake: made from the client's A, it holds b and B until the client proves itself. */
    public static final class Handshake {
        private final byte[] clientChallenge;
        private final BigInteger a;
        private final BigInteger v;
        private final BigInteger b;
        private final byte[] serverChallenge;

        /** Null when A is 0 mod N, which would let a client skip the password. */
        public static Handshake start(byte[] clientChallenge, byte[] verifier) {
            BigInteger a = number(clientChallenge);
            if (a.mod(N).signum() == 0) {
                return null;
            }
            return new Handshake(clientChallenge, a, number(verifier));
        }

        private Handshake(byte[] clientChallenge, BigInteger a, BigInteger v) {
            this.clientChallenge = clientChallenge;
            this.a = a;
            this.v = v;
            byte[] secret = new byte[32];
            RANDOM.nextBytes(secret);
            this.b = number(secret);
            this.serverChallenge = pad(G.modPow(b, N).add(K.multiply(v)).mod(N));
        }

        /** B, padded, as sent to the client. */
        public byte[] serverChallenge() {
            return serverChallenge.clone();
        }

        /** M2 when the client's proof M1 is right, else null. */
        public byte[] verify(byte[] clientProof) {
            BigInteger u = number(hash(unsigned(a), unsigned(number(serverChallenge))));
            byte[] s = pad(a.multiply(v.modPow(u, N)).modPow(b, N));
            byte[] expected = hash(clientChallenge, serverChallenge, s);
            if (!MessageDigest.isEqual(expected, clientProof)) {
                return null;
            }
            return hash(clientChallenge, expected, hash(s));
        }
    }

    static byte[] hash(byte[]... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (byte[] part : parts) {
                digest.update(part);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static BigInteger number(byte[] bytes) {
        return new BigInteger(1, bytes);
    }

    /** The value's bytes without a sign byte. */
    static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    /** The value's bytes, left-padded with zeros to the group's length. */
    static byte[] pad(BigInteger value) {
        byte[] bytes = unsigned(value);
        if (bytes.length >= LENGTH) {
            return bytes;
        }
        byte[] padded = new byte[LENGTH];
        System.arraycopy(bytes, 0, padded, LENGTH - bytes.length, bytes.length);
        return padded;
    }
}
