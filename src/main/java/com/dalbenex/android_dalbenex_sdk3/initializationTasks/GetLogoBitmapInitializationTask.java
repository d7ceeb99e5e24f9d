/*
 * Preloads the logo image named in style settings with Picasso. It needs both a site ID and loaded
 * style settings; missing either, it resets to NEEDS_STARTING to be started again. An empty URL or
 * a disabled logo ends COMPLETE without loading. The load uses Picasso's blocking get(), so
 * startTask returns only after the image is fetched or fails, and a failed load is logged yet
 * still ends COMPLETE.
 */
package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Initialization task to get logo url from style settings and preload the logo image
 */
public class GetLogoBitmapInitializationTask extends InitializationTask {

    private static final String GET_LOGO_BITMAP_INITIALIZATION_TASK = "GetLogoBitmapInitializationTask";
    private static final String TAG = "LogoBitmapInitTask";

    public GetLogoBitmapInitializationTask() {
    }

    @Override
    public void startTask() {
        super.setStatus(Status.IN_PROGRESS);
        if (!canDoNetworkBasedInitializationTasks()) {
            super.setStatus(Status.NEEDS_STARTING);
            return;
        }

        // The logo URL and enabled flag below are read from style settings, so without them the
        // task waits instead of completing.
        if (!SiteSettingsFusedDataManager.getInstance().hasStyleSettings()) {
            super.setStatus(Status.NEEDS_STARTING);
            return;
        }

        String url = ImageUtils.addProtocolToUrlStub(SiteSettingsFusedDataManager.getInstance().getLogoUrl());

        if (StringUtils.isEmpty(url)) {
            FanLog.e(TAG, "Empty logo url in style settings. Discontinuing logo initialization task");
            super.setStatus(Status.COMPLETE);
            return;
        }

        // The URL is checked before the enabled flag, so an empty URL logs an error even when the
        // logo is disabled.
        if (!SiteSettingsFusedDataManager.getInstance().isLogoEnabled()) {
            super.setStatus(Status.COMPLETE);
            return;
        }

        try {
            // Blocks the calling thread until Picasso fetches the image; the returned bitmap is
            // discarded.
            Picasso.get().load(url).get();
        } catch (IOException e) {
            // this is safe to swallow, but let's log it
            FanLog.e("InitializationManager", "Unable to load logo", e);
        }

        // Reached after a successful load or a caught IOException alike.
        super.setStatus(Status.COMPLETE);
    }

    @Override
    public String getTaskName() {
        return GET_LOGO_BITMAP_INITIALIZATION_TASK;
    }
}
