package com.dalbenex.clientauth.srpClient;

import java.math.BigInteger;

/**
 * Client half of SRP. It keeps the secret a behind its challenge A, so one instance must handle
 * both the challenge and the server's answer. The maths mirrors SRP.processClientChallenge.
 */
public class SrpClient {
    private final Params params;
    private final BigInteger secret;
    private final BigInteger publicChallenge;
    private final byte[] identityAndPasswordHash;

    /**
     * @param params                  SRP parameters
     * @param secret                  the private ephemeral a
     * @param publicChallenge         A = g^a mod N
     * @param identityAndPasswordHash H(identity ":" password)
     */
    SrpClient(Params params, BigInteger secret, BigInteger publicChallenge, byte[] identityAndPasswordHash) {
        this.params = params;
        this.secret = secret;
        this.publicChallenge = publicChallenge;
        this.identityAndPasswordHash = identityAndPasswordHash;
    }

    /**
     * @return Base64 of A, padded to the group size
     */
    public String getChallenge() {
        return params.getBase64Converter().encodeToString(Common.pad(publicChallenge, params));
    }

    /**
     * Computes the session key from the server's salt and challenge B, and the two proofs.
     *
     * @param salt            Base64-encoded salt of the password verifier
     * @param serverChallenge Base64-encoded server challenge B
     * @return the proof to send (M1) and the proof the server must send back (M2)
     */
    public ClientResults processServerChallenge(String salt, String serverChallenge) {
        final FanBase64 base64 = params.getBase64Converter();
        final BigInteger prime = params.getPrime();

        final byte[] saltBytes = base64.decode(salt);
        // B is hashed exactly as the bytes the server sent, and A as the padded bytes sent to it.
        final byte[] serverChallengeBytes = base64.decode(serverChallenge);
        final byte[] clientChallengeBytes = Common.pad(publicChallenge, params);
        final BigInteger serverChallengeInt = Common.bigIntegerFromBytes(serverChallengeBytes);

        // u = H(A | B) over unpadded values; x = H(salt | H(identity ":" password)).
        final BigInteger u = Common.hashChallenges(params, publicChallenge, serverChallengeInt);
        final BigInteger x = Registration.computePrivateKey(params, saltBytes, identityAndPasswordHash);

        // S = (B - k·g^x)^(a + u·x) mod N, padded to the group size.
        final BigInteger base = serverChallengeInt
                .subtract(Common.multiplier(params).multiply(Common.exp(params, x)))
                .mod(prime);
        final byte[] sessionSecret = Common.pad(base.modPow(secret.add(u.multiply(x)), prime), params);

        // M1 = H(A | B | S); M2 = H(A | M1 | K), where K = H(S).
        final byte[] sessionKey = Common.hashSessionKey(params, sessionSecret);
        final byte[] clientResponse = Common.hashResponse(params, clientChallengeBytes, serverChallengeBytes, sessionSecret);
        final byte[] expectedServerResponse = Common.hashResponse(params, clientChallengeBytes, clientResponse, sessionKey);

        return new ClientResults(base64.encodeToString(clientResponse), base64.encodeToString(expectedServerResponse));
    }

    /**
     * Both values are Base64 strings.
     */
    public static class ClientResults {
        private final String responseForServer;
        private final String expectedResponseFromServer;

        ClientResults(String responseForServer, String expectedResponseFromServer) {
            this.responseForServer = responseForServer;
            this.expectedResponseFromServer = expectedResponseFromServer;
        }

        public String getResponseForServer() {
            return responseForServer;
        }

        public String getExpectedResponseFromServer() {
            return expectedResponseFromServer;
        }
    }
}
