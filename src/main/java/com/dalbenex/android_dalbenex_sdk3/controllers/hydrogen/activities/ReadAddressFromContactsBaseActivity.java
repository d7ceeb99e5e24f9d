/*
 * Lets a subclass pick a contact once the read-contacts permission is granted, then hands the
 * picked contact's URI to the subclass. requestReadContactPermission lazily builds a permission
 * view model and an observer, then observes the view model's permission live data. The observer
 * opens a permission screen while permission is needed, opens the contacts picker once it is
 * approved, and detaches itself on approval or on any other state. A busy flag blocks overlapping
 * requests; it is cleared by any activity result, or when the observer sees a state other than the
 * two it handles. Subclasses implement getAddressFromContact, which is called only for a
 * successful pick with this activity's request code.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.viewModels.PermissionViewModels;

public abstract class ReadAddressFromContactsBaseActivity extends BaseDalbenexActivity {

    // -----------------------------------------------------------------------------------------
    //	CONSTANTS
    // -----------------------------------------------------------------------------------------
    //region
    private static final int PICK_CONTACT_REQUEST_CODE = 1;
    private static final String READ_CONTACTS_PERMISSION = android.Manifest.permission.READ_CONTACTS;
    //endregion

    // -----------------------------------------------------------------------------------------
    //	AUXILIARY OBJECTS
    // -----------------------------------------------------------------------------------------
    //region
    private PermissionViewModels permissionViewModels;
    /**
     * Created once and reused, so every later request re-observes the same instance rather than
     * building a new observer.
     */
    private Observer<PermissionViewModels.PermissionState> permissionStateObserver;
    //endregion

    // -----------------------------------------------------------------------------------------
    //	PRIMITIVES
    // -----------------------------------------------------------------------------------------
    //region
    private boolean isRequestPermissionOrReadingContacts = false;
    //endregion

    // -----------------------------------------------------------------------------------------
    //	OVERRIDDEN METHODS
    // -----------------------------------------------------------------------------------------
    //region


    protected void requestReadContactPermission() {
        // Ignores calls while a permission request or contact pick is still in progress, so
        // repeated calls do not stack screens or observers.
        if (!isRequestPermissionOrReadingContacts) {
            isRequestPermissionOrReadingContacts = true;

            // Fetched lazily through ViewModelProviders, scoped to this activity, with a factory
            // that carries the permission name and its rationale text.
            if (permissionViewModels == null) {
                permissionViewModels = ViewModelProviders.of(this, new PermissionViewModels.Factory(
                                getApplication(), READ_CONTACTS_PERMISSION,
                                getString(R.string.dalbenex_read_contacts_permission_rationale)))
                        .get(PermissionViewModels.class);
            }

            if (permissionStateObserver == null) {
                permissionStateObserver = new Observer<PermissionViewModels.PermissionState>() {
                    @Override
                    public void onChanged(@Nullable PermissionViewModels.PermissionState permissionState) {
                        if (permissionState == null) {
                            return;
                        }
                        switch (permissionState) {
                            // The observer stays attached here, so the state change that follows
                            // the permission screen is still handled.
                            case NEED_PERMISSION:
                                Navigator.launchPermission(ReadAddressFromContactsBaseActivity.this,
                                        READ_CONTACTS_PERMISSION,
                                        getString(R.string.dalbenex_read_contacts_permission_rationale));
                                break;
                            // The busy flag stays set until onActivityResult, which keeps a second
                            // request out while the picker is open.
                            case PERMISSION_APPROVED:
                                Navigator.launchAppContacts(ReadAddressFromContactsBaseActivity.this, PICK_CONTACT_REQUEST_CODE);
                                removeObserver();
                                break;
                            // Any other state ends the attempt, so the flag is cleared and a new
                            // request can start.
                            default:
                                isRequestPermissionOrReadingContacts = false;
                                removeObserver();
                        }
                    }
                };
            }
            // LiveData delivers only while this activity is at least started, and passes on any
            // value it already holds as soon as the observer is attached.
            permissionViewModels.getPermissionResultLiveData().observe(this, permissionStateObserver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every result, including canceled picks and other request codes, so the next
        // request is accepted.
        isRequestPermissionOrReadingContacts = false;

        if (requestCode == PICK_CONTACT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Uri contactUri = data.getData();
                getAddressFromContact(contactUri);
                return;
            }
        }

    }

    //endregion

    // -----------------------------------------------------------------------------------------
    //	METHODS
    // -----------------------------------------------------------------------------------------
    //region

    public abstract void getAddressFromContact(Uri uri);

    /**
     * Detaching ends delivery to this observer until the next request attaches it again.
     */
    private void removeObserver() {
        if ((permissionViewModels != null) && (permissionStateObserver != null)) {
            permissionViewModels.getPermissionResultLiveData().removeObserver(permissionStateObserver);
        }
    }

    //endregion

}
