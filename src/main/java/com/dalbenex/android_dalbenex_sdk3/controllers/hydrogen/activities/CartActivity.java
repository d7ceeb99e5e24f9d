/*
 * Shows the shopping cart screen and keeps it in step with a CartViewModel. onCreate binds the
 * views, builds the two item lists and the coupon view, and then observes two LiveData streams:
 * cart snapshots, which drive totals, visibility, the free-ship message, coupon state and whether
 * checkout is enabled, and one-shot navigation events, which open a product, payment or home
 * screen. Row actions, swipes and button taps go to the view model. Coupon apply and remove go
 * through CheckoutFusedDataManager, and its callbacks hide the progress dimmer and ask the view
 * model to fetch the cart again, which feeds the cart observer.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.CartItemAdapter;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CheckoutFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCheckoutInformation;
import com.dalbenex.android_dalbenex_sdk3.tracking.FirebaseLogHelper;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.CountdownSliverTimerView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.CouponView;
import com.dalbenex.android_dalbenex_sdk3.utils.HtmlUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.KeyboardUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.CartViewModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.ObservableEventWrapper;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.CartNavigation;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.CouponData;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayCart;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayCartItem;

import java.util.List;

public class CartActivity extends BaseDalbenexActivity {
    private static final String TAG = "CartActivity";

    /**
     * Passed to TrackingManager.getColonSeparatedValues when a product is opened from this screen,
     * and the result goes to Navigator.launchProduct as the tracking value.
     */
    private static final String TRACKING_PRODUCT_FINDING_METHOD = "cart";
    private static final int HIDE_REMOVE_COUPON_DELAY = 1000;
    /**
     * Given to ViewUtils.resizeAlertDialog next to the display height, in the same way that 1 is
     * given next to the display width.
     */
    private static final float JUNO_MESSAGE_DIALOG_HEIGHT = 0.4F;

    private RecyclerView cartItemList;
    private RecyclerView benchedItemList;
    private TextView benchedItemsTitle;
    private TextView removeAllText;
    private TextView shipFreeText;
    private View cartItemsDivider;
    private View benchedItemsTopDivider;
    private View removeAllBottomDivider;
    private View shipFreeDivider;
    private View couponDivider;
    private ImageView removeAllIcon;
    private CartItemAdapter itemsInCartAdapter;
    private CartItemAdapter itemsInBenchedAdapter;
    private DalbenexStyledTextView totalLabel;
    private DalbenexStyledTextView finalTotalValue;
    private DalbenexStyledTextView earnedFanCash;
    private DalbenexStyledTextView derivedExclusionsText;
    private DalbenexStyledTextView merchandiseLabel;
    private DalbenexStyledTextView merchandiseValue;
    private DalbenexStyledTextView appliedFanCashLabel;
    private DalbenexStyledTextView appliedFanCashValue;
    private DalbenexStyledTextView appliedDiscountLabel;
    private DalbenexStyledTextView appliedDiscountValue;
    private CouponView couponView;
    private RelativeLayout cartLayout;
    private ScrollView cartScrollView;
    private LinearLayout emptyCartContainer;
    private DalbenexButton checkoutButton;
    /**
     * Written by the cart observer before setCouponData runs in the same pass, so that
     * setCouponData only changes the free-ship message when the current cart has met the
     * threshold.
     */
    private boolean displayFreeShip;
    private CartViewModel viewModel;
    /**
     * Set in CartActivityItemActions.onProductTapped just before the view model is told about the
     * tap. The navigation observer then uses this exact view for the product launch instead of
     * looking up a shared id.
     */
    private View tappedProductImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addActivityLayout(R.layout.dalbenex_cart_layout);
        getToolbar().hideAllIcons();
        getToolbar().setTitle(getString(R.string.dalbenex_cart_activity));
        getToolbar().showBackIcon();

        // Setup Views
        benchedItemList = findViewById(R.id.benched_items);
        benchedItemsTitle = findViewById(R.id.benched_items_title);
        benchedItemsTopDivider = findViewById(R.id.benched_items_top_divider);
        cartItemList = findViewById(R.id.cart_items);
        cartItemsDivider = findViewById(R.id.cart_items_bottom_divider);
        cartLayout = findViewById(R.id.cart_layout);
        cartScrollView = findViewById(R.id.cart_scroll_view);
        checkoutButton = findViewById(R.id.checkout_button);
        earnedFanCash = findViewById(R.id.earned_fan_cash);
        emptyCartContainer = findViewById(R.id.empty_cart_container);
        finalTotalValue = findViewById(R.id.total_value);
        removeAllBottomDivider = findViewById(R.id.remove_all_bottom_divider);
        removeAllIcon = findViewById(R.id.remove_all_icon);
        removeAllText = findViewById(R.id.remove_all_text);
        shipFreeDivider = findViewById(R.id.free_ship_message_bottom_divider);
        shipFreeText = findViewById(R.id.free_ship_coupon_message);
        derivedExclusionsText = findViewById(R.id.derived_exclusions_message);
        merchandiseLabel = findViewById(R.id.merchandise_total_label);
        merchandiseValue = findViewById(R.id.merchandise_total_value);
        appliedFanCashLabel = findViewById(R.id.applied_fan_cash_label);
        appliedFanCashValue = findViewById(R.id.applied_fan_cash_value);
        appliedDiscountLabel = findViewById(R.id.applied_discount_label);
        appliedDiscountValue = findViewById(R.id.applied_discount_value);
        totalLabel = findViewById(R.id.total_label);
        couponView = findViewById(R.id.coupon_view);
        couponDivider = findViewById(R.id.coupon_bottom_divider);
        DalbenexButton startShoppingButton = findViewById(R.id.start_shopping_button);
        CountdownSliverTimerView globalBanner = findViewById(R.id.global_banner);

        // Set once from an HTML string resource; after this the cart updates only change this
        // label's visibility, never its text.
        appliedFanCashLabel.setText(HtmlUtils.fromHtml(getString(R.string.dalbenex_fan_cash_applied)));
        // ViewModelProviders.of(this) scopes the view model to this activity, so the cart state is
        // kept across configuration changes rather than rebuilt.
        viewModel = ViewModelProviders.of(this).get(CartViewModel.class);

        // The adapters and coupon listeners are built before the observers below are registered,
        // because each cart update writes straight into them.
        setupGlobalBanner(globalBanner);
        setUpRecyclerViews();
        setupCouponView();

        viewModel.getCartLiveData().observe(this, new Observer<DisplayCart>() {
            @Override
            public void onChanged(@Nullable DisplayCart displayCart) {
                if(displayCart == null){
                    return;
                }

                // A null list and an empty list are treated the same way; both count as "no items"
                // for the layout toggles below.
                final boolean hasBenchedItems = displayCart.getBenchedItems() != null && displayCart.getBenchedItems().size() > 0;
                final boolean hasItemsInCart = displayCart.getItemsInCart() != null && displayCart.getItemsInCart().size() > 0;

                finalTotalValue.setText(displayCart.getFormattedCartTotal());
                displayFreeShip = displayCart.isCartTotalGreaterThanShipThreshold();
                // The message is shown whenever the threshold is met. setCouponData, further down,
                // may hide it again if a coupon is applied.
                ViewUtils.showOrHideViews(displayFreeShip, shipFreeText, shipFreeDivider);

                if(displayFreeShip) {
                    shipFreeText.setText(displayCart.getFreeShipMessage());
                }

                // updateLayout must run before updateCartTotalViews. It first shows or hides the
                // whole totals block, and then the totals method hides any single row whose text
                // is empty. In the reverse order, the block toggle would show empty rows again.
                updateLayout(hasItemsInCart, hasBenchedItems);
                updateCartCount();
                updateCartTotalViews(displayCart, hasItemsInCart);

                // Both adapters are refreshed on every update, even if one list did not change, so
                // that in-place edits by the view model are drawn.
                updateAdapterWithDataSet(itemsInCartAdapter, displayCart.getItemsInCart());
                updateAdapterWithDataSet(itemsInBenchedAdapter, displayCart.getBenchedItems());

                final CouponData couponData = displayCart.getCouponData();
                // With no coupon data the coupon view keeps its last state, and the free-ship
                // message stays as set above.
                if (couponData != null) {
                    setCouponData(couponData);
                }

                // Only READY enables checkout. ERROR disables it and shows the snackbar, then
                // falls into default, which leaves it disabled. Any other status also leaves it
                // disabled.
                switch (displayCart.getStatus()){

                    case READY:
                        checkoutButton.setEnabled(true);
                        break;
                    case ERROR:
                        checkoutButton.setEnabled(false);
                        showErrorSnackbarOnUIThread(displayCart.getErrorMessage(), null);
                    default:
                        checkoutButton.setEnabled(false);
                        break;
                }
            }
        });

        viewModel.getNavigationLiveData().observe(this, new Observer<ObservableEventWrapper<CartNavigation>>() {
            @Override
            public void onChanged(@Nullable ObservableEventWrapper<CartNavigation> cartNavigationObservableEventWrapper) {
                if(cartNavigationObservableEventWrapper == null){
                    return;
                }

                // The wrapper hands out its content here. A null result returns early, so nothing
                // is launched for that event.
                CartNavigation cartNavigation = cartNavigationObservableEventWrapper.getContentIfNotHandled();
                if(cartNavigation == null){
                    return;
                }

                switch (cartNavigation.getAction()){
                    case GO_TO_PRODUCT:
                        // make sure the transition only happens once
                        if (!isTransitioning.getAndSet(true)) {
                            final String priceString = cartNavigation.getProductPriceString();
                            final String salePriceString = cartNavigation.getSalePriceString();
                            final String colonSeparatedValues = TrackingManager.getColonSeparatedValues(TRACKING_PRODUCT_FINDING_METHOD);
                            final long productId = cartNavigation.getProductIdTapped();
                            final String productName = cartNavigation.getProductShortName();
                            final String productImageUrl = cartNavigation.getPrimaryImageUrl();
                            // Only the image view id travels through the view model, and rows share
                            // that id, so the tapped image view kept by the item actions is used.
                            final View productImage = tappedProductImage != null ? tappedProductImage : findViewById(cartNavigation.getProductImageViewId());
                            Navigator.launchProduct(CartActivity.this, productId, productName, priceString, salePriceString, productImageUrl, productImage, false, colonSeparatedValues );
                        }
                        break;
                    case GO_TO_CHECKOUT:
                        if (!isTransitioning.getAndSet(true)) {
                            Navigator.launchChoosePayment(CartActivity.this);
                        }
                        break;
                    // Unlike the two cases above, this launch does not check or set
                    // isTransitioning.
                    case GO_TO_HOME_SCREEN:
                        Navigator.launchHome(CartActivity.this);
                        break;
                    default:
                        break;
                }
            }
        });

        // setup click listeners for buttons
        startShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onStartShoppingTapped();
            }
        });

        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onCheckoutButtonTapped();
            }
        });

        // A single listener is shared by the icon and the text so that both clear the bench the
        // same way.
        View.OnClickListener removeItemsFromBench = new View.OnClickListener() {
            @Override
            public void onClick(View v) { viewModel.removeAllItemsFromBench();}
        };
        removeAllIcon.setOnClickListener(removeItemsFromBench);
        removeAllText.setOnClickListener(removeItemsFromBench);
    }

    /**
     * Does nothing for an empty cart; in that case toggleEmptyCart has already hidden every view
     * touched here. For a non-empty cart, each row is shown with its text, or hidden when the view
     * model gives empty text for it. For example, no applied discount hides both the discount
     * label and its value.
     */
    private void updateCartTotalViews(@NonNull DisplayCart displayCart, boolean hasItemsInCart) {
        if(hasItemsInCart){
            final CharSequence merchandiseTotalText = displayCart.getFormattedMerchandiseTotal();
            showTotalValueIfValid(merchandiseLabel, merchandiseValue, merchandiseTotalText);

            final CharSequence appliedFanCash = displayCart.getFormattedAppliedFanCash();
            showTotalValueIfValid(appliedFanCashLabel, appliedFanCashValue, appliedFanCash);

            final CharSequence appliedDiscount = displayCart.getFormattedAppliedDiscount();
            showTotalValueIfValid(appliedDiscountLabel, appliedDiscountValue, appliedDiscount);

            final CharSequence earnedFanCashText = displayCart.getPotentialFanCashEarned();
            showMessageInTextViewIfValid(earnedFanCash, earnedFanCashText);

            final CharSequence derivedExclusionsMessage = displayCart.getDerivedExclusionMessage();
            showMessageInTextViewIfValid(derivedExclusionsText, derivedExclusionsMessage);
        }
    }

    @VisibleForTesting
    void showMessageInTextViewIfValid(TextView viewToShowMessageIn, CharSequence message) {
        final boolean shouldShowView = !StringUtils.isEmpty(message);
        ViewUtils.showOrHideViews(shouldShowView, viewToShowMessageIn);

        if (shouldShowView) {
            viewToShowMessageIn.setText(message);
        }
    }

    @VisibleForTesting
    void showTotalValueIfValid(TextView labelToShow, TextView valueToShow, CharSequence message) {
        final boolean shouldShowView = !StringUtils.isEmpty(message);
        ViewUtils.showOrHideViews(shouldShowView, labelToShow, valueToShow);

        if (shouldShowView) {
            valueToShow.setText(message);
        }
    }

    @VisibleForTesting
    void updateAdapterWithDataSet(@NonNull CartItemAdapter adapter, @Nullable List<DisplayCartItem> dataSet){
        if(adapter.getDataset() != dataSet){
            adapter.setDataset(dataSet);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    private void setUpRecyclerViews() {
        // A single action handler serves both adapters, so taps in the cart list and in the bench
        // list reach the view model in the same way.
        CartActivityItemActions itemActions = new CartActivityItemActions();

        // A drag direction of 0 turns dragging off. Swipes to either side are passed to the view
        // model through onSwiped.
        CartItemSwipeCallback swipeCallback = new CartItemSwipeCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
        // The swipe callback is shared, but each RecyclerView gets its own ItemTouchHelper,
        // because a helper attaches to only one RecyclerView at a time.
        ItemTouchHelper bagItemsHelper = new ItemTouchHelper(swipeCallback);
        ItemTouchHelper benchItemsHelper = new ItemTouchHelper(swipeCallback);

        itemsInCartAdapter = new CartItemAdapter(CartItemAdapter.CART_ITEM_VIEW_TYPE);
        itemsInBenchedAdapter = new CartItemAdapter(CartItemAdapter.BENCHED_ITEM_VIEW_TYPE);

        itemsInCartAdapter.setActionListener(itemActions);
        itemsInBenchedAdapter.setActionListener(itemActions);

        cartItemList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        benchedItemList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Both lists sit inside cartScrollView. With nested scrolling off, they scroll with the
        // outer view instead of on their own.
        cartItemList.setNestedScrollingEnabled(false);
        benchedItemList.setNestedScrollingEnabled(false);

        cartItemList.setAdapter(itemsInCartAdapter);
        benchedItemList.setAdapter(itemsInBenchedAdapter);
        bagItemsHelper.attachToRecyclerView(cartItemList);
        benchItemsHelper.attachToRecyclerView(benchedItemList);
    }

    private void setupCouponView(){
        couponView.setApplyCouponButtonClickListener(new CheckoutActivity.CouponClickListener() {
            @Override
            public void onClick(String couponCode, View parentView) {
                // The keyboard is hidden first, so that it does not cover the snackbar or the
                // progress dimmer that comes next.
                KeyboardUtils.hideKeyboard(CartActivity.this);
                // An empty code gives only an error snackbar. No request is sent and no tracking
                // event is logged.
                if(StringUtils.isEmpty(couponCode)){
                    showErrorSnackbar(getString(R.string.dalbenex_please_enter_coupon));
                } else {
                    // The dimmer stays up until one of the callback methods in CouponCallback
                    // hides it.
                    showOrHideDimmerWithProgressBar(true);
                    // AppliedCouponCallback adds a promotion_applied log on success. The request
                    // is made before tracking, so a tracking failure cannot stop it.
                    CheckoutFusedDataManager.getInstance().applyCoupon(couponCode, false, new AppliedCouponCallback());
                    doAddCouponTracking(couponCode);

                }
            }
        });

        couponView.setRemoveCouponOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showOrHideDimmerWithProgressBar(true);
                // Uses the plain CouponCallback, so removing a coupon refreshes the cart and hides
                // the dimmer but logs no promotion event.
                CheckoutFusedDataManager.getInstance().removeCoupon(false, new CouponCallback());
            }
        });

        couponView.setHelpIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exclusion tooltip text held by CheckoutFusedDataManager in a simple
                // dialog that closes when OK is pressed.
                new AlertDialog.Builder(CartActivity.this)
                    .setMessage(CheckoutFusedDataManager.getInstance().getSmartExclusionTooltipMessage())
                    .setPositiveButton(getString(R.string.dalbenex_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            }
        });

        couponView.setJunoMessageInfoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show() is called before the resize, so resizeAlertDialog works on a dialog that
                // is already showing.
                final AlertDialog messageAlertDialog = new AlertDialog.Builder(CartActivity.this)
                    .setMessage(viewModel.getOtherJunoMessages())
                    .show();

                ViewUtils.resizeAlertDialog(messageAlertDialog,
                    CartActivity.this.getResources().getDisplayMetrics().widthPixels,
                    1,
                    CartActivity.this.getResources().getDisplayMetrics().heightPixels,
                    JUNO_MESSAGE_DIALOG_HEIGHT);
            }
        });
    }


    /**
     * The coupon view is updated first. Then, only when the free-ship message is currently in use,
     * its visibility is decided by whether a coupon is applied.
     */
    private void setCouponData(CouponData couponData){
        final String appliedCouponCode = couponData.getAppliedCouponCode();
        couponView.setCouponData(couponData);

        if(displayFreeShip){
            toggleShowFreeShip(appliedCouponCode);
        }
    }

    private void toggleShowFreeShip(String appliedCoupon){
        // A coupon code with any non-blank text, for example "SAVE10", hides the free-ship
        // message; a blank code shows it again.
        if(!StringUtils.isBlank(appliedCoupon)) {
            ViewUtils.showOrHideViews(false, shipFreeText, shipFreeDivider);
        }else{
            ViewUtils.showOrHideViews(true, shipFreeText, shipFreeDivider);
        }
    }

    private void toggleEmptyCart(boolean hasItemsInCart){
        // The empty-cart container and the cart contents are opposite states, so exactly one of
        // the two groups is visible.
        ViewUtils.showOrHideViews(!hasItemsInCart, emptyCartContainer);
        ViewUtils.showOrHideViews(hasItemsInCart,
            cartItemList,
            cartItemsDivider,
            merchandiseValue,
            merchandiseLabel,
            appliedFanCashLabel,
            appliedFanCashValue,
            appliedDiscountLabel,
            appliedDiscountValue,
            earnedFanCash,
            derivedExclusionsText,
            totalLabel,
            finalTotalValue,
            checkoutButton,
            couponView,
            couponDivider);
    }

    private void toggleBenchedItems(boolean hasBenchedItems){
        ViewUtils.showOrHideViews(hasBenchedItems,
            benchedItemsTopDivider,
            benchedItemsTitle,
            removeAllIcon,
            removeAllText,
            removeAllBottomDivider,
            benchedItemList);
    }

    @VisibleForTesting
    void updateLayout(boolean hasItemsInCart, boolean hasBenchedItems){
        toggleBenchedItems(hasBenchedItems);
        toggleEmptyCart(hasItemsInCart);

        // The single & on the two negations is true only when both lists are empty, so that the
        // scroll view fills the screen and the empty-cart container can be centered.
        cartScrollView.setFillViewport((!hasItemsInCart) & (!hasBenchedItems));
        // The cast requires cartLayout's parent to be a FrameLayout; any other parent type would
        // throw a ClassCastException here.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cartLayout.getLayoutParams();

        if(!hasItemsInCart && !hasBenchedItems) {
            lp.gravity = Gravity.CENTER;
            cartScrollView.setBackgroundColor(ContextCompat.getColor(this, R.color.dalbenex_white));
        } else {
            lp.gravity = Gravity.TOP;
            cartScrollView.setBackgroundColor(ContextCompat.getColor(this, R.color.dalbenex_default_background));
        }
        // Setting the params again is what applies the changed gravity; changing the field alone
        // does not request a new layout.
        cartLayout.setLayoutParams(lp);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds a link-style tracking event for the coupon code that was entered. Any exception while
     * building or sending it is logged at verbose level and swallowed, so tracking never gets in
     * the way of the coupon flow.
     */
    private void doAddCouponTracking(String couponCode) {
        try {
            OmnitureEvent trackEvent = new OmnitureEvent(this);

            trackEvent.setPageName("Coupon Code Entry");
            trackEvent.setPageType("action");
            trackEvent.setClickInteraction("Coupon Code Entry");
            trackEvent.setAction("Coupon Code Entry");
            trackEvent.setPe("lnk_o");
            trackEvent.setPev2("Coupon Code Entry");
            trackEvent.setPromotionalCode(couponCode);

            TrackingManager.track(trackEvent);
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    /**
     * Passes swipes to the view model. Reordering is refused because onMove always returns false.
     */
    private class CartItemSwipeCallback extends ItemTouchHelper.SimpleCallback {

        CartItemSwipeCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
             // Only CartItemViewHolder rows are passed on; swipes on any other holder type are
             // ignored here.
             if(viewHolder instanceof CartItemAdapter.CartItemViewHolder){
                 viewModel.onItemSwiped((CartItemAdapter.CartItemViewHolder)viewHolder);
             }
        }
    }

    /**
     * Turns adapter row events into view model calls. The only state it changes in the activity is
     * tappedProductImage.
     */
    private class CartActivityItemActions implements CartItemAdapter.CartItemActions{

        @Override
        public void onRemoveTapped(DisplayCartItem clickedItem) {
            viewModel.onRemoveTapped(clickedItem);
        }

        @Override
        public void onNewQuantitySelected(DisplayCartItem clickedItem, int newQuantity) {
            viewModel.onNewQuantitySelected(clickedItem, newQuantity);
        }

        @Override
        public void onNewSizeSelected(DisplayCartItem clickedItem, int newSize) {
            viewModel.onSizeSelected(clickedItem, newSize);
        }

        @Override
        public void onProductTapped(DisplayCartItem clickedItem, ImageView productImage) {
            // This must be stored before the view model call, because the navigation event it
            // leads to reads this field to pick the view used for the launch.
            tappedProductImage = productImage;
            viewModel.onProductTapped(clickedItem, productImage.getId());
        }

        @Override
        public void onAddBenchedItemToCart(DisplayCartItem clickedItem) {
            viewModel.onAddBenchedToCartTapped(clickedItem);
        }
    }

    /**
     * Runs all of CouponCallback's success handling first, then logs promotion_applied, which
     * happens only after an apply succeeds.
     */
    class AppliedCouponCallback extends CouponCallback {
        @Override
        public void onBackgroundTasksComplete(@Nullable MapiCheckoutInformation message) {
            super.onBackgroundTasksComplete(message);
            new FirebaseLogHelper(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.promotion_applied).doLogging();
        }
    }

    /**
     * Shared by coupon apply and coupon remove. Both paths ask for a fresh cart and hide the
     * dimmer; errors also show an alert dialog.
     */
    class CouponCallback extends DataManagerCallback<MapiCheckoutInformation> {

        @Override
        public void onBackgroundTasksComplete(@Nullable MapiCheckoutInformation message) {
            // The refetch is started on the thread that delivers the callback. Only the dimmer
            // change is posted to the UI thread.
            viewModel.fetchLatestCart();
            ThreadUtils.runOnUiThread(CartActivity.this, new Runnable() {
                @Override
                public void run() {
                    // Skipped while the activity is finishing, so views are not touched on a
                    // screen that is going away.
                    if (!isFinishing()) {
                        showOrHideDimmerWithProgressBar(false);
                    }
                }
            });
        }

        @Override
        public void onError(final String errorMessage, RetryOnErrorCallback callback) {
            ThreadUtils.runOnUiThread(CartActivity.this, new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // Here the refetch runs inside the UI-thread runnable and only when the
                        // activity is not finishing, so the coupon view and totals go back to the
                        // server's state after a failed change.
                        viewModel.fetchLatestCart();
                        showOrHideDimmerWithProgressBar(false);
                        // The dialog can be cancelled and has a single OK button that closes it.
                        // The error message from the data manager is shown as it is.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                        builder.setMessage(errorMessage)
                            .setTitle(R.string.dalbenex_error)
                            .setCancelable(true)
                            .setNeutralButton(R.string.dalbenex_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                    }
                }
            });
        }
    }
}
