/*
 * Hosts the shared screen frame for the SDK's activities: a coordinator layout with a collapsing
 * app bar and toolbar, a main content container, left and right drawers, a floating action button
 * and a dimmer overlay. onCreate inflates that frame once. For every activity except the splash
 * screen it then fills the left drawer with the navigation menu and wires the toolbar. Subclasses
 * add their own content through addActivityLayout or addFragment, and a second setContentView call
 * throws. The isTransitioning flag is set by toolbar navigation and back presses and cleared in
 * onResume, so repeated taps cannot start several screens at once. The cart count and error
 * snackbars follow bus events, which are received only between onStart and onStop.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.app.SharedElementCallback;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.callbacks.DalbenexCountdownTimerMessageRetriever;
import com.dalbenex.android_dalbenex_sdk3.callbacks.ShowMessageOnTickUntilEnd;
import com.dalbenex.android_dalbenex_sdk3.callbacks.TimerCallback;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments.BaseDalbenexFragment;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments.DalbenexWebViewDialog;
import com.dalbenex.android_dalbenex_sdk3.dataModel.BuildServerConfigurationData;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CountdownSliverBannerInformation;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.events.SignOut401Event;
import com.dalbenex.android_dalbenex_sdk3.events.UpdatedCartEvent;
import com.dalbenex.android_dalbenex_sdk3.listeners.DalbenexTransitionListener;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FacebookSignInCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.managers.FacebookSignInWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.FusedCartManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.GlobalSliverBannerFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.LoyaltyFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexSnackbar;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexToolbar;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.CountdownSliverTimerView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.DalbenexCountdownView;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.CurrencyUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexColorParser;
import com.dalbenex.android_dalbenex_sdk3.utils.HtmlUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.MiscUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.dalbenex.eventbus.BusProvider;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the SDK's screens. It owns every view in dalbenex_base_activity_main, so
 * subclasses change that frame only through the protected and public helpers below and never
 * inflate their own root layout.
 */
public abstract class BaseDalbenexActivity extends AppCompatActivity {

    /**
     * Fragment tags passed to show() for the help, privacy and terms web-view dialogs that the
     * navigation drawer buttons open.
     */
    public static final String TERMS_URL_TAG = "terms_url_tag";
    public static final String HELP_URL_TAG = "help_url_tag";
    public static final String PRIVACY_URL_TAG = "privacy_url__tag";

    private static final String B_COOKIE_CLIPBOARD_LABEL = "b_cookie_clipboard_label";
    private static final String STORE_TOKEN_CLIPBOARD_LABEL = "store_token_clipboard_label";
    private static final String FCM_TOKEN_CLIPBOARD_LABEL = "fcm_token_clipboard_label";

    private static final String TAG = "BaseDalbenexActivity";
    private static final String TRACKING_NAVIGATION_DRAWER = "navigation drawer";

    /**
     * Stays false until onCreate's own setContentView call has returned. From then on any further
     * call is rejected by the final setContentView override.
     */
    private boolean hasSetContentViewBeenCalled = false;
    private FrameLayout mainContainer;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private DrawerLayout drawerLayout;
    private FloatingActionButton floatingActionButton;
    private View dimmerView;

    private DalbenexToolbar dalbenexToolbar;

    //Navigation Drawer
    private ImageView signInExpandIcon;
    private DalbenexButton signInButton;
    private DalbenexButton signOutButton;
    private LinearLayout signedInUserContainer;
    private DalbenexStyledTextView userNameTextView;
    private DalbenexStyledTextView memberSinceTextView;
    private DalbenexStyledTextView fanCashTextView;
    private DalbenexStyledTextView buildDate;
    private DalbenexStyledTextView gitBranchName;
    private DalbenexStyledTextView gitCommit;
    private DalbenexButton accountButton;
    private DalbenexStyledTextView buildHostAndUser;
    private DalbenexStyledTextView buildDirectory;
    private DalbenexStyledTextView bCookie;
    private DalbenexStyledTextView token;
    private DalbenexStyledTextView featureFlag;
    private DalbenexStyledTextView fcmTokenIdTextView;
    /**
     * Counts taps on the app or SDK version lines. It is a field, not a local, so the count
     * survives each rebuild of the drawer by setupNavigationDrawer.
     */
    private int appVersionTaps;

    /**
     * Set to true when toolbar search, toolbar cart or back starts leaving the screen, and reset
     * to false in onResume. Until then, further taps on those controls are ignored.
     */
    protected AtomicBoolean isTransitioning = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash screen keeps these white defaults and never changes the status bar colour.
        // For other screens both values come from site settings.
        int statusBarColor = Color.WHITE;
        int navBarColor = Color.WHITE;
        boolean isSplashActivity = this instanceof SplashActivity;

        if (!isSplashActivity) {
            statusBarColor = SiteSettingsFusedDataManager.getInstance().getSecondaryColor();
            navBarColor = SiteSettingsFusedDataManager.getInstance().getNavBarBackgroundColor();

            getWindow().setStatusBarColor(statusBarColor);
        }

        // This is the only permitted call. The flag is raised right after it, so the check inside
        // the override passes here and fails on any later call.
        setContentView(R.layout.dalbenex_base_activity_main);
        hasSetContentViewBeenCalled = true;

        setupEnterTransition();

        // These lookups run for every screen, including the splash screen. That is why the helpers
        // that use only these fields, such as addActivityLayout or toggleAppBarLayout, also work
        // there.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        collapsingToolbarLayout = findViewById(R.id.collapsing_bar_container);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        mainContainer = (FrameLayout) findViewById(R.id.content_main);
        dimmerView = findViewById(R.id.dimmer_view);

        // For the splash screen, dalbenexToolbar and all drawer views stay null from here on.
        // onRestart checks for the splash screen again for this reason.
        if (isSplashActivity) {
            return;
        }

        // The right drawer starts locked closed, so a user cannot swipe it open. A subclass
        // unlocks it by calling addRightDrawer.
        setRightDrawerLockMode(true);

        // The navigation menu fills the left drawer container here. Because addLeftDrawer inflates
        // only into an empty container, a later call from a subclass just unlocks the drawer and
        // keeps this menu.
        addLeftDrawer(R.layout.dalbenex_layout_navigation_drawer);
        setupNavigationDrawer(UserFusedDataManager.getInstance().isUserSignedIn());

        dalbenexToolbar = (DalbenexToolbar) findViewById(R.id.toolbar);
        dalbenexToolbar.setBackgroundColor(navBarColor);
        // Four click listeners are passed in this order: search, back, cart and menu. Search and
        // cart share the isTransitioning guard; back and menu do not use it.
        dalbenexToolbar.setupToolbarOnClickListeners(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAndSet returns the old value and sets the flag in one step. Only the
                    // first tap sees false and launches search; every later tap is dropped until
                    // onResume clears the flag.
                    if (!isTransitioning.getAndSet(true)) {
                        Navigator.launchSearch(BaseDalbenexActivity.this, null);
                    }
                }
            },
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onBackPressed is deferred by the system tap timeout instead of running
                    // inside the click. It still goes through the drawer and isTransitioning
                    // checks in onBackPressed.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    }, ViewConfiguration.getTapTimeout());
                }
            },
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isTransitioning.getAndSet(true)) {
                        Navigator.launchCart(BaseDalbenexActivity.this);
                    }
                }
            },
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLeftDrawer();
                }
            }
        );

        // Needs dalbenexToolbar, so it has to come after the lookup above.
        setDalbenexToolbarLogo();
    }

    /**
     * Installs a shared-element callback that also carries the system bars and toolbar into the
     * enter transition. Subclasses may override this method, and onCreate calls it before any view
     * lookups.
     */
    protected void setupEnterTransition() {
        setEnterSharedElementCallback(new DalbenexSharedElementCallback());
        // The listener is one-shot. When removeCallback runs, it detaches itself from the window's
        // enter transition and clears the enter callback, so later shared-element mapping no
        // longer goes through DalbenexSharedElementCallback.
        getWindow().getSharedElementEnterTransition().addListener(new DalbenexTransitionListener() {
            @Override
            public void removeCallback() {
                getWindow().getSharedElementEnterTransition().removeListener(this);
                setEnterSharedElementCallback((SharedElementCallback)null);
            }
        });
    }

    /**
     * Binds every navigation-drawer view and listener for the given sign-in state. It runs from
     * onCreate, onRestart and after sign-out, so each run replaces the listeners from the previous
     * run. The account button uses the isLoggedInUser value captured here until the next run.
     */
    protected void setupNavigationDrawer(final boolean isLoggedInUser) {
        // Fills the build and debug info lines and attaches the version tap counter before the
        // menu itself is set up.
        initVersionTrippleTapViews();

        ImageView logoIcon = findViewById(R.id.logo_icon);
        signInButton = findViewById(R.id.drawer_sign_in_button);
        signInExpandIcon = findViewById(R.id.sign_in_expand_icon);
        signedInUserContainer = findViewById(R.id.signed_in_user_container);
        userNameTextView = findViewById(R.id.user_name);
        memberSinceTextView = findViewById(R.id.member_since);
        fanCashTextView = (DalbenexStyledTextView) findViewById(R.id.nav_drawer_fan_cash);
        DalbenexButton shopButton = findViewById(R.id.shop_button);
        DalbenexButton rewardsButton = findViewById(R.id.rewards_button);
        DalbenexButton allSportsButton = findViewById(R.id.all_sport_button);
        accountButton = findViewById(R.id.account_button);
        DalbenexButton cartButton = findViewById(R.id.cart_button);
        DalbenexButton helpButton = findViewById(R.id.help_button);
        DalbenexButton privacyButton = findViewById(R.id.privacy_button);
        DalbenexButton termsButton = findViewById(R.id.terms_of_use_button);
        signOutButton = findViewById(R.id.sign_out_button);

        // for league shops the shop button and header show that league's logo

        if (ConfigUtils.getInstance().isDalbenexApp()) {
            allSportsButton.setVisibility(View.GONE);
            logoIcon.setImageDrawable(getDrawable(R.drawable.dalbenex_ic_logo_white));
        }
        else if (ConfigUtils.isNflShop()) {

            shopButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.dalbenex_ic_nfl_logo, 0, 0, 0);

            logoIcon.setImageDrawable(getDrawable(R.drawable.dalbenex_ic_nfl_super_logo));

        } else if (ConfigUtils.isMlbShop()) {

            int horizontalPadding = getResources().getDimensionPixelSize(
                R.dimen.dalbenex_double_standard_margin);

            shopButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.dalbenex_ic_mlb_nav_logo, 0, 0, 0);

            shopButton.setCompoundDrawablePadding(
                getResources().getDimensionPixelSize(R.dimen.dalbenex_mlb_logo_padding));

            shopButton.setPadding(horizontalPadding, 0, horizontalPadding, 0);

            logoIcon.setImageDrawable(getDrawable(R.drawable.dalbenex_ic_mlb_super_logo));

        } else if (ConfigUtils.isNbaShop()) {

            int horizontalPadding = getResources().getDimensionPixelSize(
                R.dimen.dalbenex_extra_large_margin);

            shopButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.dalbenex_ic_nba_logo, 0, 0, 0);

            shopButton.setPadding(horizontalPadding, 0, horizontalPadding, 0);

            logoIcon.setImageDrawable(getDrawable(R.drawable.dalbenex_ic_nba_super_logo));

        } else if (ConfigUtils.isNhlShop()) {

            // the NHL logo is sized explicitly before being set on the button

            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.dalbenex_nhl_logo);
            if(drawable != null) {
                // setCompoundDrawables draws a drawable using only the bounds already set on it,
                // unlike the WithIntrinsicBounds variant used in the other branches. The NHL logo
                // therefore gets its width and height from dimension resources first. If the
                // drawable cannot be loaded, the shop button keeps its existing icon.
                drawable.setBounds(0, 0,
                    getResources().getDimensionPixelSize(R.dimen.dalbenex_nhl_logo_icon_width),
                    getResources().getDimensionPixelSize(R.dimen.dalbenex_nhl_logo_icon_height));

                shopButton.setCompoundDrawables(drawable, null, null, null);
            }

            logoIcon.setImageDrawable(getDrawable(R.drawable.dalbenex_ic_nhl_super_logo));
        }

        // Shows or hides the header views and fills in the user's details before the button
        // listeners are attached.
        setUpNavHeader(isLoggedInUser);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.launchSignInFlowLanding(BaseDalbenexActivity.this);
            }
        });

        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dimmer stays visible while sign-out runs in the background. Both outcomes
                // hide it again: success does so directly, and the error path does so through
                // showErrorSnackbarAndHideProgressBarOnUIThread.
                showOrHideDimmerWithProgressBar(true);
                UserFusedDataManager.getInstance().signOut(new DataManagerCallback<Void>() {
                    @Override
                    public void onBackgroundTasksComplete(Void v) {
                        // The callback may arrive off the main thread. Rebuilding the drawer as
                        // signed out, tracking and launching home are all views or navigation, so
                        // they are posted to the UI thread.
                        ThreadUtils.runOnUiThread(BaseDalbenexActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                showOrHideDimmerWithProgressBar(false);
                                setupNavigationDrawer(false);
                                doSignOutTracking();
                                Navigator.launchHome(BaseDalbenexActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMessage, @Nullable RetryOnErrorCallback errorCallback) {
                        showErrorSnackbarAndHideProgressBarOnUIThread(errorMessage, errorCallback);
                    }
                });
            }
        });

        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.launchHome(BaseDalbenexActivity.this);
            }
        });

        // The rewards button follows the loyalty manager's fan cash flag, while the header's fan
        // cash line follows the site settings flag in setUpNavHeader. The two can differ. The
        // click listener is attached only when the button is shown.
        boolean isFanCashOn = LoyaltyFusedDataManager.getInstance().shouldShowFanCashTitle();
        ViewUtils.showOrHideViews(isFanCashOn, rewardsButton);
        if (isFanCashOn) {
            rewardsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.launchRewards(BaseDalbenexActivity.this);
                }
            });
        }

        allSportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.launchAllSports(BaseDalbenexActivity.this);
            }
        });

        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the sign-in state captured when the drawer was last built. A
                // signed-out user is sent to the sign-in landing screen instead of the account
                // screen.
                if (!isLoggedInUser) {
                    Navigator.launchSignInFlowLanding(BaseDalbenexActivity.this);
                } else {
                    Navigator.launchAccount(BaseDalbenexActivity.this);
                }
            }
        });

        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.launchCart(BaseDalbenexActivity.this);
            }
        });

        // Each of the three legal buttons records its tracking event first. It then shows a
        // web-view dialog with the URL from site settings, tagged with the matching *_URL_TAG
        // constant.
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHelpTracking();
                DalbenexWebViewDialog.newInstanceFromWebUrl(
                    SiteSettingsFusedDataManager.getInstance().getHelpUrl(),
                    getString(R.string.dalbenex_help), true)
                    .show(getSupportFragmentManager(), HELP_URL_TAG);
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPrivacyTracking();
                DalbenexWebViewDialog.newInstanceFromWebUrl(
                    SiteSettingsFusedDataManager.getInstance().getPrivacyPolicyUrl(),
                    getString(R.string.dalbenex_privacy_policy), true)
                    .show(getSupportFragmentManager(), PRIVACY_URL_TAG);
            }
        });

        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTermOfUseTracking();
                DalbenexWebViewDialog.newInstanceFromWebUrl(
                    SiteSettingsFusedDataManager.getInstance().getTermsOfUseUrl(),
                    getString(R.string.dalbenex_terms_of_use), true)
                    .show(getSupportFragmentManager(), TERMS_URL_TAG);
            }
        });
    }

    /**
     * Two view groups are shown as opposites. The sign-in button and expand icon are visible only
     * when signed out; the name, member-since and sign-out views only when signed in. Fan cash is
     * shown only when fan cash is enabled and the user is signed in.
     */
    private void setUpNavHeader(final boolean isLoggedInUser) {
        boolean isFanCashOn = SiteSettingsFusedDataManager.getInstance().fanCashEnabled();
        ViewUtils.showOrHideViews(!isLoggedInUser, signInButton, signInExpandIcon );
        ViewUtils.showOrHideViews(isLoggedInUser, userNameTextView, memberSinceTextView, signOutButton);
        ViewUtils.showOrHideViews(isFanCashOn && isLoggedInUser, fanCashTextView);

        if (isLoggedInUser) {
            User signedInUser = UserFusedDataManager.getInstance().getSignedInUser();
            // The header text is filled only when the manager returns a user object. The
            // visibility set just above does not depend on that.
            if (signedInUser != null) {
                userNameTextView.setText(getString(R.string.dalbenex_welcome_username,
                    signedInUser.getFirstName()));
                memberSinceTextView.setText(new StringUtils().getDateString(
                    this, signedInUser.getCreationDate()));
                // The balance is formatted as locale-specific currency. It is then inserted into a
                // string resource and parsed as HTML, so the resource's markup is shown as
                // styling.
                if (isFanCashOn) {
                    String fanCashAmount =
                        new CurrencyUtils().formatCurrencyUsingLocaleSpecificIdentifiers(
                            signedInUser.getFanCashBalance());
                    String fanCashText = getString(R.string.dalbenex_fan_cash_balance, fanCashAmount);
                    fanCashTextView.setText(HtmlUtils.fromHtml(fanCashText));
                }
            }

            // Tapping the signed-in header opens the account screen. This listener is attached
            // only on the signed-in path.
            signedInUserContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.launchAccount(BaseDalbenexActivity.this);
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Sign-in state may have changed while this screen was stopped, so the drawer is rebuilt
        // and the left drawer closed. The splash check is needed because drawerLayout's left
        // drawer was never filled for the splash screen.
        if (!(this instanceof SplashActivity)) {
            setupNavigationDrawer(UserFusedDataManager.getInstance().isUserSignedIn());
            closeLeftDrawer();
        }
    }

    /**
     * Fills the hidden diagnostics lines in the drawer footer with build data, cookie, store token
     * and FCM token, and makes some of them copy their value on tap. Tapping the app or SDK
     * version line cycles these lines between hidden and shown.
     */
    protected void initVersionTrippleTapViews() {
        String versionName = ConfigUtils.getInstance().getApplicationVersionStringToDisplay();
        String sdkVersionName = ConfigUtils.getInstance().getDisplayDalbenexSdkVersion();
        BuildServerConfigurationData buildServerConfigurationData = ConfigUtils.getBuildServerConfigurationData();

        DalbenexStyledTextView appVersionTextview = (DalbenexStyledTextView) findViewById(R.id.app_version);
        DalbenexStyledTextView sdkVersion = (DalbenexStyledTextView) findViewById(R.id.sdk_version);
        gitBranchName = (DalbenexStyledTextView) findViewById(R.id.git_branch_name);
        gitCommit = (DalbenexStyledTextView) findViewById(R.id.git_commit);
        buildDate = (DalbenexStyledTextView) findViewById(R.id.build_date);
        buildHostAndUser = (DalbenexStyledTextView) findViewById(R.id.build_host_and_user);
        buildDirectory = (DalbenexStyledTextView) findViewById(R.id.build_directory);
        bCookie = (DalbenexStyledTextView) findViewById(R.id.bcookie);
        token = (DalbenexStyledTextView) findViewById(R.id.store_token);
        fcmTokenIdTextView = (DalbenexStyledTextView) findViewById(R.id.fcm_token_id);
        featureFlag = (DalbenexStyledTextView) findViewById(R.id.feature_flag);

        appVersionTextview.setText(getString(R.string.dalbenex_app_version, versionName));
        sdkVersion.setText(getString(R.string.dalbenex_sdk_version, sdkVersionName));
        gitBranchName.setText(getString(R.string.dalbenex_git_branch_name, buildServerConfigurationData.getGitBranchName()));
        gitCommit.setText(getString(R.string.dalbenex_git_commit, buildServerConfigurationData.getGitCommit()));
        buildDate.setText(getString(R.string.dalbenex_build_date, buildServerConfigurationData.getBuildDate()));
        bCookie.setText(getString(R.string.dalbenex_b_cookie, DefaultRestHeadersFusedDataManager.getInstance().getBCookie()));
        token.setText(getString(R.string.dalbenex_token, StoreTokenFusedDataManager.getInstance().getRawStoreTokenString()));
        buildHostAndUser.setText(getString(R.string.dalbenex_build_host_and_user, buildServerConfigurationData.getBuildHost(), buildServerConfigurationData.getBuildUser()));
        buildDirectory.setText(getString(R.string.dalbenex_build_directory, buildServerConfigurationData.getBuildDirectory()));
        String firebaseIdToken = FirebaseWrapper.getFirebaseIdToken();
        // A missing Firebase token is shown as an empty value rather than being passed to the
        // format string as null.
        fcmTokenIdTextView.setText(getString(R.string.dalbenex_fcm_token, firebaseIdToken != null ? firebaseIdToken : ""));

        // Tapping the cookie, store token or FCM line logs it at debug level, copies its current
        // value to the clipboard and shows a confirmation toast. The value is read again at tap
        // time, not taken from the label's text.
        bCookie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FanLog.d(TAG, "b-cookie: " + DefaultRestHeadersFusedDataManager.getInstance().getBCookie());
                MiscUtils.copyToClipboard("b_cookie_clipboard_label", DefaultRestHeadersFusedDataManager.getInstance().getBCookie());
                Toast
                        .makeText(BaseDalbenexActivity.this, R.string.dalbenex_b_cookie_copied_to_clipboard_message, Toast.LENGTH_LONG)
                        .show();
            }
        });

        token.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FanLog.d(TAG, "store token copied to clipboard");
                MiscUtils.copyToClipboard("store_token_clipboard_label", StoreTokenFusedDataManager.getInstance().getRawStoreTokenString());
                Toast
                        .makeText(BaseDalbenexActivity.this, R.string.dalbenex_store_token_copied_to_clipboard_message, Toast.LENGTH_LONG)
                        .show();
            }
        });

        // Opens the feature-flag screen. The line for this listener is revealed only on debuggable
        // builds.
        featureFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.launchFeatureFlagActivity(BaseDalbenexActivity.this);
            }
        });

        fcmTokenIdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FanLog.d(TAG, "FCM: " + FirebaseWrapper.getFirebaseIdToken());
                MiscUtils.copyToClipboard("fcm_token_clipboard_label", FirebaseWrapper.getFirebaseIdToken());
                Toast.makeText(BaseDalbenexActivity.this, R.string.dalbenex_fcm_token_copied_to_clipboard_message, Toast.LENGTH_LONG).show();
            }
        });

        // One listener counts taps on both the app and SDK version lines. Tap 1 hides all
        // diagnostics lines, tap 2 does nothing, and tap 3 shows them and resets the count to -1.
        // After that the next hide needs two taps (-1 to 0, then 0 to 1), and the next reveal
        // needs two more.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                appVersionTaps++;
                if(appVersionTaps == 1) {
                    ViewUtils.showOrHideViews(false,
                        gitBranchName,
                        gitCommit,
                        buildDate,
                        buildHostAndUser,
                        buildDirectory,
                        bCookie,
                        featureFlag,
                        fcmTokenIdTextView,
                        token);
                } else if(appVersionTaps == 3) {
                    appVersionTaps = -1;
                    ViewUtils.showOrHideViews(true,
                        buildHostAndUser,
                        buildDirectory,
                        gitBranchName,
                        gitCommit,
                        buildDate,
                        bCookie,
                        fcmTokenIdTextView,
                        token);

                    // The feature-flag line is hidden on tap 1 but shown again on tap 3 only for
                    // debuggable builds.
                    if(ConfigUtils.isDebuggableBuild()){
                        ViewUtils.showOrHideViews(true, featureFlag);
                    }
                }
            }
        };

        appVersionTextview.setOnClickListener(clickListener);
        sdkVersion.setOnClickListener(clickListener);
    }

    /**
     * Adds the fragment to the content container only when the container holds no fragment.
     * Otherwise the call is silently ignored, so replacing a fragment requires
     * removeExistingFragment first.
     */
    public void addFragment(BaseDalbenexFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existingFrag = fragmentManager
            .findFragmentById(R.id.content_main);

        if (existingFrag == null) {
            fragmentManager.beginTransaction()
                .add(R.id.content_main, fragment)
                .commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to a running instance closes the left drawer, with animation, so
        // the new content is not left behind an open menu.
        closeLeftDrawer();
    }

    /**
     * Returns null both when the container is empty and when it holds a fragment that is not a
     * BaseDalbenexFragment.
     */
    @Nullable
    protected BaseDalbenexFragment getExistingFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        @Nullable
        final Fragment fragment = fragmentManager.findFragmentById(R.id.content_main);
        if(fragment!= null && fragment instanceof BaseDalbenexFragment){
            return (BaseDalbenexFragment) fragment;
        } else {
            return null;
        }
    }

    /**
     * Removes the container's current fragment if it is a BaseDalbenexFragment, which frees the
     * container for a later addFragment call.
     */
    public void removeExistingFragment() {
        final BaseDalbenexFragment existingFragment = getExistingFragment();
        if (getExistingFragment() != null) {
            getSupportFragmentManager().beginTransaction()
                .remove(existingFragment)
                .commit();
        }
    }

    /**
     * Only the first layout is inflated into the main container. Later calls are ignored while it
     * has children. mainContainer is set in onCreate, so this must run after super.onCreate.
     */
    protected void addActivityLayout(@LayoutRes int layoutId) {
        if (mainContainer.getChildCount() == 0) {
            getLayoutInflater().inflate(layoutId, mainContainer, true);
        }
    }

    protected void setActivityBackgroundColor(@ColorInt int color) {
        mainContainer.setBackgroundColor(color);
    }

    /**
     * Subclasses must use addActivityLayout() instead of mucking about with
     * Activity.setContentView().
     */
    @Override
    public final void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The flag is raised by onCreate after its own call, so that call passes and any later
        // call, including one from a subclass, throws IllegalStateException.
        if (hasSetContentViewBeenCalled) {
            throw new IllegalStateException("Second call to setContentView() disallowed. " +
                "See addActivityLayout() or addFragment()");
        }
    }

    /**
     * Same as the two-argument form with collapse enabled, which keeps the bar's scroll flags from
     * the layout.
     */
    protected void addCollapsibleBar(@LayoutRes int layoutResId) {
        addCollapsibleBar(layoutResId, true);
    }

    protected void addCollapsibleBar(
        @LayoutRes int layoutResId,
        boolean collapseIsTurnedOn
    ) {
        RelativeLayout collapseBar = (RelativeLayout) findViewById(R.id.collapsing_bar);
        // The bar content is inflated only once, but the background colour is reset from site
        // settings on every call.
        if (collapseBar.getChildCount() == 0) {
            getLayoutInflater().inflate(layoutResId, collapseBar, true);
        }
        collapseBar.setBackgroundColor(
            SiteSettingsFusedDataManager.getInstance().getNavBarBackgroundColor());

        // Setting the scroll flags to 0 stops the collapsing toolbar from scrolling or collapsing
        // with the content. Passing true does not restore the flags once they have been cleared.
        if(!collapseIsTurnedOn) {
            AppBarLayout.LayoutParams params =
                (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
            params.setScrollFlags(0);
            collapsingToolbarLayout.setLayoutParams(params);
        }
    }

    /**
     * Expands the app bar at once, with no animation.
     */
    protected void expandCollapsibleBar() {
        appBarLayout.setExpanded(true, false);
    }

    /**
     * Unlocks the right drawer that onCreate locked and inflates the given layout only if the
     * drawer container is still empty. Opening the drawer is left to openRightDrawer or a user
     * swipe.
     */
    protected void addRightDrawer(@LayoutRes int layoutId) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
        RelativeLayout rightDrawer = (RelativeLayout) findViewById(R.id.right_drawer_layout);
        if (rightDrawer.getChildCount() == 0) {
            getLayoutInflater().inflate(layoutId, rightDrawer, true);
        }
    }

    /**
     * onCreate uses this with the navigation menu. When it is called again, the container is no
     * longer empty, so only the unlock takes effect.
     */
    protected void addLeftDrawer(@LayoutRes int layoutId) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
        LinearLayout leftDrawer = (LinearLayout) findViewById(R.id.left_drawer_layout);
        if (leftDrawer.getChildCount() == 0) {
            getLayoutInflater().inflate(layoutId, leftDrawer, true);
        }
    }

    /**
     * Locked closed stops swipe gestures from opening the drawer. openLeftDrawer can still open it
     * programmatically. Unlocked allows swiping again.
     */
    protected void setLeftDrawerLockMode(boolean isLocked) {
        drawerLayout.setDrawerLockMode(isLocked
            ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            : DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
    }

    protected void setRightDrawerLockMode(boolean isLocked) {
        drawerLayout.setDrawerLockMode(isLocked
            ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            : DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
    }

    /**
     * drawerLayout is checked for null, so this call does nothing before onCreate has looked it
     * up.
     */
    public void openRightDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.END);
        }
    }

    /**
     * hides the right drawer if showing
     *
     * @return true if drawer was hidden
     */
    public boolean closeRightDrawer() {
        // Closing is animated. The returned flag is what lets onBackPressed tell apart a back
        // press that closed a drawer from one that should leave the screen.
        boolean wasOpen = drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END);
        if (wasOpen) {
            drawerLayout.closeDrawer(GravityCompat.END);
        }
        return wasOpen;
    }

    /**
     * The open event is tracked before the drawer opens. If drawerLayout is null, neither happens.
     */
    public void openLeftDrawer() {
        if (drawerLayout != null) {
            doOpenNavDrawerTracking();
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * hides the left drawer if showing
     *
     * @return true if drawer was hidden
     */
    public boolean closeLeftDrawer() {
        return closeLeftDrawer(true);
    }

    /**
     * The animated form is used for back presses and new intents; onStop passes false.
     */
    private boolean closeLeftDrawer(boolean isAnimated) {
        boolean wasOpen = drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
        if (wasOpen) {
            drawerLayout.closeDrawer(GravityCompat.START, isAnimated);
        }
        return wasOpen;
    }

    @Override
    public void onBackPressed() {
        // The non-short-circuit | makes sure both close calls run. With ||, an open right drawer
        // would leave the left one open. If no drawer was open and no transition is in progress,
        // the flag is set and the screen goes back exactly once.
        boolean wasOpen = closeRightDrawer() | closeLeftDrawer();
        if (!wasOpen && !isTransitioning.get()) {
            isTransitioning.set(true);
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The kill-switch check runs only for in-house apps, on every resume, as onPause removes it.
        if(ConfigUtils.isInHouseApp()) {
            FirebaseWrapper.handleFirebaseKillSwitchCheckAndBlockIfActive(this, StoreTokenFusedDataManager.getInstance().getSiteIdFromToken());
        }
        // Resetting the flag here re-enables search, cart and back after returning from another
        // screen.
        isTransitioning.set(false);
        // The cart count is refreshed only while the app bar is visible, the same condition
        // onUpdatedCart uses.
        if (collapsingToolbarLayout.getVisibility() == View.VISIBLE) {
            updateCartCount();
        }
    }

    /**
     * Bus subscriptions (onUpdatedCart, on401SignOut) are active only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
        // The left drawer is closed without animation, since the screen is no longer visible.
        closeLeftDrawer(false);
    }

    @Override
    protected void onPause() {
        // Removes the Firebase listener on every pause, which is why onResume runs the kill-switch
        // check again.
        FirebaseWrapper.unregisterFirebaseEventListener(this);
        super.onPause();
    }

    /**
     * Refreshes the cart badge when the bus reports a changed cart, unless the app bar is hidden.
     */
    @Subscribe
    public void onUpdatedCart(UpdatedCartEvent event) {
        if (collapsingToolbarLayout.getVisibility() == View.VISIBLE) {
            updateCartCount();
        }
    }

    /**
     * A 401 sign-out event shows its message as an error snackbar with no retry action.
     */
    @Subscribe
    public void on401SignOut(SignOut401Event event) {
        showErrorSnackbar(event.getErrorMessage());
    }

    /**
     * The visibility set here also decides whether onResume and onUpdatedCart refresh the cart
     * count.
     */
    public void toggleAppBarLayout(boolean appBarShouldBeShown) {
        collapsingToolbarLayout.setVisibility(appBarShouldBeShown ? View.VISIBLE : View.GONE);
    }

    /**
     * Only dimmerView's visibility changes; whatever that view contains is shown or hidden with
     * it.
     */
    public void showOrHideDimmerWithProgressBar(boolean isShown) {
        ViewUtils.showOrHideViews(isShown, dimmerView);
    }

    /**
     * For callers on background threads. It posts the same toggle to the UI thread.
     */
    public void showOrHideDimmerWithProgressBarOnUIThread(final boolean isShown) {
        ThreadUtils.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                showOrHideDimmerWithProgressBar(isShown);
            }
        });
    }

    public void setDimmerBackground(@ColorInt int color) {
        dimmerView.setBackgroundColor(color);
    }

    /**
     * Looked up on each call instead of using the dalbenexToolbar field, so it does not depend on
     * onCreate having passed the splash check.
     */
    public DalbenexToolbar getToolbar() {
        return (DalbenexToolbar) findViewById(R.id.toolbar);
    }

    public ViewGroup getRootCoordinatorLayout() {
        return coordinatorLayout;
    }

    /**
     * Gets the count asynchronously and sets the toolbar badge on the UI thread. Errors are
     * ignored, so the badge keeps its last value.
     */
    public void updateCartCount() {
        FusedCartManager.getCartCountAsync(new DataManagerCallback<Integer>() {
            @Override
            public void onBackgroundTasksComplete(final Integer data) {

                ThreadUtils.runOnUiThread(BaseDalbenexActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        getToolbar().setCartCount(data);
                    }
                });
            }

            @Override
            public void onError(String errorMessage, @Nullable RetryOnErrorCallback errorCallback) {
            }
        });
    }

    /**
     * A non-empty logo URL is loaded as the toolbar logo. Otherwise the store name from site
     * settings is used as the title.
     */
    public void setDalbenexToolbarLogo() {
        String logoUrl = SiteSettingsFusedDataManager.getInstance().getLogoUrl();
        if(!StringUtils.isEmpty(logoUrl) && dalbenexToolbar != null){
            dalbenexToolbar.setLogo(logoUrl);
        } else {
            FanLog.i(TAG, "No logo URL, using store name");
            dalbenexToolbar.setTitle(SiteSettingsFusedDataManager.getInstance().getStoreName());
        }
    }

    /**
     * Fills the global countdown banner from banner data fetched asynchronously. A null view skips
     * the fetch entirely. All view changes are posted to the UI thread.
     */
    public void setupGlobalBanner(final CountdownSliverTimerView globalCountdownView) {
        if (globalCountdownView == null) {
            return;
        }

        // The first argument is passed as false. The callback either receives banner data through
        // hasValidData or hides the view through showMessageWithoutTimer.
        GlobalSliverBannerFusedDataManager.getInstance().getSliverBanner(false,
            new TimerCallback() {
                @Override public void hasValidData(final CountdownSliverBannerInformation data) {
                    ThreadUtils.runOnUiThread(BaseDalbenexActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            // Colours arrive as strings in the banner data and are converted by
                            // DalbenexColorParser before being applied to the border, text,
                            // background and countdown card.
                            globalCountdownView.setPrefix(data.getPrefix());
                            globalCountdownView.loadImageIntoImageView(ImageUtils
                                .getStaticImageUrl(data.getImageUrl()));
                            globalCountdownView.setBorderColor(DalbenexColorParser.parseColor
                                (data.getCountdownBorderColor()));
                            globalCountdownView.setTextColor(DalbenexColorParser.parseColor
                                (data.getCountdownTextColor()));
                            globalCountdownView.setBackgroundColor(DalbenexColorParser.parseColor
                                (data.getSliverBackgroundColor()));
                            globalCountdownView.setCountdownContainerBackgroundColor(DalbenexColorParser
                                .parseColor(data.getCountdownCardBackgroundColor()));

                            DalbenexCountdownView dalbenexCountdownView =
                                globalCountdownView.getCountdownTimerView();

                            DalbenexCountdownTimerMessageRetriever timerMessageRetriever =
                                DalbenexCountdownTimerMessageRetriever
                                    .getMessageRetrieverForData(data);

                            // On each chronometer tick this shows the retriever's message until
                            // the end time. When the countdown ends, the listener below switches
                            // the banner to its countdown-over state.
                            final ShowMessageOnTickUntilEnd onTickUntilEnd =
                                new ShowMessageOnTickUntilEnd(timerMessageRetriever,
                                    data.getEndTimeUtcMs());
                            onTickUntilEnd.setOnTimerEndListener(
                                new ShowMessageOnTickUntilEnd.TimerEndListener() {
                                    @Override public void onTimerEnd() {
                                        globalCountdownView.showCountdownOver();
                                    }
                                });

                            dalbenexCountdownView.setOnChronometerTickListener(onTickUntilEnd);

                            dalbenexCountdownView.setText(timerMessageRetriever.getMessage());
                            // The countdown starts only if startTimerIfDataSays decides so from
                            // the banner data. The message text is set first, so it is shown
                            // either way.
                            dalbenexCountdownView.startTimerIfDataSays(data);

                            long endTime = data.getEndTimeUtcMs();
                            long currentTime = System.currentTimeMillis();
                            long showTimerTime = TimeUnit.HOURS.toMillis(data.getShowTimerAtTimeInHours());

                            // showMessage is called when the time left is at least the show-timer
                            // threshold. For example, with the end 48 hours away and a 24-hour
                            // threshold, 48h >= 24h, so the message is shown. With 10 hours left,
                            // 10h < 24h and showMessage is not called.
                            if((endTime - currentTime) >= showTimerTime) {
                                globalCountdownView.showMessage(timerMessageRetriever.getMessage());
                            }
                        }
                    });
                }

                // When there is no data to show, the banner view is removed from the layout.
                @Override public void showMessageWithoutTimer() {
                    ThreadUtils.runOnUiThread(BaseDalbenexActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            globalCountdownView.setVisibility(View.GONE);
                        }
                    });
                }
            });
    }

    /**
     * Posts to the UI thread and adds a retry action only when a callback is given. Unlike
     * showErrorSnackbar with a callback, retrying here does not show the dimmer again.
     */
    public void showErrorSnackbarOnUIThread(final String errorMessage, @Nullable RetryOnErrorCallback retryOnError) {
        ThreadUtils.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                if(retryOnError != null) {
                    showErrorSnackbarWithRetryAction(errorMessage, retryOnError);
                } else {
                    showErrorSnackbar(errorMessage);
                }
            }
        });
    }

    /**
     * For background error paths that showed the dimmer first. It hides the dimmer, then shows the
     * snackbar, all on the UI thread.
     */
    public void showErrorSnackbarAndHideProgressBarOnUIThread(
        final String errorMessage, @Nullable final RetryOnErrorCallback retryOnError) {
        ThreadUtils.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                showOrHideDimmerWithProgressBar(false);
                showErrorSnackbar(errorMessage, retryOnError);
            }
        });
    }

    /**
     * Wraps the retry callback so a tap on Retry shows the dimmer again before the retry runs,
     * matching the earlier hide in showErrorSnackbarAndHideProgressBarOnUIThread.
     */
    public void showErrorSnackbar(
        final String errorMessage, @Nullable final RetryOnErrorCallback retryOnError
    ) {
        if(retryOnError != null) {
            showErrorSnackbarWithRetryAction(errorMessage, new RetryOnErrorCallback() {
                @Override
                public void onRetry() {
                    showOrHideDimmerWithProgressBar(true);
                    retryOnError.onRetry();
                }

            });
        } else {
            showErrorSnackbar(errorMessage);
        }
    }

    /**
     * Shows the message on the root coordinator layout, with the duration value passed as given to
     * DalbenexSnackbar.
     */
    public void showErrorSnackbar(final String errorMessage) {
        DalbenexSnackbar.make(
            getRootCoordinatorLayout(),
            errorMessage,
            -3)
            .show();
    }

    /**
     * Snackbar.LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or Retry is tapped.
     * The action text is coloured with the dalbenex_red resource.
     */
    private void showErrorSnackbarWithRetryAction(
        final String errorMessage, @NonNull final RetryOnErrorCallback retryListener) {
        DalbenexSnackbar.make(
            getRootCoordinatorLayout(),
            errorMessage,
            Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.dalbenex_retry_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryListener.onRetry();
                    }
                })
                .setActionTextColor(
                    getResources().getColor(R.color.dalbenex_red)
                )
                .show();
    }

    /**
     * A plain snackbar shown for Snackbar.LENGTH_LONG, with no action.
     */
    public void showInformationSnackbar(final String message) {
        DalbenexSnackbar.make(
            getRootCoordinatorLayout(),
            message,
            Snackbar.LENGTH_LONG)
            .show();
    }

    /**
     * Always makes the button visible. A null listener leaves it visible but removes any earlier
     * click handler.
     */
    public void setupFloatingActionButton(@Nullable View.OnClickListener clickListener) {
        floatingActionButton.setVisibility(View.VISIBLE);
        floatingActionButton.setOnClickListener(clickListener);
    }

    public void hideFloatingActionButton() {
        floatingActionButton.setVisibility(View.GONE);
    }

    /**
     * Runs the Facebook login and, on success, signs in to the store with the returned profile.
     * onSuccessCallback is handed on to signInFacebookSSO unchanged.
     */
    protected void showFacebookSignIn(final DataManagerCallback<User> onSuccessCallback) {
        FacebookSignInWrapper.doFacebookSignIn(BaseDalbenexActivity.this,
            new FacebookSignInCallbackInterface() {
                @Override
                public void onSuccess(JSONObject userJson, String accessToken) {
                    // After the dimmer is shown, nothing in this method hides it once
                    // signInFacebookSSO has been called. Only the JSON error branch below hides
                    // it.
                    if (userJson != null) {
                        showOrHideDimmerWithProgressBarOnUIThread(true);
                        try {
                            final String EMAIL = "email";
                            final String ID = "id";
                            final String FIRST_NAME = "first_name";
                            final String LAST_NAME = "last_name";

                            // JSONObject.getString throws JSONException when a key is missing. So
                            // a profile without email, id, first_name or last_name goes to the
                            // catch block and never reaches signInFacebookSSO.
                            String email = userJson.getString(EMAIL);
                            String facebookId = userJson.getString(ID);
                            String firstName = userJson.getString(FIRST_NAME);
                            String lastName = userJson.getString(LAST_NAME);

                            UserFusedDataManager.getInstance().signInFacebookSSO(
                                email, facebookId, firstName, lastName, accessToken, true, onSuccessCallback);
                        } catch (JSONException e) {
                            showErrorSnackbarAndHideProgressBarOnUIThread(
                                BaseDalbenexActivity.this.getString(
                                    R.string.dalbenex_facebook_sign_in_error),
                                null);
                        }

                    } else {
                        // A null profile shows an error snackbar directly; the dimmer was never
                        // shown on this path.
                        showErrorSnackbar("There was an error signing in with Facebook. Please try again.");
                    }
                }

                // Facebook login errors show their message with no retry action and hide the
                // dimmer.
                @Override
                public void onError(String message, String title, StackTraceElement[] stackTrace, Throwable[] tracedThrowables, Throwable throwable) {
                    showErrorSnackbarAndHideProgressBarOnUIThread(message, null);
                }

                // Cancelling the Facebook login is silently ignored: no message, and the dimmer
                // state is unchanged.
                @Override
                public void onCancel() {
                }
            });
    }

    /**
     * Each tracking helper builds one OmnitureEvent and catches any exception, logging it at
     * verbose level. This way an analytics failure never interrupts the click or drawer action
     * that triggered it.
     */
    private void doOpenNavDrawerTracking() {
        try {
            OmnitureEvent event = new OmnitureEvent(this);
            event.setAction("Drawer Open");
            event.setEvents("Drawer Open");
            event.setPageName("Drawer Open");
            event.setPageType("Drawer Open");
            TrackingManager.track(event);
        } catch(Exception e){
            FanLog.v(TAG, "Error preparing analytics", e);
        }

    }

    /**
     * The help, terms and privacy events differ only in page name. All three use the navigation
     * drawer breadcrumb as the page type.
     */
    private void doHelpTracking(){
        try {
            OmnitureEvent event = new OmnitureEvent(this);
            event.setPageName(TrackingManager.createPageNameBreadCrumb("help desk"));
            event.setPageType(TrackingManager.createPageNameBreadCrumb(TRACKING_NAVIGATION_DRAWER));
            TrackingManager.track(event);
        } catch(Exception e){
            FanLog.v(TAG, "Error preparing analytics", e);
        }

    }

    private void doTermOfUseTracking(){
        try {
            OmnitureEvent event = new OmnitureEvent(this);
            event.setPageName(TrackingManager.createPageNameBreadCrumb("terms and conditions"));
            event.setPageType(TrackingManager.createPageNameBreadCrumb(TRACKING_NAVIGATION_DRAWER));
            TrackingManager.track(event);
        } catch(Exception e){
            FanLog.v(TAG, "Error preparing analytics", e);
        }


    }

    private void doPrivacyTracking(){
        try {
            OmnitureEvent event = new OmnitureEvent(this);
            event.setPageName(TrackingManager.createPageNameBreadCrumb("privacy policy"));
            event.setPageType(TrackingManager.createPageNameBreadCrumb(TRACKING_NAVIGATION_DRAWER));
            TrackingManager.track(event);
        } catch(Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    /**
     * The sign-out event also records link-type values and a click interaction, not just a page
     * name and type.
     */
    private void doSignOutTracking(){
        try {
            OmnitureEvent event = new OmnitureEvent(this);
            event.setPageName("logout");
            event.setPageType("myaccount");
            event.setAction("logout");
            event.setClickInteraction("logout");
            event.setPe("lnk_o");
            event.setPev2("logout");
            TrackingManager.track(event);
        } catch(Exception e){
            FanLog.v(TAG, "Error preparing analytics", e);
        }


    }

    /**
     * Adds the system status and navigation bar backgrounds, and the toolbar when requested, to
     * the shared elements of the enter transition.
     */
    protected class DalbenexSharedElementCallback extends SharedElementCallback {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            View navBar = findViewById(android.R.id.navigationBarBackground);
            View statusBar = findViewById(android.R.id.statusBarBackground);
            View toolbar = findViewById(R.id.toolbar);

            // The system bar views are added only when they exist and their transition names are
            // not already in the list, so an entry the framework has already mapped is not
            // overwritten.
            if (navBar != null && !names.contains(navBar.getTransitionName())) {
                names.add(navBar.getTransitionName());
                sharedElements.put(navBar.getTransitionName(), navBar);
            }

            if (statusBar != null && !names.contains(statusBar.getTransitionName())) {
                names.add(statusBar.getTransitionName());
                sharedElements.put(statusBar.getTransitionName(), statusBar);
            }

            // The toolbar is mapped only when the incoming names already contain the toolbar
            // transition name. That name is then bound to this screen's toolbar view.
            String toolbarTransition = getString(R.string.dalbenex_transition_toolbar);
            if (toolbar != null && names.contains(toolbarTransition)) {
                names.add(toolbarTransition);
                sharedElements.put(toolbarTransition, toolbar);
            }

            super.onMapSharedElements(names, sharedElements);
        }
    }
}
