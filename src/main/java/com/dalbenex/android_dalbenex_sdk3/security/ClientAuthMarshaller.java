package com.dalbenex.android_dalbenex_sdk3.security;

/**
 * Reads and writes the client token and client id as encrypted strings, on the calling thread,
 * through Marshaller's synchronous methods.
 */
public class ClientAuthMarshaller extends Marshaller {
    private static final String CLIENT_TOKEN_KEY = "client_token";
    private static final String CLIENT_ID_KEY = "client_id";

    public ClientAuthMarshaller() {
        super();
    }

    /**
     * Returns "" when no token is stored, without building a cipher. Decryption errors from the
     * vault are not caught here.
     */
    public String getClientToken() {
        return getSecureData(CLIENT_TOKEN_KEY, "");
    }

    public String getClientId() {
        return getSecureData(CLIENT_ID_KEY, "");
    }

    /**
     * Runs synchronously and ignores the boolean result of the write.
     */
    public void setClientToken(String clientToken) {
        putSecureData(CLIENT_TOKEN_KEY, clientToken);
    }

    public void setClientId(String clienId) {
        putSecureData(CLIENT_ID_KEY, clienId);
    }

}
