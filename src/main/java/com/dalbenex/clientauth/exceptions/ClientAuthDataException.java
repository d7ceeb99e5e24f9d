package com.dalbenex.clientauth.exceptions;

/**
 * The server answered, but its data is missing or does not check out.
 */
public class ClientAuthDataException extends ClientAuthException {
    public ClientAuthDataException(String s) {
        super(s);
    }
}
