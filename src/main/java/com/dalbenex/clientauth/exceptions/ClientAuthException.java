package com.dalbenex.clientauth.exceptions;

/**
 * A Client Auth step failed: a call could not be made, was refused, or answered with unusable
 * data. Unchecked, so the token refresh can surface it through OkHttp interceptors.
 */
public class ClientAuthException extends RuntimeException {
    public ClientAuthException() {
        super();
    }

    public ClientAuthException(String s) {
        super(s);
    }

    public ClientAuthException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public ClientAuthException(Throwable throwable) {
        super(throwable);
    }
}
