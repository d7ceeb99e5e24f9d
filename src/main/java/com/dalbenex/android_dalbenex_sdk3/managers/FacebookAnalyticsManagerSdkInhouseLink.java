package com.dalbenex.android_dalbenex_sdk3.managers;

import android.os.Bundle;

/*
 * This is a seam to offer hosting apps to inject their own Facebook Analytics logic.
 */
public interface FacebookAnalyticsManagerSdkInhouseLink {
    /**
     * The host implementation receives these constants; renaming one changes any name() value it
     * relies on.
     */
    enum FacebookAnalyticsEventKey {
        add_to_cart, begin_checkout, ecommerce_purchase, view_item
    }

    void doFacebookAnalyticsLogging(final FacebookAnalyticsEventKey eventType, final double amount, final Bundle analyticsContext);
}
