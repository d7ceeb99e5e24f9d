package com.dalbenex.clientauth;

import android.support.annotation.Nullable;

import com.dalbenex.clientauth.clientAuth.ClientAuthStateChanger;
import com.dalbenex.clientauth.exceptions.ClientAuthException;
import com.dalbenex.clientauth.models.ClientInformation;
import com.dalbenex.clientauth.models.response.AccessTokenData;
import com.dalbenex.clientauth.srpClient.Params;

import java.util.Map;

/**
 * Entry point for the Client Auth library. Performs SRP client side authentication to obtain a client token and
 * exchanges it for an access token. Uses 2048-bit SRP Parameters.
 */
public class ClientAuth {
    /**
     * Thrown if an Access Token cannot be retrieved.
     */
    public static class AccessTokenRetrieveException extends ClientAuthException {
        public AccessTokenRetrieveException() {
            super();
        }

        public AccessTokenRetrieveException(String s) {
            super(s);
        }

        public AccessTokenRetrieveException(String s, Throwable throwable) {
            super(s, throwable);
        }

        public AccessTokenRetrieveException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Scope sent with every client token to access token exchange.
     */
    private static final String SCOPE = "shop";

    private final Params params;
    private ClientInformation clientToken;
    private final String applicationSecret;
    private final ClientAuthCallback clientAuthCallback;
    private final ClientAuthStateChanger clientAuthStateChanger;
    private AccessTokenData accessToken;

    /**
     * Starts without a stored client token, so the first forceAccessTokenRefresh runs the SRP
     * exchange and reports the new token through the callback.
     */
    public ClientAuth(
            String host,
            String appId,
            String appKey,
            String applicationSecret,
            ClientAuthCallback clientAuthCallback
    ) {
        this(host, appId, appKey, applicationSecret, null, null, clientAuthCallback);
    }

    /**
     * Prepares all components needed to retrieve the Access Token
     *
     * @param host               Base URL of the server used to authenticate the given application
     * @param appId              Identifies the application to the server
     * @param appKey             Used to resolve the specific application that generated this secret
     * @param applicationSecret  This secret is used as one of the inputs to get the client token
     * @param clientToken        A previously obtained client token, or null
     * @param clientId           The client id that owns the client token, or null
     * @param clientAuthCallback Notified whenever a new clientToken and clientId are obtained, so that they can be
     *                           stored and reapplied upon next app session
     */
    public ClientAuth(
            final String host,
            final String appId,
            final String appKey,
            final String applicationSecret,
            final String clientToken,
            final String clientId,
            final ClientAuthCallback clientAuthCallback
    ) {
        this.applicationSecret = applicationSecret;
        this.clientAuthCallback = clientAuthCallback;

        // The token is kept only when both parts are present. If either part is null, the field
        // stays null and the next refresh fetches a new client token.
        if (clientToken != null && clientId != null) {
            this.clientToken = new ClientInformation(clientToken, clientId);
        } else {
            this.clientToken = null;
        }

        // Each instance builds its own parameters, and the same object is used for every client
        // token request.
        params = Params.newRFC5114Section2pt3SRPParams();

        clientAuthStateChanger = new ClientAuthStateChanger(host, appId, appKey);
    }

    /**
     * Accepts nulls. retrieveClientToken treats a token with a null part as missing and fetches a
     * new one.
     */
    public void setClientToken(final String clientToken, final String clientId) {
        this.clientToken = new ClientInformation(clientToken, clientId);
    }

    public void addHeaders(@Nullable final Map<String, String> headers) {
        this.clientAuthStateChanger.updateHeaders(headers);
    }


    public interface ClientAuthCallback {
        void onNewClientToken(String clientToken, String clientId);
    }

    /**
     * Does the full client token -> access token exchange, fetching a new client token first if none is available
     *
     * @return the full AccessTokenData
     */
    public AccessTokenData forceAccessTokenRefresh() {
        // Every call requests a new access token, and the result replaces the stored accessToken.
        // Only the client token is reused between calls.
        final ClientInformation clientInformation = retrieveClientToken();

        accessToken = clientAuthStateChanger.clientTokenToAccessToken(
                clientInformation.getClientToken(),
                SCOPE,
                clientInformation.getClientId()
        );

        return accessToken;
    }

    private ClientInformation retrieveClientToken() {
        if (
                /* Case 1: No client token was provided */
                this.clientToken == null ||
                        /* Case 2: Client token is incomplete */
                        this.clientToken.getClientId() == null ||
                        this.clientToken.getClientToken() == null
        ) {
            // The field is assigned before the callback runs, so it holds the new token even if
            // the callback throws. The callback must not be null on this path.
            this.clientToken = clientAuthStateChanger.applicationToClientToken(this.params, this.applicationSecret);

            /* notify the callback of the new client token */
            this.clientAuthCallback.onNewClientToken(this.clientToken.getClientToken(), this.clientToken.getClientId());
        }

        /* At this point, the object is well formed */
        return this.clientToken;
    }
}
