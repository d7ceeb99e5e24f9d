package com.dalbenex.clientauth.srpClient;

import android.support.annotation.VisibleForTesting;

import java.math.BigInteger;

/**
 * Creates SRP clients and computes server-side results
 */
public class SRP {

    /**
     * Creates a client capable of generating a public ephemeral and verify the response from a server. This uses the Base 64 Encoding method.
     *
     * @param g        SRP parameters
     * @param username Base 64-encoded username
     * @param password Base 64-encoded password
     * @return A client
     */
    public static SrpClient newClient(Params g, String username, String password) {
        // a is a new 256-bit random secret, so each client produces a different public value even
        // for the same credentials.
        BigInteger a = Common.generateSecret();
        // The identity and password hash is computed now; the salt arrives later with the server
        // challenge.
        byte[] identityAndPasswordHash = Registration.hashIdentityAndPassword(g, username, password);
        // A = g^a mod N. Padding only adds leading zeros, so the number is unchanged.
        BigInteger A = Common.bigIntegerFromBytes(Common.expAndPad(g, a));
        return new SrpClient(g, a, A, identityAndPasswordHash);
    }

    /**
     * Server-side function to compute a session key, and a response to the client to prove same key.
     *
     * @param g            SRP parameters
     * @param verifierHash Base-64 encoded password verifier
     * @param clientChallenge   Base-64 encoded client challenge
     * @return Base64 encoded server challenge, session key, expected client response and server response
     */
    @VisibleForTesting
    public static ServerResults processClientChallenge(Params g, String verifierHash, String clientChallenge) {
        // b is new on every call.
        final BigInteger secret = Common.generateSecret();

        final BigInteger prime = g.getPrime();

        final byte[] verificationKeyHashBytes = g.getBase64Converter().decode(verifierHash);
        final BigInteger verificationKeyHashInt = Common.bigIntegerFromBytes(verificationKeyHashBytes);
        // B = (g^b + k·v) mod N, where v is the decoded verifier read as unsigned.
        final BigInteger serverChallengeCandidate = Common.exp(g, secret).add(Common.multiplier(g).multiply(verificationKeyHashInt)).mod(prime);

        // B is padded to 256 bytes, both for the client proof hash and for the returned challenge.
        final byte[] serverChallenge = Common.pad(serverChallengeCandidate, g);

        // Decode the client public ephemeral challenge (clientA)
        byte[] clientPublicEphemeralChallenge = g.getBase64Converter().decode(clientChallenge);

        final BigInteger aAsBigInt = Common.bigIntegerFromBytes(clientPublicEphemeralChallenge);
        if (aAsBigInt.mod(prime).signum() == 0) {
            throw new IllegalArgumentException("Invalid client challenge");
        }
        final BigInteger publicChallenge = Common.bigIntegerFromBytes(serverChallenge);
        // Computes A · v^u, with u = H(A | B) taken over unpadded values. The modPow below reduces
        // the product.
        final BigInteger aTimesBToN = aAsBigInt.multiply(verificationKeyHashInt.modPow(Common.hashChallenges(g, aAsBigInt, publicChallenge), prime));

        // S = (A · v^u)^b mod N, padded to the group size.
        final byte[] hList = Common.pad(aTimesBToN.modPow(secret, prime).mod(prime), g);

        final byte[] serverSessionKey = Common.hashSessionKey(g, hList);
        // Client proof M1 = H(A | B | S) uses the padded S rather than the session key. A is
        // hashed exactly as the bytes the client sent.
        final byte[] clientVerificationKey = Common.hashResponse(g, clientPublicEphemeralChallenge, serverChallenge, hList);
        // Server proof M2 = H(A | M1 | K), where K = H(S).
        final byte[] serverVerificationKey = Common.hashResponse(
                g,
                clientPublicEphemeralChallenge,
                clientVerificationKey,
                serverSessionKey
        );

        final String serverChallengeBase64 = g.getBase64Converter().encodeToString(serverChallenge);
        final String serverSessionKeyBase64 = g.getBase64Converter().encodeToString(serverSessionKey);
        final String clientVerificationKeyBase64 = g.getBase64Converter().encodeToString(clientVerificationKey);
        final String serverVerificationKeyBase64 = g.getBase64Converter().encodeToString(serverVerificationKey);

        return new ServerResults(
                serverChallengeBase64,
                serverSessionKeyBase64,
                clientVerificationKeyBase64,
                serverVerificationKeyBase64
        );
    }

    /**
     * All four values are Base64 strings.
     */
    @VisibleForTesting
    public static class ServerResults {
        private final String serverChallenge;
        private final String sessionKey;
        private final String clientResponse;
        private final String serverResponse;

        ServerResults(
                final String serverChallenge,
                final String sessionKey,
                final String clientResponse,
                final String serverResponse
        ) {
            this.serverChallenge = serverChallenge;
            this.sessionKey = sessionKey;
            this.clientResponse = clientResponse;
            this.serverResponse = serverResponse;
        }

        @VisibleForTesting
        public String getServerChallenge() {
            return serverChallenge;
        }

        @VisibleForTesting
        public String getSessionKey() {
            return sessionKey;
        }

        @VisibleForTesting
        public String getClientResponse() {
            return clientResponse;
        }

        @VisibleForTesting
        public String getServerResponse() {
            return serverResponse;
        }
    }
}
