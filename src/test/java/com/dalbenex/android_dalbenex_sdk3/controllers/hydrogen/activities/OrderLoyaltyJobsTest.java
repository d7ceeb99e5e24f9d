/*
 * Checks the account's order history and order detail, the loyalty page for a member of another
 * site and for a new account, and the rewards QR code, starting from a signed-in or signed-out
 * store through helpers of SignInJobsTest and AccountBookJobsTest. placeOrder builds an order with
 * direct DalbenexService calls, so the order-history test signs in before calling it. The screens
 * are then checked by waiting on shows(...) for text the server sends. The QR test first writes an
 * active promo into the Firebase database and then opens the rewards screen.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.AccountBookJobsTest.returnResult;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.AccountBookJobsTest.tapRow;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SignInJobsTest.click;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SignInJobsTest.shows;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SignInJobsTest.signIn;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SignInJobsTest.startSignedOut;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SignInJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexApi;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexService;
import com.dalbenex.android_dalbenex_sdk3.networking.models.CheckoutCompleteResponse;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiPackageItem;
import com.dalbenex.android_dalbenex_sdk3.networking.models.QrCodeFirebaseDatabaseNetworkModel;
import com.dalbenex.testsupport.StoreTestSupport;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Response;

/** Order history and detail, the loyalty page, the rewards QR code, from the store's start. */
@RunWith(RobolectricTestRunner.class)
public class OrderLoyaltyJobsTest {

    /** Places an order for the signed-in account through the store's own API client (the cart and checkout screens are tested elsewhere). */
    private static String placeOrder() throws IOException {
        DalbenexService api = DalbenexApi.getService();
        // One cart line, product 1001, item 100102, quantity 2, sent as string fields; the detail
        // test below expects $259.98 and this item's name for it.
        Map<String, String> item = new HashMap<>();
        item.put("productId", "1001");
        item.put("ItemID", "100102");
        item.put("Quantity", "2");
        assertTrue(api.addItemToCart(item).execute().isSuccessful());
        // The address is saved under the name "Home", which setCheckoutAddress then passes as both
        // of its arguments.
        assertTrue(api.addAddress("Home", "Pat", "Fan", "2155550100", "fan@example.com", "1 Broad Street", null,
                "Philadelphia", "Pennsylvania", "19107", "United States", true, true).execute().isSuccessful());
        assertTrue(api.setCheckoutAddress("Home", "Home").execute().isSuccessful());
        // The first entry of the checkout's selected shipping methods is used: its key parsed as a
        // long and its value are passed on, and an empty map throws NoSuchElementException here.
        Map.Entry<String, Integer> shipping = api.getCheckout().execute().body().getSelectedShippingMethods().entrySet().iterator().next();
        Response<CheckoutCompleteResponse> placed = api.completeGuestCheckout(Long.parseLong(shipping.getKey()), shipping.getValue(),
                "4111111111111111", "visa", "123", "12", "39").execute();
        // The response's text is the assertion message, so a failed checkout shows what the server
        // answered.
        assertTrue(placed.toString(), placed.isSuccessful());
        // The order number is what the history and detail screens are searched for.
        return placed.body().getOrderNumber();
    }

    @Test
    public void orderHistoryListsThePlacedOrderAndShowsItsDetail() throws IOException {
        Activity account = signIn();
        // The order is placed after signIn so it belongs to the signed-in account whose history is
        // opened next.
        String orderNumber = placeOrder();

        click(account, R.id.option_orders);
        Activity history = StoreTestSupport.nextStartedActivity();
        assertEquals(OrderHistoryActivity.class, history.getClass());
        // The history loads from the server, so the test waits for the new order's number to
        // appear.
        StoreTestSupport.waitUntil("the order shows", () -> shows(history, orderNumber));

        // tapRow opens the row of the orders list that shows this order number.
        tapRow(history, R.id.orders, orderNumber);
        Activity detail = StoreTestSupport.nextStartedActivity();
        assertEquals(OrderDetailActivity.class, detail.getClass());
        StoreTestSupport.waitUntil("the order's items show",
                () -> shows(detail, "Philadelphia Eagles Nike Midnight Green Game Jersey"));
        String texts = StoreTestSupport.visibleTexts(detail).toString();
        assertTrue(texts, texts.contains(orderNumber));
        assertTrue(texts, texts.contains("$259.98"));
        assertTrue(texts, texts.contains("1 Broad Street"));
        // The item is also fetched through the API to learn its package item id.
        MapiPackageItem item = DalbenexApi.getService().getOrderDetails(orderNumber).execute().body()
                .getPackages().get(0).getPackageItems().get(0);
        // Requiring that the two ids differ makes the next check tell them apart, so showing the
        // package id instead would fail.
        assertTrue(item.getPackageItemId() != item.getPackageId());
        assertTrue(texts, texts.contains("Item: " + item.getPackageItemId()));
    }

    @Test
    public void loyaltyPageInvitesAMemberOfAnotherSiteToLink() {
        Activity account = signIn();
        // The option is clicked only once the account screen shows it.
        StoreTestSupport.waitUntil("the account shows", () -> account.findViewById(R.id.option_earn_rewards).isShown());
        click(account, R.id.option_earn_rewards);
        Activity loyalty = StoreTestSupport.nextStartedActivity();
        assertEquals(LoyaltyActivity.class, loyalty.getClass());
        StoreTestSupport.waitUntil("the invitation shows", () -> shows(loyalty,
                "Pat, you are a FanCash member on another store. Link DALBENEX to earn and spend FanCash here."));
        // The member's balance from the other site is shown with the invitation to link.
        assertTrue(shows(loyalty, "$12.50"));
        assertTrue(StoreTestSupport.visibleTexts(loyalty).toString(), shows(loyalty, "Link this store"));
        assertTrue(StoreTestSupport.visibleTexts(loyalty).toString(), shows(loyalty, "footballshop"));
        ImageView logo = loyalty.findViewById(R.id.site_logo);
        // The linked site's logo loads after the page, so the test waits for a drawable to be set.
        StoreTestSupport.waitUntil("the linked site's logo shows", () -> logo.getDrawable() != null);

        // On the invitation page the action button sends the link email, after which the page's
        // text changes to say so.
        click(loyalty, R.id.action_button);
        StoreTestSupport.waitUntil("the page says the email is sent", () -> shows(loyalty,
                "Check your email, Pat: follow the link we sent to link DALBENEX."));
    }

    @Test
    public void loyaltyPageEnrollsANewAccount() {
        // A fresh account is created through the sign-in landing screen, so it has never joined
        // the loyalty program.
        Activity home = startSignedOut();
        click(home, R.id.drawer_sign_in_button);
        Activity landing = StoreTestSupport.nextStartedActivity();
        click(landing, R.id.create_account);
        Activity create = StoreTestSupport.nextStartedActivity();
        type(create, R.id.create_account_first_name_value, "Lee");
        type(create, R.id.create_account_last_name_value, "Member");
        type(create, R.id.sign_in_or_create_account_email_address_value, "lee@example.com");
        type(create, R.id.sign_in_or_create_account_password_value, "Member-2024");
        click(create, R.id.sign_in_button);
        Activity account = StoreTestSupport.nextStartedActivity();
        assertEquals(AccountActivity.class, account.getClass());

        click(account, R.id.option_earn_rewards);
        Activity loyalty = StoreTestSupport.nextStartedActivity();
        // A new account is offered to join, and the same action button enrolls it.
        StoreTestSupport.waitUntil("the offer shows", () -> shows(loyalty, "Join FanCash"));
        click(loyalty, R.id.action_button);
        StoreTestSupport.waitUntil("the welcome shows", () -> shows(loyalty,
                "Welcome to FanCash, Lee! You now earn 5% back on every DALBENEX order."));
        // Just after joining, the balance shown is $0.00.
        assertTrue(shows(loyalty, "$0.00"));
    }

    @Test
    public void rewardsShowTheQrCodeOfTheActivePromo() {
        Activity account = signIn();
        // Dates go out in this pattern with a US locale, so the promo's start and end can be
        // parsed back with their zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/M/d HH:mm:ss z", Locale.US);
        long now = System.currentTimeMillis();
        // The promo is written under the path keyed by the server's site id; it starts a day
        // before now and ends a day after (86,400,000 ms = 24 h), so it is active whenever the
        // test runs.
        FirebaseDatabase.getInstance().getReference("v1/qrCode/" + StoreTestSupport.server().data().site.siteId).setValue(
                new QrCodeFirebaseDatabaseNetworkModel("FAN10", "#0B3D91", null, null, "Show this at the stadium store",
                        "10% off your order", format.format(new Date(now - 86_400_000L)), format.format(new Date(now + 86_400_000L)), "UTC"));
        // Waiting for idle lets the write settle before the rewards screen opens.
        StoreTestSupport.waitForIdle();

        click(account, R.id.rewards_button);
        Activity rewards = StoreTestSupport.nextStartedActivity();
        assertEquals(RewardsActivity.class, rewards.getClass());
        ImageView qrCode = rewards.findViewById(R.id.qr_code);
        // The code counts as shown once the view is visible and holds a BitmapDrawable, the
        // generated QR image.
        StoreTestSupport.waitUntil("the QR code shows", () -> qrCode.isShown() && qrCode.getDrawable() instanceof BitmapDrawable);
        assertTrue(StoreTestSupport.visibleTexts(rewards).toString(), shows(rewards, "Welcome, Pat"));
        assertTrue(shows(rewards, "$12.50"));
        assertTrue(shows(rewards, "Show this at the stadium store"));

        // Clicking the QR image opens the zoomed view of the code.
        qrCode.performClick();
        StoreTestSupport.waitForIdle();
        Activity zoomed = StoreTestSupport.nextStartedActivity();
        assertEquals(ZoomedInQrCodeActivity.class, zoomed.getClass());
        // The zoomed screen builds its own image, so the test waits again for a BitmapDrawable
        // there.
        StoreTestSupport.waitUntil("the zoomed code shows",
                () -> ((ImageView) zoomed.findViewById(R.id.zoomed_qr_code)).getDrawable() instanceof BitmapDrawable);
        assertTrue(StoreTestSupport.visibleTexts(zoomed).toString(), shows(zoomed, "10% off your order"));
        click(zoomed, R.id.zoomed_qr_code_done_button);
        // Once the zoomed screen's result is passed back, the rewards screen must be finishing.
        returnResult(rewards, zoomed);
        assertTrue(rewards.isFinishing());
    }
}
