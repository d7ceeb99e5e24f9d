/*
 * Runs checkout through the PayPal, Visa Checkout and Masterpass screens, each first unpaid and
 * then with PaymentPages.approvePayments(true); the @After method sets it back to false. For each
 * wallet the test takes the address the app loaded, fetches that page over HTTP, pulls out the
 * next address with NEXT or the payment object with VISA_PAYMENT, and hands the result to the app
 * through the WebViewClient, through the JavaScript interface, or as a resolved browsable intent.
 * Cart, payment choice and review steps come from CartJobsTest and CheckoutJobsTest, and next(...)
 * is given the screen class that must start next.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CartJobsTest.addToCart;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CartJobsTest.openCart;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CartJobsTest.serverItemIds;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CartJobsTest.text;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CartJobsTest.waitForText;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CheckoutJobsTest.amount;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CheckoutJobsTest.choosePayment;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CheckoutJobsTest.click;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CheckoutJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.standin.PaymentPages;
import com.dalbenex.testsupport.StoreTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PayPal, Visa Checkout and Masterpass through their stand-in pages. Robolectric's WebView
 * and browser load nothing, so the test fetches each page itself and hands its answer to the app
 * the way the page would: a followed link, a JavaScript call, the redirect's intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentWalletJobsTest {

    /**
     * Captures the href of the anchor whose id is "next"; for example, href="p?a=1&amp;b=2" gives
     * "p?a=1&amp;b=2", which nextAddress unescapes to "p?a=1&b=2".
     */
    private static final Pattern NEXT = Pattern.compile("<a id=\"next\" href=\"([^\"]*)\"");
    /**
     * Captures the object literal inside onPaymentSuccess(JSON.stringify(...)); the lazy match
     * stops at the first "}" followed by "));", and since "." skips line breaks the object must
     * sit on one line.
     */
    private static final Pattern VISA_PAYMENT = Pattern.compile("onPaymentSuccess\\(JSON\\.stringify\\((\\{.*?\\})\\)\\);");

    @After
    public void cancelPaymentsAgain() {
        // approvePayments is a static call whose setting outlives a test, so it is put back to
        // false after each one.
        PaymentPages.approvePayments(false);
    }

    private static String fetch(String url) throws IOException {
        // A plain GET; getInputStream throws an IOException on an error status, which fails the
        // calling test, and the body is decoded as UTF-8.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Where a stand-in page goes on to. */
    private static String nextAddress(String page) {
        Matcher next = NEXT.matcher(page);
        assertTrue(page, next.find());
        // "&amp;" is replaced last, so an escaped entity such as "&amp;lt;" becomes "&lt;" and not
        // "<".
        return next.group(1).replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }

    /** The stand-in server's page for an address of a payment service's host. */
    private static String onStandIn(String address) {
        Uri uri = Uri.parse(address);
        // Pages of the masterpass.com host sit under /masterpass on the local server, while other
        // hosts keep their path as is; a path /pay on that host becomes /masterpass/pay on
        // localhost with the same query.
        String path = "masterpass.com".equals(uri.getHost()) ? "/masterpass" + uri.getEncodedPath() : uri.getEncodedPath();
        return "https://localhost:" + StoreTestSupport.server().getPort() + path + "?" + uri.getEncodedQuery();
    }

    /** Taps the wallet's button, in the site's order: PayPal, Visa Checkout, Masterpass. */
    private static void tapWallet(Activity choose, int position) {
        ((ViewGroup) choose.findViewById(R.id.checkout_with_others)).getChildAt(position).performClick();
        // Waiting for idle lets the click start its screen before the caller looks for it.
        StoreTestSupport.waitForIdle();
    }

    @Test
    public void payPalReturnsToTheCartUnpaidAndToTheReviewApproved() throws IOException {
        Activity choose = choosePayment(openCart(addToCart(1005, "M")));
        tapWallet(choose, 0);
        Activity payPal = next(PayPalActivity.class);
        WebView page = payPal.findViewById(R.id.paypal_webview);
        // The payment service's own pages load in the WebView; only its returns are the app's.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, shadowOf(page).getLastLoadedUrl()));
        // The fetched page's next link is handed to the WebViewClient as if the page navigated
        // there; while payments are unpaid it leads back to the cart.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, nextAddress(fetch(shadowOf(page).getLastLoadedUrl())));
        Activity cart = next(CartActivity.class);

        PaymentPages.approvePayments(true);
        // A new payment choice screen is opened from the returned cart, now with approval on.
        tapWallet(choosePayment(cart), 0);
        payPal = next(PayPalActivity.class);
        WebView approvedPage = payPal.findViewById(R.id.paypal_webview);
        shadowOf(approvedPage).getWebViewClient()
                .shouldOverrideUrlLoading(approvedPage, nextAddress(fetch(shadowOf(approvedPage).getLastLoadedUrl())));
        Activity checkout = next(CheckoutActivity.class);
        StoreTestSupport.waitUntil("the review shows PayPal", () -> StoreTestSupport.visibleTexts(checkout).contains("PayPal"));
        // The review shows the address that came back from the wallet.
        assertTrue(StoreTestSupport.visibleTexts(checkout).toString().contains("100 Market St"));

        // The finish button is found by id from the window's decor view.
        click(checkout.getWindow().getDecorView(), R.id.finish_order_button);
        Activity confirmation = next(CheckoutConfirmationActivity.class);
        // The confirmation names the wallet and the amount charged.
        waitForText(confirmation, R.id.checkout_confirmation_payment, "$32.48 charged to PayPal");
    }

    @Test
    public void visaCheckoutCancelsUnpaidAndReviewsTheCardApproved() throws IOException {
        Activity choose = choosePayment(openCart(addToCart(1005, "M")));
        tapWallet(choose, 1);
        Activity visa = next(VisaCheckoutActivity.class);
        WebView page = visa.findViewById(R.id.visa_checkout_webview);
        // The unpaid page's script calls onPaymentCancel(), so the test checks for that call and
        // then makes it on the interface registered as "VisaCheckout".
        assertTrue(fetch(shadowOf(page).getLastLoadedUrl()).contains("onPaymentCancel()"));
        ((VisaCheckoutActivity.VisaCheckoutJsInterface) shadowOf(page).getJavascriptInterface("VisaCheckout")).onPaymentCancel();
        StoreTestSupport.waitForIdle();
        // Cancelling finishes the wallet screen, so the same choice screen is tapped again below.
        assertTrue(visa.isFinishing());

        PaymentPages.approvePayments(true);
        tapWallet(choose, 1);
        visa = next(VisaCheckoutActivity.class);
        WebView approvedPage = visa.findViewById(R.id.visa_checkout_webview);
        Matcher payment = VISA_PAYMENT.matcher(fetch(shadowOf(approvedPage).getLastLoadedUrl()));
        assertTrue(payment.find());
        ((VisaCheckoutActivity.VisaCheckoutJsInterface) shadowOf(approvedPage).getJavascriptInterface("VisaCheckout"))
                .onPaymentSuccess(payment.group(1));
        Activity checkout = next(CheckoutActivity.class);
        StoreTestSupport.waitUntil("the review shows the Visa card",
                () -> StoreTestSupport.visibleTexts(checkout).contains("Visa Checkout ••1111"));
        assertEquals("$32.48", amount(checkout, R.id.order_total));
    }

    @Test
    public void masterpassReturnsCancelledUnpaidAndToTheReviewApproved() throws IOException, URISyntaxException {
        Activity choose = choosePayment(openCart(addToCart(1005, "M")));
        choose = masterpass(choose);
        String cancelled = choose.getString(R.string.dalbenex_masterpass_canceled);
        // choose is reassigned above, so the lambda needs this effectively final copy.
        Activity returned = choose;
        // The unpaid redirect lands on a payment choice screen that shows the cancel message.
        StoreTestSupport.waitUntil("the cancel shows", () -> StoreTestSupport.visibleTexts(returned).contains(cancelled));

        PaymentPages.approvePayments(true);
        masterpass(choose);
        // Even when approved, the redirect first starts a payment choice screen, and that screen
        // goes on to the checkout review.
        Activity checkout = next(CheckoutActivity.class);
        StoreTestSupport.waitUntil("the review shows the wallet's address",
                () -> StoreTestSupport.visibleTexts(checkout).toString().contains("100 Market St"));
        assertEquals("$32.48", amount(checkout, R.id.order_total));
        click(checkout.getWindow().getDecorView(), R.id.finish_order_button);
        Activity confirmation = next(CheckoutConfirmationActivity.class);
        StoreTestSupport.waitUntil("the order shows", () -> text(confirmation, R.id.order_number).length() > 0);
        // The server cart must be empty after the order, so the next order starts with a new cart.
        StoreTestSupport.waitUntil("the cart's totals are the new session's", () -> serverItemIds().isEmpty());

        // A second guest order in the same run: a new cart with its own totals.
        confirmation.onBackPressed();
        Activity home = next(HomeScreenActivity.class);
        StoreTestSupport.waitUntil("the hat shows", () -> StoreTestSupport.visibleTexts(home).contains("Navy 59FIFTY Fitted Hat"));
        BrowseViews.tap(home, "Navy 59FIFTY Fitted Hat");
        Activity hat = next(ProductActivity.class);
        ViewGroup sizes = hat.findViewById(R.id.option_container);
        StoreTestSupport.waitUntil("the sizes show", () -> sizes.getChildCount() > 0);
        // The first size option is picked, since the add-to-cart step follows a size choice.
        sizes.getChildAt(0).performClick();
        click(hat.getWindow().getDecorView(), R.id.add_to_cart_button);
        Activity cart = openCart(hat);
        // The merchandise total is the hat's price alone, so nothing from the first order was
        // carried over.
        waitForText(cart, R.id.merchandise_total_value, "$44.99");
        masterpass(choosePayment(cart));
        Activity review = next(CheckoutActivity.class);
        StoreTestSupport.waitUntil("the review shows the wallet's address",
                () -> StoreTestSupport.visibleTexts(review).toString().contains("100 Market St"));
        click(review.getWindow().getDecorView(), R.id.finish_order_button);
        next(CheckoutConfirmationActivity.class);
    }

    /** Masterpass's tab and its redirect page, followed to the payment choice they return to. */
    private static Activity masterpass(Activity choose) throws IOException, URISyntaxException {
        // As on a device, the app's own package offers no Custom Tabs service to warm up.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        tapWallet(choose, 2);
        StoreTestSupport.waitUntil("the Masterpass tab opens",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Taking the intent here keeps it from being returned by the next started-activity lookup.
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertNotNull(tab.getData());
        // The tab's page is fetched from the local server, and its next link is the callback
        // address.
        String callback = nextAddress(fetch(onStandIn(tab.getData().toString())));
        // A browser hands the page's intent on as browsable and with no component of its own; the
        // manifest's filters choose the screen.
        Intent redirect = Intent.parseUri(nextAddress(fetch(onStandIn(callback))), Intent.URI_INTENT_SCHEME)
                .addCategory(Intent.CATEGORY_BROWSABLE).setComponent(null);
        // resolveActivity picks the screen whose manifest filters match the browsable intent; null
        // means no filter matched.
        ComponentName screen = redirect.resolveActivity(choose.getPackageManager());
        assertNotNull(screen);
        // The resolved component is set on the intent, and the choice screen starts it.
        choose.startActivity(redirect.setComponent(screen));
        return next(ChoosePaymentActivity.class);
    }
}
