/*
 * Configures an API-driven screen with one page parameter, type set to allsports, no tracking page
 * type and an empty page-visit tracking hook.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class AllSportsActivity extends BaseApiDrivenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Map<String, String> getPageParams() {
        // Builds a fresh map on each call, holding a single entry.
        HashMap<String, String> pageParams = new HashMap<>();
        pageParams.put("type", "allsports");
        return pageParams;
    }

    @Override
    @Nullable
    String getTrackingPageType() {
        return null;
    }

    @Override
    void doPageVisitTracking() {

    }
}
