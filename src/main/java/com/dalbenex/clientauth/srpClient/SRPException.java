package com.dalbenex.clientauth.srpClient;

/**
 * An SRP computation could not be done, for example because the hash algorithm is missing.
 */
public class SRPException extends RuntimeException {
    public SRPException(Throwable throwable) {
        super(throwable);
    }
}
