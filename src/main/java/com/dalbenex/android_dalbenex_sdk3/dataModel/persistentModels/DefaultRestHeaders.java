/*
 * Keeps the header values for MAPI requests in one persisted row, with a getter and setter per
 * header. A fresh instance never yields null from any getter. The setters do not check their
 * input, so a null passed in is stored as given. The site id is the exception: it is read from the
 * store token through StoreTokenFusedDataManager on each call rather than kept in a field.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;

/**
 * Values sent as headers on every MAPI request, stored as a single row (id 1). Every value starts
 * as an empty string, because a null header value is rejected by OkHttp.
 */
public class DefaultRestHeaders extends DalbenexPersistentModel {
    /**
     * Twelve header values are stored; the "" initial values are what a newly built instance holds
     * before any setter runs.
     */
    private String deviceId = "";
    private String bCookie = "";
    private String visitorId = "";
    private String webViewVisitorId = "";
    private String currency = "";
    private String locale = "";
    private String session = "";
    private String previousSession = "";
    private String deviceType = "";
    private String manufacturer = "";
    private String modelNumber = "";
    private String siteMode = "";

    public DefaultRestHeaders() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The value is stored as given; passing null here puts a null back into a field that started
     * as "".
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The getter and setter keep the lower-case b of the field name, getbCookie and setbCookie, so
     * callers must use these exact names.
     */
    public String getbCookie() {
        return bCookie;
    }

    public void setbCookie(String bCookie) {
        this.bCookie = bCookie;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public String getWebViewVisitorId() {
        return webViewVisitorId;
    }

    public void setWebViewVisitorId(String webViewVisitorId) {
        this.webViewVisitorId = webViewVisitorId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getPreviousSession() {
        return previousSession;
    }

    public void setPreviousSession(String previousSession) {
        this.previousSession = previousSession;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getSiteMode() {
        return siteMode;
    }

    public void setSiteMode(String siteMode) {
        this.siteMode = siteMode;
    }

    /**
     * The site id is not stored here; it is the one of the store token, "" while there is none.
     */
    public String getSiteId() {
        // Asks the singleton manager on each call, so the value follows the current token without
        // this row having to be updated.
        String siteId = StoreTokenFusedDataManager.getInstance().getSiteIdFromToken();
        // Maps a null from the manager to "", so this getter matches the stored fields, which also
        // start as "".
        return siteId == null ? "" : siteId;
    }
}
