package com.dalbenex.clientauth.models.response;

/**
 * Server's answer to the verification: the client token, and the server's Base64 proof that it
 * holds the same session key.
 */
public class ClientTokenData {
    private String clientToken;
    private String validationKey;

    public String getClientToken() {
        return clientToken;
    }

    public String getValidationKey() {
        return validationKey;
    }
}
