/*
 * Runs a fingerprint scan through the shared FingerprintWrapper and turns its outcome into a
 * DisplayFingerprintAuthentication, which carries the icon, text, color and button label for
 * success or failure. A screen first calls the two LiveData getters, which create the holders, and
 * then calls startScannerScreen. The scan callbacks post into authenticationResultLiveData and
 * dismissFingerPrintDialog posts into dialogStateLiveData, so starting before the getters run
 * would reach a null field. Resource values are loaded on first use and kept in fields, so later
 * results reuse the same Drawable and String objects.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.callbacks.BiometricAuthenticationCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FingerprintWrapper;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayFingerprintAuthentication;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.FingerprintDialogState;

import javax.crypto.Cipher;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintViewModel extends AndroidViewModel {

    /**
     * Marks a color field as not yet loaded; getErrorColor and getSuccessColor replace it with the
     * resource color on their first call.
     */
    private static final int INVALID_COLOR = -1;

    private MutableLiveData<FingerprintDialogState> dialogStateLiveData;
    private MutableLiveData<DisplayFingerprintAuthentication> authenticationResultLiveData;
    private FingerprintWrapper fingerPrintWrapper;
    private @IdRes int errorColor = INVALID_COLOR;
    private @IdRes int successColor = INVALID_COLOR;
    private Drawable errorIcon;
    private Drawable successIcon;
    private String errorMessage;
    private String successAction;
    private String errorAction;

    public FingerprintViewModel(Application app) {
        super(app);
        // The wrapper is a shared instance, so the scan started by startScannerScreen is the same
        // one that stopScannerScreen stops.
        fingerPrintWrapper = FingerprintWrapper.getInstance();
    }

    /**
     * Creates the holder lazily and returns the same object on each call; this is the object the
     * scan callbacks post into.
     */
    public LiveData<DisplayFingerprintAuthentication> getAuthenticationResultLiveData() {
        if (authenticationResultLiveData == null) {
            authenticationResultLiveData = new MutableLiveData<>();
        }
        return authenticationResultLiveData;
    }

    public LiveData<FingerprintDialogState> getDialogStateLiveData() {
        if (dialogStateLiveData == null) {
            dialogStateLiveData = new MutableLiveData<>();
        }
        return dialogStateLiveData;
    }

    public void startScannerScreen() {
        // The callbacks use postValue, which can be called from any thread and delivers on the
        // main thread; if several posts land before delivery, only the last is passed on.
        fingerPrintWrapper.startAuthentication(new BiometricAuthenticationCallback() {
            @Override public void onError(@Nullable CharSequence errorMessage) {
                // A null message stays null and becomes the failure text as is; any other message
                // is converted to a String.
                String error = errorMessage == null ? null : errorMessage.toString();
                authenticationResultLiveData.postValue(getNewErrorFingerprintAuthentication(error));
            }

            @Override public void onSucceeded(@Nullable Cipher cipher) {
                authenticationResultLiveData.postValue(getNewSuccessFingerprintAuthentication());
            }
        });
    }

    /**
     * The flag is passed straight through, and the wrapper decides what dismissing means.
     */
    public void stopScannerScreen(boolean dismissDialog) {
        fingerPrintWrapper.stopAuthentication(dismissDialog);
    }

    /**
     * Requires getDialogStateLiveData to have been called first, because this method posts into
     * the field that getter creates.
     */
    public void dismissFingerPrintDialog() {
        dialogStateLiveData.postValue(new FingerprintDialogState(FingerprintDialogState.State.CLOSED));
    }

    private DisplayFingerprintAuthentication getNewSuccessFingerprintAuthentication() {
        return new DisplayFingerprintAuthentication(DisplayFingerprintAuthentication.Status.SUCCESS,
                getSuccessIcon(), getSuccessMessage(), getSuccessColor(), getSuccessAction());
    }

    /**
     * Failure text comes from the caller, while success text is a fixed resource string.
     */
    private DisplayFingerprintAuthentication getNewErrorFingerprintAuthentication(@Nullable String message) {
        return new DisplayFingerprintAuthentication(DisplayFingerprintAuthentication.Status.FAILURE,
                getErrorIcon(), message, getErrorColor(), getFailureAction());
    }

    private int getErrorColor() {
        if (errorColor == INVALID_COLOR) {
            errorColor = getApplication().getColor(R.color.dalbenex_red);
        }
        return errorColor;
    }

    private int getSuccessColor() {
        if (successColor == INVALID_COLOR) {
            successColor = getApplication().getColor(R.color.dalbenex_checkout_green);
        }
        return successColor;
    }

    private Drawable getErrorIcon() {
        if (errorIcon == null) {
            errorIcon = getApplication().getDrawable(R.drawable.dalbenex_ic_error_64dp);
        }
        return errorIcon;
    }

    private Drawable getSuccessIcon() {
        if (successIcon == null) {
            successIcon = getApplication().getDrawable(R.drawable.dalbenex_ic_check_64dp);
        }
        return successIcon;
    }

    /**
     * Loads the recognized-fingerprint string once and caches it in the errorMessage field; the
     * failure path takes its text from the callback and never reads that field.
     */
    private String getSuccessMessage() {
        if (errorMessage == null) {
            errorMessage = getApplication().getString(R.string.dalbenex_fingerprint_recognized);
        }
        return errorMessage;
    }

    private String getFailureAction() {
        if (errorAction == null) {
            errorAction = getApplication().getString(R.string.dalbenex_cancel);
        }
        return errorAction;
    }

    private String getSuccessAction() {
        if (successAction == null) {
            successAction = getApplication().getString(R.string.dalbenex_done);
        }
        return successAction;
    }
}
