package com.dalbenex.clientauth.models;

/**
 * A client token and the client id that owns it. Either may be null.
 */
public class ClientInformation {
    private final String clientToken;
    private final String clientId;

    public ClientInformation(String clientToken, String clientId) {
        this.clientToken = clientToken;
        this.clientId = clientId;
    }

    public String getClientToken() {
        return clientToken;
    }

    public String getClientId() {
        return clientId;
    }
}
