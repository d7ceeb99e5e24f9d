/*
 * Holds the sign-in form's email and password text and their two error messages. The constructor
 * is package-private, so code outside this package builds instances through Builder. A Builder
 * starts empty or as a copy of an existing instance, then overwrites single fields before build
 * creates a new object.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

public class SignInAccountText {
    private String emailField;
    private String passwordField;
    private String emailErrorMessage;
    private String passwordErrorMessage;

    /**
     * Package-private, so outside this package the only way to get an instance is Builder.build.
     */
    SignInAccountText(String emailField, String passwordField, String emailErrorMessage, String passwordErrorMessage) {
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.emailErrorMessage = emailErrorMessage;
        this.passwordErrorMessage = passwordErrorMessage;
    }

    public String getEmailField() {
        return emailField;
    }

    public String getPasswordField() {
        return passwordField;
    }

    public String getEmailErrorMessage() {
        return emailErrorMessage;
    }

    public String getPasswordErrorMessage() {
        return passwordErrorMessage;
    }

    public static class Builder {
        private String emailField;
        private String passwordField;
        private String emailErrorMessage;
        private String passwordErrorMessage;

        /**
         * Copies all four fields from an existing instance so that one value can change while the
         * rest carry over. For example, new Builder(old).setEmailErrorMessage(msg).build() keeps
         * old's email, password and password error. A null argument leaves every field null, the
         * same as the no-argument constructor.
         */
        public Builder(SignInAccountText signInAccountText) {
            if (signInAccountText != null) {
                emailField = signInAccountText.emailField;
                passwordField = signInAccountText.passwordField;
                emailErrorMessage = signInAccountText.emailErrorMessage;
                passwordErrorMessage = signInAccountText.passwordErrorMessage;
            }
        }

        public Builder() {
        }

        /**
         * Each setter returns this so calls can be chained before build.
         */
        public Builder setEmailField(String emailField) {
            this.emailField = emailField;
            return this;
        }

        public Builder setPasswordField(String passwordField) {
            this.passwordField = passwordField;
            return this;
        }

        public Builder setEmailErrorMessage(String emailErrorMessage) {
            this.emailErrorMessage = emailErrorMessage;
            return this;
        }

        public Builder setPasswordErrorMessage(String passwordErrorMessage) {
            this.passwordErrorMessage = passwordErrorMessage;
            return this;
        }

        /**
         * Creates a fresh instance on each call; the instance the builder copied from is left as
         * it was.
         */
        public SignInAccountText build() {
            return new SignInAccountText(emailField, passwordField, emailErrorMessage, passwordErrorMessage);
        }
    }
}
