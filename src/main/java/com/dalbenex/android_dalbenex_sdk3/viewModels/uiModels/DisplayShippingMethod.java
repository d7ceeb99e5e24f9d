/*
 * Pairs one available shipping method from the network model with the strings shown for it
 * (description, rate and upsell) and whether it is the selected option. Keeping the network object
 * lets code act on a chosen row without a separate lookup.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiAvailableShippingMethod;

/**
 * A model object containing display elements for a {@link android.databinding.DataBindingComponent DataBinding} shipping method view.
 *
 */
public class DisplayShippingMethod {

    private final MapiAvailableShippingMethod shippingMethod;
    private final String description;
    private final String rate;
    private final String upsell;

    /**
     * Selection is fixed per instance, so marking another method as selected means building new
     * objects.
     */
    private final boolean isSelectedMethod;

    public DisplayShippingMethod(MapiAvailableShippingMethod shippingMethod, String description, String rate, String upsell, boolean isSelectedMethod) {
        this.shippingMethod = shippingMethod;
        this.description = description;
        this.rate = rate;
        this.upsell = upsell;
        this.isSelectedMethod = isSelectedMethod;
    }

    public MapiAvailableShippingMethod getShippingMethod() {
        return shippingMethod;
    }

    public String getDescription() {
        return description;
    }

    public String getRate() {
        return rate;
    }

    public String getUpsell() {
        return upsell;
    }

    public boolean isSelectedMethod() {
        return isSelectedMethod;
    }
}
