/*
 * Holds the one loading flag for the create-account screen, either LOADING or LOADING_COMPLETE,
 * fixed at construction.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

public class CreateAccountLoadingState {
    private LoadingState loadingState;

    public CreateAccountLoadingState(LoadingState loadingState) {
        this.loadingState = loadingState;
    }

    public LoadingState getLoadingState() {
        return loadingState;
    }

    public enum LoadingState {
        LOADING,
        LOADING_COMPLETE
    }
}
