package com.dalbenex.clientauth.clientAuth;

import com.dalbenex.clientauth.models.request.ClientCredentials;
import com.dalbenex.clientauth.models.response.AccessTokenData;
import com.dalbenex.clientauth.models.response.ClientChallengeResponse;
import com.dalbenex.clientauth.models.response.ClientTokenData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit definition of the Client Auth token endpoints, relative to the host given to
 * ClientAuth. Every call also carries X-FRG-AI (the app id) and X-FRG-RC.
 */
public interface ClientAuthApiDefinition {

    String AUTHORIZATION_HEADER = "Authorization";

    /**
     * First SRP step. The header is "Basic " + Base64(appKey ":" A); the answer holds the new
     * client id, the salt and B.
     */
    @POST("clientauth/v1/applications/{appId}/challenge")
    Call<ClientChallengeResponse> clientChallenge(@Path("appId") String appId,
                                                  @Header(AUTHORIZATION_HEADER) String basicHeader);

    /**
     * Second SRP step. The header is "Basic " + Base64(appKey ":" M1); the answer holds the client
     * token and the server's proof M2.
     */
    @POST("clientauth/v1/clients/{clientId}/verification")
    Call<ClientTokenData> clientVerification(@Path("clientId") String clientId,
                                             @Header(AUTHORIZATION_HEADER) String basicHeader,
                                             @Body ClientCredentials clientCredentials);

    /**
     * Exchanges a client token for an access token of the given scope. The header is
     * "Bearer " + client token.
     */
    @POST("clientauth/v1/clients/{clientId}/accesstoken")
    Call<AccessTokenData> accessToken(@Path("clientId") String clientId,
                                      @Header(AUTHORIZATION_HEADER) String bearerHeader,
                                      @Query("scope") String scope);
}
