package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

/**
 * A model object containing the state of a {@link android.databinding.DataBindingComponent DataBinding} fingerprint dialog view
 *
 */
public class FingerprintDialogState {

    public enum State {
        SHOWING, CLOSED
    }

    private State state;

    /**
     * The state is stored as given, and null is not rejected.
     */
    public FingerprintDialogState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
