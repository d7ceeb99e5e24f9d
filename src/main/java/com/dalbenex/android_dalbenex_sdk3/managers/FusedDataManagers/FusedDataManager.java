package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.callbacks.DalbenexApiFailureCallback;
import com.dalbenex.android_dalbenex_sdk3.converters.DalbenexModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.DalbenexData;
import com.dalbenex.android_dalbenex_sdk3.dataModel.DalbenexPersistentData;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexApi;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexService;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiServerError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fused Data Manager base class. Contains references to 3 core
 * managers - Dalbenex Service, Dalbenex Data, and Model Converter. All
 * FusedDataManagers will have access to the above abstractions and their associated APIs.
 */
abstract class FusedDataManager {

    private static final String TAG = "FusedDataManager";

    protected final DalbenexService api;
    protected final DalbenexData data;
    protected final DalbenexModelConverter modelConverter;

    /**
     * This method will ask the singleton {@link DalbenexApi} to
     * provide its service, and uses the singleton persistent data and model converter.
     */
    public FusedDataManager() {

        // Binds to the process-wide singletons. Use the injecting constructor to supply other
        // instances.
        this.api = DalbenexApi.getService();
        this.data = DalbenexPersistentData.getInstance();
        this.modelConverter = DalbenexModelConverter.getInstance();
    }


    /**
     * Constructor for dependency injection.
     * @param service an {@link DalbenexService} that has been prepared
     *                for injection
     * @param data an {@link DalbenexData} that has been prepared
     *                for injection
     * @param modelConverter a {@link DalbenexModelConverter} that has been prepared
     *                for injection
     */
    protected FusedDataManager(DalbenexService service, DalbenexData data,
                               DalbenexModelConverter modelConverter) {
        this.api = service;
        this.data = data;
        this.modelConverter = modelConverter;
    }

    static String getErrorBodyStringFromResponse(Response response) {
        String errorBodyMessage = null;
        try {
            // Call only for unsuccessful responses, because errorBody() is null on success. The
            // body can be read once and is closed in finally either way.
            errorBodyMessage = response.errorBody().string();
        } catch (IOException e) {
            // On a read failure the method returns null, which decodeMapiError passes through as
            // null.
            FanLog.e(TAG, "Error reading cart response", e);
        } finally {
            response.errorBody().close();
        }
        return errorBodyMessage;
    }

    @Nullable
    public static MapiServerError decodeMapiError(final String errorBodyMessage) {
        MapiServerError mapiServerError = null;
        if (errorBodyMessage != null) {
            try {
                // Malformed JSON yields null. Gson also returns null for empty input.
                mapiServerError = new Gson().fromJson(errorBodyMessage, MapiServerError.class);
            } catch (JsonSyntaxException e) {
                // Nothing to do; we can't gracefully handle this
            }
        }
        return mapiServerError;
    }

    @Nullable
    public MapiServerError decodeMapiErrorFromResponse(final Response response) {
        // Consumes the error body, so the caller cannot read it again.
        String errorBodyMessage = getErrorBodyStringFromResponse(response);
        return decodeMapiError(errorBodyMessage);
    }

    /**
     * Overrides the {@link DalbenexApiFailureCallback} default implementation of
     * onResponse: optionally sets the callback interface, ignores 401 responses while a
     * 401 retry is in flight, and reports any other unsuccessful response as an error.
     *
     * @param <T>    the data type that the response should provide
     */
    protected abstract class DalbenexApiCallback<T> extends DalbenexApiFailureCallback<T> {

        DalbenexApiCallback() {
            super();
        }

        DalbenexApiCallback(DataManagerCallbackInterface<?> callbackInterface) {
            super();
            this.callbackInterface = callbackInterface;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // Without a callback interface nothing is reported, errors included.
            if (callbackInterface == null) {
                return;
            }

            // Ignore 401 calls if a 401 retry is in flight
            if (response.code() == HttpsURLConnection.HTTP_UNAUTHORIZED
                    && DalbenexApi.is401RetryInFlight().get()) {
                return;
            }

            if (!response.isSuccessful()) {
                // Only a generic message is passed, with no retry callback. Successful responses
                // are left to the subclass.
                callbackInterface.onError(DalbenexContextManager.getApplicationContext()
                        .getString(R.string.dalbenex_standard_error_there_was_a_problem), null);

            }

        }
    }
}
