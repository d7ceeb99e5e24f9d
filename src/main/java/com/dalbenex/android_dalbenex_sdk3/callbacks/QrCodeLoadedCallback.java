/*
 * Receives a loaded QR code bitmap together with its QrCodeFirebaseDatabasePersistentModel.
 */
package com.dalbenex.android_dalbenex_sdk3.callbacks;

import android.graphics.Bitmap;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.QrCodeFirebaseDatabasePersistentModel;

public interface QrCodeLoadedCallback {
	void qrCodeLoaded(Bitmap image, QrCodeFirebaseDatabasePersistentModel model);
}
