package com.dalbenex.clientauth.models.response;

/**
 * Access token given in exchange for a client token.
 */
public class AccessTokenData {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
