package com.dalbenex.android_dalbenex_sdk3.converters;

import android.support.annotation.VisibleForTesting;

import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiAvailableShippingMethod;
import com.dalbenex.android_dalbenex_sdk3.utils.CurrencyUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayShippingMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Converts Dalbenex database models to UI-specific models before distributing to the UI Layer.
 *
 */
public class DisplayModelConverter {

    private final DalbenexModelConverter modelConverter;
    private final CurrencyUtils currencyUtils;

    public DisplayModelConverter(DalbenexModelConverter modelConverter,
                                 CurrencyUtils currencyUtils) {
        this.modelConverter = modelConverter;
        this.currencyUtils = currencyUtils;
    }

    public DisplayModelConverter() {
        // Uses the shared DalbenexModelConverter instance and a fresh CurrencyUtils. The other
        // constructor lets callers supply their own.
        this(DalbenexModelConverter.getInstance(), new CurrencyUtils());
    }

    /**
     * Converts a list of {@link MapiAvailableShippingMethod}s to {@link DisplayShippingMethod}s.
     *
     * @param selectedShippingMethod The shipping method the user has currently selected in the UI
     * @param shippingMethods the list of shipping methods available to the user
     * @return A list of the corresponding {@link DisplayShippingMethod}s
     */
    public List<DisplayShippingMethod> convertShippingMethodListToDisplayShippingMethodList(
            MapiAvailableShippingMethod selectedShippingMethod,
            List<MapiAvailableShippingMethod> shippingMethods) {
        // One entry per input method, in input order. An empty input gives an empty list, and a
        // null input list throws on iteration.
        List<DisplayShippingMethod> displayShippingMethods = new ArrayList<>();

        for (MapiAvailableShippingMethod shippingMethod : shippingMethods) {
            displayShippingMethods.add(
                    convertShippingMethodToDisplayShippingMethod(shippingMethod,
                            selectedShippingMethod,
                            shippingMethods)
            );
        }

        return displayShippingMethods;
    }

    /**
     * Converts a single {@link MapiAvailableShippingMethod} into a corresponding
     * {@link DisplayShippingMethod}.
     *
     * @param shippingMethod the shipping method to convert
     * @param selectedShippingMethod the {@link MapiAvailableShippingMethod} that the user has chosen
     * @param shippingMethods the list of shipping methods available to the user
     * @return a new {@link DisplayShippingMethod} containing values on how to display the shipping
     * method in the UI.
     */
    @VisibleForTesting
    public DisplayShippingMethod convertShippingMethodToDisplayShippingMethod(
            MapiAvailableShippingMethod shippingMethod,
            MapiAvailableShippingMethod selectedShippingMethod,
            List<MapiAvailableShippingMethod> shippingMethods) {

        // Matches by shipping rate ID, not by object identity. A null selection, or one with a
        // null rate ID, marks no method as selected.
        boolean selected = selectedShippingMethod != null
                && selectedShippingMethod.getShippingRateID() != null
                && selectedShippingMethod.getShippingRateID().equals(shippingMethod.getShippingRateID());

        String description = shippingMethod.getShippingDescription();
        String shippingCost = currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(
                BigDecimal.valueOf(shippingMethod.getShippingRate().floatValue())
        );
        // The whole available list is passed in so the upsell text can compare this method against
        // the others.
        String subText = modelConverter.getDisplayMessageForShippingUpsell(shippingMethod,
                shippingMethods);

        return new DisplayShippingMethod(
                shippingMethod,
                description,
                shippingCost,
                subText,
                selected);
    }
}
