package com.dalbenex.clientauth.models.response;

/**
 * Server's answer to the client challenge: the client id it assigned, and the Base64 salt and
 * server challenge (B) for SRP.
 */
public class ClientChallengeResponse {
    private String clientId;
    private String salt;
    private String challenge;

    public String getClientId() {
        return clientId;
    }

    public String getSalt() {
        return salt;
    }

    public String getChallenge() {
        return challenge;
    }
}
