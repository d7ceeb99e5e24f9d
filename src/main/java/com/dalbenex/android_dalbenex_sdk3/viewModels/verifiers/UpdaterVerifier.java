/*
 * Abstract base that joins a TextFieldUpdater with a Verifier<String>. Subclasses supply the
 * updating side, while verify forwards each value to the verifier given at construction.
 * getVerifier also exposes that verifier so it can be reused elsewhere.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.verifiers;

import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.Verifier;
import com.dalbenex.android_dalbenex_sdk3.viewModels.TextFieldUpdater;

public abstract class UpdaterVerifier<T> implements TextFieldUpdater<T>, Verifier<String> {
    private final Verifier<String> verifier;

    public UpdaterVerifier(Verifier<String> verifier) {
        this.verifier = verifier;
    }

    public Verifier<String> getVerifier() {
        return verifier;
    }

    @Override
    public boolean verify(String value) {
        return verifier.verify(value);
    }

}
