/*
 * Defines what the host app must supply so the SDK can reach Firebase through FirebaseWrapper:
 * event logging with either a Bundle or a string map, the ID token, a kill-switch check on the
 * visible activity, removal of a paused activity's listener, and rewards QR code data. The QR data
 * comes back asynchronously through FirebaseQrCodeCallback rather than as a return value.
 */
package com.dalbenex.android_dalbenex_sdk3.managers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Map;

public interface FirebaseManagerSdkInhouseLink {

    void doFirebaseLogging(FirebaseLogEventKey key, Bundle bundle);
    void doFirebaseLogging(FirebaseLogEventKey key, Map<String, String> paramMap);

    void unregisterFirebaseEventListener(AppCompatActivity pausedActivity);
    String getFirebaseIdToken();

    /**
     * Results arrive through the callback, not as a return value.
     */
    void getCurrentRewardsQrCodeData(String dalbenexUserIdFirebaseKey, FirebaseQrCodeCallback callback);

    void handleFirebaseKillSwitchCheckAndBlockIfActive(AppCompatActivity currentVisibleActivity, String firebaseKillSwitchKey);

    /**
     * The events the SDK can log; FirebaseWrapper, for example, sends favorite_added from
     * doFavoriteAddedFirebaseLog.
     */
    enum FirebaseLogEventKey {
        spot_selected,
        favorite_added,
        promotion_applied,
        remove_product_from_cart,
        product_added_to_cart_on_sale,
        product_added_to_cart_derived_exclusion,
        department_selected,
        also_like_item_product_viewed,
        cart_item_moved_to_benched,
        benched_item_moved_to_cart,
        sign_in_with_facebook,
        people_also_searched_selected,
        recent_search_selected,
        shopping_sale_items,
        shipping_method_selected_or_changed,
        address_added,
        credit_card_added,
        order_history_viewed,
        order_details_selected,
        add_payment_info,
        add_to_cart,
        begin_checkout,
        create_account,
        ecommerce_purchase,
        login,
        onboarding_complete,
        onboarding_skip,
        onboarding_start,
        review_order,
        search,
        view_item,
        view_search_results,
        }

}
