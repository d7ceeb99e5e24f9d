/*
 * Drives the launch flow from a brand logo, through optional first-launch onboarding and
 * favorite-team selection, to either the native store or a web view, or to an error ("fumble")
 * screen with a retry button. One container view is cleared and refilled by
 * addCurrentScreenToActivity, and currentScreen records which screen is showing; it is set before
 * each screen is built because the logo builder reads it. Store initialization reports back
 * through sticky EventBus events. The store opens only once initialization has succeeded and
 * isAppOnboardingCompleted is true, whichever happens last. Screen, error and retry state survive
 * recreation through the saved instance bundle.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.events.InitializationCompleteEvent;
import com.dalbenex.android_dalbenex_sdk3.events.InitializationErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.DeeplinkManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FindFavoritesDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.PersistedApplicationStateFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.InitializationManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.featureflags.FeatureFlagDataManager;
import com.dalbenex.android_dalbenex_sdk3.networking.models.TeamLocation;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricInitializationErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricWrapper;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.utils.AnimationUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * This is the welcome/onboarding screen activity.
 * <p/>
 * Starts the store on initialization complete.
 * <p/>
 */
public class SplashActivity extends BaseDalbenexActivity {

    /**
     * Intent extras set on a launch from a notification; when the boolean is true, onCreate starts
     * store initialization with the deeplink under the second key, and a missing deeplink is
     * passed on as null.
     */
    public static final String NOTIFICATION_TRIGGERED_ACTIVITY_LAUNCH_KEY = "NOTIFICATION_TRIGGERED_ACTIVITY_LAUNCH_KEY";
    public static final String NOTIFICATION_TRIGGERED_ACTIVITY_DEEPLINK_LAUNCH_KEY = "NOTIFICATION_TRIGGERED_ACTIVITY_DEEPLINK_LAUNCH_KEY";

    public static final String TAG = "SplashActivity";

    /**
     * Length of the logo fade passed to AnimationUtils.fadeViewOut; the step after the logo screen
     * waits for this fade to end.
     */
    private static final int FADE_OUT_DURATION = 1000;
    /**
     * Bundle keys for the state written in onSaveInstanceState; onCreate restores them only when
     * all three are present.
     */
    private static final String CURRENT_SCREEN = "current_state";
    private static final String INITIALIZATION_ERROR = "initialization_error";
    private static final String RETRYING_INITIALIZATION = "retrying_initialization";
    /**
     * Values held by currentScreen and passed to addCurrentScreenToActivity; any other value is
     * shown as the logo through the switch's default branch.
     */
    private static final int LOGO_SCREEN = 1;
    private static final int FIRST_LAUNCH_SCREEN = 2;
    private static final int ADD_FAVORITES_SCREEN = 3;
    private static final int LOADING_SCREEN = 4;
    private static final int FUMBLE_SCREEN = 5;
    private RelativeLayout splashContainer;
    /**
     * Set once onboarding is finished or found already done; continueToStore opens the native
     * store only when this is true, and the persisted-state callback checks it so
     * onboardingComplete is not run twice.
     */
    private boolean isAppOnboardingCompleted = false;
    private int currentScreen = LOGO_SCREEN;
    /**
     * Holds the persisted answer to whether onboarding was completed in an earlier run; when true,
     * onboardingComplete skips persisting, tracking and favorites work.
     */
    private boolean onboardingCallbackCompleted = false;
    /**
     * Set by an initialization error event and cleared by a completion event; saved across
     * recreation and read by onNewInitializationState to decide whether to show the fumble screen.
     */
    private boolean hasInitializationError = false;
    /**
     * Together with isRetryingInitialization, decides whether an error arriving while the fumble
     * screen is up is shown as a dialog rather than only recorded.
     */
    private boolean hasFirstInitializationAttemptBeenMade = false;
    /**
     * True from a fumble-screen retry until the next initialization event; it drives the dimmer
     * with progress bar, which onCreate restores after recreation.
     */
    private boolean isRetryingInitialization = false;
    /**
     * Kept so a second error does not stack another dialog, and so onDestroy can dismiss it.
     */
    private AlertDialog errorDialogBeingShown;
    /**
     * Set by onNewIntentProxyMethod on a shutdown launch; only onCreate reads and resets it.
     */
    private boolean shouldTerminateOnCreateLifecycleMethodEarly;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addActivityLayout(R.layout.dalbenex_layout_splash_activity);

        toggleAppBarLayout(false);
        setLeftDrawerLockMode(true);

        // Every splash screen is inflated into this container, which addCurrentScreenToActivity
        // clears on each switch.
        splashContainer = (RelativeLayout) findViewById(R.id.splash_container);

        // The launch intent gets the same shutdown check as intents delivered later to
        // onNewIntent; a shutdown launch stops here, before any setup starts.
        onNewIntentProxyMethod(getIntent());
        if (shouldTerminateOnCreateLifecycleMethodEarly) {
            shouldTerminateOnCreateLifecycleMethodEarly = false;
            return;
        }

        if (ConfigUtils.isInHouseApp()) {
            //Init Fabric here so it's only started for the in-house app.
            FabricWrapper.registerFabric(this);
        }

        if (savedInstanceState != null) {
            //restore the screen and initialization state after e.g. a rotation
            if (savedInstanceState.containsKey(CURRENT_SCREEN) &&
                    savedInstanceState.containsKey(INITIALIZATION_ERROR) &&
                    savedInstanceState.containsKey(RETRYING_INITIALIZATION)) {
                currentScreen = savedInstanceState.getInt(CURRENT_SCREEN);
                hasInitializationError = savedInstanceState.getBoolean(INITIALIZATION_ERROR);
                isRetryingInitialization = savedInstanceState.getBoolean(RETRYING_INITIALIZATION);
                // A retry that was in flight when the activity was recreated gets its dimmer and
                // progress bar back; the next initialization event clears them.
                showOrHideDimmerWithProgressBarOnUIThread(isRetryingInitialization);
            }
        }

        // Asks asynchronously whether onboarding was completed before; the answer arrives in a
        // callback and is passed to the UI thread before it touches views or state. Example: an
        // in-house app on a first run gets false and redisplays the current screen, while a
        // returning user gets true and goes to onboardingComplete.
        PersistedApplicationStateFusedDataManager.getInstance().isOnboardingCompleted(new DataManagerCallback<Boolean>() {
            @Override
            public void onBackgroundTasksComplete(Boolean isOnboardingCompleted) {

                // A missing stored value counts as not completed.
                if (isOnboardingCompleted == null) {
                    isOnboardingCompleted = false;
                }

                final boolean finalIsOnboardingCompleted = isOnboardingCompleted;
                ThreadUtils.runOnUiThread(SplashActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        onboardingCallbackCompleted = finalIsOnboardingCompleted;
                        // Non-in-house apps have no onboarding screens, and a restored loading
                        // screen means onboarding had already finished, so all three cases
                        // complete onboarding. The isAppOnboardingCompleted check stops a second
                        // run when the synchronous branch below has already completed it.
                        if (onboardingCallbackCompleted || !ConfigUtils.isInHouseApp() || currentScreen == LOADING_SCREEN) {
                            if (!isAppOnboardingCompleted) {
                                onboardingComplete(false);
                            }
                        } else if (currentScreen != ADD_FAVORITES_SCREEN) {
                            // Otherwise the current screen is rebuilt now that the persisted
                            // answer is known.
                            addCurrentScreenToActivity(currentScreen);
                        }
                    }
                });
            }

            // Errors are ignored here, leaving the synchronous branch below to decide what is
            // shown.
            @Override
            public void onError(String error, @Nullable RetryOnErrorCallback retryCallback) {

            }
        });
        // If the answer has not arrived yet, onboardingCallbackCompleted is still false, so
        // in-house apps show the restored or initial screen at once.
        if (!onboardingCallbackCompleted && ConfigUtils.isInHouseApp() && currentScreen != LOADING_SCREEN) {
            //the favorites screen is its own activity, so it is not re-added here
            if (currentScreen != ADD_FAVORITES_SCREEN) {
                addCurrentScreenToActivity(currentScreen);
            }
        } else {
            // Non-in-house apps and a restored loading screen skip onboarding; with no persisted
            // answer yet, this persists completion and opens the store once initialization is
            // done.
            onboardingComplete(false);
        }
        // A notification launch starts store initialization here with the current store token and
        // the notification's deeplink.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean(NOTIFICATION_TRIGGERED_ACTIVITY_LAUNCH_KEY)) {
                String deeplink = getIntent().getExtras().getString(NOTIFICATION_TRIGGERED_ACTIVITY_DEEPLINK_LAUNCH_KEY);
                InitializationManager.getInstance().startStoreInitializationPipeline(
                        StoreTokenFusedDataManager.getInstance().getRawStoreTokenString(), deeplink);
            }
        }
    }

    /**
     * Called whenever initialization or onboarding state changes. It opens the store once
     * initialization has succeeded, shows the fumble screen only if an error was recorded, and
     * otherwise does nothing while initialization runs. The UI-thread hop is needed because
     * onInitializationComplete may call this off the main thread.
     */
    private void onNewInitializationState() {
        if (InitializationManager.getInstance().isStoreInitialized()) {
            continueToStore();
        } else {
            if (hasInitializationError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addCurrentScreenToActivity(FUMBLE_SCREEN);
                    }
                });
            }
        }
    }

    /**
     * A fresh FeatureFlagDataManager is asked for the web view flag on each call. With the flag
     * off and onboarding not yet completed nothing happens; finishFavoritesAndStartStore later
     * comes back here through onNewInitializationState.
     */
    private void continueToStore() {
        FeatureFlagDataManager featureFlagDataManager = new FeatureFlagDataManager();

        //if the app is configured to launch into the webView we launch that,
        //otherwise the native store once onboarding is completed.
        if (featureFlagDataManager.appAsWebView()) {
            continueToWebView();
            // The splash activity is finished after launching the next screen, so Back does not
            // return to it.
            finish();
        } else if (isAppOnboardingCompleted) {
            continueToMapiStore();
            finish();
        }
    }

    /**
     * Opens the deeplink target if DeeplinkManager holds one, else the app's start screen, and
     * then calls FindFavoritesDataManager.finish().
     */
    private void continueToMapiStore() {

        DeeplinkManager deeplinkManager = DeeplinkManager.getInstance();
        if (deeplinkManager.hasDeepLink()) {
            deeplinkManager.startDeeplinkActivity(this);
        } else {
            Navigator.launchApp(this);
        }
        FindFavoritesDataManager.finish();
    }

    private void continueToWebView() {
        DeeplinkManager deeplinkManager = DeeplinkManager.getInstance();
        // A pending deeplink becomes the web view's start address.
        if (deeplinkManager.hasDeepLink()) {
            Navigator.launchWebView(this, deeplinkManager.getStoreStartDeeplink());
        } else {
            //this is set to show the base url of the web view on app open
            Navigator.launchWebView(this, "");
        }
    }


    /**
     * Public entry to the protected onNewIntent, so code holding this activity can pass it an
     * intent and run the shutdown check.
     */
    public void selfTriggeredOnNewIntentWrapper(Intent intent) {
        onNewIntent(intent);
    }

    /**
     * This handles adding or switching the view that is currently displayed.
     * onAnimationEnd in {@link #addAppLogoScreen(LayoutInflater, ViewGroup)} is called so we know when to
     * remove the logo from view.
     */
    private void addCurrentScreenToActivity(int screenType) {
        // Set before building, because addAppLogoScreen reads it to choose between the fade and
        // the loading text, and onSaveInstanceState saves it.
        currentScreen = screenType;
        splashContainer.removeAllViews();

        switch (screenType) {
            // Unknown values fall through to the logo screen.
            default:
            case LOGO_SCREEN:
                splashContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.dalbenex_dark_blue));

                addAppLogoScreen(getLayoutInflater(), splashContainer);
                break;
            case LOADING_SCREEN:
                //we want to include the loading text if we've completed onboarding.
                splashContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.dalbenex_dark_blue));
                // Same layout as the logo; because currentScreen is now LOADING_SCREEN,
                // addAppLogoScreen shows the loading text instead of fading.
                addAppLogoScreen(getLayoutInflater(), splashContainer);
                break;
            case FIRST_LAUNCH_SCREEN:
                splashContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.dalbenex_white));
                addFirstLaunchScreen(getLayoutInflater(), splashContainer);
                break;
            case ADD_FAVORITES_SCREEN:
                splashContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.dalbenex_white));
                // Launches a separate activity for a result; the container stays empty on a white
                // background until onActivityResult.
                addFavoritesScreen();
                break;
            case FUMBLE_SCREEN:
                splashContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.dalbenex_white));
                addFumbleScreen(getLayoutInflater(), splashContainer);
                break;
        }
    }

    private void addAppLogoScreen(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot true, so the returned view is the container itself and
        // findViewById searches inside it.
        View splashView = inflater.inflate(R.layout.dalbenex_layout_splash_app_logo, container, true);

        ImageView appLogo = (ImageView) splashView.findViewById(R.id.logo_icon);
        TextView loadingText = (TextView) splashView.findViewById(R.id.loading_text);

        // Picks the brand logo for the configured app; if none of these flags is set, the layout's
        // own image stays.
        if (ConfigUtils.isDalbenexApp()) {
            appLogo.setImageDrawable(getDrawable(R.drawable.dalbenex_brand_large));
        } else if (ConfigUtils.isNflShop()) {
            appLogo.setImageDrawable(getDrawable(R.drawable.dalbenex_nfl_brand_large));
        } else if (ConfigUtils.isMlbShop()) {
            appLogo.setImageDrawable(getDrawable(R.drawable.dalbenex_mlb_brand_large));
        } else if (ConfigUtils.isNbaShop()) {
            appLogo.setImageDrawable(getDrawable(R.drawable.dalbenex_nba_brand_large));
        } else if (ConfigUtils.isNhlShop()) {
            appLogo.setImageDrawable(getDrawable(R.drawable.dalbenex_nhl_brand_large));
        }

        // After the fade, if onboarding is already completed and the web view flag is off, nothing
        // is added; the store opens when initialization reports back.
        if (currentScreen == LOGO_SCREEN) {
            AnimationUtils.fadeViewOut(appLogo, FADE_OUT_DURATION, new AnimationUtils.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    FeatureFlagDataManager featureFlagDataManager = new FeatureFlagDataManager();
                    boolean appAsWebView = featureFlagDataManager.appAsWebView();
                    // Example: on a first run with the flag off, the first-launch screen shows;
                    // with the web view flag on, onboarding is skipped whatever its state.
                    if (!isAppOnboardingCompleted && !appAsWebView) {
                        addCurrentScreenToActivity(FIRST_LAUNCH_SCREEN);
                    } else if (appAsWebView) {
                        // the configured app view is the mobile site
                        onboardingComplete(false);
                    }
                }
            });
        } else if (currentScreen == LOADING_SCREEN) {
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    private void addFirstLaunchScreen(LayoutInflater inflater, ViewGroup container) {

        View onboardingScreen = inflater.inflate(R.layout.dalbenex_layout_onboarding_first_launch_view, container, true);

        DalbenexButton startFavoriteTeamButton = (DalbenexButton) onboardingScreen.findViewById(R.id.find_your_favorite_teams_button);
        Button skipButton = (Button) onboardingScreen.findViewById(R.id.skip_button);

        startFavoriteTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the favorites step, which launches FindFavoritesActivity for a result.
                addCurrentScreenToActivity(ADD_FAVORITES_SCREEN);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping counts as finishing onboarding without saving favorites.
                onboardingComplete(false);
            }
        });

        // Logged each time this screen is built, including after recreation.
        onboardingStartTracking();
    }

    private void addFumbleScreen(LayoutInflater inflater, ViewGroup container) {

        View fumbleView = inflater.inflate(R.layout.dalbenex_layout_fumble_view, container, true);

        DalbenexButton shopNowButton = (DalbenexButton) fumbleView.findViewById(R.id.fumble_shop_now_button);

        shopNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that a retry was made, so the next error event on this screen shows a
                // dialog; the dimmer stays until an initialization event clears it.
                hasFirstInitializationAttemptBeenMade = true;
                isRetryingInitialization = true;
                showOrHideDimmerWithProgressBar(true);
                InitializationManager.getInstance().retryInitialization();
            }
        });
    }

    private void addFavoritesScreen() {
        // The result returns through onActivityResult with the same request code.
        Navigator.launchFindFavoritesForResult(this, FindFavoritesActivity.REQUEST_CODE_FIND_FAVORITES);
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FindFavoritesActivity.REQUEST_CODE_FIND_FAVORITES) {
            // RESULT_OK saves the chosen favorites; any other result, such as leaving with Back,
            // completes onboarding without them.
            onboardingComplete(resultCode == RESULT_OK);
        }
    }

    /**
     * If the user has not added favorites yet, they are prompted to via the FindFavoritesActivity.
     * When favorites were added, ask the FindFavoritesDataManager to complete the favorites process.
     * Then continue on to the store
     *
     * @param save whether the user is completing the onboarding process with added
     *             favorites (true), or skipping/cancelling (false)
     */
    private void onboardingComplete(boolean save) {

        //if the app fumbled we want the user to see the fumble.
        if (currentScreen != FUMBLE_SCREEN) {
            addCurrentScreenToActivity(LOADING_SCREEN);
        }

        // If the persisted flag already said onboarding was done, only the in-memory flag is set
        // and initialization state is checked; nothing is persisted or tracked again.
        if (onboardingCallbackCompleted) {
            isAppOnboardingCompleted = true;
            onNewInitializationState();
        } else {
            // Completion is persisted before any favorites work, so a favorites failure below does
            // not bring onboarding back on the next launch.
            PersistedApplicationStateFusedDataManager.getInstance().setOnboardingCompleted(true);
            // A call with save false is tracked as a skip.
            onboardingCompleteTracking(!save);
            if (!save) {
                finishFavoritesAndStartStore();
            } else {
                // Asks the favorites manager to finish saving; each returned team is tracked with
                // its league and team and logged as a favorite added.
                FindFavoritesDataManager.getInstance().findFavoritesComplete(true, new DataManagerCallback<List<TeamLocation>>() {
                    @Override
                    public void onBackgroundTasksComplete(List<TeamLocation> teams) {
                        if (!CollectionUtils.isEmptyCollection(teams)) {
                            for (TeamLocation teamLocation : teams) {
                                TrackingManager.doFavoriteTracking(SplashActivity.this, teamLocation.getLeague(), teamLocation.getTeam(), true);
                                FirebaseWrapper.doFavoriteAddedFirebaseLog();
                            }
                        }

                        finishFavoritesAndStartStore();
                    }

                    @Override
                    public void onError(String error, @Nullable RetryOnErrorCallback retryCallback) {
                        // The error is shown, but the user still continues to the store.
                        showErrorSnackbarOnUIThread(error, retryCallback);
                        finishFavoritesAndStartStore();
                    }
                });
            }
        }
    }

    /**
     * Sets the flag continueToStore needs and checks initialization; if initialization is still
     * running, the completion event repeats this check later.
     */
    private void finishFavoritesAndStartStore() {
        isAppOnboardingCompleted = true;
        onNewInitializationState();
    }

    /**
     * FUMBLE! There was an error initializing the dalbenex app.
     * <p>
     * Show the fumble screen, or an Alert Dialog with the error when a retry from it failed.
     */
    @SuppressWarnings("unused") //subscriber called via eventbus
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onInitializationError(InitializationErrorEvent event) {

        // Recorded first so that onNewInitializationState, run when onboarding finishes later,
        // shows the fumble screen.
        hasInitializationError = true;

        // Three cases: if onboarding is done and another screen is up, the fumble screen replaces
        // it; if the fumble screen is up after a retry, the dimmer is cleared and a dialog shows
        // the message; otherwise, such as during onboarding, only the flag is set.
        if (currentScreen != FUMBLE_SCREEN && isAppOnboardingCompleted) {
            //we don't want to remove the fumble view if we're looking at it and trying to fix something
            addCurrentScreenToActivity(FUMBLE_SCREEN);
        } else if (currentScreen == FUMBLE_SCREEN && (hasFirstInitializationAttemptBeenMade || isRetryingInitialization)) {
            isRetryingInitialization = false;
            showOrHideDimmerWithProgressBar(false);
            // Only one error dialog is shown at a time.
            if (errorDialogBeingShown == null || !errorDialogBeingShown.isShowing()) {
                errorDialogBeingShown = new AlertDialog.Builder(this)
                        .setTitle(R.string.dalbenex_error_starting_store)
                        .setMessage(event.getErrorMessage())
                        .setNeutralButton(R.string.dalbenex_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }

        // Analytics failures are logged and swallowed, so they cannot break the error handling
        // above.
        try {
            FabricWrapper.logInitializationError(new FabricInitializationErrorEvent(event.getErrorMessage(), event.getFailedTaskName()));
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    @SuppressWarnings("unused") //subscriber called via eventbus
    @Subscribe(sticky = true)
    public void onInitializationComplete(InitializationCompleteEvent event) {
        hasInitializationError = false;
        isRetryingInitialization = false;
        showOrHideDimmerWithProgressBarOnUIThread(false);
        onNewInitializationState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onNewIntentProxyMethod(intent);
    }

    private void onNewIntentProxyMethod(Intent intent) {
        // A launch carrying the shutdown extra finishes the activity; for the launch intent,
        // onCreate also sees the flag and stops setup.
        if (intent.getBooleanExtra("IS_SHUTDOWN_STORE_LAUNCH_EXTRA_KEY", false)) {

            intent.getSerializableExtra("IS_SHUTDOWN_STORE_LAUNCH_EXTRA_KEY");
            finish();
            shouldTerminateOnCreateLifecycleMethodEarly = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        // Only these three values survive recreation; the onboarding flags are reloaded from
        // persisted state in onCreate.
        outBundle.putInt(CURRENT_SCREEN, currentScreen);
        outBundle.putBoolean(INITIALIZATION_ERROR, hasInitializationError);
        outBundle.putBoolean(RETRYING_INITIALIZATION, isRetryingInitialization);
        super.onSaveInstanceState(outBundle);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog's window does not outlive the activity.
        if (errorDialogBeingShown != null && errorDialogBeingShown.isShowing()) {
            errorDialogBeingShown.dismiss();
        }
        super.onDestroy();
    }

    /**
     * *******************************************************
     * TRACKING CODE
     * ********************************************************
     */

    /**
     * Firebase tracking call for "onboarding_start" Firebase event - occurs when user is shown
     * welcome onboarding screen
     */
    private void onboardingStartTracking() {
        try {
            Bundle bundle = new Bundle();
            FirebaseWrapper.doFirebaseLog(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.onboarding_start, bundle);
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    /**
     * Firebase tracking call for onboarding completed or canceled Firebase events - occurs when user completes or cancels onboarding screen
     *
     * @param cancelled true this is a user cancelled event, false otherwise
     */
    private void onboardingCompleteTracking(boolean cancelled) {
        if (cancelled) {
            onboardingCancelTracking();
        } else {
            onboardingCompleteTracking();
        }
    }

    /**
     * Firebase tracking call for "onboarding_skip" for Firebase event - occurs when user skips
     * or cancels onboarding
     */
    private void onboardingCancelTracking() {
        try {
            Bundle bundle = new Bundle();
            FirebaseWrapper.doFirebaseLog(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.onboarding_skip, bundle);
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    /**
     * Firebase tracking call for "onboarding_complete" for Firebase event - occurs when user completes
     * onboarding by adding favorite team
     */
    private void onboardingCompleteTracking() {
        try {
            Bundle bundle = new Bundle();
            // The count comes from the favorites manager's current list; any exception here is
            // caught and only logged.
            bundle.putInt("teams", FindFavoritesDataManager.getInstance().getFavoriteList().size());
            FirebaseWrapper.doFirebaseLog(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.onboarding_complete, bundle);
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }
}
