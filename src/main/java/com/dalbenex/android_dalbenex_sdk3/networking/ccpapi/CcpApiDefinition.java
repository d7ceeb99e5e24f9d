package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi;

import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;

/**
 * Where the CCP API, its ClientAuth token endpoints and the Iris web store live, and the
 * credentials this app authenticates with. The hosts follow the store token's host, as the MAPI
 * base URL does, so the CCP API is served from "https://host/ccp/" and the web store from
 * "https://host/iris/". Both bases end with "/", as Retrofit and IrisUrlFactory need.
 */
public class CcpApiDefinition {

    private static final String CCP_API_URL_FORMAT = "https://%s/ccp/";
    private static final String IRIS_URL_FORMAT = "https://%s/iris/";

    /**
     * Sent as X-FRG-AI on every ClientAuth call.
     */
    private static final String APPLICATION_ID = "dalbenex-android-sdk3";

    /**
     * SRP identity of this app. ClientTokenGenerator Base64-encodes it before use.
     */
    private static final String APPLICATION_KEY = "dalbenex-android-app";

    /**
     * SRP password of this app, already Base64, because SRP.newClient decodes it. The ClientAuth
     * server holds the verifier made from this key and secret.
     */
    private static final String APP_SECRET = "+gHfH3YpBOzMxRF9OvaMTpDTUtEyqTeU";

    private final String ccpApiHost;
    private final String irisHost;

    /**
     * Reads the host from the store token, so the token must be parsed first.
     */
    public CcpApiDefinition() {
        String host = StoreTokenFusedDataManager.getInstance().getHost();
        ccpApiHost = String.format(CCP_API_URL_FORMAT, host);
        irisHost = String.format(IRIS_URL_FORMAT, host);
    }

    public String getCcpApiHost() {
        return ccpApiHost;
    }

    public String getApplicationId() {
        return APPLICATION_ID;
    }

    public String getApplicationKey() {
        return APPLICATION_KEY;
    }

    public String getAppSecret() {
        return APP_SECRET;
    }

    public String getIrisHost() {
        return irisHost;
    }
}
