package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CheckoutFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexApi;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;

/**
 * Hosts the Visa Checkout page in a WebView. The page is served from the store's host (here the
 * stand-in server, whose page answers cancel unless a test has approved the payment) and reports
 * through the JavaScript object named by VISA_CHECKOUT_JS_INTERFACE, as the Visa Checkout events
 * do: a payment hands its JSON payload (callid, encKey, encPaymentData, partialShippingAddress) to
 * checkout and opens the review step; a cancel goes back to the payment choice; an error stays
 * here with a snackbar.
 */
public class VisaCheckoutActivity extends BaseDalbenexActivity {

    /**
     * Path of the Visa Checkout page under the store's base URL.
     */
    public static final String VISA_CHECKOUT_PAGE_PATH = "visacheckout/";

    /**
     * Name under which the page finds the VisaCheckoutJsInterface methods.
     */
    public static final String VISA_CHECKOUT_JS_INTERFACE = "VisaCheckout";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addActivityLayout(R.layout.dalbenex_layout_visa_checkout_activity);

        getToolbar().setTitle(getString(R.string.dalbenex_visa_checkout_activity));
        getToolbar().hideAllIcons();
        getToolbar().showBackIcon();

        // A transparent dimmer leaves only the progress bar over the page while it loads.
        setDimmerBackground(ContextCompat.getColor(this, R.color.dalbenex_transparent));
        showOrHideDimmerWithProgressBar(true);

        WebView visaCheckoutWebView = (WebView) findViewById(R.id.visa_checkout_webview);
        visaCheckoutWebView.getSettings().setJavaScriptEnabled(true);
        visaCheckoutWebView.addJavascriptInterface(new VisaCheckoutJsInterface(), VISA_CHECKOUT_JS_INTERFACE);
        visaCheckoutWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showOrHideDimmerWithProgressBar(false);
            }
        });
        visaCheckoutWebView.loadUrl(DalbenexApi.getBaseUrl() + VISA_CHECKOUT_PAGE_PATH);
    }

    /**
     * Called by the page on a WebView thread, so every answer moves to the UI thread.
     */
    class VisaCheckoutJsInterface {

        /**
         * @param paymentJson the Visa Checkout payment payload as a JSON string
         */
        @JavascriptInterface
        public void onPaymentSuccess(final String paymentJson) {
            ThreadUtils.runOnUiThread(VisaCheckoutActivity.this, new Runnable() {
                @Override
                public void run() {
                    // A blank payload is not a payment; the page is left open.
                    if (StringUtils.isBlank(paymentJson)) {
                        showErrorSnackbar(getString(R.string.dalbenex_visa_checkout_error));
                        return;
                    }
                    // The review step shows the card once the card info call returns.
                    CheckoutFusedDataManager.getInstance().setVisaCheckoutPaymentInfo(paymentJson);
                    Navigator.launchCheckout(VisaCheckoutActivity.this);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void onPaymentCancel() {
            ThreadUtils.runOnUiThread(VisaCheckoutActivity.this, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        /**
         * @param errorMessage the page's message, or blank for the standard one
         */
        @JavascriptInterface
        public void onPaymentError(final String errorMessage) {
            ThreadUtils.runOnUiThread(VisaCheckoutActivity.this, new Runnable() {
                @Override
                public void run() {
                    showOrHideDimmerWithProgressBar(false);
                    showErrorSnackbar(StringUtils.isBlank(errorMessage)
                            ? getString(R.string.dalbenex_visa_checkout_error) : errorMessage);
                }
            });
        }
    }
}
