package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi;

import android.os.AsyncTask;

import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexApi;
import com.dalbenex.android_dalbenex_sdk3.security.ClientAuthMarshaller;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holder of the Retrofit CcpApiService. Its client carries the ClientAuth access token and
 * refreshes it when the CCP API answers 403.
 */
public class CcpApiHolder {

    private static CcpApiService ccpApiService;

    private CcpApiHolder() {

    }

    /**
     * Built on first use, from the store token's host; callbacks run off the main thread, as the
     * MAPI ones do.
     */
    public static synchronized CcpApiService getService() {
        if (ccpApiService == null) {
            CcpApiDefinition ccpApiDefinition = new CcpApiDefinition();

            OkHttpClient.Builder builder = DalbenexApi.getBaseOkHttpBuilder();
            new ClientAuthHttpClientLinkWithAuthenticator(ccpApiDefinition, new ClientAuthMarshaller())
                    .linkClientAuthToBuilder(builder);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ccpApiDefinition.getCcpApiHost())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(AsyncTask.SERIAL_EXECUTOR)
                    .client(builder.build())
                    .build();

            ccpApiService = retrofit.create(CcpApiService.class);
        }
        return ccpApiService;
    }
}
