/*
 * Drives one runtime-permission request for a screen through two streams: permissionResultLiveData
 * carries the outcome, and fragmentStatusLiveData tells the hosting fragment what to do next. Each
 * getter computes its first value when it creates its holder. The click and result handlers then
 * post follow-up values, and finishFragment resets state and drops both holders, so the next
 * getter call starts over. The Factory supplies the permission and the optional rationale text as
 * constructor arguments.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.dalbenex.android_dalbenex_sdk3.utils.AndroidVersionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

public class PermissionViewModels extends AndroidViewModel {

    public enum PermissionState {
        NEED_PERMISSION,
        PERMISSION_APPROVED,
        PERMISSION_DENIED,
        FINISHED
    }

    public enum PermissionFragmentStatus {
        REQUEST_PERMISSION,
        SHOW_RATIONALE,
        FINISH_FRAGMENT,
        OPEN_APP_SETTINGS
    }

    private MutableLiveData<PermissionState> permissionResultLiveData;
    private MutableLiveData<PermissionFragmentStatus> fragmentStatusLiveData;
    /**
     * Set when the first fragment status shows the rationale, so a later denial does not show it
     * again; finishFragment clears it.
     */
    private boolean hasShownRationale;
    private final String permission;
    private final String rationaleMessage;

    public PermissionViewModels(Application application, String permission, String rationaleMessage) {
        super(application);
        this.permission = permission;
        this.rationaleMessage = rationaleMessage;
    }

    /**
     * With an empty permission, no value is posted. On versions before Marshmallow the check is
     * skipped and the result is PERMISSION_APPROVED.
     */
    public LiveData<PermissionState> getPermissionResultLiveData() {
        if (permissionResultLiveData == null) {
            permissionResultLiveData = new MutableLiveData<>();
            if (!StringUtils.isEmpty(permission)) {
                if (AndroidVersionUtils.isMarshmallowOrLater() &&
                        ContextCompat.checkSelfPermission(getApplication().getApplicationContext(), permission)
                                != PackageManager.PERMISSION_GRANTED) {
                    permissionResultLiveData.postValue(PermissionState.NEED_PERMISSION);
                } else {
                    permissionResultLiveData.postValue(PermissionState.PERMISSION_APPROVED);
                }
            }
        }
        return permissionResultLiveData;
    }

    /**
     * The rationale comes first only when its text is set and firstTime is true; otherwise the
     * request starts at once. firstTime is read only when the holder is created.
     */
    public LiveData<PermissionFragmentStatus> getFragmentStatusLiveData(boolean firstTime) {
        if (fragmentStatusLiveData == null) {
            fragmentStatusLiveData = new MutableLiveData<>();
            if (!StringUtils.isEmpty(rationaleMessage) && firstTime) {
                hasShownRationale = true;
                fragmentStatusLiveData.postValue(PermissionFragmentStatus.SHOW_RATIONALE);
            } else {
                fragmentStatusLiveData.postValue(PermissionFragmentStatus.REQUEST_PERMISSION);
            }
        }
        return fragmentStatusLiveData;
    }

    /**
     * If the permission was asked for before, the user is sent to app settings instead, and the
     * flow ends as user-initiated, which also posts FINISHED.
     */
    public void onRationalOkClickListener(boolean neverPreviouslyAskedForPermission) {
        if (neverPreviouslyAskedForPermission) {
            postFragmentStatusIfLiveDataNotNull(PermissionFragmentStatus.REQUEST_PERMISSION);
        } else {
            finishFragment(PermissionFragmentStatus.OPEN_APP_SETTINGS, true);
        }
    }

    public void onRationaleCancelClickListener() {
        finishFragment(PermissionFragmentStatus.FINISH_FRAGMENT, true);
    }

    public void onPermissionApproved() {
        postPermissionResultIfLiveDataNotNull(PermissionState.PERMISSION_APPROVED);
        finishFragment(PermissionFragmentStatus.FINISH_FRAGMENT, false);
    }

    /**
     * Example: the rationale is set, neverPreviouslyAskedForPermission is false and no rationale
     * has been shown yet, so DENIED is posted and then SHOW_RATIONALE. If the rationale was
     * already shown, DENIED is followed by FINISH_FRAGMENT.
     */
    public void onPermissionDenied(boolean neverPreviouslyAskedForPermission) {
        postPermissionResultIfLiveDataNotNull(PermissionState.PERMISSION_DENIED);
        // Show the rationale only if one is set, the flag is false and it has not been shown this session
        if (!StringUtils.isEmpty(rationaleMessage) && !neverPreviouslyAskedForPermission && !hasShownRationale) {
            postFragmentStatusIfLiveDataNotNull(PermissionFragmentStatus.SHOW_RATIONALE);
        } else {
            finishFragment(PermissionFragmentStatus.FINISH_FRAGMENT, false);
        }
    }

    private void postPermissionResultIfLiveDataNotNull(PermissionState state) {
        if (permissionResultLiveData != null) {
            permissionResultLiveData.postValue(state);
        }
    }

    private void postFragmentStatusIfLiveDataNotNull(PermissionFragmentStatus status) {
        if (fragmentStatusLiveData != null) {
            fragmentStatusLiveData.postValue(status);
        }
    }

    /**
     * Only FINISH_FRAGMENT and OPEN_APP_SETTINGS end the flow; any other status returns with no
     * effect. The final values go to the current holders before the fields are nulled, so existing
     * observers still receive them, and the next getter call builds fresh holders and checks the
     * permission again. FINISHED is added only when the user ended the flow.
     */
    private void finishFragment(PermissionFragmentStatus status, boolean userInitiated) {
        if (status != PermissionFragmentStatus.FINISH_FRAGMENT &&
                status != PermissionFragmentStatus.OPEN_APP_SETTINGS) {
            return;
        }
        postFragmentStatusIfLiveDataNotNull(status);
        if (userInitiated) {
            postPermissionResultIfLiveDataNotNull(PermissionState.FINISHED);
        }
        hasShownRationale = false;
        fragmentStatusLiveData = null;
        permissionResultLiveData = null;
    }

    public String getPermission() {
        return permission;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull  private final Application application;
        private final String permission;
        private final String rationaleMessage;

        public Factory(@NonNull Application application, @NonNull String permission,
                       @Nullable String rationaleMessage) {
            this.application = application;
            this.permission = permission;
            this.rationaleMessage = rationaleMessage;
        }

        /**
         * Builds a PermissionViewModels from the stored arguments, whatever class is requested;
         * the cast is unchecked.
         */
        @Override public <T extends ViewModel> T create(Class<T> modelClass) {
            // noinspection unchecked
            return (T) new PermissionViewModels(application, permission, rationaleMessage);
        }
    }
}
