package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi;

import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.request.LoginBody;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.request.ProductRequest;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.LoginResponse;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.ProductResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit definition of the CCP API. Paths are relative to CcpApiDefinition.getCcpApiHost();
 * both calls send a JSON body.
 */
public interface CcpApiService {

    @POST("v1/product")
    Call<ProductResponse> getProduct(@Body ProductRequest productRequest);

    @POST("v1/login")
    Call<LoginResponse> login(@Body LoginBody loginBody);
}
