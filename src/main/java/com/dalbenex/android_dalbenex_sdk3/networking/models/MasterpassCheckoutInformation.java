package com.dalbenex.android_dalbenex_sdk3.networking.models;

/**
 * What the Masterpass wallet hands back through its redirect: the status, and on success the
 * OAuth token and verifier and the checkout resource URL that are sent on to MAPI to bind the
 * wallet's card and addresses to the checkout. A plain holder, not read from JSON.
 */
public class MasterpassCheckoutInformation extends BaseNetworkingModel {
    protected String status;
    protected String oauthToken;
    protected String oauthVerifier;
    protected String checkoutId;
    protected String checkoutResourceUrl;

    public MasterpassCheckoutInformation() {
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public String getOauthVerifier() {
        return oauthVerifier;
    }

    public void setOauthVerifier(String oauthVerifier) {
        this.oauthVerifier = oauthVerifier;
    }

    public void setCheckoutId(String checkoutId) {
        this.checkoutId = checkoutId;
    }

    public String getCheckoutResourceUrl() {
        return checkoutResourceUrl;
    }

    public void setCheckoutResourceUrl(String checkoutResourceUrl) {
        this.checkoutResourceUrl = checkoutResourceUrl;
    }
}
