package com.dalbenex.clientauth.clientAuth;

import com.dalbenex.clientauth.ClientAuth;
import com.dalbenex.clientauth.exceptions.ClientAuthException;
import com.dalbenex.clientauth.models.ClientInformation;
import com.dalbenex.clientauth.models.response.AccessTokenData;
import com.dalbenex.clientauth.srpClient.Params;

import java.util.Map;

/**
 * Moves a client through the Client Auth states: application credentials to client token (SRP),
 * then client token to access token.
 */
public class ClientAuthStateChanger {
    private static final String BEARER_HEADER_FORMAT = "Bearer %s";

    private final String appId;
    private final String appKey;
    private final ClientAuthApiDefinition apiDefinition;
    private final ClientAuthDefinitionBuilder.HeaderUpdater headerUpdater;

    public ClientAuthStateChanger(String host, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;

        final ClientAuthDefinitionBuilder definitionBuilder = new ClientAuthDefinitionBuilder(host, appId);
        apiDefinition = definitionBuilder.buildApiDefinition();
        headerUpdater = definitionBuilder.getHeaderUpdater();
    }

    /**
     * Runs the SRP exchange and returns the new client token with its client id.
     *
     * @throws ClientAuthException when a call fails or the server's proof does not match
     */
    public ClientInformation applicationToClientToken(Params params, String appSecret) {
        return new ClientTokenGenerator(params, appKey, apiDefinition, appId)
                .applicationToClientToken(appSecret);
    }

    /**
     * @throws ClientAuth.AccessTokenRetrieveException when no access token is given for the client
     *                                                 token
     */
    public AccessTokenData clientTokenToAccessToken(String clientToken, String scope, String clientId) {
        try {
            return ApiCallHandler.getDataFromApi(apiDefinition.accessToken(
                    clientId,
                    String.format(BEARER_HEADER_FORMAT, clientToken),
                    scope
            ));
        } catch (ClientAuthException e) {
            throw new ClientAuth.AccessTokenRetrieveException("Access token not retrieved", e);
        }
    }

    /**
     * Replaces the extra headers sent with every Client Auth call; null removes them.
     */
    public void updateHeaders(Map<String, String> headers) {
        headerUpdater.setHeaders(headers);
    }
}
