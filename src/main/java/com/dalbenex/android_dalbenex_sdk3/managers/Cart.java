/*
 * Declares the cart contract: adding items by item id or Item with optional quantity and custom
 * options, moving items between the cart and a bench list, changing quantities, reading BigDecimal
 * totals, syncing, and reporting outcomes through a settable CartCallbacks listener. Items already
 * held locally are addressed by a long local id, while new ones are added by item id.
 */
package com.dalbenex.android_dalbenex_sdk3.managers;

import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartCustomOption;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartItem;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.networking.MapiErrorCode;
import com.dalbenex.android_dalbenex_sdk3.networking.models.CustomOptionParam;

import java.math.BigDecimal;
import java.util.List;

public interface Cart {
    boolean canContinueToCheckout();

    boolean shouldShowFanCashEarned();

    void addToCart(long itemId);

    void addToCart(long itemId, int quantity);

    void addToCart(long itemId, int quantity, List<CustomOptionParam> customOptions);

    void addToCart(Item item);

    void addOrIncrementItemInCart(long itemId, int quantity);

    /**
     * The increment overloads take different option types: this one takes the network-side
     * CustomOptionParam, and the next one takes the persisted CartCustomOption.
     */
    void addOrIncrementItemInCart(long itemId, List<CustomOptionParam> customOptions);

    void addOrIncrementItemInCart(long itemId, int quantity, List<CartCustomOption> customOptions);

    void addBenchedItemToCart(long itemId);

    void addToCart(Item item, int quantity);

    void buyItemNow(Item item, int quantity);

    void updateQuantity(CartItem cartItem);

    void updateQuantity(long localId, int qty);

    void updateItem(long localId, Item itemToUpdate);

    void moveItemToBenchFromCart(long localId);

    /**
     * Unlike removeItemFromCart, this returns a CartItem rather than void.
     */
    CartItem removeItemFromBenched(long localId);

    void removeItemFromCart(long localId);

    void syncCartTotalAfterLogout();

    BigDecimal getCartTotal();

    BigDecimal getMerchandiseTotal();

    BigDecimal getAppliedDiscount();

    BigDecimal getAppliedFanCash();

    BigDecimal getFanCashEarned();

    String getDerivedExclusionsCouponCode();

    List<CartItem> getBenchedItems();

    int getCartCount();

    List<CartItem> getAllSavedItems();

    List<CartItem> getItemsInCart();

    void sync();

    void syncCouponOnCart();

    void clearItemsInCart(DataManagerCallback<Void> callback);

    void setCallbacks(@Nullable CartCallbacks callback);

    interface CartCallbacks {
        void onConfirmedFromApi();

        /**
         * itemLocalId is the same long local id used by the update, move and remove methods above.
         */
        void onError(long itemLocalId, MapiErrorCode errorCode);

        void onUpdatedCart();

        void onApiCallComplete();

    }
}
