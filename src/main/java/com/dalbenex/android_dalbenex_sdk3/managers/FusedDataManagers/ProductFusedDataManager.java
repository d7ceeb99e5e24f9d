/*
 * Fetches a product on a background executor. The submitted task builds a `ProductRequest` from
 * the id and enqueues it on the service, and a successful response passes a new `Product` to the
 * callback. The executor and service come from shared singletons by default, or are passed in
 * through the package-private constructor in tests.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.dalbenex.android_dalbenex_sdk3.callbacks.DalbenexApiFailureCallback;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.CcpApiHolder;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.CcpApiService;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.request.ProductRequest;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.ProductResponse;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexThreadExecutor;

import retrofit2.Call;
import retrofit2.Response;

public class ProductFusedDataManager {

    private static ProductFusedDataManager instance;
    private CcpApiService service;
    private DalbenexThreadExecutor executor;

    /**
     * Lazily created shared instance; the constructor is public, so separate instances can also
     * exist.
     */
    public synchronized static ProductFusedDataManager getInstance() {
        if (instance == null) {
            instance = new ProductFusedDataManager();
        }
        return instance;
    }

    public ProductFusedDataManager() {

        this(DalbenexThreadExecutor.getInstance(), CcpApiHolder.getService());
    }

    @VisibleForTesting
    ProductFusedDataManager(DalbenexThreadExecutor executor, CcpApiService service) {
        this.executor = executor;
        this.service = service;
    }

    public void getProduct(final long productId,
                           final boolean skipNetworking,
                           final DataManagerCallbackInterface<Product> callback) {

        // `enqueue` is itself asynchronous, so the executor task only builds the request and
        // queues it; the response arrives later on Retrofit's callback.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                ProductRequest request = new ProductRequest(productId);
                service.getProduct(request).enqueue(new DalbenexApiFailureCallback<ProductResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<ProductResponse> call,
                                           @NonNull Response<ProductResponse> response) {
                        // Unsuccessful responses lead to no call on `callback` from this method.
                        if(response.isSuccessful()) {
                            callback.onBackgroundTasksComplete(new Product());
                        }
                    }
                });
            }
        });

    }
}
