/*
 * Requests one runtime permission for its host activity, driven by a PermissionViewModels instance
 * shared at activity scope. onCreate reads the permission and the optional rationale from the
 * arguments, gets or creates the view model, and observes a status LiveData. The status values
 * tell the fragment to request the permission, show a rationale dialog, open the app settings, or
 * finish. Permission results and rationale dialog choices are reported back to the view model, and
 * finishing asks the BaseDalbenexActivity host to remove the fragment.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BaseDalbenexActivity;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.PermissionViewModels;

/**
 * Fragment used to request a permission and handle the logic that deals with permissions
 */
public class PermissionFragment extends BaseDalbenexFragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Matched in onRequestPermissionsResult; a result carrying any other code is reported to the
     * view model as a denial.
     */
    private static int REQUEST_CODE = 1;
    /**
     * Stays null when onCreate returns early because the activity, the arguments or the permission
     * is missing.
     */
    private PermissionViewModels viewModel;
    private String permission;
    private String rationaleMessage;

    /**
     * Creates a new instance of the permission fragment. The user can provide null if they don't
     * have a rationale message; an empty rationale is never shown. The rationale can be used to
     * display to the user the reason why the permission is needed before sending the user back
     * into the permission flow
     * @param permission the permission to request
     * @param rationaleMessage an optional rationale for the permission
     * @return the newly created fragment
     */
    public static PermissionFragment newInstance(@NonNull String permission, @Nullable String rationaleMessage){
        Bundle args = new Bundle();
        PermissionFragment permissionFragment = new PermissionFragment();
        // These literal keys must match the ones read back in onCreate.
        args.putString("PERMISSION", permission);
        args.putString("RATIONALE_MESSAGE", rationaleMessage);
        permissionFragment.setArguments(args);
        return permissionFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here attaches no view model and no observer, so the fragment takes no action.
        if(getActivity() == null || getArguments() == null){
            return;
        }
        permission = getArguments().getString("PERMISSION", null);
        rationaleMessage = getArguments().getString("RATIONALE_MESSAGE", null);

        if(StringUtils.isEmpty(permission)){
            return;
        }

        // The factory is used only when no instance exists for this activity. The observer is
        // bound to this fragment's lifecycle, so it is removed with it.
        PermissionViewModels.Factory factory = new PermissionViewModels.Factory(getActivity().getApplication(),
                permission, rationaleMessage);
        viewModel = ViewModelProviders.of(getActivity(), factory).get(PermissionViewModels.class);
        // The rationale flag is sampled once, when the fragment is created, and passed along with
        // the LiveData request.
        boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(permission);
        viewModel.getFragmentStatusLiveData(shouldShowRequestPermissionRationale)
                .observe(this, new Observer<PermissionViewModels.PermissionFragmentStatus>() {
                    @Override
                    public void onChanged(@Nullable final PermissionViewModels.PermissionFragmentStatus permissionFragmentStatus) {
                        if(permissionFragmentStatus == null){
                            return;
                        }
                        // Status handling is moved onto the UI thread through ThreadUtils before
                        // touching dialogs or the fragment manager.
                        ThreadUtils.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                switch (permissionFragmentStatus){
                                    case FINISH_FRAGMENT:
                                        finishFragment();
                                        break;
                                    case OPEN_APP_SETTINGS:
                                        if(getActivity() != null){
                                            Navigator.launchAppSettings((BaseDalbenexActivity) getActivity());
                                        }
                                        // The settings screen is launched first and then the
                                        // fragment is finished at once, without waiting for the
                                        // user to return.
                                        finishFragment();
                                        break;
                                    case REQUEST_PERMISSION:
                                        // Fragment.requestPermissions routes the answer to this
                                        // fragment's onRequestPermissionsResult for the single
                                        // permission.
                                        requestPermissions(new String[]{permission}, REQUEST_CODE);
                                        break;
                                    case SHOW_RATIONALE:
                                        showRequestPermissionRationale();
                                        break;
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A grant needs both a matching code and a first result of PERMISSION_GRANTED; an empty
        // grantResults array, returned when the request is interrupted, counts as denied.
        if(requestCode == REQUEST_CODE && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED){
            viewModel.onPermissionApproved();
        }else{
            // The rationale flag is checked again after the denial, so the view model receives its
            // current value rather than the one from creation.
            viewModel.onPermissionDenied(shouldShowRequestPermissionRationale(permission));
        }
    }

    private void showRequestPermissionRationale() {
        // Without a context or rationale text, no dialog appears and the view model receives no
        // callback from this step.
        if (getContext() == null || StringUtils.isEmpty(rationaleMessage)) {
            return;
        }
        // The flag is captured when the dialog is built and handed to the OK handler.
        final boolean shouldShowRationale = shouldShowRequestPermissionRationale(permission);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.dalbenex_permission_required_title)
                .setMessage(rationaleMessage)
                .setNegativeButton(R.string.dalbenex_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        viewModel.onRationaleCancelClickListener();
                    }
                })
                .setPositiveButton(R.string.dalbenex_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        viewModel.onRationalOkClickListener(shouldShowRationale);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling by the back key or an outside tap is reported the same way as
                        // the Cancel button.
                        viewModel.onRationaleCancelClickListener();
                    }
                })
                .show();
    }

    /**
     * Assumes the host is a BaseDalbenexActivity, because the cast fails otherwise. The host
     * removes the fragment.
     */
    private void finishFragment() {
        // Without an attached activity, nothing is removed.
        if (getActivity() == null) {
            return;
        }
        ((BaseDalbenexActivity) getActivity()).removeExistingFragment();
    }
}
