/*
 * Pre-fills a FirebaseLogHelper for the department_selected key with the department name and a
 * note for the failure log. The caller still has to call doLogging to send it.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseManagerSdkInhouseLink;

public class FirebaseDepartmentLogHelper extends FirebaseLogHelper {
    public FirebaseDepartmentLogHelper(String department) {
        super(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.department_selected);
        // Runs in the constructor after super, so the Bundle exists and is filled before the
        // instance is returned.
        doSelectDepartmentFireBaseTracking(department);
    }

    private void doSelectDepartmentFireBaseTracking(String department) {
        putString("department", department);
        putExceptionMessage("Department Selected");
    }
}
