/*
 * Shows the feature-flag preference screen with a reset button and a preference fragment. The
 * activity and its nested fragment both get the same FeatureFlagViewModel, scoped to the activity,
 * so a reset tapped here and the observation in the fragment act on one instance. When the view
 * model's flag LiveData emits, the fragment gives it a finder that looks up preferences by key,
 * and the view model uses it to update the shown preferences.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.widget.Button;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.viewModels.FeatureFlagViewModel;

/**
 * Activity representing the feature flag preferences screen
 */
public class FeatureFlagActivity extends BaseDalbenexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        final FeatureFlagViewModel featureFlagViewModel = ViewModelProviders.of(this).get(FeatureFlagViewModel.class);

        addActivityLayout( R.layout.dalbenex_feature_flag_layout );

        final Button resetButton = findViewById( R.id.reset_button );
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Triggers the view model's reset; the fragment's observer then refreshes the
                // preferences.
                featureFlagViewModel.resetToFirebaseVersion();
            }
        });

        this.setLeftDrawerLockMode( true );
        getToolbar().hideAllIcons();
        getToolbar().showBackIcon();
        getToolbar().setTitle( getString( R.string.dalbenex_preference_activity ) );

    }

    /**
     * PreferenceFragment that displays the feature flag preferences
     */
    public static class FeatureFlagFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences( Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.feature_flag_preference);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated( savedInstanceState );
            // Without a host activity there is no view model to share, so setup is skipped.
            if( getActivity() == null ) {
                return;
            }

            // Scoped to the activity rather than the fragment, so this is the same instance the
            // reset button uses.
            final FeatureFlagViewModel featureFlagViewModel
                    = ViewModelProviders.of( getActivity() ).get(FeatureFlagViewModel.class);
            featureFlagViewModel.getFeatureFlags().observe(this, new Observer<Void>() {
                @Override
                public void onChanged(@Nullable Void aVoid) {
                    // The finder lets the view model reach the fragment's preferences through
                    // findPreference, without holding the fragment itself.
                    featureFlagViewModel.updatePreferences(new FeatureFlagViewModel.PreferenceFinder() {
                        @Override
                        public Preference findPref(String prefKey) {
                            return findPreference( prefKey );
                        }
                    });
                }
            });
        }
    }

}
