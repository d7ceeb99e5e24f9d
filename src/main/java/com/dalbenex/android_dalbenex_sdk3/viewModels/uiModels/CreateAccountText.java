/*
 * Immutable snapshot of the create-account form: the four field values and the four matching error
 * messages. Instances come from the nested Builder, because the constructor is package-private.
 * The usual flow is to copy the current snapshot into a Builder, change one field or error, and
 * build a new snapshot, so earlier snapshots never change.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

public class CreateAccountText {
    private String firstNameField;
    private String lastNameField;
    private String emailField;
    private String passwordField;
    private String firstNameErrorMessage;
    private String lastNameErrorMessage;
    private String emailErrorMessage;
    private String passwordErrorMessage;

    /**
     * Takes eight Strings in a fixed order, with the fields first and then the errors in the same
     * name order; swapping two arguments would compile silently, which is another reason to build
     * through Builder.
     */
    CreateAccountText(String firstNameField, String lastNameField, String emailField, String passwordField,
                      String firstNameErrorMessage, String lastNameErrorMessage, String emailErrorMessage, String passwordErrorMessage) {
        this.firstNameField = firstNameField;
        this.lastNameField = lastNameField;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.firstNameErrorMessage = firstNameErrorMessage;
        this.lastNameErrorMessage = lastNameErrorMessage;
        this.emailErrorMessage = emailErrorMessage;
        this.passwordErrorMessage = passwordErrorMessage;
    }

    public String getFirstNameField() {
        return firstNameField;
    }

    public String getLastNameField() {
        return lastNameField;
    }

    public String getEmailField() {
        return emailField;
    }

    public String getPasswordField() {
        return passwordField;
    }

    public String getFirstNameErrorMessage() {
        return firstNameErrorMessage;
    }

    public String getLastNameErrorMessage() {
        return lastNameErrorMessage;
    }

    public String getEmailErrorMessage() {
        return emailErrorMessage;
    }

    public String getPasswordErrorMessage() {
        return passwordErrorMessage;
    }

    public static class Builder {
        private String firstNameField;
        private String lastNameField;
        private String emailField;
        private String passwordField;
        private String firstNameErrorMessage;
        private String lastNameErrorMessage;
        private String emailErrorMessage;
        private String passwordErrorMessage;

        public Builder() {}

        /**
         * A null source leaves every value null, the same as the empty constructor, so callers can
         * pass the last snapshot even before one exists.
         */
        public Builder(CreateAccountText text) {
            if (text != null) {
                // Reads the private fields directly, which Java allows from a nested class,
                // instead of going through the getters.
                this.firstNameField = text.firstNameField;
                this.lastNameField = text.lastNameField;
                this.emailField = text.emailField;
                this.passwordField = text.passwordField;
                this.firstNameErrorMessage = text.firstNameErrorMessage;
                this.lastNameErrorMessage = text.lastNameErrorMessage;
                this.emailErrorMessage = text.emailErrorMessage;
                this.passwordErrorMessage = text.passwordErrorMessage;
            }
        }

        /**
         * Each setter returns this, so calls chain, e.g. new
         * Builder(old).setEmailErrorMessage(msg).build(). Setting null clears a value; nothing is
         * trimmed or validated.
         */
        public Builder setFirstNameField(String firstNameField) {
            this.firstNameField = firstNameField;
            return this;
        }

        public Builder setLastNameField(String lastNameField) {
            this.lastNameField = lastNameField;
            return this;
        }

        public Builder setEmailField(String emailField) {
            this.emailField = emailField;
            return this;
        }

        public Builder setPasswordField(String passwordField) {
            this.passwordField = passwordField;
            return this;
        }

        public Builder setFirstNameErrorMessage(String firstNameErrorMessage) {
            this.firstNameErrorMessage = firstNameErrorMessage;
            return this;
        }

        public Builder setLastNameErrorMessage(String lastNameErrorMessage) {
            this.lastNameErrorMessage = lastNameErrorMessage;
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
         * Returns a new object on each call, so a builder can be reused without changing snapshots
         * it has already produced.
         */
        public CreateAccountText build() {
            return new CreateAccountText(firstNameField, lastNameField, emailField,
                    passwordField, firstNameErrorMessage, lastNameErrorMessage, emailErrorMessage,
                    passwordErrorMessage);
        }
    }
}
