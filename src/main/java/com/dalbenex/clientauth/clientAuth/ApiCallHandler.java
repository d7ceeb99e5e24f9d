package com.dalbenex.clientauth.clientAuth;

import com.dalbenex.clientauth.exceptions.ClientAuthDataException;
import com.dalbenex.clientauth.exceptions.ClientAuthException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs a Client Auth call on the calling thread and hands back its body.
 */
class ApiCallHandler {

    private ApiCallHandler() {
    }

    /**
     * @throws ClientAuthException     when the call fails or the server refuses it
     * @throws ClientAuthDataException when a successful answer has no body
     */
    static <T> T getDataFromApi(Call<T> call) {
        final Response<T> response;
        try {
            response = call.execute();
        } catch (IOException e) {
            throw new ClientAuthException("Client Auth call failed", e);
        }

        if (!response.isSuccessful()) {
            throw new ClientAuthException("Client Auth call refused with code " + response.code());
        }

        final T data = response.body();
        if (data == null) {
            throw new ClientAuthDataException("Empty Client Auth response");
        }
        return data;
    }
}
