package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.DefaultRestHeaders;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the persisted DefaultRestHeaders: device id and b cookie, visitor ids,
 * currency, locale, session, device details and site mode. Every setter writes
 * the updated headers back to persistence.
 */
public class DefaultRestHeadersFusedDataManager extends FusedDataManager {

    private static final String TAG = "DefaultRestHeadersFDM";
    private static DefaultRestHeadersFusedDataManager instance;
    private DefaultRestHeaders defaultRestHeaders;
    private Call<ResponseBody> getSessionApiCall;

    private DefaultRestHeadersFusedDataManager() {
        // Loads the single persisted headers object stored under id 1. If none exists, a fresh
        // instance is used, and each setter then writes it back through updateObject.
        defaultRestHeaders = data.getObjectOfType(DefaultRestHeaders.class, 1L);

        if (defaultRestHeaders == null) {
            defaultRestHeaders = new DefaultRestHeaders();
        }
    }

    public static DefaultRestHeadersFusedDataManager getInstance() {
        // Creation runs under the class lock, so concurrent first calls build only one instance.
        synchronized (DefaultRestHeadersFusedDataManager.class) {
            if (instance == null) {
                instance = new DefaultRestHeadersFusedDataManager();
            }
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    public synchronized DefaultRestHeaders getDefaultRestHeaders() {
        return defaultRestHeaders;
    }

    public synchronized String getNonNetworkDeviceId() {
        return defaultRestHeaders.getDeviceId();
    }

    public synchronized String getUserCurrency() {
        return defaultRestHeaders.getCurrency();
    }

    public synchronized String getSiteId() {
        return defaultRestHeaders.getSiteId();
    }

    public synchronized String getDeviceTypeFromDefaultHeaders() {
        return defaultRestHeaders.getDeviceType();
    }

    public synchronized String getDeviceManufacturer() {
        return defaultRestHeaders.getManufacturer();
    }

    public synchronized String getDeviceModelNumber() {
        return defaultRestHeaders.getModelNumber();
    }

    public synchronized void setNonNetworkDeviceIdAndResultingBCookie(String deviceId) {
        defaultRestHeaders.setDeviceId(deviceId);
        // The cookie is recomputed from the same id, so the two stay in step. It becomes null when
        // SHA-1 is unavailable.
        defaultRestHeaders.setbCookie(createBCookieOutOfDeviceId(deviceId));

        data.updateObject(defaultRestHeaders);
    }

    public synchronized void setVisitorId(String visitorId) {
        defaultRestHeaders.setVisitorId(visitorId);
        data.updateObject(defaultRestHeaders);
    }

    public synchronized String getVisitorId() {
        return defaultRestHeaders.getVisitorId();
    }

    public synchronized void setWebViewVisitorId(String webViewVisitorId) {
        defaultRestHeaders.setWebViewVisitorId(webViewVisitorId);
        data.updateObject(defaultRestHeaders);
    }

    public synchronized String getWebViewVisitorId() {
        return defaultRestHeaders.getWebViewVisitorId();
    }

    public synchronized String getBCookie() {
        return defaultRestHeaders.getbCookie();
    }

    public synchronized void setUserCurrency(String currency) {
        defaultRestHeaders.setCurrency(currency);
        data.updateObject(defaultRestHeaders);
    }

    public synchronized void setUserLocale(Locale locale) {
        // Stored in Locale.toString() form, e.g. "en_US" for Locale.US.
        defaultRestHeaders.setLocale(locale.toString());
        data.updateObject(defaultRestHeaders);
    }

    public synchronized void setPreviousSession(String session) {
        defaultRestHeaders.setPreviousSession(session);
        data.updateObject(defaultRestHeaders);
    }

    public synchronized void setSession(String session) {
        defaultRestHeaders.setSession(session);
        data.updateObject(defaultRestHeaders);
    }

    public synchronized void setDeviceType(String deviceType) {
        defaultRestHeaders.setDeviceType(deviceType);
        data.updateObject(defaultRestHeaders);
    }

    public synchronized void setDeviceManufacturer(String manufacturer) {
        defaultRestHeaders.setManufacturer(manufacturer);
        data.updateObject(defaultRestHeaders);
    }

    public synchronized void setDeviceModelNumber(String modelNumber) {
        defaultRestHeaders.setModelNumber(modelNumber);
        data.updateObject(defaultRestHeaders);
    }

    public synchronized void setSiteMode(String siteMode) {
        defaultRestHeaders.setSiteMode(siteMode);
        data.updateObject(defaultRestHeaders);
    }

    public synchronized boolean isLocalCacheOfSessionPopulated() {
        return !StringUtils.isEmpty(defaultRestHeaders.getSession());
    }

    public synchronized String getPreviousSession() {
        return defaultRestHeaders.getPreviousSession();
    }

    public synchronized void resetSessionApiCall() {
        // Clearing the in-flight call lets the next getSessionFromNetworkIfNoCacheExistsLocally
        // start a new request.
        getSessionApiCall = null;
    }

    /**
     * This method will check if Default Rest Headers already has a non-empty session.
     * If it does, then this is an "instant" callback. Otherwise, this will hit the network
     * to get a session, unless such a request is already in flight.
     * <p>
     * Note that this method does not carry an error callback direct from the
     * DataManager.
     *
     * @param  callback intermediate callback for when the session request has completed
     */
    public synchronized void getSessionFromNetworkIfNoCacheExistsLocally (DataManagerCallbackInterface<Void> callback) {
        // 1. Check if session is non-empty
        if (isLocalCacheOfSessionPopulated())
        {
            // pass control to calling func
            if (callback != null) {
                // Runs synchronously on the calling thread while this manager's lock is held.
                callback.onBackgroundTasksComplete(null);
            }
        }
        else if (getSessionApiCall == null) {
            // 2. If that check fails, hit the network
            getSessionApiCall = api.getSession();

            // While a request is in flight, later calls with no cached session return without
            // invoking their callback. Only the caller that started the request is notified.
            getSessionApiCall.enqueue(new DalbenexApiCallback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Cleared before notifying, so the callback can start a fresh request if the
                    // session is still empty. This override does not call super, so unsuccessful
                    // responses also reach the callback with no error report.
                    synchronized (DefaultRestHeadersFusedDataManager.this) {
                        getSessionApiCall = null;
                    }
                    // once the request has completed, notify listener
                    if (callback != null) {
                        callback.onBackgroundTasksComplete(null);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    synchronized (DefaultRestHeadersFusedDataManager.this) {
                        getSessionApiCall = null;
                    }
                    super.onFailure(call, t);
                }
            });
        }
    }

    /**
     * The b cookie is a one way SHA-1 hash of the device's id, hex encoded.
     *
     * @param deviceId    the device id to use in the construction of the b cookie
     * @return the formatted b cookie for use on the API, or null if SHA-1 is unavailable
     */
    private String createBCookieOutOfDeviceId(String deviceId) {
        MessageDigest sha1;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // if we don't have this algorithm, we have no way of creating the b cookie
            return null;
        }
        // The id is hashed as its UTF-8 bytes.
        sha1.update(StringUtils.safeGetBytesUTF8(deviceId));

        byte[] byteData = sha1.digest();

        StringBuilder sb = new StringBuilder();
        for (byte byteDatum : byteData) {
            // Each byte becomes two hex digits, high nibble first. The 20-byte digest therefore
            // yields 40 characters. For example, 0x0A gives "0a", where Integer.toHexString on the
            // whole byte would give "a".
            sb.append(Integer.toHexString((byteDatum & 0xFF) >> 4 & 0xF));
            sb.append(Integer.toHexString((byteDatum & 0xFF) >> 0 & 0xF));
        }

        return sb.toString();
    }

}
