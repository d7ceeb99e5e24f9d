/*
 * A singleton that takes in QR code data through a callback, converts and stores the model, and
 * builds a square QR bitmap with ZXing. The bitmap encodes the model's discount code and the
 * AES-encrypted, Base64 username of the signed-in user, and is written as a PNG to app-private
 * storage. The model is read through getQrCode, which loads it lazily from MiscFusedDataManager.
 * The bitmap is also kept in memory and can be refilled from the file on an executor thread.
 * clearQrCodeCache drops both the model and the bitmap.
 */
package com.dalbenex.android_dalbenex_sdk3.managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.dalbenex.android_dalbenex_sdk3.callbacks.QrCodeLoadedCallback;
import com.dalbenex.android_dalbenex_sdk3.converters.DalbenexModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.QrCodeFirebaseDatabasePersistentModel;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.networking.models.QrCodeFirebaseDatabaseNetworkModel;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Manager listening to updates from the dalbenex-app to the SDK.
 */
public class AppToSdkFirebaseListeningManager {
    /**
     * The key is the UTF-8 bytes of this string; AES accepts only 16, 24 or 32 bytes, and any
     * other length fails in cipher.init.
     */
    private static final String HARDCODED_AES_ENCRAPTION_KEY = "REPLACE_WITH_KEY";
    private static final String QR_CODE_FILE_NAME = "qr_code_file_name.png";
    private static final String DALBENEX_PERSISTED_QR_CODE_IMAGE = "dalbenex_persisted_qr_code_image";

    private static final String ENCRYTPION_ALGORITHM = "AES";
    /**
     * PKCS5 padding rounds the ciphertext up to whole 16-byte blocks, so a 5-byte username gives
     * 16 bytes, which Base64 turns into 24 characters.
     */
    private static final String ENCRYPTION_SCHEME = "AES/ECB/PKCS5Padding";

    /**
     * Null until the callback delivers data or getQrCode loads it from the store; clearQrCodeCache
     * sets it back to null.
     */
    private QrCodeFirebaseDatabasePersistentModel qrCodeFirebaseDatabasePersistentModel;

    /**
     * Set by persistQrCodeImage only while a model is present, or by decoding the saved PNG.
     */
    private Bitmap qrCodeBitmapCache = null;

    private static AppToSdkFirebaseListeningManager instance;

    /**
     * Synchronized, so threads that call this at the same moment still share one instance.
     */
    public static synchronized AppToSdkFirebaseListeningManager getInstance() {
        if (instance == null) {
            instance = new AppToSdkFirebaseListeningManager();
        }
        return instance;
    }

    /**
     * Each call returns a new callback object, but every one of them writes into this singleton's
     * fields.
     */
    public FirebaseQrCodeCallback getQrCodeCallback() {
        return new FirebaseQrCodeCallback() {
            @Override
            public void qrCodeInformationGathered(QrCodeFirebaseDatabaseNetworkModel qrCodeFirebaseDatabaseModel) {
                // Null when the site has no QR code node: nothing to convert or keep.
                if (qrCodeFirebaseDatabaseModel == null) {
                    return;
                }
                // Replacing the field means later getQrCode calls return this model without asking
                // the store.
                qrCodeFirebaseDatabasePersistentModel = DalbenexModelConverter.getInstance().convertQrCodeFirebaseModel(qrCodeFirebaseDatabaseModel);

                MiscFusedDataManager.getInstance().persistQrCode(qrCodeFirebaseDatabasePersistentModel);

                // Runs after the model is set because the encoding reads it through getQrCode.
                encodeAndPersistQrCodeAsBitmap();
            }
        };
    }

    public synchronized void encodeAndPersistQrCodeAsBitmap() {
        // The payload needs the signed-in username, so a signed-out user gets no bitmap.
        if (!UserFusedDataManager.getInstance().isUserSignedIn()) {
            return;
        }

        if (getQrCode() == null) {
            return;
        }

        // Encoding runs on an executor, so this method returns before any bitmap exists.
        ThreadUtils.runOnExecutor(new Runnable() {
            @Override
            public void run() {
                // The full screen width (scale 1.0) is used as both width and height of the QR
                // code.
                int screenWidthPixels = ImageUtils.getScaledWidthOfScreenInPixels(DalbenexContextManager.getApplicationContext(), 1.0);

                final QrCodeFirebaseDatabasePersistentModel qrCodeModel;
                // The model is read again under the lock because clearQrCodeCache may have run
                // after this task was scheduled.
                synchronized (AppToSdkFirebaseListeningManager.this) {
                    qrCodeModel = getQrCode();
                }
                if (qrCodeModel == null) {
                    return;
                }

                String currentUserUsername = UserFusedDataManager.getInstance().getSignedInUser().getUsername();
                // For a discount code ABC and ciphertext XYZ the payload is "{ABC, XYZ}"; a null
                // username adds an empty string instead.
                String JSONPriorCache = "{" + qrCodeModel.getDiscountCode() + ", " + transformDataViaEncraption(currentUserUsername) + "}";

                MultiFormatWriter writer = new MultiFormatWriter();
                BitMatrix result;
                try {
                    result = writer.encode(JSONPriorCache,
                            BarcodeFormat.QR_CODE,
                            screenWidthPixels,
                            screenWidthPixels,
                            null);
                } catch (IllegalArgumentException | WriterException e) {
                    // If encoding fails, nothing is drawn and any PNG saved earlier stays as it
                    // is.
                    return;
                }
                int w = result.getWidth();
                int h = result.getHeight();
                int[] pixels = new int[w * h];
                for (int y = 0; y < h; y++) {
                    int offset = y * w;
                    for (int x = 0; x < w; x++) {
                        // Pixels are stored row by row at y*w+x, so with w 1080 the module at
                        // (3,2) goes to index 2163; set modules are black and the rest white.
                        pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, screenWidthPixels, 0, 0, w, h);

                // The PNG write happens in a second executor task.
                persistQrCodeImage(bitmap);
            }
        });
    }

    private String transformDataViaEncraption(String currentUserUsername) {
        if (currentUserUsername == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(ENCRYPTION_SCHEME);
            byte[] key = (HARDCODED_AES_ENCRAPTION_KEY).getBytes("UTF-8");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, ENCRYTPION_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] encryptionByte = cipher.doFinal(currentUserUsername.getBytes("UTF-8"));
            return Base64.encodeToString(encryptionByte, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            // Every crypto setup failure becomes an unchecked exception, which ends the encoding
            // task that called this.
            throw new IllegalStateException("Encryption options invalid", e);
        }
    }

    public boolean isPromoActive() {
        if (getQrCode() == null) {
            return false;
        }

        // Dates must be year/month/day with the month and day unpadded, then a 24-hour time and a
        // time-zone name, parsed in the US locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d HH:mm:ss z", Locale.US);
        Date now = Calendar.getInstance().getTime();
        Date startDate;
        Date expiryDate;
        try {
            // The field has already been loaded by getQrCode above; a start or end date that
            // cannot be parsed makes the promo inactive.
            startDate = sdf.parse(qrCodeFirebaseDatabasePersistentModel.getStartDate());
        } catch (ParseException e) {
            return false;
        }
        try {
            expiryDate = sdf.parse(qrCodeFirebaseDatabasePersistentModel.getEndDate());
        } catch (ParseException e) {
            return false;
        }

        // The window includes the start instant and excludes the expiry instant.
        return (now.compareTo(startDate) >= 0 && now.compareTo(expiryDate) < 0);
    }

    /**
     * The lock covers only the scheduling; the file is written later on the executor.
     */
    public synchronized void persistQrCodeImage(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        ThreadUtils.runOnExecutor(new Runnable() {
            @Override
            public void run() {
                // getDir creates the private directory if it is missing, and the same file name is
                // overwritten on every save, so only the latest image is kept.
                File directory = new ContextWrapper(DalbenexContextManager.getApplicationContext()).getDir(DALBENEX_PERSISTED_QR_CODE_IMAGE, Context.MODE_PRIVATE);

                File filePath = new File(directory, QR_CODE_FILE_NAME);

                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(filePath);
                    // PNG is lossless, so Android ignores the quality value of 100.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    // The cache is filled only while a model still exists, so a clearQrCodeCache
                    // that runs during the write does not come back through the cache.
                    synchronized (AppToSdkFirebaseListeningManager.this) {
                        if (qrCodeFirebaseDatabasePersistentModel != null) {
                            qrCodeBitmapCache = bitmap;
                        }
                    }
                } catch (FileNotFoundException e) {
                    // do nothing
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            // do nothing
                        }
                    }
                }
            }
        });
    }

    /**
     * If the bitmap is cached, the callback runs at once on the caller's thread; otherwise it runs
     * on an executor thread after decoding. It is not called at all when there is no model or no
     * saved file.
     */
    public synchronized void getPersistedQrCodeImage(final QrCodeLoadedCallback qrCodeLoadedCallback) {
        if (getQrCode() == null) {
            return;
        }

        if (qrCodeBitmapCache != null && qrCodeFirebaseDatabasePersistentModel != null) {
            qrCodeLoadedCallback.qrCodeLoaded(qrCodeBitmapCache, qrCodeFirebaseDatabasePersistentModel);
            return;
        }

        ThreadUtils.runOnExecutor(new Runnable() {
            @Override
            public void run() {
                // Get the directory of the persisted QR code image
                ContextWrapper contextWrapper = new ContextWrapper(DalbenexContextManager.getApplicationContext());
                File directory = contextWrapper.getDir(DALBENEX_PERSISTED_QR_CODE_IMAGE, Context.MODE_PRIVATE);

                FileInputStream fileInputStream = null;
                try {
                    // Decodes the persisted QR code image into the cache
                    fileInputStream = new FileInputStream(new File(directory.getAbsolutePath(), QR_CODE_FILE_NAME));
                    // decodeStream returns null for content it cannot decode, and the callback
                    // then gets a null bitmap.
                    qrCodeBitmapCache = BitmapFactory.decodeStream(fileInputStream);
                } catch (FileNotFoundException e) {
                    // no image persisted yet
                    return;
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            // do nothing
                        }
                    }
                }

                // The model is fetched again, so it may differ from the one seen at scheduling
                // time.
                qrCodeLoadedCallback.qrCodeLoaded(qrCodeBitmapCache, getQrCode());
            }
        });
    }

    @Nullable
    private QrCodeFirebaseDatabasePersistentModel getQrCode() {
        // While the store also returns null, every call looks it up again.
        if (qrCodeFirebaseDatabasePersistentModel == null) {
            qrCodeFirebaseDatabasePersistentModel = MiscFusedDataManager.getInstance().getQrCode();
        }
        return qrCodeFirebaseDatabasePersistentModel;
    }

    /**
     * The PNG file stays on disk, so getPersistedQrCodeImage or primeQrCodeCache can load it
     * again.
     */
    public synchronized void clearQrCodeCache() {
        qrCodeBitmapCache = null;
        qrCodeFirebaseDatabasePersistentModel = null;
    }

    /**
     * Fills the cache from the file without a callback, and unlike getPersistedQrCodeImage it
     * needs no model.
     */
    public synchronized void primeQrCodeCache() {
        if (qrCodeBitmapCache != null) {
            return;
        }

        ThreadUtils.runOnExecutor(new Runnable() {
            @Override
            public void run() {
                // Get the directory of the persisted QR code image
                ContextWrapper contextWrapper = new ContextWrapper(DalbenexContextManager.getApplicationContext());
                File directory = contextWrapper.getDir(DALBENEX_PERSISTED_QR_CODE_IMAGE, Context.MODE_PRIVATE);

                // Decodes the persisted QR code image into the cache
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(new File(directory.getAbsolutePath(), QR_CODE_FILE_NAME));
                    // If the file is missing, the cache stays as it was.
                    qrCodeBitmapCache = BitmapFactory.decodeStream(fileInputStream);
                } catch (FileNotFoundException e) {
                    // no image
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            // do nothing
                        }
                    }
                }
            }
        });
    }
}
