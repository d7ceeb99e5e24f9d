/*
 * Runs the sign-in landing screen, which offers sign in, create account and Facebook sign-in. The
 * view model's live data sets up the help, privacy and terms dialogs, the sign-in button's
 * drawables and whether the Facebook container shows, while the three button listeners are wired
 * once in onCreate. A successful Facebook sign-in opens the account screen and closes this one,
 * and every activity result is passed to FacebookSignInWrapper. Analytics events are built as
 * OmnitureEvent objects and sent through TrackingManager on resume, on the Facebook tap and on
 * Facebook success, and any exception while tracking is logged rather than thrown.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments.DalbenexWebViewDialog;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FacebookSignInWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.HelpContainerView;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.SignInFlowViewModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.SignInFlowData;

public class SignInFlowLandingActivity extends BaseDalbenexActivity
{
    private static final String TAG = "SignInFlowLandingActivity";

    // Views
    private DalbenexButton signInButton;
    private DalbenexButton createAccountButton;
    private DalbenexButton facebookSignInButton;
    private HelpContainerView helpContainerView;

    /**
     * Obtained through ViewModelProviders scoped to this activity, so the same instance is
     * returned after a configuration change. It supplies both the UI data and the user read for
     * login tracking.
     */
    private SignInFlowViewModel signInFlowViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addActivityLayout(R.layout.dalbenex_layout_sign_in_flow_landing_activity);
        getToolbar().setTitle(getResources().getString(R.string.dalbenex_sign_in_activity));
        getToolbar().showBackIcon();
        getToolbar().showBackIcon();
        getToolbar().hideAllIcons();

        // Kept as a local because only the observer needs it. The anonymous class captures it, so
        // it must stay effectively final. Visibility is applied to the whole container, not just
        // the button.
        LinearLayout facebookSignInContainer = findViewById(R.id.facebook_sign_in_container);
        signInButton = findViewById(R.id.sign_in);
        createAccountButton = findViewById(R.id.create_account);
        facebookSignInButton = findViewById(R.id.facebook_sign_in_button);
        helpContainerView = findViewById(R.id.sign_in_help_container);

        signInFlowViewModel = ViewModelProviders.of(this).get(SignInFlowViewModel.class);
        // Bound to this activity's lifecycle, so onChanged runs only while the activity is active.
        // Each non-null emission replaces the three click listeners and reapplies the drawables
        // and the Facebook visibility. A null emission leaves whatever the last emission set.
        signInFlowViewModel.getSignInFlowLiveData().observe(this, new Observer<SignInFlowData>()
        {
            @Override
            public void onChanged(@Nullable final SignInFlowData signInFlowData)
            {
                if (signInFlowData == null) return;
                // Each listener captures this emission's signInFlowData, so a tap opens the URL
                // and title from the latest data. Every tap builds a new dialog and shows it under
                // the tag from that data.
                helpContainerView.setHelpOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        DalbenexWebViewDialog.newInstanceFromWebUrl(
                                signInFlowData.getHelpUrlString(),
                                signInFlowData.getHelpDialogTitle())
                                .show(getSupportFragmentManager(), signInFlowData.getHelpTag());
                    }
                });

                helpContainerView.setPrivacyOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        DalbenexWebViewDialog.newInstanceFromWebUrl(
                                signInFlowData.getPrivacyUrlString(),
                                signInFlowData.getPrivacyDialogTitle())
                                .show(getSupportFragmentManager(), signInFlowData.getPrivacyUrlTag());
                    }
                });

                helpContainerView.setTermsOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        DalbenexWebViewDialog.newInstanceFromWebUrl(
                                signInFlowData.getTermsUrlString(),
                                signInFlowData.getTermsDialogTitle())
                                .show(getSupportFragmentManager(), signInFlowData.getTermsUrlTag());
                    }
                });
                // The drawables are applied only when the array has exactly four entries, passed
                // in left, top, right, bottom order. A null array or any other length leaves the
                // button's current drawables unchanged.
                Drawable[] compoundDrawables = signInFlowData.getSignInButtonCompoundDrawables();
                if(compoundDrawables!=null&&compoundDrawables.length==4)
                {
                    signInButton.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0],
                            compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
                }

                ViewUtils.showOrHideViews(signInFlowData.isFacebookEnabled(), facebookSignInContainer);
            }
        });

        // Wired independently of the live data, so the buttons respond even before the first
        // emission arrives.
        setSignInClickListeners();
    }

    private void setSignInClickListeners()
    {
        signInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Finishing right after the launch removes this landing screen from the back
                // stack, so backing out of sign-in does not return here. The create-account button
                // follows the same pattern.
                Navigator.launchSignIn(SignInFlowLandingActivity.this, false, false);
                finish();
            }
        });

        createAccountButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Navigator.launchCreateAccount(SignInFlowLandingActivity.this, false);
                finish();
            }
        });

        facebookSignInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // On success the callback opens the account screen, hides the dimmer and progress
                // bar, records the login event, then finishes. On error it shows the message in a
                // snackbar, with the retry callback when one is given, and stays on this screen.
                showFacebookSignIn(new DataManagerCallback<User>()
                {
                    @Override
                    public void onBackgroundTasksComplete(User user)
                    {
                        Navigator.launchAccount(SignInFlowLandingActivity.this);
                        showOrHideDimmerWithProgressBarOnUIThread(false);
                        doFacebookLoginTracking();
                        finish();
                    }

                    @Override
                    public void onError(String errorDescription, @Nullable RetryOnErrorCallback errorCallback)
                    {
                        showErrorSnackbarAndHideProgressBarOnUIThread(errorDescription, errorCallback);
                    }
                });

                // Recorded as soon as the sign-in is started, whether it later succeeds or fails.
                doFacebookButtonTappedTracking();
            }
        });
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Sent on every resume, so returning to this screen from another activity sends the
        // arrival event again.
        doActivityArrivalTracking();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The super call runs first. Every result, whatever its request code, is then handed to
        // FacebookSignInWrapper.
        FacebookSignInWrapper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the login event from the view model's user. If the user or any lookup throws, the
     * catch logs it and nothing is sent.
     */
    void doFacebookLoginTracking()
    {
        try
        {
            OmnitureEvent event = new OmnitureEvent(this);
            User user = signInFlowViewModel.getUser();
            // For a user with 3 orders, a total of 12.50 and club membership, this yields "3",
            // "12.50" and "Y". A null total is sent as "-1".
            event.setAccountType(user.isExistingUser() ? "Existing" : "New");
            event.setAction("Login Type Tracking");
            event.setClickInteraction("Login Type Tracking");
            event.setCustomerOrdersCount(Integer.toString(user.getOrderCount()));
            event.setCustomerOrdersTotal(user.getOrderTotal() != null ? user.getOrderTotal().toPlainString() : "-1");
            event.setMemberSince(TrackingManager.userCreationDateStringToOmnitureExpectedValue(user.getCreationDate()));
            event.setRewardsMember(user.isClubMember() ? "Y" : "N");
            event.setPageName("Login Type Tracking");
            event.setSignInType("Facebook");
            event.setPe("lnk_o");
            event.setPev2("Login Type Tracking");
            // The favourites count is the size of the favourite-teams list held by the
            // MiscFusedDataManager singleton.
            event.setCustomerFavoriteCount(Integer.toString(MiscFusedDataManager.getInstance().getFavoriteTeams().size()));
            TrackingManager.track(event);
        }
        catch (Exception exc)
        {
            // Tracking must never interrupt the sign-in flow, so the exception is logged at error
            // level and then dropped.
            FanLog.e(TAG, "Exception", exc);
        }
    }

    /**
     * Records the tap as a link event. The page name is built by TrackingManager's breadcrumb
     * helper from the single "Facebook Login Attempt" segment.
     */
    private void doFacebookButtonTappedTracking()
    {
        try
        {
            OmnitureEvent event = new OmnitureEvent(this);
            event.setPageName(TrackingManager.createPageNameBreadCrumb("Facebook Login Attempt"));
            event.setPe("lnk_o");
            event.setPev2("Facebook Login Attempt");
            event.setAction("Facebook Login Attempt");
            event.setClickInteraction("Facebook Login Attempt");
            TrackingManager.track(event);
        }
        catch (Exception exc)
        {
            FanLog.e(TAG, "Exception", exc);
        }
    }

    private void doActivityArrivalTracking()
    {
        try
        {
            OmnitureEvent event = new OmnitureEvent(this);
            // The breadcrumb is built from the "myaccount" and "login" segments, and the page type
            // matches the first segment.
            event.setPageName(TrackingManager.createPageNameBreadCrumb("myaccount", "login"));
            event.setPageType("myaccount");
            event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
            TrackingManager.track(event);
        }
        catch (Exception exc)
        {
            // Unlike the other two tracking methods, this one logs its failure only at verbose
            // level.
            FanLog.v(TAG, "Error preparing analytics",  exc);
        }
    }

}
