/*
 * Runs the two-request SRP handshake that turns the application secret into a client token and the
 * client id that owns it. A fresh SrpClient is made for each call from the Base64-encoded app key
 * and the secret. Its challenge goes to the server with the app id, and the reply gives the client
 * id, salt and server challenge. Those are fed back into the same SrpClient, whose response is
 * sent in a verification call. The token is returned only if the server's validation key equals
 * the value the client expected.
 */
package com.dalbenex.clientauth.clientAuth;

import android.support.annotation.NonNull;

import com.dalbenex.clientauth.exceptions.ClientAuthDataException;
import com.dalbenex.clientauth.models.ClientInformation;
import com.dalbenex.clientauth.models.request.ClientCredentials;
import com.dalbenex.clientauth.models.response.ClientChallengeResponse;
import com.dalbenex.clientauth.models.response.ClientTokenData;
import com.dalbenex.clientauth.srpClient.FanBase64;
import com.dalbenex.clientauth.srpClient.Params;
import com.dalbenex.clientauth.srpClient.SRP;
import com.dalbenex.clientauth.srpClient.SrpClient;

class ClientTokenGenerator {
    private final Params params;
    private final String appKey;
    private final ClientAuthApiDefinition apiDefinition;
    /**
     * Joins the app key and a challenge as "appKey:challenge" before Base64 encoding.
     */
    private static final String KEY_CHALLENGE_FORMAT = "%s:%s";
    private final String appId;
    private static final String BASIC_HEADER_FORMAT = "Basic %s";

    ClientTokenGenerator(
            final Params params,
            final String appKey,
            final ClientAuthApiDefinition apiDefinition,
            final String appId
    ) {
        this.params = params;
        this.appKey = appKey;
        this.apiDefinition = apiDefinition;
        this.appId = appId;
    }

    /**
     * The same SrpClient has to be used for both requests, because processServerChallenge relies
     * on the secret it generated for the first challenge.
     */
    ClientInformation applicationToClientToken(final String applicationSecret) {
        final SrpClient client = createNewSrpClient(applicationSecret);
        final String initialChallenge = getInitialChallengeHeader(client);

        /* perform first client auth handshake */
        final ClientChallengeResponse response = ApiCallHandler.getDataFromApi(this.apiDefinition.clientChallenge(
                appId,
                initialChallenge
        ));

        return handleInitialResponse(response, client);
    }

    @NonNull
    private String getInitialChallengeHeader(final SrpClient client) {
        final String challenge = client.getChallenge();
        return getKeyChallengeHeaderBase64EncodedHeader(this.params.getBase64Converter(), challenge);
    }

    /**
     * The app key is Base64-encoded here because the hashing in SRP.newClient decodes the username
     * back to raw bytes. The secret is passed on unchanged and is decoded the same way, so it must
     * already be Base64 text.
     */
    private SrpClient createNewSrpClient(final String applicationSecret) {
        final String encodedAppKey = this.params.getBase64Converter()
                .encodeToString(this.appKey);
        return SRP.newClient(this.params, encodedAppKey, applicationSecret);
    }

    /**
     * Handles the second half of the flow
     *
     * @param response The prior ClientChallengeResponse from contacting the server
     * @param client   The SrpClient that produced the initial challenge
     * @return The client token and the client id that owns that client token
     */
    private ClientInformation handleInitialResponse(final ClientChallengeResponse response, final SrpClient client) {
        final String clientId = response.getClientId();

        final String salt = response.getSalt();
        // The salt and challenge come straight from the first reply; the results hold both the
        // response to send and the value the server must echo back.
        final SrpClient.ClientResults serverResults = client.processServerChallenge(
                salt,
                response.getChallenge()
        );

        // The response is wrapped in the same Basic format as the first challenge, with the app
        // key in front.
        final String responseForServer = getKeyChallengeHeaderBase64EncodedHeader(
                this.params.getBase64Converter(),
                serverResults.getResponseForServer()
        );

        final ClientTokenData clientTokenData = ApiCallHandler.getDataFromApi(this.apiDefinition.clientVerification(
                clientId,
                responseForServer,
                new ClientCredentials()
        ));

        // Mutual check: a server that does not know the verifier cannot produce the expected
        // value, so a mismatch aborts with ClientAuthDataException and no token is returned.
        final boolean serverVerified = serverResults.getExpectedResponseFromServer()
                .equals(clientTokenData.getValidationKey());
        if (!serverVerified) {
            throw new ClientAuthDataException("Invalid server response");
        }

        return new ClientInformation(clientTokenData.getClientToken(), clientId);

    }

    /**
     * For appKey "k" and challenge "c", this returns "Basic " followed by the Base64 encoding of
     * "k:c".
     */
    private String getKeyChallengeHeaderBase64EncodedHeader(final FanBase64 base64, final String challenge) {
        return String.format(
                BASIC_HEADER_FORMAT,
                base64.encodeToString(String.format(
                        KEY_CHALLENGE_FORMAT,
                        this.appKey,
                        challenge
                ))
        );
    }
}
