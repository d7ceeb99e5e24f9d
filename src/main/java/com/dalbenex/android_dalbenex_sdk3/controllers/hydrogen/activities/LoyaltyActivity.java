/*
 * Shows the loyalty page, built from four optional modules whose content and visibility come from
 * LoyaltyViewModel through LiveData. A page-status stream drives the loading dimmer, the error
 * snackbar and the redirect home; a loyalty stream fills the modules; and a logo stream sets the
 * toolbar logo. When the page is opened from sign-in or registration it acts as a popup: closing
 * it, by the toolbar icon or by back, launches home before finishing.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.LoyaltyFancashBalanceModule;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.LoyaltyInformationModule;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.LoyaltyLinkedSiteModule;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.LoyaltyMessagingModule;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.LoyaltyViewModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayLoyalty;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.LoyaltyPageStatus;

public class LoyaltyActivity extends BaseDalbenexActivity {
    private LinearLayout loyaltyContainer;
    private LoyaltyMessagingModule messagingModule;
    private TextView linkedSiteTitle;
    private LoyaltyLinkedSiteModule linkedSitesModule;
    private LoyaltyFancashBalanceModule fancashBalanceModule;
    private LoyaltyInformationModule informationModule;

    private LoyaltyViewModel viewModel;
    /**
     * True when the launching intent carries EXTRA_IS_FROM_SIGNIN_OR_REGISTRATION set to true; a
     * missing intent or extra counts as false.
     */
    boolean isPopup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActivityLayout(R.layout.dalbenex_loyalty_activity);

        getToolbar().showCloseIcon();
        setLeftDrawerLockMode(true);
        isPopup = getIntent() != null && getIntent().getBooleanExtra("EXTRA_IS_FROM_SIGNIN_OR_REGISTRATION", false);

        // The close icon and the back press both go through closeLoyalty, so both exits behave the
        // same way.
        getToolbar().setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLoyalty();
            }
        });

        loyaltyContainer = findViewById(R.id.loyalty_container);
        messagingModule = findViewById(R.id.messaging_module);
        linkedSiteTitle = findViewById(R.id.linked_site_title);
        linkedSitesModule = findViewById(R.id.linked_site_module);
        fancashBalanceModule = findViewById(R.id.fancash_balance_module);
        informationModule = findViewById(R.id.information_module);

        viewModel = ViewModelProviders.of(this).get(LoyaltyViewModel.class);
        // Each observer is bound to this activity's lifecycle, so updates stop once it is
        // destroyed and the latest value is delivered again to the observers of a recreated
        // activity.
        viewModel.getPageStatusLiveData().observe(this, new Observer<LoyaltyPageStatus>() {
            @Override
            public void onChanged(@Nullable LoyaltyPageStatus status) {
                subscribePageStatus(status);
            }
        });
        // The flag passed is the inverse of isPopup: true for a normal launch, false when the page
        // comes from sign-in or registration.
        boolean forceInfoEndPoint = !isPopup;
        viewModel.getLoyaltyLiveData(forceInfoEndPoint).observe(this, new Observer<DisplayLoyalty>() {
            @Override
            public void onChanged(@Nullable DisplayLoyalty loyaltyModel) {
                subscribeUI(loyaltyModel);
            }
        });
        viewModel.getLogoLiveData().observe(this, new Observer<Drawable>() {
            @Override
            public void onChanged(@Nullable Drawable logo) {
                // A null logo leaves the current toolbar logo untouched.
                if (logo != null) {
                    getToolbar().setLogo(logo);
                }
            }
        });
    }

    private void subscribePageStatus(@Nullable LoyaltyPageStatus status) {
        // A null status or a null status value is ignored, leaving the dimmer as it was.
        if (status == null || status.getStatus() == null) {
            return;
        }
        switch (status.getStatus()) {
            case LOADING:
                showOrHideDimmerWithProgressBar(true);
                break;
            case READY:
                showOrHideDimmerWithProgressBar(false);
                break;
            // The snackbar receives the view model's retry callback, and the dimmer is hidden as
            // it is for READY.
            case ERROR:
                showErrorSnackbar(status.getMessage(), status.getRetryOnErrorCallback());
                showOrHideDimmerWithProgressBar(false);
                break;
            // A redirect launches home and finishes whether or not the page is a popup.
            case REDIRECT:
                Navigator.launchHome(LoyaltyActivity.this);
                finish();
                break;
            default:
                break;
        }
    }

    private void subscribeUI(@Nullable DisplayLoyalty loyaltyModel) {
        // Null models are ignored. Otherwise the container is shown and every module's visibility
        // is recomputed on each update, so a module whose text is missing from a later model is
        // hidden again.
        if (loyaltyModel == null) {
            return;
        }
        ViewUtils.showOrHideViews(true, loyaltyContainer);

        // The messaging module needs both its text and its button text. Its button tap is
        // forwarded to the view model rather than handled here.
        boolean isMessagingModuleValid = loyaltyModel.getMessagingModuleText() != null && loyaltyModel.getButtonText() != null;
        ViewUtils.showOrHideViews(isMessagingModuleValid, messagingModule);
        if (loyaltyModel.getMessagingModuleText() != null && loyaltyModel.getButtonText() != null) {
            messagingModule.setup(loyaltyModel.getMessagingModuleText(), loyaltyModel.getButtonText(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewModel.onButtonTapped();
                }
            });
        }

        // Only the balance module text is required; the FanCash balance text is passed on as it
        // is, even if null.
        boolean isbalanceModuleValid = loyaltyModel.getBalanceModuleText() != null;
        ViewUtils.showOrHideViews(isbalanceModuleValid, fancashBalanceModule);
        if (loyaltyModel.getBalanceModuleText() != null) {
            fancashBalanceModule.setup(loyaltyModel.getBalanceModuleText(), loyaltyModel.getFanCashBalanceText());
        }

        // The linked-sites title and list are shown together, and only when the title text exists
        // and the site collection is non-empty.
        boolean isLinkedModuleValid = loyaltyModel.getLinkedSitesModuleText() != null &&
                                      !CollectionUtils.isEmptyCollection(loyaltyModel.getLinkedSites());
        ViewUtils.showOrHideViews(isLinkedModuleValid, linkedSiteTitle, linkedSitesModule);
        if (loyaltyModel.getLinkedSitesModuleText() != null && !CollectionUtils.isEmptyCollection(loyaltyModel.getLinkedSites())) {
            linkedSiteTitle.setText(loyaltyModel.getLinkedSitesModuleText());
            linkedSitesModule.setup(loyaltyModel.getLinkedSites());
        }

        boolean isInfoModuleValid = loyaltyModel.getInfoModuleText() != null;
        ViewUtils.showOrHideViews(isInfoModuleValid, informationModule);
        if (loyaltyModel.getInfoModuleText() != null) {
            informationModule.setup(loyaltyModel.getInfoModuleText());
        }
    }

    private void closeLoyalty() {
        // In the popup flow home is launched before finishing; otherwise the activity only
        // finishes.
        if (isPopup) {
            Navigator.launchHome(this);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        closeLoyalty();
    }
}
