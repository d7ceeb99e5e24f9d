package com.dalbenex.android_dalbenex_sdk3.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.DalbenexStore;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.AccountActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.AddressActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.AllSportsActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BaseDalbenexActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CartActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CategoryListActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CheckoutActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CheckoutConfirmationActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.ChoosePaymentActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.ChooseShippingMethodActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CreateAccountActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CreditCardsActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.EditAddressActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.EditCreditCardActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.FeatureFlagActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.FindFavoritesActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.FingerprintSigninActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.HomeScreenActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.LoyaltyActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.RewardsActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.OrderDetailActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.OrderHistoryActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.PayPalActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.ProductActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.ProductListActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SearchActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SignInActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SignInFlowLandingActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SplashActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.TeamActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.TeamListActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.VisaCheckoutActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.WebViewActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.ZoomedInQrCodeActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments.PermissionFragment;
import com.dalbenex.android_dalbenex_sdk3.managers.AppToSdkFirebaseListeningManager;
import com.dalbenex.android_dalbenex_sdk3.managers.BiometricManager;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CheckoutFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.LoyaltyFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MasterpassInitializationInformation;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexToolbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that build intents and open SDK screens. Each target screen reads its extras by
 * the key constants below, so changing a key's string value breaks the screen that reads it.
 */
public class Navigator {

    public static final String TAG = "Navigator";
    public static final String TEAM_NAME = "TEAM_NAME";
    public static final String TEAM_LEAGUE = "TEAM_LEAGUE";
    /**
     * The constant EXTRA_PERMISSION_RATIONALE_MESSAGE.
     */
    public static final String EXTRA_PERMISSION_RATIONALE_MESSAGE = "RATIONALE_MESSAGE";
    /**
     * The constant LEAGUE_NAME.
     */
    public static final String LEAGUE_NAME = "LEAGUE_NAME";
    /**
     * The constant ORDER_ID.
     */
    public static final String ORDER_ID = "id";
    /**
     * The constant EXTRA_IS_REWARDS.
     */
    public static final String EXTRA_IS_REWARDS = "IS_REWARDS";
    /**
     * The constant EXTRA_IS_FROM_SIGNIN_OR_REGISTRATION.
     */
    public static final String EXTRA_IS_FROM_SIGNIN_OR_REGISTRATION = "EXTRA_IS_FROM_SIGNIN_OR_REGISTRATION";
    /**
     * The constant PRODUCT_ID.
     */
    public static final String PRODUCT_ID = "PRODUCT_ID";
    /**
     * The constant SELECTED_ITEM_ID.
     */
    public static final String SELECTED_ITEM_ID = "SELECTED_ITEM_ID";
    /**
     * The constant PRODUCT_SHORT_NAME.
     */
    public static final String PRODUCT_SHORT_NAME = "PRODUCT_SHORT_NAME";
    /**
     * The constant PRODUCT_PRICE.
     */
    public static final String PRODUCT_PRICE = "PRODUCT_PRICE";
    /**
     * The constant PRODUCT_SALE_PRICE.
     */
    public static final String PRODUCT_SALE_PRICE = "SALE_PRICE";
    /**
     * The constant PRODUCT_IMAGE_URL.
     */
    public static final String PRODUCT_IMAGE_URL = "PRODUCT_IMAGE_URL";
    /**
     * The constant TRACKING_PRODUCT_FINDING_METHOD.
     */
    public static final String TRACKING_PRODUCT_FINDING_METHOD = "TRACKING_PRODUCT_FINDING_METHOD";
    /**
     * Extra key marking a splash launch caused by shutting down the store.
     */
    public static final String IS_SHUTDOWN_STORE_LAUNCH_EXTRA_KEY = "IS_SHUTDOWN_STORE_LAUNCH_EXTRA_KEY";
    /**
     * The Color swatch id list.
     */
    public static final String COLOR_SWATCH_ID_LIST = "COLOR_SWATCH_ID_LIST";
    /**
     * The EXTRA_PERMISSION.
     */
    public static final String EXTRA_PERMISSION = "PERMISSION";
    public static final String EXTRA_FROM_SEARCH = "FROM_SEARCH";
    public static final String PRODUCT_HAS_ANIMATION = "PRODUCT_ACTIVITY_HAS_ANIMATION";
    public static final String SEARCH_QUERY_STRING = "SEARCH_QUERY_STRING";
    public static final String SEARCH_QUERY_URL = "SEARCH_QUERY_URL";
    public static final String PRODUCT_DERIVED_EXCLUSIONS = "PRODUCT_DERIVED_EXCLUSIONS";
    public static final String EXTRA_IS_UPDATING_PAYMENT_METHOD = "IS_UPDATING_PAYMENT_METHOD";
    public static final String EXTRA_IS_CHECKOUT = "IS_CHECKOUT";
    public static final String CHOOSE_ADDRESS = "CHOOSE_ADDRESS";
    public static final String EDIT_ADDRESS = "EDIT_ADDRESS";
    /**
     * The key string is "ADDRESS_ID" despite the constant's name. launchEditAddress stores the
     * address id under it, and a null id is allowed.
     */
    public static final String EXTRA_ADDRESS_NAME = "ADDRESS_ID";
    public static final String EXTRA_CARD_TOKEN = "DALBENEX_CARD_TOKEN";
    public static final String EDIT_CREDIT_CARD = "EDIT_CREDIT_CARD";
    public static final String CUSTOM_OPTION_PARAMS = "CUSTOM_OPTION_PARAMS";
    /**
     * Five %s placeholders in a fixed order; launchMasterpass fills them with String.format.
     */
    private final static String MASTERPASS_UI_URL_FORMAT = "https://masterpass.com/switchui/index.html?allowedCardTypes=%s&callbackUrl=%s&merchantCheckoutId=%s&requestToken=%s&version=%s";
    private static final String VERSION_6 = "v6";
    /**
     * Milliseconds to wait before a delayed product transition starts.
     */
    private static final int RIPPLE_EFFECT_DURATION = 250;
    /**
     * Prefix for the package URI that the app-details settings screen expects.
     */
    private static final String PACKAGE_URI = "package:";

    /**
     * Launch initial dalbenex app start.
     */
    public static void launchInitialStoreStart() {
        Intent intent = new Intent(DalbenexContextManager.getApplicationContext(), SplashActivity.class);
        // >> Note: You MUST add FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This starts from the application context, not an activity, which is why the NEW_TASK
        // flag above is required. Without it the platform throws.
        DalbenexContextManager.getApplicationContext().startActivity(intent);
    }

    /**
     * Starts an activity from the calling activity.
     *
     * @param activity the calling activity
     * @param intent   the intent for the new activity
     */
    private static void startActivity(BaseDalbenexActivity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * The bundle carries ActivityOptions, such as a scene transition, to the platform start call.
     */
    private static void startActivity(BaseDalbenexActivity activity, Intent intent, Bundle bundle) {
        activity.startActivity(intent, bundle);
    }

    /**
     * Starts an activity for a result from the calling activity.
     *
     * @param activity    the calling activity
     * @param intent      the intent for the new activity
     * @param requestCode the request code to start the activity that will pick up the result in onActivityResult
     */
    private static void startActivityForResult(BaseDalbenexActivity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launch app.
     *
     * @param activity the activity
     */
    public static void launchApp(BaseDalbenexActivity activity) {
        // A launch that goes to loyalty marks itself as coming from sign-in or registration.
        if (LoyaltyFusedDataManager.getInstance().shouldShowLoyaltyOnLaunch()) {
            launchLoyalty(activity, true);
        } else {
            launchHome(activity);
        }
    }

    /**
     * Launch Home activity
     *
     * @param activity the activity
     */
    public static void launchHome(BaseDalbenexActivity activity) {
        Intent intent = new Intent(activity, HomeScreenActivity.class);
        // setFlags replaces any other flags. CLEAR_TOP finishes the screens above an existing
        // HomeScreenActivity in the task instead of stacking a new home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(activity, intent);
    }

    /**
     * Launch Find Favorites activity
     *
     * @param activity    the activity
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     */
    public static void launchFindFavoritesForResult(BaseDalbenexActivity activity, int requestCode) {
        Intent intent = new Intent(activity, FindFavoritesActivity.class);
        startActivityForResult(activity, intent, requestCode);
    }

    /**
     * Launch non-Dalbenex Leagues activity
     *
     * @param activity the activity
     */
    public static void launchAllSports(BaseDalbenexActivity activity) {
        // In the Dalbenex app this only logs a warning, and no screen opens.
        if (ConfigUtils.getInstance().isDalbenexApp()) {
            FanLog.w(TAG, "All Sports is not available for Dalbenex App");
        } else {
            startActivity(activity, new Intent(activity, AllSportsActivity.class));
        }
    }

    /**
     * launches team page
     *
     * @param activity the activity
     * @param teamName team name
     * @param league   league name
     */
    public static void launchTeam(BaseDalbenexActivity activity, String teamName, String league) {
        Intent intent = new Intent(activity, TeamActivity.class);
        intent.putExtra(TEAM_NAME, teamName);
        intent.putExtra(TEAM_LEAGUE, league);
        startActivity(activity, intent);
    }

    /**
     * launch product page
     *
     * @param activity               the activity
     * @param productId              product id
     * @param productName            product name
     * @param productPrice           product price with dollar sign
     * @param keepInHistory          indicates whether product should be kept in view history
     * @param trackingFindingMethod  finding method
     */
    public static void launchProduct(@NonNull BaseDalbenexActivity activity,
                                     long productId,
                                     @Nullable String productName,
                                     @Nullable String productPrice,
                                     @Nullable String salePrice,
                                     @Nullable String productImageUrl,
                                     @Nullable View sourceTwoView,
                                     boolean keepInHistory,
                                     @Nullable String trackingFindingMethod) {
        if (sourceTwoView != null) {
            // The source view is passed twice: once as the view whose postDelayed runs a delayed
            // start, and once paired with the product image transition name so it becomes a shared
            // element.
            launchProduct(activity,
                    productId,
                    productName,
                    productPrice,
                    salePrice,
                    null,
                    productImageUrl,
                    false,
                    keepInHistory,
                    trackingFindingMethod,
                    sourceTwoView,
                    Pair.create(sourceTwoView, activity.getString(R.string.dalbenex_transition_product_image_view)));
        } else {
            // The argument order here matches the varargs overload, which gets an empty
            // sharedElements array. This path passes null for the exclusions and never delays the
            // transition.
            launchProduct(activity,
                    productId,
                    productName,
                    productPrice,
                    salePrice,
                    null,
                    productImageUrl,
                    false,
                    keepInHistory,
                    trackingFindingMethod,
                    sourceTwoView);
        }
    }

    /**
     * launch product page
     *
     * @param activity               the activity
     * @param productId              product id
     * @param productName            product name
     * @param productPrice           product price with dollar sign
     * @param productDerivedExclusions  to pass product derived exclusions to Details Fragment
     * @param keepInHistory          indicates whether product should be kept in view history
     * @param delayTransition        show product after UI delay
     * @param trackingFindingMethod  finding method
     * @param sourceTwoView          transitioning view
     */
    public static void launchProduct(@NonNull BaseDalbenexActivity activity,
                                     long productId,
                                     @Nullable String productName,
                                     @Nullable String productPrice,
                                     @Nullable String salePrice,
                                     @Nullable Integer productDerivedExclusions,
                                     @Nullable String productImageUrl,
                                     @Nullable View sourceTwoView,
                                     boolean delayTransition,
                                     boolean keepInHistory,
                                     @Nullable String trackingFindingMethod) {
        if (sourceTwoView != null) {
            launchProduct(activity,
                    productId,
                    productName,
                    productPrice,
                    salePrice,
                    productDerivedExclusions,
                    productImageUrl,
                    delayTransition,
                    keepInHistory,
                    trackingFindingMethod,
                    sourceTwoView,
                    Pair.create(sourceTwoView, activity.getString(R.string.dalbenex_transition_product_image_view)));
        } else {
            // Same types in a different order (boolean, boolean, String, View), so this call goes
            // to the varargs overload with an empty sharedElements array, not back to the
            // 11-argument overload it sits in.
            launchProduct(activity,
                    productId,
                    productName,
                    productPrice,
                    salePrice,
                    productDerivedExclusions,
                    productImageUrl,
                    delayTransition,
                    keepInHistory,
                    trackingFindingMethod,
                    sourceTwoView);
        }
    }


    /**
     * This overload does all the work; the other two delegate to it. When they pass no Pair, Java
     * fills sharedElements with an empty array, not null. So the null check below only matters for
     * callers that pass null on purpose. The scene transition runs only when both sharedElements
     * and sourceTwoView are non-null.
     */
    public static void launchProduct(@NonNull final BaseDalbenexActivity activity,
                                     final long productId,
                                     @Nullable String productName,
                                     @Nullable String productPrice,
                                     @Nullable String salePrice,
                                     @Nullable Integer productDerivedExclusions,
                                     @Nullable String productImageUrl,
                                     boolean delayTransition,
                                     boolean keepInHistory,
                                     @Nullable String trackingFindingMethod,
                                     @Nullable final View sourceTwoView,
                                     @Nullable final Pair<View, String>... sharedElements) {
        final Intent intent = new Intent(activity, ProductActivity.class);
        intent.putExtra(Navigator.PRODUCT_ID, productId);
        intent.putExtra(Navigator.PRODUCT_SHORT_NAME, productName);
        intent.putExtra(Navigator.PRODUCT_PRICE, productPrice);
        intent.putExtra(Navigator.PRODUCT_SALE_PRICE, salePrice);
        intent.putExtra(Navigator.PRODUCT_DERIVED_EXCLUSIONS, productDerivedExclusions);
        intent.putExtra(Navigator.PRODUCT_IMAGE_URL, productImageUrl);
        // This is true whenever the shared-element transition below is skipped (no pairs or no
        // source view), and false when it runs.
        intent.putExtra(Navigator.PRODUCT_HAS_ANIMATION, sharedElements == null || sourceTwoView == null ? true : false);
        intent.putExtra(Navigator.TRACKING_PRODUCT_FINDING_METHOD, trackingFindingMethod);
        // Without history, SINGLE_TOP reuses a ProductActivity that is already on top instead of
        // stacking another copy.
        if (!keepInHistory) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        if (sharedElements != null && sourceTwoView != null) {
            View navBar = activity.findViewById(android.R.id.navigationBarBackground);
            View statusBar = activity.findViewById(android.R.id.statusBarBackground);
            DalbenexToolbar toolbar = activity.getToolbar();
            List<Pair<View, String>> pairs = new ArrayList<>();
            if (navBar != null) {
                // The system bar backgrounds are added as shared elements so they stay in place
                // during the transition. Either one can be null when the window does not draw it,
                // so each is added only if found.
                pairs.add(Pair.create(navBar, navBar.getTransitionName()));
            }
            if (statusBar != null) {
                pairs.add(Pair.create(statusBar, statusBar.getTransitionName()));
            }
            if (toolbar != null) {
                // The toolbar's transition name comes from resources, not from the view.
                pairs.add(Pair.create(toolbar, activity.getString(R.string.dalbenex_transition_toolbar)));
            }
            // Caller pairs go after the bars and the toolbar. The order of the array does not
            // change which views are matched; only the transition names do.
            for (Pair<View, String> pair : sharedElements) {
                pairs.add(Pair.create(pair.first, pair.second));
            }

            // A generic array cannot be created directly, so a raw Pair array is typed in place.
            final Pair<View, String>[] fullListOfSharedElements = pairs.toArray(new Pair[pairs.size()]);

            // Scene transition over all shared elements
            final ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, fullListOfSharedElements);

            // The start waits RIPPLE_EFFECT_DURATION (250 ms) so the touch ripple on the source
            // view can finish first. The runnable is posted on that view and keeps references to
            // the activity and the intent until it runs.
            if (delayTransition) {
                sourceTwoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(activity, intent, options.toBundle());
                    }
                }, RIPPLE_EFFECT_DURATION);
            } else {
                startActivity(activity, intent, options.toBundle());
            }
        } else {
            // This is a plain start with no options bundle, so the default window animation is
            // used.
            startActivity(activity, intent);
        }
    }

    /**
     * Launch a web view.
     *
     * @param activity     the activity
     * @param locationLink the location link
     */
    public static void launchWebView(BaseDalbenexActivity activity, String locationLink) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("location", locationLink);
        startActivity(activity, intent);
    }

    /**
     * Launch Team List activity
     *
     * @param activity the activity
     * @param location the location URL of the league
     */
    public static void launchTeamList(BaseDalbenexActivity activity, String location) {
        // The receiving screen gets the league name taken from the URL, not the URL itself.
        String finalLocation = UrlUtils.getLeagueNameFromUrl(location);
        Intent intent = new Intent(activity, TeamListActivity.class);
        intent.putExtra(LEAGUE_NAME, finalLocation);
        startActivity(activity, intent);
    }

    /**
     * Launch search activity.
     *
     * @param activity    the activity
     * @param searchQuery the search query
     */
    public static void launchSearch(BaseDalbenexActivity activity, String searchQuery) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(SEARCH_QUERY_STRING, searchQuery);
        // getToolbar() must return a toolbar with a search icon here. A null toolbar throws before
        // anything starts. The icon is shared under the search-back transition name.
        startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, activity.getToolbar().getSearchIcon(), activity.getString(R.string.dalbenex_transition_search_back)).toBundle());
    }

    /**
     * Launch search results activity.
     *
     * @param activity       the activity
     * @param searchQueryUrl url to make query from
     * @param fromSearch     if the products were opened from search view
     * @param removeAnimations remove the animations from the transition (pops the users view up instead of the normal animation)
     */
    public static void launchSearchResults(BaseDalbenexActivity activity, String searchQueryUrl, boolean fromSearch, boolean removeAnimations) {
        Intent intent = new Intent(activity, ProductListActivity.class);
        intent.putExtra(SEARCH_QUERY_URL, searchQueryUrl);
        intent.putExtra(EXTRA_FROM_SEARCH, fromSearch);
        // With removeAnimations, no options bundle is passed. Otherwise the toolbar is the shared
        // element, so getToolbar() must not be null.
        if (removeAnimations) {
            startActivity(activity, intent);
        } else {
            startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, activity.getToolbar(), activity.getString(R.string.dalbenex_transition_toolbar)).toBundle());
        }
    }

    /**
     * Launch category page for current team by sending the category search block
     *
     * @param activity    the activity
     * @param query search block
     */
    public static void launchCategoriesForTeam(BaseDalbenexActivity activity, String query) {
        Intent intent = new Intent(activity, CategoryListActivity.class);
        intent.putExtra(SEARCH_QUERY_STRING, query);
        startActivity(activity, intent);
    }

    /**
     * Launch cart activity.
     *
     * @param activity the activity
     */
    public static void launchCart(BaseDalbenexActivity activity) {
        startActivity(activity, new Intent(activity, CartActivity.class));
    }

    /**
     * Launch checkout activity.
     *
     * @param activity the activity
     */
    public static void launchCheckout(BaseDalbenexActivity activity) {
        startActivity(activity, new Intent(activity, CheckoutActivity.class));
    }

    /**
     * Launch paypal payment method activity.
     *
     * @param activity the activity
     */
    public static void launchPaypal(BaseDalbenexActivity activity) {
        startActivity(activity, new Intent(activity, PayPalActivity.class));
    }

    /**
     * Launch VisaCheckout payment method activity
     *
     * @param activity the activity
     */
    public static void launchVisaCheckout(BaseDalbenexActivity activity) {
        startActivity(activity, new Intent(activity, VisaCheckoutActivity.class));
    }

    /**
     * Launch Masterpass payment method activity
     *
     * @param activity                 the activity
     * @param initializationInfo       MasterpassInitializationInformation
     */
    public static void launchMasterpass(BaseDalbenexActivity activity, MasterpassInitializationInformation initializationInfo) {
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        int navBarTextColor = SiteSettingsFusedDataManager.getInstance().getNavBarTitleColor();
        intentBuilder.setToolbarColor(SiteSettingsFusedDataManager.getInstance().getNavBarBackgroundColor());
        intentBuilder.setSecondaryToolbarColor(navBarTextColor);
        CustomTabsIntent customTabsIntent = intentBuilder.build();
        // NO_HISTORY keeps the custom tab out of the back stack once the user leaves it, so Back
        // does not return to the Masterpass page.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        StringBuilder cardTypeBuilder = new StringBuilder();

        // This joins the allowed card types with commas and no trailing comma. For example, ["a",
        // "b", "c"] becomes "a,b,c". An empty collection gives an empty string.
        Iterator<String> cardIterator = initializationInfo.getAllowedCardTypes().iterator();
        while (cardIterator.hasNext()) {
            String cardType = cardIterator.next();
            cardTypeBuilder.append(cardType);
            if (cardIterator.hasNext()) {
                cardTypeBuilder.append(",");
            }
        }

        String cardTypesToUse = cardTypeBuilder.toString();
        // The five %s slots are filled in order: card types, callback URL, merchant checkout id,
        // request token and version.
        String masterpassUiUrl = String.format(MASTERPASS_UI_URL_FORMAT,
                cardTypesToUse,
                CheckoutFusedDataManager.getFullMasterpassRedirectUrl(),
                initializationInfo.getMerchantCheckoutId(),
                initializationInfo.getRequestToken(),
                VERSION_6);

        customTabsIntent.launchUrl(activity, Uri.parse(masterpassUiUrl));

    }

    /**
     * Launch choose payment screen
     *
     * @param activity the activity
     */
    public static void launchChoosePayment(BaseDalbenexActivity activity) {
        Intent intent = new Intent(activity, ChoosePaymentActivity.class);
        startActivity(activity, intent);
    }

    /**
     * Launch choose payment screen after user explicitly selects a payment method
     *
     * @param activity    the activity
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     */
    public static void launchChoosePaymentForResult(BaseDalbenexActivity activity, int requestCode) {
        Intent intent = new Intent(activity, ChoosePaymentActivity.class);
        // This extra tells ChoosePaymentActivity that it was opened to update the payment method
        // and should return a result.
        intent.putExtra(EXTRA_IS_UPDATING_PAYMENT_METHOD, true);
        startActivityForResult(activity, intent, requestCode);
    }

    /**
     * Launch choose address/edit address screen
     *
     * @param activity the activity
     */
    public static void launchAddressBook(BaseDalbenexActivity activity) {
        startActivity(activity, new Intent(activity, AddressActivity.class));
    }

    /**
     * Launch choose address screen after user explicitly selects address
     *
     * @param activity    the activity
     * @param requestCode the request code to start the activity that will pick up the result in onActivityResult
     */
    public static void launchAddressBookForResult(BaseDalbenexActivity activity, int requestCode) {
        Intent intent = new Intent(activity, AddressActivity.class);
        // Both flags are set, so AddressActivity opens in pick mode within checkout and returns
        // the chosen address to the caller.
        intent.putExtra(CHOOSE_ADDRESS, true);
        intent.putExtra(EXTRA_IS_CHECKOUT, true);
        startActivityForResult(activity, intent, requestCode);
    }

    /**
     * Launch choose shipping method screen after user explicitly selects shipping method
     *
     * @param activity    the activity
     * @param requestCode the request code to start the activity that will pick up the result in onActivityResult
     */
    public static void launchChooseShippingMethodForResult(BaseDalbenexActivity activity, int requestCode) {
        Intent intent = new Intent(activity, ChooseShippingMethodActivity.class);
        startActivityForResult(activity, intent, requestCode);
    }

    /**
     * Launch checkout confirmation screen
     *
     * @param activity the activity
     */
    public static void launchCheckoutConfirmation(BaseDalbenexActivity activity) {
        Intent intent = new Intent(activity, CheckoutConfirmationActivity.class);
        startActivity(activity, intent);
    }

    /**
     * Launch account screen.
     *
     * @param activity the activity
     */
    public static void launchAccount(BaseDalbenexActivity activity) {
        UserFusedDataManager userDataManager = UserFusedDataManager.getInstance();
        // A signed-out user is sent to the sign-in landing screen instead, and the account screen
        // is not opened.
        if (!userDataManager.isUserSignedIn()) {
            launchSignInFlowLanding(activity);
        } else {
            startActivity(activity, new Intent(activity, AccountActivity.class));
        }
    }

    public static void launchCreditCards(BaseDalbenexActivity activity) {
        Intent intent = new Intent(activity, CreditCardsActivity.class);
        startActivity(activity, intent);
    }

    public static void launchCreditCardsForResult(BaseDalbenexActivity activity, int requestCode) {
        Intent intent = new Intent(activity, CreditCardsActivity.class);
        // The key is a literal, not a constant, so CreditCardsActivity must read exactly "selected
        // credit card".
        intent.putExtra("selected credit card", true);
        intent.putExtra(EXTRA_IS_CHECKOUT, true);
        startActivityForResult(activity, intent, requestCode);
    }

    /**
     * Launch order history screen
     *
     * @param activity the activity
     */
    public static void launchOrderHistory(BaseDalbenexActivity activity) {
        Intent intent = new Intent(activity, OrderHistoryActivity.class);
        startActivity(activity, intent);
    }

    /**
     * Launch order details
     *
     * @param activity the activity
     */
    public static void launchOrderDetail(BaseDalbenexActivity activity, String orderId) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra(ORDER_ID, orderId);
        startActivity(activity, intent);
    }

    public static void launchSignInFlowLanding(BaseDalbenexActivity activity) {
        Intent intent = new Intent(activity, SignInFlowLandingActivity.class);
        startActivity(activity, intent);
    }

    public static void launchSignIn(BaseDalbenexActivity activity, boolean isCheckout, boolean isRewards) {
        Intent intent = new Intent(activity, SignInActivity.class);
        intent.putExtra(EXTRA_IS_CHECKOUT, isCheckout);
        intent.putExtra(EXTRA_IS_REWARDS, isRewards);
        startActivity(activity, intent);
    }

    public static void launchCreateAccount(BaseDalbenexActivity activity, boolean isCheckout) {
        Intent intent = new Intent(activity, CreateAccountActivity.class);
        intent.putExtra(EXTRA_IS_CHECKOUT, isCheckout);
        startActivity(activity, intent);
    }

    public static void launchEditAddress(BaseDalbenexActivity activity, boolean isCheckout, @Nullable String addressId) {
        Intent intent = new Intent(activity, EditAddressActivity.class);
        intent.putExtra(EXTRA_IS_CHECKOUT, isCheckout);
        intent.putExtra(EXTRA_ADDRESS_NAME, addressId);
        // The request code is always 1, so callers must match the edit-address result against 1 in
        // onActivityResult.
        startActivityForResult(activity, intent, 1);
    }

    public static void launchEditCreditCard(BaseDalbenexActivity activity, String cardToken, boolean isCheckout, int requestCode) {
        Intent intent = new Intent(activity, EditCreditCardActivity.class);
        intent.putExtra(EXTRA_CARD_TOKEN, cardToken);
        intent.putExtra(EXTRA_IS_CHECKOUT, isCheckout);
        startActivityForResult(activity, intent, requestCode);
    }

    /**
     * Shuts the store down by bringing up the splash screen with the shutdown extra.
     *
     * @param activity       the activity
     * @param shutDownReason the reason for the shutdown
     */
    public static void shutDownStore(BaseDalbenexActivity activity, DalbenexStore.ShutDownReason shutDownReason) {
        Intent intent = new Intent(activity, SplashActivity.class);
        // The shutdown extra plus SINGLE_TOP let a SplashActivity already on top take the intent
        // as a new intent instead of being created again.
        intent.putExtra(IS_SHUTDOWN_STORE_LAUNCH_EXTRA_KEY, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The reason is stored before the intent is delivered, so SplashActivity finds it already
        // set when it handles the shutdown extra.
        DalbenexStore.setShutdownType(shutDownReason);
        // If the caller is already the splash screen, it receives the intent directly instead of
        // starting itself.
        if (activity instanceof SplashActivity) {
            ((SplashActivity)activity).selfTriggeredOnNewIntentWrapper(intent);
        } else {
            startActivity(activity, intent);
        }
    }

    /**
     * Launch Fallback mobile web in native browser and call shutDownStore
     *
     * @param activity the activity
     */
    public static void launchInitializationTimeoutFallbackMobileWebInBrowserAndCloseShop(BaseDalbenexActivity activity) {
        Uri uri = Uri.parse("http://www.sportsshop.example");
        Intent launchFSF = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(activity, launchFSF);
        // The browser start is issued first, and the store shuts down right after, with
        // INITIALIZATION_TIMEOUT as the reason.
        Navigator.shutDownStore(activity, DalbenexStore.ShutDownReason.INITIALIZATION_TIMEOUT);
    }

    public static void launchShareProductUrlIntent(BaseDalbenexActivity activity, String shareUrl) {
        Intent intent = ShareCompat.IntentBuilder.from(activity)
                .setType("text/plain")
                .setText(shareUrl)
                .getIntent();
        // NEW_TASK on the chooser lets the chosen share target open in its own task.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.dalbenex_share_to)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Launch Rewards screen.
     *
     * @param activity the activity
     */
    public static void launchRewards(BaseDalbenexActivity activity) {
        UserFusedDataManager userDataManager = UserFusedDataManager.getInstance();
        if (!userDataManager.isUserSignedIn()) {
            // A signed-out user goes to sign-in with the rewards flag set, and checkout off.
            launchSignIn(activity, false, true);
        } else {
            // The QR code cache is primed before the rewards screen, which shows the QR code, opens.
            AppToSdkFirebaseListeningManager.getInstance().primeQrCodeCache();
            startActivity(activity, new Intent(activity, RewardsActivity.class));
        }
    }

    public static void launchLoyalty(BaseDalbenexActivity activity, boolean isFromSignInOrRegistration) {
        if (!UserFusedDataManager.getInstance().isUserSignedIn()) {
            launchSignIn(activity, false, true);
        } else {
            Intent loyaltyIntent = new Intent(activity, LoyaltyActivity.class);
            // This tells LoyaltyActivity whether it was reached straight from sign-in or
            // registration.
            loyaltyIntent.putExtra(EXTRA_IS_FROM_SIGNIN_OR_REGISTRATION, isFromSignInOrRegistration);
            startActivity(activity, loyaltyIntent);
        }
    }

    public static void launchZoomedInQrCodeActivity(BaseDalbenexActivity activity, int requestCode) {
        Intent zoomedInQrCodeActivity = new Intent(activity, ZoomedInQrCodeActivity.class);
        startActivityForResult(activity, zoomedInQrCodeActivity, requestCode);
    }

    public static void launchFeatureFlagActivity(BaseDalbenexActivity activity) {
        startActivity(activity, new Intent(activity, FeatureFlagActivity.class));
    }

    /**
     * Launch permission screen
     *
     * @param activity          the activity
     * @param permission        permission
     * @param rationaleMessage  rationale message
     */
    public static void launchPermission(@NonNull BaseDalbenexActivity activity, @NonNull String permission, @Nullable String rationaleMessage) {
        // No new activity opens. The permission request runs in a fragment added to the current
        // activity.
        activity.addFragment(PermissionFragment.newInstance(permission, rationaleMessage));
    }

    public static void launchAppContacts(BaseDalbenexActivity activity, int requestCode) {
        Intent intentPickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(activity, intentPickContact, requestCode);
    }

    public static void launchAppSettings(BaseDalbenexActivity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // This builds a "package:<name>" URI, for example "package:com.example.app", which opens
        // this app's own details page in system settings.
        intent.setData(Uri.parse(PACKAGE_URI + activity.getPackageName()));
        startActivity(activity, intent);
    }

    /* Open the Play Store page of the app; show a toast if no store can handle it */
    public static void launchPlayStoreForRating(Context context) {
        // The package name comes from the application context, while the start uses the given
        // context.
        Uri uri = Uri.parse("market://details?id=" + DalbenexContextManager.getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context,
                    R.string.dalbenex_launch_market_failed,
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    public static void launchFingerprintSigninActivity(Context context){
        // A null context is logged and ignored, and nothing starts.
        if(context == null) {
            FanLog.e(TAG,"There is no context to start the FingerprintSigninActivity");
            return;
        }
        // A new BiometricManager is created on each call. When fingerprint is not supported,
        // only an error is logged and no screen opens.
        BiometricManager manager = new BiometricManager();
        if(manager.getBiometricHandlerAvailability() == BiometricManager.BiometricHandlerAvailability.FINGERPRINT_NOT_SUPPORTED){
            FanLog.e(TAG,"Finger print doesn't available for Android version lower than Marshmallow");
            return;
        }
        Intent intent = new Intent(context, FingerprintSigninActivity.class);
        context.startActivity(intent);
    }
}
