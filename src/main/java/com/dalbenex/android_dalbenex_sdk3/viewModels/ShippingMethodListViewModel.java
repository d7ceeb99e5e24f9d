/*
 * Provides the list of shipping methods for display, read from the checkout data manager and
 * converted together with the currently selected method. The list is built once, when the holder
 * is first requested, from the values the manager holds at that moment; later changes in the
 * manager do not reach this holder.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.dalbenex.android_dalbenex_sdk3.converters.DisplayModelConverter;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CheckoutFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiAvailableShippingMethod;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayShippingMethod;

import java.util.List;

public class ShippingMethodListViewModel extends ViewModel {

    private MutableLiveData<List<DisplayShippingMethod>> shippingMethodListLiveData;
    private final CheckoutFusedDataManager checkoutFusedDataManager;
    private final DisplayModelConverter converter;

    /**
     * Uses the shared checkout manager and a new converter; the other constructor lets tests
     * supply both.
     */
    public ShippingMethodListViewModel() {
        this(CheckoutFusedDataManager.getInstance(), new DisplayModelConverter());
    }

    ShippingMethodListViewModel(@NonNull CheckoutFusedDataManager fusedDataManager, DisplayModelConverter converter) {
        this.converter = converter;
        checkoutFusedDataManager = fusedDataManager;
    }

    public LiveData<List<DisplayShippingMethod>> getShippingMethodListData() {
        if (shippingMethodListLiveData == null) {
            shippingMethodListLiveData = new MutableLiveData<>();
            setupShippingMethodList(checkoutFusedDataManager.getSelectedShippingMethod(),
                    checkoutFusedDataManager.getAvailableShippingMethods());
        }
        return shippingMethodListLiveData;
    }

    @VisibleForTesting
    void setupShippingMethodList(MapiAvailableShippingMethod selectedShippingMethod, List<MapiAvailableShippingMethod> shippingMethods) {
        List<DisplayShippingMethod> shippingMethodList
                = converter.convertShippingMethodListToDisplayShippingMethodList(selectedShippingMethod, shippingMethods);
        shippingMethodListLiveData.postValue(shippingMethodList);
    }
}
