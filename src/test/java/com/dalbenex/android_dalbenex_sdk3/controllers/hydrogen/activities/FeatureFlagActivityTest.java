/*
 * Checks the debug feature-flag screen reached from the drawer: revealing it, reading every flag,
 * toggling one and resetting it. Each check on FeatureFlagDataManager uses a new instance, so the
 * value it reports does not live in the screen's own manager object. clickRow taps a preference
 * row by its title as a user would.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.featureflags.FeatureFlagDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.featureflags.FeatureFlagDataManager.FeatureFlagKey;
import com.dalbenex.testsupport.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer's feature-flag screen shows the remote defaults, overrides a flag locally and resets it. */
@RunWith(RobolectricTestRunner.class)
public class FeatureFlagActivityTest {

    @Test
    public void flagsScreenOverridesAndResetsAFlag() {
        Activity home = StoreTestSupport.startStore();
        // The entry is revealed by three taps on the version, in a debuggable build only.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Three taps on the version make the entry visible.
        for (int i = 0; i < 3; i++) {
            home.findViewById(R.id.app_version).performClick();
        }
        View entry = home.findViewById(R.id.feature_flag);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        Activity flags = StoreTestSupport.nextStartedActivity();
        assertEquals(FeatureFlagActivity.class, flags.getClass());

        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) ((FeatureFlagActivity) flags)
                .getSupportFragmentManager().findFragmentById(R.id.feature_flag_fragment);
        SwitchPreferenceCompat customImage =
                (SwitchPreferenceCompat) fragment.findPreference(FeatureFlagKey.USE_CUSTOM_IMAGE_IN_CART.getKeyString());
        // The remote config's fetch completed with no values: every flag is off.
        for (FeatureFlagKey key : FeatureFlagKey.values()) {
            assertFalse(key.getKeyString(), ((SwitchPreferenceCompat) fragment.findPreference(key.getKeyString())).isChecked());
        }

        // Tapping the row toggles the switch through the preference's own click handling rather
        // than through setChecked.
        clickRow(fragment.getListView(), customImage.getTitle().toString());
        StoreTestSupport.waitForIdle();
        assertTrue(customImage.isChecked());
        assertTrue(new FeatureFlagDataManager().shouldShowCustomImageInCart());

        flags.findViewById(R.id.reset_button).performClick();
        StoreTestSupport.waitForIdle();
        assertFalse(customImage.isChecked());
        assertFalse(new FeatureFlagDataManager().shouldShowCustomImageInCart());
    }

    /** Clicks the preference row that shows the title. */
    private static void clickRow(RecyclerView list, String title) {
        // Only rows that are currently laid out are children of the RecyclerView, so a preference
        // scrolled off screen is not found and the AssertionError below is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View titleView = row.findViewById(android.R.id.title);
            // Rows without a title view are skipped.
            if (titleView != null && title.equals(((android.widget.TextView) titleView).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("No row titled " + title);
    }
}
