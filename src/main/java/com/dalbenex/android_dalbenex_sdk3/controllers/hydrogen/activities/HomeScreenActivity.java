/*
 * Home page activity that, on creation, may show an interstitial modal configured in site
 * settings, and that reports home-page analytics. The modal appears only when it is configured to
 * show on load and onboarding was not completed this launch. Tapping it opens its web URL in a web
 * view dialog, and a nonzero auto-close time schedules its dismissal. Every dismissal goes through
 * dismissInterstitialModal, which finds the dialog by its fragment tag.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments.DalbenexWebViewDialog;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments.InterstitialModalDialog;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.InterstitialModal;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.PersistedApplicationStateFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HomeScreenActivity extends BaseApiDrivenActivity {
    private static final String TAG = "Homescreen";
    private static final String TRACKING_PAGE_TYPE_HOME = "home";
    private static final String INTERSTITIAL_MODAL_DIALOG_TAG = "InterstitialModalDialog";
    private static final String INTERSTITIAL_MODAL_WEB_VIEW = "interstitialModalWebView";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInterstitialModalDialog(SiteSettingsFusedDataManager.getInstance().getInterstitialModal());
    }

    private void showInterstitialModalDialog(@Nullable final InterstitialModal modal) {
        // When the modal should not appear, any dialog already attached under the tag, such as one
        // the fragment manager restored after recreation, is still dismissed.
        if (modal == null || !modal.isShowModalOnLoad()
            || PersistedApplicationStateFusedDataManager.getInstance().wasOnboardingCompletedThisLaunch()) {
            dismissInterstitialModal();
            return;
        }

        final InterstitialModalDialog interstitialModalDialog = InterstitialModalDialog.newInstance(modal.getImageUrl());
        interstitialModalDialog.setWebViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing when the modal has no web URL, and the image modal stays
                // open.
                if (StringUtils.isBlank(modal.getWebUrl())) {
                    return;
                }

                // The image modal is dismissed before the web view dialog is shown, so the two are
                // not stacked.
                dismissInterstitialModal();
                final DalbenexWebViewDialog dialog = DalbenexWebViewDialog.newInstanceFromWebUrl(modal.getWebUrl(),
                        getString(R.string.dalbenex_interstitial_modal_title), true);
                dialog.show(getSupportFragmentManager(), INTERSTITIAL_MODAL_WEB_VIEW);
            }
        });
        interstitialModalDialog.show(getSupportFragmentManager(), INTERSTITIAL_MODAL_DIALOG_TAG);

        // An auto-close time of zero means the modal stays until it is tapped through. Otherwise
        // the delay is converted to whole seconds with truncation: 2500 ms becomes 2 and 800 ms
        // becomes 0.
        if (modal.getAutoCloseTimeMs() != 0) {
            ThreadUtils.runInFuture(new Runnable() {
                @Override
                public void run() { dismissInterstitialModal(); }
            }, (int) TimeUnit.MILLISECONDS.toSeconds(modal.getAutoCloseTimeMs()));
        }
    }

    /**
     * Looks the dialog up by tag, so calling this when it is already gone does nothing. The
     * auto-close may run after the activity's state is saved, so the dismissal allows state loss.
     */
    private void dismissInterstitialModal() {
        InterstitialModalDialog dialog =
                (InterstitialModalDialog) getSupportFragmentManager().findFragmentByTag(INTERSTITIAL_MODAL_DIALOG_TAG);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public Map<String, String> getPageParams() {
        final Map<String, String> params = new HashMap<>();
        // The page parameters use the type "homepage", while the tracking page type reported below
        // is "home".
        params.put("type", "homepage");
        return params;
    }

    @Override
    void doPageVisitTracking() {
        // Any exception while building or sending the analytics event is logged at verbose level
        // and swallowed, so a tracking failure does not propagate out of page tracking.
        try {
            final OmnitureEvent omnitureEvent = new OmnitureEvent(this);
            omnitureEvent.setPageName(TrackingManager.createPageNameBreadCrumb(TRACKING_PAGE_TYPE_HOME));
            omnitureEvent.setPageType(TRACKING_PAGE_TYPE_HOME);
            omnitureEvent.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
            omnitureEvent.setPageLayout(getPageMap().getTrackingData());
            TrackingManager.track(omnitureEvent);
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    @Nullable
    @Override
    String getTrackingPageType() {
        return TRACKING_PAGE_TYPE_HOME;
    }
}
