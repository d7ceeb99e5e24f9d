/*
 * Holds the SRP group and tooling in one object: the prime, the generator, the group size in bits,
 * the hash algorithm name and the Base64 converter. The factory builds the only preset group,
 * parsing hex text into BigIntegers and fixing SHA-256 and 2048 bits. Common and the SRP classes
 * read these through package-private getters. Padding widths come from the bit count, and every
 * hash comes from a new digest. The converter is the only getter visible outside the package, and
 * it is used to encode and decode the values exchanged with the server.
 */
package com.dalbenex.clientauth.srpClient;

import android.support.annotation.VisibleForTesting;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Parameters for the SRP algorithms
 */
public class Params {
    /**
     * Modulus for every exponentiation in Common.
     */
    private final BigInteger prime;
    private final BigInteger generator;
    /**
     * Stored separately from the prime, and used as the padded width for every padded value:
     * bits/8 bytes.
     */
    private final int bits;
    private final String hashAlgorithm;
    /**
     * Public so callers outside the package encode and decode with the same converter the SRP math
     * uses.
     */
    private final FanBase64 base64;

    Params(BigInteger prime, BigInteger generator, int bits, String hashAlgorithm, FanBase64 base64) {
        this.prime = prime;
        this.generator = generator;
        this.bits = bits;
        this.hashAlgorithm = hashAlgorithm;
        this.base64 = base64;
    }

    /**
     * Fills in a new default converter; tests can use the other factory to inject their own.
     */
    public static Params newRFC5114Section2pt3SRPParams() {
        return newRFC5114Section2Pt3SRPParamsWithBase64Converter(new FanBase64());
    }

    /**
     * Allows tests to supply their own Base64 converter
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static Params newRFC5114Section2Pt3SRPParamsWithBase64Converter(final FanBase64 base64) {
        // 2048-bit prime, taken from RFC 5114 section 2.3
        BigInteger hexN = bigIntegerFromHexString(
                "87A8E61D B4B6663C FFBBD19C 65195999 8CEEF608 660DD0F25D2CEED4 435E3B00 E00DF8F1 D61957D4 FAF7DF45 61B2AA3016C3D911 34096FAA 3BF4296D " +
                        "830E9A7C 209E0C64 97517ABD5A8A9D30 6BCF67ED 91F9E672 5B4758C0 22E0B1EF 4275BF7B6C5BFC11 D45F9088 B941F54E B1E59BB8 BC39A0BF" +
                        " 12307F5C4FDB70C5 81B23F76 B63ACAE1 CAA6B790 2D525267 35488A0EF13C6D9A 51BFA4AB 3AD83477 96524D8E F6A167B5 A41825D967E144E5" +
                        " 14056425 1CCACB83 E6B486F6 B3CA3F79 71506026C0B857F6 89962856 DED4010A BD0BE621 C3A3960A 54E710C375F26375 D7014103 A4B54330" +
                        " C198AF12 6116D227 6E11715F693877FA D7EF09CA DB094AE9 1E1A1597"
        );
        // Generator, taken from RFC 5114 section 2.3
        BigInteger g = bigIntegerFromHexString(
                "3FB32C9B 73134D0B 2E775066 60EDBD48 4CA7B18F 21EF2054" +
                        "07F4793A 1A0BA125 10DBC150 77BE463F FF4FED4A AC0BB555" +
                        "BE3A6C1B 0C6B47B1 BC3773BF 7E8C6F62 901228F8 C28CBB18" +
                        "A55AE313 41000A65 0196F931 C77A57F2 DDF463E5 E9EC144B" +
                        "777DE62A AAB8A862 8AC376D2 82D6ED38 64E67982 428EBC83" +
                        "1D14348F 6F2F9193 B5045AF2 767164E1 DFC967C1 FB3F2E55" +
                        "A4BD1BFF E83B9C80 D052B985 D182EA0A DB2A3B73 13D3FE14" +
                        "C8484B1E 052588B9 B7D2BBD2 DF016199 ECD06E15 57CD0915" +
                        "B3353BBB 64E0EC37 7FD02837 0DF92B52 C7891428 CDC67EB6" +
                        "184B523D 1DB246C3 2F630784 90F00EF8 D647D148 D4795451" +
                        "5E2327CF EF98C582 664B4C0F 6CC41659"
        );

        // Common.pad uses this to size values: 2048 / 8 = 256 bytes.
        int bits = 2048;

        // Looked up by name each time getNewHash is called, not once at construction.
        String hashAlgorithm = "SHA-256";

        return new Params(hexN, g, bits, hashAlgorithm, base64);
    }

    BigInteger getPrime() {
        return prime;
    }

    BigInteger getGenerator() {
        return generator;
    }

    /**
     * MessageDigest.getInstance returns a new digest object, so callers can update it without
     * affecting each other.
     */
    MessageDigest getNewHash() {
        return getHashFunction(hashAlgorithm);
    }

    String getHashAlgorithm() {
        return hashAlgorithm;
    }

    int getBits() {
        return bits;
    }

    /**
     * @return the Base64 converter used for encoding and decoding
     */
    public FanBase64 getBase64Converter() {
        return this.base64;
    }

    /**
     * An unknown algorithm name is rethrown as the unchecked SRPException.
     */
    private static MessageDigest getHashFunction(String algo) {
        try {
            return MessageDigest.getInstance(algo);
        } catch (NoSuchAlgorithmException e) {
            // Not reachable if library is packaged correctly
            throw new SRPException(e);
        }
    }

    /**
     * The hex text is stripped first, because the spaces used to group it are not valid input for
     * BigInteger's radix-16 parser.
     */
    private static BigInteger bigIntegerFromHexString(final String hexString) {
        final String strippedString = stripNonHexCharacters(hexString);
        return new BigInteger(strippedString, 16);
    }

    /**
     * Matches any character that is not a hex digit, in either case; the strip step removes every
     * such match.
     */
    private static final String MATCH_HEX_CHARACTERS_REGEX = "[^0-9a-fA-F]";

    private static String stripNonHexCharacters(final String hexString) {
        return Pattern.compile(MATCH_HEX_CHARACTERS_REGEX)
                .matcher(hexString)
                .replaceAll("");
    }
}
