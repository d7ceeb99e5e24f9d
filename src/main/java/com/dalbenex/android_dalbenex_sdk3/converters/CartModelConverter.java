package com.dalbenex.android_dalbenex_sdk3.converters;

import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartCustomOption;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartItem;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomOption;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.networking.MapiErrorCode;
import com.dalbenex.android_dalbenex_sdk3.networking.models.CustomOptionParam;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiOrderItem;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CartModelConverter {

    private static final String TAG = "Cart model converter";

    /**
     * Convert MAPI cart updated error to localized string.
     * Will convert the error code to an error message string to display in UI, or a generic
     * cart update error if there is no error code.
     */
    public static String convertMapiCartError(MapiErrorCode mapiErrorCode) {
        // A null error code gives the generic message, and any other code has its message inserted
        // into the formatted resource string.
        if (mapiErrorCode == null) {
            return DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_cart_update_error);
        }

        String errorMessage = mapiErrorCode.getMessageAsString();

        return DalbenexContextManager.getApplicationContext().
                getString(R.string.dalbenex_cart_update_error_with_error_message, errorMessage);
    }

    /**
     * Convert List of CustomOptionParam object that holds CartCustomOption info into List of
     * CartCustomOption objects
     *
     * @param customOptionParams
     * @param cartItemId
     * @return List of CartCustomOption objects
     */
    public static List<CartCustomOption> convertCustomOptionsToCartCustomOptions(List<CustomOptionParam> customOptionParams,
                                                                                 long cartItemId) {
        List<CartCustomOption> cartCustomOptions = new ArrayList<>();

        if (customOptionParams == null || customOptionParams.size() == 0) {
            return cartCustomOptions;
        }

        for (CustomOptionParam customOptionParam : customOptionParams) {
            CartCustomOption cartCustomOption = new CartCustomOption();

            // The second element of the key must parse as a long, or NumberFormatException ends
            // the conversion.
            cartCustomOption.setKey(Long.parseLong(customOptionParam.getKey().second));
            cartCustomOption.setValue(customOptionParam.getValue().second);

            // set foreign key to CartItem object
            cartCustomOption.setCartItemId(cartItemId);

            cartCustomOptions.add(cartCustomOption);
        }

        return cartCustomOptions;
    }

    /**
     * Convert info in Item to CartItem object
     *
     * @param itemId
     * @param quantity
     * @param state
     * @return Cart item object
     */
    public static CartItem convertItemToCartItem(long itemId, int quantity, int state) {
        CartItem cartItem = new CartItem();

        cartItem.setItemId(itemId);
        cartItem.setQuantity(quantity);
        cartItem.setState(state);

        return cartItem;
    }

    /**
     * Convert MapiOrderItem to CartItem object
     *
     * @param mapiOrderItem
     * @param state
     * @return Cart item object
     */
    public static CartItem convertMapiOrderItemToCartItem(MapiOrderItem mapiOrderItem, int state) {
        CartItem cartItem = new CartItem();

        cartItem.setItemId(mapiOrderItem.getItemId());
        cartItem.setProductId(mapiOrderItem.getProductId());
        cartItem.setQuantity(mapiOrderItem.getQuantity());
        cartItem.setState(state);

        if (state == CartItem.CartState.IN_CART) {
            // The stored order id is the MAPI order item id, which the cart UI later reads as the
            // cart item's order item id.
            cartItem.setOrderId((mapiOrderItem.getOrderItemId()));
        } else {
            // Set to negative number to indicate it's not part of order yet
            cartItem.setOrderId(-1L);
        }

        return cartItem;
    }

    /**
     * Rebuilds the CartCustomOptions of a cart item from the MAPI custom option display text.
     * The display text is split on " ~ " and each value is matched against the validation
     * expression of the custom option at the same position.
     *
     * @param cartItemId
     * @param customOptions
     * @param displayText
     * @see CartCustomOption
     * @return the matching custom options; an empty list if there are no custom options or the
     * display text is blank, or null if any of the display values is blank
     */
    @Nullable
    public static List<CartCustomOption> convertMapiCustomOptionDisplayTextToCartCustomOptions(
                        long cartItemId,
                        List<CustomOption> customOptions,
                        String displayText) {
        List<CartCustomOption> out = new ArrayList<>();

        if (customOptions == null || customOptions.size() == 0 ||
                StringUtils.isBlank(displayText)) {
            return out;
        }

        // de-concat displayText
        List<String> displayValues = Arrays.asList(displayText.split(" ~ "));
        for (String displayValue : displayValues) {
            if (StringUtils.isBlank(displayValue)) {
                FanLog.w(TAG, "Custom option values is not valid");
                // One blank value rejects the whole text with null, which differs from the empty
                // list returned for blank input.
                return null;
            }
        }

        int mapiDisplayValuesSize = displayValues.size();
        int customOptionSize = customOptions.size();

        // obtain info from displayValues and customOptions and set to CartCustomOption objects
        for (int i = 0; i < customOptionSize; i++) {
            CustomOption customOption = customOptions.get(i);

            String validatedDisplayValue = "";
            if (mapiDisplayValuesSize > i) {
                validatedDisplayValue = displayValues.get(i);
            }

            String validationExpression = customOption.getValidationExpression();

            // matches needs the whole value to fit the pattern. Options with no validation
            // expression, and values that fail it, are left out, so the result can be shorter than
            // customOptions.
            if (validatedDisplayValue != null && validationExpression != null &&
                    validatedDisplayValue.matches(validationExpression)) {
                CartCustomOption cartCustomOption = new CartCustomOption();

                cartCustomOption.setCartItemId(cartItemId);
                cartCustomOption.setKey(customOption.getCustomOptionId());
                cartCustomOption.setValue(validatedDisplayValue);
                out.add(cartCustomOption);
            }
        }

        return out;
    }

}
