/*
 * Gives sign-in code the shared first-name, last-name, email and password verifiers by forwarding
 * to DalbenexVerifiers.getInstance. Every call returns the same instances, and the first call
 * creates the singleton.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.verifiers;

import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.Verifier;

public class SignInVerifierProvider {

    public Verifier<String> getFirstNameVerifier() {
        return DalbenexVerifiers.getInstance().getFirstNameVerifier();
    }

    public Verifier<String> getLastNameVerifier() {
        return DalbenexVerifiers.getInstance().getLastNameVerifier();
    }

    public Verifier<String> getEmailVerifier() {
        return DalbenexVerifiers.getInstance().getEmailVerifier();
    }

    public Verifier<String> getPasswordVerifier() {
        return DalbenexVerifiers.getInstance().getPasswordVerifier();
    }
}
