/*
 * Adds a product to the cart through a deep link, opens the cart screen, and checks its lines,
 * totals, coupons and errors against the server that DalbenexApi reaches. The server's cart is
 * read through FusedCartManager. forgetEarlierTests runs before each store start, because manager
 * singletons and the snackbar queue outlive a test in the same JVM. Lines are reached through
 * laid-out RecyclerView rows, and swipes go straight to the ItemTouchHelper callback. Two tests
 * hold the ShopState object's monitor to order their taps against the server's work.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartItem;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CheckoutFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CreditCardFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.FusedCartManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexApi;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCart;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiOrderItem;
import com.dalbenex.standin.ShopState;
import com.dalbenex.testsupport.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The cart's lines, totals and coupons, from the product page and the cart, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    /**
     * Drops the cart, checkout and user state that the managers' singletons keep from an earlier
     * test of this JVM, and the snackbar that test may have left showing: the design library's
     * snackbar queue would wait for it forever (StoreTestSupport.resetStore leaves these).
     */
    static void forgetEarlierTests() {
        // The checkout and card managers are closed through finish, while the other three
        // managers' static instance fields are set to null by reflection.
        CheckoutFusedDataManager.finish();
        CreditCardFusedDataManager.finish();
        try {
            Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            // With the static field null, the design library's next lookup of its snackbar manager
            // starts from an empty queue.
            snackbars.set(null, null);
            // Each class must declare a static field named instance. A missing field throws
            // NoSuchFieldException, which is wrapped below in IllegalStateException.
            for (Class<?> manager : new Class<?>[]{FusedCartManager.class, UserFusedDataManager.class, AddressFusedDataManager.class}) {
                Field instance = manager.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the product page from a deep link, picks the size (if any) and adds it to the cart. */
    static Activity addToCart(long productId, String size) {
        forgetEarlierTests();
        Activity product = StoreTestSupport.startStore("dalbenex://product?productId=" + productId);
        if (size != null) {
            ViewGroup sizes = product.findViewById(R.id.option_container);
            StoreTestSupport.waitUntil("the sizes show", () -> sizes.getChildCount() > 0);
            // Every size option whose text equals size is clicked; if none matches, nothing is
            // clicked and the add still goes ahead.
            for (int i = 0; i < sizes.getChildCount(); i++) {
                if (size.equals(((TextView) sizes.getChildAt(i)).getText().toString())) {
                    sizes.getChildAt(i).performClick();
                }
            }
        }
        product.findViewById(R.id.add_to_cart_button).performClick();
        StoreTestSupport.waitForIdle();
        return product;
    }

    static Activity openCart(Activity from) {
        from.findViewById(R.id.cart_icon).performClick();
        Activity cart = StoreTestSupport.nextStartedActivity();
        assertEquals(CartActivity.class, cart.getClass());
        return cart;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitForText(Activity activity, int id, String expected) {
        // The failure message captures the screen's texts when the wait begins, not when it times
        // out.
        StoreTestSupport.waitUntil(expected + " shows (before, the screen showed " + StoreTestSupport.visibleTexts(activity) + ")",
                () -> expected.equals(text(activity, id)));
    }

    /** The item ids of the lines in the server's cart, as the app last fetched it. */
    static List<Long> serverItemIds() {
        List<Long> ids = new ArrayList<>();
        // Reads the cart the app last fetched, not the server itself. Only the first shipment's
        // lines are listed, and a missing cart or shipping container gives an empty list.
        MapiCart cart = FusedCartManager.getInstance().getMapiCart();
        if (cart != null && cart.getShippingInformationContainer() != null) {
            for (MapiOrderItem line : cart.getShippingInformationContainer().getShipments().get(0).getOrderItems()) {
                ids.add(line.getItemId());
            }
        }
        return ids;
    }

    private static View row(Activity cart, int list, int position) {
        RecyclerView lines = cart.findViewById(list);
        // position is a child index among the laid-out rows, not an adapter position.
        StoreTestSupport.waitUntil("line " + position + " shows", () -> lines.getChildCount() > position);
        return lines.getChildAt(position);
    }

    private static void pick(View row, int spinnerId, int index) {
        ((Spinner) row.findViewById(spinnerId)).setSelection(index);
        // Idles so that the selection's change, and any call it starts, are processed before the
        // caller checks.
        StoreTestSupport.waitForIdle();
    }

    /** A swipe as ItemTouchHelper reports it to the cart's swipe callback. */
    private static void swipe(Activity cart, int list, int position) throws ReflectiveOperationException {
        RecyclerView lines = cart.findViewById(list);
        // Takes the first item decoration to be the cart's ItemTouchHelper. Its callback is
        // private, so it is read by reflection and onSwiped is called directly, with no touch
        // events.
        ItemTouchHelper helper = (ItemTouchHelper) lines.getItemDecorationAt(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper))
                .onSwiped(lines.getChildViewHolder(row(cart, list, position)), ItemTouchHelper.LEFT);
        StoreTestSupport.waitForIdle();
    }

    private static int count(Activity cart, int list) {
        RecyclerView lines = cart.findViewById(list);
        // A hidden list counts as empty even if its adapter still holds items.
        return lines.isShown() ? lines.getAdapter().getItemCount() : 0;
    }

    @Test
    public void changeRemoveAndSaveForLaterFollowTheServer() throws ReflectiveOperationException {
        Activity cart = openCart(addToCart(1005, "M"));
        // One unit costs $24.99.
        waitForText(cart, R.id.total_value, "$24.99");

        // Spinner index 2 raises the line to three units: 3 × 24.99 = 74.97.
        pick(row(cart, R.id.cart_items, 0), R.id.quantity_spinner, 2);
        waitForText(cart, R.id.total_value, "$74.97");

        // A new size swaps the server's line for one with another item id, while the total stays
        // at three units.
        pick(row(cart, R.id.cart_items, 0), R.id.size_spinner, 2);
        StoreTestSupport.waitUntil("the server holds size L", () -> serverItemIds().equals(List.of(100503L)));
        waitForText(cart, R.id.total_value, "$74.97");

        // On a cart line, remove_button saves it for later: the server cart empties and the
        // benched list gains the line.
        row(cart, R.id.cart_items, 0).findViewById(R.id.remove_button).performClick();
        StoreTestSupport.waitUntil("the line is saved for later", () -> serverItemIds().isEmpty()
                && count(cart, R.id.cart_items) == 0 && count(cart, R.id.benched_items) == 1);

        row(cart, R.id.benched_items, 0).findViewById(R.id.add_to_cart_button).performClick();
        StoreTestSupport.waitUntil("the line is back in the cart", () -> serverItemIds().equals(List.of(100503L))
                && count(cart, R.id.cart_items) == 1 && count(cart, R.id.benched_items) == 0);

        // Saved for later and back again while the server still works on the first tap: the
        // second tap's add waits for the sync.
        RecyclerView benched = cart.findViewById(R.id.benched_items);
        // Both taps happen while this thread holds the ShopState object's monitor, so any server
        // work that synchronizes on that object waits until the block ends.
        synchronized (StoreTestSupport.server().state().peek(ShopState.class)) {
            row(cart, R.id.cart_items, 0).findViewById(R.id.remove_button).performClick();
            StoreTestSupport.waitUntil("the line shows as saved for later",
                    () -> count(cart, R.id.benched_items) == 1 && !benched.hasPendingAdapterUpdates());
            row(cart, R.id.benched_items, 0).findViewById(R.id.add_to_cart_button).performClick();
        }
        // canContinueToCheckout turning true is taken as the sign that the app's cart and the
        // server agree again.
        StoreTestSupport.waitUntil("the cart is in step", () -> FusedCartManager.getInstance().canContinueToCheckout());
        // After both taps, the cart holds the size-L line exactly once.
        assertEquals(List.of(100503L), serverItemIds());

        swipe(cart, R.id.cart_items, 0);
        StoreTestSupport.waitUntil("the swiped line is saved for later", () -> serverItemIds().isEmpty()
                && count(cart, R.id.benched_items) == 1);
        // On a saved-for-later line, remove_button deletes it outright, after which the empty-cart
        // container shows.
        row(cart, R.id.benched_items, 0).findViewById(R.id.remove_button).performClick();
        StoreTestSupport.waitUntil("the cart is empty", () -> cart.findViewById(R.id.empty_cart_container).isShown()
                && count(cart, R.id.benched_items) == 0);
    }

    @Test
    public void aClearanceLineCostsWhatTheTotalsCount() {
        Activity cart = openCart(addToCart(3003, "M"));
        waitForText(cart, R.id.merchandise_total_value, "$14.99");
        // The clearance line's sale price must equal the merchandise total.
        assertEquals("$14.99", ((TextView) row(cart, R.id.cart_items, 0).findViewById(R.id.product_sale_price)).getText().toString());
        // The image is awaited until it is a BitmapDrawable, that is, until an image has loaded
        // into the view.
        StoreTestSupport.waitUntil("the line's image shows", () ->
                ((ImageView) row(cart, R.id.cart_items, 0).findViewById(R.id.product_image)).getDrawable() instanceof BitmapDrawable);
    }

    /** Types a coupon code into a coupon view and applies it. */
    static void applyCoupon(View couponView, String code) {
        ((EditText) couponView.findViewById(R.id.coupon_code_edit_text)).setText(code);
        couponView.findViewById(R.id.apply_coupon_button).performClick();
        StoreTestSupport.waitForIdle();
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        // Robolectric records the latest dialog shown; android.R.id.message is the message view of
        // a standard AlertDialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void couponAppliesAndRemovesInTheCart() {
        Activity cart = openCart(addToCart(1005, "M"));
        waitForText(cart, R.id.total_value, "$24.99");
        View coupon = cart.findViewById(R.id.coupon_view);

        applyCoupon(coupon, "NOPE");
        assertEquals("NOPE is not a valid coupon code.", dialogMessage());

        applyCoupon(coupon, "SAVE10");
        waitForText(cart, R.id.coupon_message, "10% off your order");
        // 10% of 24.99 is 2.499, shown rounded as -$2.50, and 24.99 - 2.50 = 22.49.
        waitForText(cart, R.id.total_value, "$22.49");
        assertEquals("-$2.50", text(cart, R.id.applied_discount_value));

        coupon.findViewById(R.id.remove_coupon_button).performClick();
        // Removing the coupon restores the full price, and the code field shows again for a new
        // code.
        waitForText(cart, R.id.total_value, "$24.99");
        assertTrue(cart.findViewById(R.id.coupon_code_edit_text).isShown());
    }

    @Test
    public void aLineGoneFromTheServerShowsTheCartError() throws Exception {
        // Product 1006 is added with null, so no size is chosen; one unit costs $34.99.
        Activity cart = openCart(addToCart(1006, null));
        waitForText(cart, R.id.total_value, "$34.99");
        StoreTestSupport.waitUntil("the cart is in step", () -> FusedCartManager.getInstance().canContinueToCheckout());
        StoreTestSupport.waitForIdle();
        // The line is removed elsewhere (another device of the same session), just before the tap.
        View line = row(cart, R.id.cart_items, 0);
        CartItem hat = FusedCartManager.getInstance().getItemsInCart().get(0);
        // The line is removed through the API service with a blocking execute, so the app's cart
        // still lists it when the tap comes.
        assertTrue(DalbenexApi.getService().removeItemFromCart(hat.getOrderId()).execute().isSuccessful());

        line.findViewById(R.id.remove_button).performClick();
        // The cart syncs right after the refused removal, and its answer would replace the error
        // before the screen shows it: the store holds that answer until the error is seen.
        while (hat.getIsApiCallInFlight().get()) {
            Thread.onSpinWait();
        }
        String gone = cart.getString(R.string.dalbenex_mapi_error_order_item_not_found);
        synchronized (StoreTestSupport.server().state().peek(ShopState.class)) {
            StoreTestSupport.waitUntil("the cart error shows", () -> StoreTestSupport.visibleTexts(cart).contains(gone));
        }
        // Once the monitor is released, the held sync completes and the cart agrees with the
        // server again.
        StoreTestSupport.waitUntil("the cart is in step again", () -> FusedCartManager.getInstance().canContinueToCheckout());
    }
}
