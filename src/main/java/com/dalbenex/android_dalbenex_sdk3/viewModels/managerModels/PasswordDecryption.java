/*
 * Pairs a decrypted password with an error message so one object can carry either outcome of a
 * decryption; both are fixed at construction and neither is checked for null.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.managerModels;

public class PasswordDecryption {
    private final String decryptedPassword;
    private final String errorMessage;

    public PasswordDecryption(String decryptedPassword, String errorMessage) {
        this.decryptedPassword = decryptedPassword;
        this.errorMessage = errorMessage;
    }

    public String getDecryptedPassword() {
        return decryptedPassword;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
