/*
 * Receives the QR code data requested through getCurrentRewardsQrCodeData.
 */
package com.dalbenex.android_dalbenex_sdk3.managers;

import com.dalbenex.android_dalbenex_sdk3.networking.models.QrCodeFirebaseDatabaseNetworkModel;

public interface FirebaseQrCodeCallback {
    void qrCodeInformationGathered(QrCodeFirebaseDatabaseNetworkModel qrCodeDataFromFirebase);
}
