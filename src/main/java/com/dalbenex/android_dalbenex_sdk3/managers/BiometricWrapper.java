package com.dalbenex.android_dalbenex_sdk3.managers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.callbacks.BiometricAuthenticationCallback;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexThreadExecutor;

import java.util.concurrent.Executor;

import javax.crypto.Cipher;

/**
 * Class responsible for handling all Biometric authentication via the @TargetApi(Build.VERSION_CODES.P) BiomtericPrompt class
 */
@TargetApi(Build.VERSION_CODES.P)

public class BiometricWrapper implements BiometricAuthenticationHandler {

    /**
     * Kept in a field so the cancel listener, built once in the constructor, reports to the caller
     * of the latest authenticate call. It is null until the first call.
     */
    private BiometricAuthenticationCallback authenticationCallback;

    private final Context context;

    private final BiometricPrompt biometricPrompt;

    private final Executor executor;

    public BiometricWrapper() {
        this.context = DalbenexContextManager.getApplicationContext();
        executor = DalbenexThreadExecutor.getInstance();
        // The prompt is built once per wrapper and reused for every authenticate call.
        biometricPrompt = new BiometricPrompt.Builder(context)
                .setTitle(context.getString(R.string.dalbenex_biometric_option))
                // Setting NegativeButton and executor is only supported on API 28 and above
                .setNegativeButton(context.getString(R.string.dalbenex_cancel), executor, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A cancel before any authenticate call has no caller to notify and is
                        // ignored.
                        if (authenticationCallback != null) {
                            authenticationCallback.onError(null);
                        }
                    }
                })
                .build();
    }


    /**
     *
     * @param context  has to be non null, needed for resource access
     * @param biometricPrompt Prompts biometric authentication
     * @param executor executes the biometric authentication
     */
    BiometricWrapper(final Context context,
                     BiometricPrompt biometricPrompt,
                     Executor executor) {
        // The prompt is used as given, so the cancel listener from the default constructor is not
        // attached here.
        this.context = context;
        this.biometricPrompt = biometricPrompt;
        this.executor = executor;
    }


    /**
     *  In P , the BiometricPrompt allows us to authenticate the biometric intent on the users behalf, this is implementation
     *  specific to the OS and device, so  we add our callback to the biometricPrompt in order to notify the caller of authentication succes
     *  only supported on API 28 and above  hence the @TargetApi(Build.VERSION_CODES.P)
     * @param cipher CryptoObject Cipher created with users key
     * @param authenticationCallback the caller is to be notified of the success or failure of the biometric authentication
     */
    @Override
    public void biometricAuthentication(Cipher cipher, final BiometricAuthenticationCallback authenticationCallback) {
        // Stored before the prompt starts so a cancel press during this prompt reaches this
        // caller. A later call replaces it.
        this.authenticationCallback = authenticationCallback;
        BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
        // A new CancellationSignal is made per call and not kept, so nothing here can cancel the
        // prompt. All callbacks run on the executor.
        biometricPrompt.authenticate(cryptoObject, new CancellationSignal(), executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // returns a non-recoverable error to the calling intent
                authenticationCallback.onError(errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                // Help hints arrive through onError too, so the method alone does not tell the
                // caller a hint from an error.
                authenticationCallback.onError(helpString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // Success counts only when a cipher comes back. A missing result, crypto object or
                // cipher is reported as onError(null).
                if (result == null || result.getCryptoObject() == null || result.getCryptoObject().getCipher() == null) {
                    // the caller requires a valid cipher, so we hand back an error
                    authenticationCallback.onError(null);
                } else {
                    //returns SUCCESS
                    authenticationCallback.onSucceeded(result.getCryptoObject().getCipher());
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // returns a recoverable failure to the calling intent, we hand back null so no error specific to the failure is revealed
                authenticationCallback.onError(null);
            }
        });

    }


}
