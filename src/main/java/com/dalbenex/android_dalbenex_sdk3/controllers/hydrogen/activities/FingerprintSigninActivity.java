/*
 * Hosts only a fingerprint sign-in dialog and has no layout of its own. It finishes when the
 * activity-scoped FingerprintViewModel reports the dialog state as CLOSED. The class is marked as
 * requiring API 23 (M).
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments.FingerprintSigninDialog;
import com.dalbenex.android_dalbenex_sdk3.viewModels.FingerprintViewModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.FingerprintDialogState;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintSigninActivity extends AppCompatActivity {

    private static String FINGER_PRINT_DIALOG_TAG = "finger_print_dialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is bound to this activity's lifecycle. Null states and any state other than
        // CLOSED are ignored, so the activity stays open until CLOSED arrives.
        ViewModelProviders.of(this).get(FingerprintViewModel.class)
                .getDialogStateLiveData().observe(this, new Observer<FingerprintDialogState>() {
            @Override
            public void onChanged(@Nullable FingerprintDialogState state) {
                if (state != null && FingerprintDialogState.State.CLOSED.equals(state.getState())) {
                    finish();
                }
            }
        });

        // The dialog title comes from the fingerprint option string resource; the tag is the
        // fragment manager's handle for the dialog.
        FingerprintSigninDialog.newInstance(getString(R.string.dalbenex_fingerprint_option))
                .show(getSupportFragmentManager(), FINGER_PRINT_DIALOG_TAG);
    }
}
