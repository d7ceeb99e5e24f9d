/*
 * Hosts the external PayPal payment page in a WebView and turns its return redirects into app
 * navigation. onCreate loads the payment URL stored on the checkout data manager, or shows an
 * error when it is blank. PayPalWebClient checks each navigation's path segments. A "cart" segment
 * sends the user back to the cart. A "checkout" segment carrying both a PayerID and a token stores
 * them on the checkout manager and opens checkout. In both cases this activity finishes.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CheckoutFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

import java.util.List;

public class PayPalActivity extends BaseDalbenexActivity {

    private static final String TAG = "PayPal actiity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addActivityLayout(R.layout.dalbenex_layout_paypal_activity);

        // set toolbar properties
        getToolbar().setTitle(getString(R.string.dalbenex_paypal_checkout_activity));
        getToolbar().hideAllIcons();
        getToolbar().showBackIcon();

        // The dimmer uses a transparent color, so only the progress bar appears over the page
        // while it loads.
        setDimmerBackground(ContextCompat.getColor(this, R.color.dalbenex_transparent));
        showOrHideDimmerWithProgressBar(true);

        WebView payPalWebView = (WebView) findViewById(R.id.paypal_webview);
        // JavaScript is enabled for the pages loaded in this WebView.
        payPalWebView.getSettings().setJavaScriptEnabled(true);
        payPalWebView.setWebViewClient(new PayPalWebClient());

        // The URL is read from the checkout manager, so it must have been set there before this
        // activity starts.
        String paypalUrl = CheckoutFusedDataManager.getInstance().getExternalPaymentUrl();

        if (!StringUtils.isBlank(paypalUrl)) {
            payPalWebView.loadUrl(paypalUrl);
        } else {
            // With no URL nothing loads, so onPageFinished never runs and the dimmer has to be
            // hidden here.
            showOrHideDimmerWithProgressBar(false);
            showErrorSnackbar(getString(R.string.dalbenex_standard_error_there_was_a_problem));
        }

        doPayPalTracking();
    }

    private void doPayPalTracking() {
        try {
            OmnitureEvent event = new OmnitureEvent(this);
            event.setPageName(TrackingManager.createPageNameBreadCrumb("checkout", "paypal"));
            event.setPageType("checkoutpaypal");
            event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
            TrackingManager.track(event);

        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    /**
     * intercept and react to specific urls from paypal
     */
    private class PayPalWebClient extends WebViewClient {
        /**
         * Query parameter and path segment names matched against the redirect URLs; matching is
         * exact and case-sensitive.
         */
        private static final String PAYER_ID = "PayerID";
        private static final String TOKEN = "token";
        private static final String CHECKOUT = "checkout";
        private static final String CART = "cart";

        /**
         * The String variant, used by WebView before API 24; a blank URL counts as an exit and
         * returns to the cart.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (StringUtils.isBlank(url) || Uri.parse(url) == null) {
                backToCartActivity();
                return true;
            }
            return shouldOverrideUrlLoading(Uri.parse(url));
        }

        /**
         * The request variant, called by WebView from API 24; both variants reduce to the Uri
         * overload so the rules live in one place.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request == null || request.getUrl() == null) {
                backToCartActivity();
                return true;
            }
            return shouldOverrideUrlLoading(request.getUrl());
        }

        /**
         * Returns true for the cart and checkout returns, which the app handles; any other URL is
         * left to the WebView to load.
         */
        private boolean shouldOverrideUrlLoading(Uri uri) {

            // Segments are compared whole, so "/pay/cart/return" matches "cart" but "/carts" does
            // not; cart is checked first, so a path holding both goes to the cart.
            List<String> pathSegList = uri.getPathSegments();

            if (pathSegList.contains(CART)) {
                // if url contains cart string, close this webview, and take the user back to the cart screen
                backToCartActivity();

            } else if (pathSegList.contains(CHECKOUT)) {
                // if url contains checkout string, take the PayerID and token query params, store them on the checkout fusedDataManager.
                // then navigate to the checkout activity.

                final String payerId = uri.getQueryParameter(PAYER_ID);
                final String token = uri.getQueryParameter(TOKEN);

                // For "/checkout?token=T&PayerID=P" both values are stored, token first, and
                // checkout opens. If either is blank the URL is still consumed by the return
                // below, so the WebView stays where it is.
                if (!StringUtils.isBlank(payerId) && !StringUtils.isBlank(token)) {
                    CheckoutFusedDataManager.getInstance().setPayPalInfo(token, payerId);
                    Navigator.launchCheckout(PayPalActivity.this);
                    finish(); // finish this activity
                }
            }
            // Recomputed from the same segments so the result matches which branch was taken: true
            // stops the WebView from loading the URL.
            return pathSegList.contains(CART) || pathSegList.contains(CHECKOUT);
        }


        /**
         * Opens the cart screen and finishes this activity, so back navigation does not return to
         * the payment page.
         */
        private void backToCartActivity() {
            Navigator.launchCart(PayPalActivity.this);
            finish(); // finish this activity
        }

        /**
         * Runs for every page that finishes, including intermediate pages, hiding the dimmer each
         * time.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // remove the dimmer and progress bar
            showOrHideDimmerWithProgressBar(false);
        }
    }
}
