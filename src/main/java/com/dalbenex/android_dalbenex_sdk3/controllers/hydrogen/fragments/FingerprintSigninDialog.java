/*
 * Shows a non-cancelable bottom sheet that prompts for fingerprint sign-in and mirrors a
 * FingerprintViewModel shared at activity scope into its message, icon and action button.
 * onActivityCreated obtains the view model and observes its authentication LiveData; each non-null
 * value updates the UI, and a SUCCESS status closes the sheet after half a second. onStart and
 * onStop tell the view model to start and stop the scanner screen, passing whether a dismissal has
 * begun. The back button, the cancel button and the success path all close through onDismiss,
 * which dismisses the fragment and notifies the view model.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.FingerprintViewModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayFingerprintAuthentication;

/**
 * Lint flags any caller that may run below API 23.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintSigninDialog extends BottomSheetDialogFragment {

    private static final String TITLE = "title";
    private TextView fingerprintDescription;
    private ImageView fingerPrintIcon;
    private Button cancel;
    private FingerprintViewModel fingerPrintViewModel;
    /**
     * Stays non-null because onCreateView reads the title with an empty-string default.
     */
    private String dialogTitle = "";
    /**
     * Set only in onDismiss, so onStop reports true after a close was requested and false when the
     * sheet stops for other reasons, such as the activity going to the background.
     */
    private boolean isDialogDismissing;

    public static FingerprintSigninDialog newInstance(@Nullable String title) {
        FingerprintSigninDialog fragment = new FingerprintSigninDialog();
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, title);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The description, icon and cancel button are kept as fields because subscribeUI updates
        // them on each authentication result.
        View view = inflater.inflate(R.layout.dalbenex_layout_fingerprint_dialog, container, false);
        RelativeLayout headerContainer = view.findViewById(R.id.bottom_sheet_header_container);
        cancel = view.findViewById(R.id.cancel_button);
        fingerPrintIcon = view.findViewById(R.id.fingerprint_icon);
        fingerprintDescription = view.findViewById(R.id.fingerprint_description);
        TextView title = view.findViewById(R.id.bottom_sheet_title);
        Button backButton = view.findViewById(R.id.back_button);
        if (getArguments() != null) {
            // getString with a default returns "" both when the key is missing and when a null
            // title was stored, so a null title hides the header.
            dialogTitle = getArguments().getString(TITLE, "");
        }
        boolean dialogTitlePresent = StringUtils.notEmpty(dialogTitle);
        ViewUtils.showOrHideViews(dialogTitlePresent, headerContainer);
        if (dialogTitlePresent) {
            title.setText(dialogTitle);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDismiss();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Outside taps and the back key cannot close the sheet, which leaves only the buttons and
        // the success path.
        setCancelable(false);
        if (getActivity() != null) {
            // Scoping to the activity gives this dialog the same view model instance as the
            // activity and its other fragments.
            fingerPrintViewModel = ViewModelProviders.of(getActivity()).get(FingerprintViewModel.class);
            fingerPrintViewModel.getAuthenticationResultLiveData().observe(this, new Observer<DisplayFingerprintAuthentication>() {
                @Override
                public void onChanged(@Nullable DisplayFingerprintAuthentication displayFingerprintAuthentication) {
                    if (displayFingerprintAuthentication == null) {
                        return;
                    }
                    // The UI is updated before the success check, so the success message and icon
                    // stay visible during the delay.
                    subscribeUI(displayFingerprintAuthentication);
                    dismissDialogIfSuccess(displayFingerprintAuthentication.getStatus());
                }
            });
        }
    }

    private void subscribeUI(@NonNull DisplayFingerprintAuthentication displayFingerprintAuthentication) {
        fingerprintDescription.setText(displayFingerprintAuthentication.getAuthenticationMessage());
        fingerprintDescription.setTextColor(displayFingerprintAuthentication.getMessageColor());
        fingerPrintIcon.setImageDrawable(displayFingerprintAuthentication.getAuthenticationIcon());
        cancel.setText(displayFingerprintAuthentication.getAction());
    }

    private void dismissDialogIfSuccess(int status) {
        if (status == DisplayFingerprintAuthentication.Status.SUCCESS) {
            // Posting on the icon's handler delays the close by 500 ms after a SUCCESS status.
            fingerPrintIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDismiss();
                }
            }, 500);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // fingerPrintViewModel is assigned in onActivityCreated, which the fragment lifecycle runs
        // before onStart.
        fingerPrintViewModel.startScannerScreen();
    }

    @Override
    public void onStop() {
        // The view model is told before super.onStop runs.
        fingerPrintViewModel.stopScannerScreen(isDialogDismissing);
        super.onStop();
    }

    /**
     * This no-argument method is separate from DialogFragment's onDismiss(DialogInterface); the
     * flag and the view model notice happen even when no activity is attached.
     */
    public void onDismiss() {
        if (getActivity() != null) {
            dismiss();
        }
        // Setting the flag after dismiss() still reaches onStop, because dismiss() removes the
        // fragment through an asynchronous transaction.
        isDialogDismissing = true;
        fingerPrintViewModel.dismissFingerPrintDialog();
    }
}
