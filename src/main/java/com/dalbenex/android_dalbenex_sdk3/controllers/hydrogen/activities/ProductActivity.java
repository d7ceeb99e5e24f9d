/*
 * Shows the detail screen for one product. It takes a product id, cached image url, name and
 * exclusions from the launch intent or from saved state, shows the cached name and image at once,
 * then asks MiscFusedDataManager for the product and redraws every section through updateUI as
 * initial and background data arrive. Tapping a color swatch reloads another product id with
 * isMutating true. That clears the selected item and leaves brand, description and related
 * products alone. The add-to-cart button either opens the customize dialog or adds the chosen
 * item, with a fly-to-cart animation. selectedItem, colorSwatchList and customOptionParams are
 * shared by these paths and written in onSaveInstanceState.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.SharedElementCallback;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.ImageSliderAdapter;
import com.dalbenex.android_dalbenex_sdk3.adapters.RelatedProductAdapter;
import com.dalbenex.android_dalbenex_sdk3.callbacks.DalbenexCountdownTimerMessageRetriever;
import com.dalbenex.android_dalbenex_sdk3.callbacks.ShowMessageOnTickUntilEnd;
import com.dalbenex.android_dalbenex_sdk3.callbacks.TimerCallback;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments.DalbenexCustomizeDialog;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments.DalbenexWebViewDialog;
import com.dalbenex.android_dalbenex_sdk3.converters.CartModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.ColorSwatch;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CountdownSliverBannerInformation;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomOption;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SizeChart;
import com.dalbenex.android_dalbenex_sdk3.listeners.DalbenexAnimatorListener;
import com.dalbenex.android_dalbenex_sdk3.listeners.DalbenexTransitionListener;
import com.dalbenex.android_dalbenex_sdk3.listeners.OnProductItemClickListener;
import com.dalbenex.android_dalbenex_sdk3.managers.Cart;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FacebookAnalyticsManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.FacebookAnalyticsWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.FusedCartManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.GlobalSliverBannerFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.ProductFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.MapiErrorCode;
import com.dalbenex.android_dalbenex_sdk3.networking.models.CustomOptionParam;
import com.dalbenex.android_dalbenex_sdk3.tracking.FirebaseLogHelper;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexFlowLayout;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexSliderView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexSquareViewPager;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.CountdownSliverTimerView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.DalbenexColorSwatchView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.DalbenexCountdownView;
import com.dalbenex.android_dalbenex_sdk3.utils.AnimationUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexColorParser;
import com.dalbenex.android_dalbenex_sdk3.utils.HtmlUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.PDPPriceFormatter;
import com.dalbenex.android_dalbenex_sdk3.utils.ProductViewUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements CustomizeDialogListener so the customize dialog can hand the chosen item and options
 * back through onSaveCustomization. The activity sets itself as that listener both when it opens
 * the dialog and when it is recreated with the dialog still attached.
 */
public class ProductActivity extends BaseDalbenexActivity implements DalbenexCustomizeDialog.CustomizeDialogListener {

    private static final String TAG = "ProductActivity";

    /**
     * Used both to show the customize dialog and to find it again in the fragment manager after
     * recreation, so both uses must keep the same value.
     */
    private static final String DIALOG_TAG = "CustomizeDialog";
    private static final String SIZE_INFORMATION_TAG = "size_information_tag";
    private static final String SHIPPING_INFORMATION_TAG = "shipping_information_tag";

    /**
     * Alpha levels for the two vibrancy banner views. ALPHA_TRANSPARENT is the resting alpha of
     * the full-width banner while it floats over the content.
     */
    private static final float ALPHA_INVISIBLE = 0.0f;
    private static final float ALPHA_VISIBLE = 1.0f;
    private static final float ALPHA_TRANSPARENT = 0.8f;
    /**
     * Relative size given to the newline after each bullet, so the gap between bullets is 0.4 of a
     * normal text line.
     */
    private static final float BULLET_VERTICAL_SPACING = .4f;
    /**
     * Scale values for the add-to-cart animation: the pager pulses to 1.2 and back to 1.0, and the
     * flying copy shrinks from 1.0 to 0.1.
     */
    private static final float IMAGE_SCALE_DOWN = .1f;
    private static final float IMAGE_SCALE_UP = 1.2f;
    private static final float IMAGE_NON_SCALE = 1.0f;
    /**
     * Both durations are in milliseconds, as passed to the animators.
     */
    private static final int IMAGE_ANIMATION_DURATION = 200;
    private static final int VIBRANCY_ANIMATION_DURATION = 500;
    /**
     * Column count of the related products grid.
     */
    private static final int MAX_RELATED_PRODUCT_WIDTH = 2;
    /**
     * Lowercase substring that marks the product-level stock status text as out of stock;
     * isProductInStock lowercases the status before it checks for it.
     */
    private static final String OUT_OF_STOCK_INDICATOR = "out";
    // Product ids at or above this value can't be shown on this screen
    private static final long CONFIGURATOR_PRODUCT_ID = 1000000000;

    private View specialShippingDivider, sizeInformationDivider, topSellerDivider, descriptionDivider, addToCartDivider, shippingBottomDivider;
    private ConstraintLayout productContainer;
    private RelativeLayout productMainLayout;
    private LinearLayout optionContainer, productBottomContainer;
    private NestedScrollView productScrollView;
    private List<ColorSwatch> colorSwatchList = new ArrayList<>();
    private RecyclerView relatedProductRecyclerView;
    private TextView bullets, viewMore, viewLess, description, relatedProductTitle, sizeInformation, stockStatusEndDivider;
    private String inboundTrackingProductFindingMethod;
    private DalbenexCountdownView freeShipText;
    private DalbenexButton addToCartButton;
    private DalbenexStyledTextView productName, productBrand, productRetailPrice, productSalePrice, productDiscountPrice,
            stockStatus, shippingInformation, shippingReturnDetails, detailsTitle, specialShippingTitle, specialShippingMessage,
            topSellerMessage, buyMoreSaveMoreMessage, vibrancySignal, vibrancyText, vibrancyTextFullWidth, seeShippingOption;
    private SizeChart sizeChart;
    /**
     * Starts empty and is overwritten by setupStockStatusAndShippingInformation. The see-shipping
     * link opens its dialog only while this holds a non-empty url.
     */
    private String shippingInformationUrl = "";
    private DalbenexSliderView imageSlider;
    private ImageView animationView;
    private ImageSliderAdapter imageSliderAdapter;
    /**
     * Thumbnail-sized url built from the launch image. setupImageSlider compares the adapter's
     * only image with it to tell when that placeholder still has to be replaced by the real
     * product images.
     */
    private String cachedImageUrl = "";
    /**
     * True while the slider is moved into the full-screen position; taps and the back button both
     * use it to decide which way to toggle.
     */
    private boolean isImageZoom = false;
    /**
     * Set in updateUI from the product's custom option list. It switches the button label to the
     * customize text and forces validateAddToCart to go through the dialog.
     */
    private boolean hasCustomOptions = false;
    private DalbenexFlowLayout swatchContainer;
    private RelatedProductAdapter relatedProductsAdapter;
    private DalbenexWebViewDialog sizeChartDialog;
    /**
     * Blocks a second customize dialog while one is open; onSaveCustomization resets it.
     */
    private boolean isDialogOpened = false;
    /**
     * Atomic because the transition listener and data callbacks both touch it. It starts as the
     * launch intent's animation extra, or true after recreation, and becomes true when the shared
     * element transition ends. updateUI fills the slider only once it is true, and back presses
     * are ignored until then.
     */
    private AtomicBoolean isEnterTransitionEnd = new AtomicBoolean(false);
    /**
     * Records that the slider has received product images for the current product, so the
     * transition end does not fill it a second time after updateUI already did.
     */
    private boolean isSetupImageDone = false;
    /**
     * True after recreation from saved state. updateUI then fills images at once, and
     * setUpColorSwatches keeps the restored swatch list instead of merging from the product.
     */
    private boolean isReinitialize = false;
    /**
     * Cleared when an add starts and set when the fly-to-cart animation finishes (or is skipped).
     * The cart callback refreshes the badge only when this is already true; otherwise the
     * animation end does it.
     */
    private boolean isAddToCartAnimationDone = false;
    /** Held here: the cart manager holds its listener weakly, and the add reports back to it. */
    private Cart.CartCallbacks cartCallbacks;
    /**
     * Current banner state for the scroll listener. NONE makes the listener return at once, so
     * scrolling has no effect when no banner message exists.
     */
    private int vibrancyViewState = VibrancyViewState.NONE;

    /*****************
     * Activity Data *
     *****************/

    private Item selectedItem;
    /**
     * Null until the first product data arrives. Most setup methods read it without a null check
     * and are only reached through updateUI, which returns early while it is null.
     */
    private Product product;
    /**
     * Options chosen in the customize dialog. They are sent with each cart add and saved across
     * recreation.
     */
    private List<CustomOptionParam> customOptionParams;
    private long productId;
    private String imageUrl, name;
    /**
     * Null when no value is known. Bundles and intent extras carry it as an int, with
     * Integer.MIN_VALUE standing for null.
     */
    private Integer derivedExclusions;

    /**
     * Kept only in source, so it serves as a lint check on int arguments and leaves nothing at
     * runtime. The scroll listener moves between WRAP_CONTENT_WIDTH, MATCH_PARENT_WIDTH and HIDDEN
     * one step at a time; NONE means no banner.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VibrancyViewState.NONE, VibrancyViewState.WRAP_CONTENT_WIDTH, VibrancyViewState.MATCH_PARENT_WIDTH, VibrancyViewState.HIDDEN })
    public @interface VibrancyViewState {
        int NONE = 0;
        int WRAP_CONTENT_WIDTH = 1;
        int MATCH_PARENT_WIDTH = 2;
        int HIDDEN = 3;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActivityLayout(R.layout.dalbenex_product_detail_layout);
        getToolbar().setTitle(getString(R.string.dalbenex_product_activity));

        productMainLayout = findViewById(R.id.product_main_layout);
        productContainer = findViewById(R.id.product_detail_container);

        // Inflated without a parent and inserted as child 0 of the constraint container.
        // toggleImageSliderFullScreen later moves this same view between that container and the
        // main layout.
        imageSlider = (DalbenexSliderView) getLayoutInflater().inflate(R.layout.dalbenex_layout_image_slider, null);
        productContainer.addView(imageSlider, 0);

        animationView = findViewById(R.id.animation_view);
        productBottomContainer = findViewById(R.id.bottom_container);
        productScrollView = findViewById(R.id.product_scroll_view);
        optionContainer = findViewById(R.id.option_container);
        swatchContainer = findViewById(R.id.color_swatch_container);
        relatedProductRecyclerView = findViewById(R.id.related_product_container);
        addToCartDivider = findViewById(R.id.add_to_cart_top_divider);
        addToCartButton = findViewById(R.id.add_to_cart_button);
        shippingReturnDetails = findViewById(R.id.shipping_return_details);
        TextView productNotAvailable = findViewById(R.id.product_not_available);
        productName = findViewById(R.id.product_name);
        productBrand = findViewById(R.id.product_brand);
        productRetailPrice = findViewById(R.id.product_price);
        productSalePrice = findViewById(R.id.product_sale_price);
        productDiscountPrice = findViewById(R.id.product_derived_exclusions_strikethrough_price);
        vibrancySignal = findViewById(R.id.vibrancy_signal);
        buyMoreSaveMoreMessage = findViewById(R.id.product_buy_more_save_more);
        stockStatus = findViewById(R.id.stock_status);
        freeShipText = findViewById(R.id.free_ship_message);
        shippingInformation = findViewById(R.id.shipping_message);
        specialShippingTitle = findViewById(R.id.special_shipping_title);
        specialShippingMessage = findViewById(R.id.special_shipping_message);
        specialShippingDivider = findViewById(R.id.special_shipping_message_bottom_divider);
        bullets = findViewById(R.id.bullets);
        description = findViewById(R.id.description);
        relatedProductTitle = findViewById(R.id.related_product_title);
        sizeInformation = findViewById(R.id.size_information);
        sizeInformationDivider = findViewById(R.id.size_information_bottom_divider);
        shippingBottomDivider = findViewById(R.id.shipping_information_bottom_divider);
        descriptionDivider = findViewById(R.id.description_bottom_divider);
        ImageButton shareButton = findViewById(R.id.share);
        detailsTitle = findViewById(R.id.details_title);
        stockStatusEndDivider = findViewById(R.id.stock_status_end_divider);
        topSellerMessage = findViewById(R.id.top_seller_message);
        topSellerDivider = findViewById(R.id.top_seller_bottom_divider);
        vibrancyText = findViewById(R.id.vibrancy);
        vibrancyTextFullWidth = findViewById(R.id.vibrancy_full_width);
        viewMore = findViewById(R.id.view_description);
        viewLess = findViewById(R.id.view_less_description);
        relatedProductTitle = findViewById(R.id.related_product_title);
        seeShippingOption = findViewById(R.id.shipping_option_text);
        sizeInformation = findViewById(R.id.size_information);
        CountdownSliverTimerView globalBanner = findViewById(R.id.global_banner);

        // A two-column grid; the variable is typed as LinearLayoutManager, which GridLayoutManager
        // extends.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, MAX_RELATED_PRODUCT_WIDTH);
        relatedProductRecyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the grid scrolls together with the outer NestedScrollView
        // instead of on its own.
        relatedProductRecyclerView.setNestedScrollingEnabled(false);

        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAddToCart();
            }
        });
        // OR-ing the flag keeps any paint flags already set and adds underlining to the
        // link-styled text.
        seeShippingOption.setPaintFlags(seeShippingOption.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        seeShippingOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(shippingInformationUrl)) {
                    DalbenexWebViewDialog.newInstanceFromWebUrl(shippingInformationUrl, null)
                            .show(getSupportFragmentManager(), SHIPPING_INFORMATION_TAG);
                }
            }
        });
        sizeInformation.setPaintFlags(sizeInformation.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        sizeInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSizeCharts();
            }
        });
        // The second value, i1, is the new vertical scroll offset. Because the checks are chained
        // with else-if, each event moves at most one step. Example with banner top 400 and related
        // title top 1500: scrolling to 450 goes WRAP to MATCH, 1600 goes MATCH to HIDDEN, back to
        // 1200 goes HIDDEN to MATCH, and 300 goes MATCH to WRAP. A fling from 0 straight to 1600
        // reaches only MATCH on that event and HIDDEN on the next one.
        productScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int i, int i1, int i2, int i3) {
                if (vibrancyViewState == VibrancyViewState.NONE) { return; }

                if (vibrancyViewState == VibrancyViewState.WRAP_CONTENT_WIDTH
                        && i1 >= vibrancyText.getTop()) {
                    animateVibrancySignalFromWrapContentToMatchParent();
                    vibrancyViewState = VibrancyViewState.MATCH_PARENT_WIDTH;
                } else if (vibrancyViewState == VibrancyViewState.MATCH_PARENT_WIDTH
                        && i1 >= relatedProductTitle.getTop()) {
                    animateVibrancySignalFromMatchParentToHidden();
                    vibrancyViewState = VibrancyViewState.HIDDEN;
                } else if (vibrancyViewState == VibrancyViewState.HIDDEN
                        && i1 <= relatedProductTitle.getTop()) {
                    animateVibrancySignalFromHiddenToMatchParent();
                    vibrancyViewState = VibrancyViewState.MATCH_PARENT_WIDTH;
                } else if (vibrancyViewState == VibrancyViewState.MATCH_PARENT_WIDTH
                        && i1 <= vibrancyText.getTop()) {
                    animateVibrancySignalFromMatchParentToWrapContent();
                    vibrancyViewState = VibrancyViewState.WRAP_CONTENT_WIDTH;
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the loaded product; taps before data arrives, or with a blank web
                // url, do nothing.
                if (product != null && !StringUtils.isBlank(product.getWebURL())) {
                    Navigator.launchShareProductUrlIntent(ProductActivity.this, product.getWebURL());
                }
            }
        });

        // Recreated activity: the state comes from onSaveInstanceState rather than the intent.
        if (savedInstanceState != null) {
            isReinitialize = true;
            long[] colorSwatchIdList;
            // Activity was recreated for some reason
            long savedItemId = savedInstanceState.getLong("SELECTED_ITEM_ID");
            // 0 is what onSaveInstanceState writes when no item was selected, so it leaves
            // selectedItem null.
            if (savedItemId != 0) {
                selectedItem = MiscFusedDataManager.getInstance().getProductItem(savedItemId);
            }
            colorSwatchIdList = savedInstanceState.getLongArray("COLOR_SWATCH_ID_LIST");
            // Swatches are rebuilt from their saved ids, in saved order, so the current product's
            // swatch stays first.
            colorSwatchList = MiscFusedDataManager.getInstance().getColorSwatchesFromIds(colorSwatchIdList);
            customOptionParams = savedInstanceState.getParcelableArrayList("CUSTOM_OPTION_PARAMS");
            productId = savedInstanceState.getLong("PRODUCT_ID");
            imageUrl = savedInstanceState.getString("PRODUCT_IMAGE_URL");
            name = savedInstanceState.getString("PRODUCT_SHORT_NAME");
            int derivedExclusionsInt = savedInstanceState.getInt("PRODUCT_DERIVED_EXCLUSIONS", Integer.MIN_VALUE);

            // A recreated activity plays no shared element enter transition, so nothing would ever
            // set this flag otherwise.
            isEnterTransitionEnd.set(true);

            // A customize dialog that survived recreation is found by its tag and pointed at this
            // new activity, so its result still reaches onSaveCustomization.
            DalbenexCustomizeDialog existingDialog = (DalbenexCustomizeDialog) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
            if (existingDialog != null) {
                existingDialog.setSubmitDialogListener(this);
            }

            // Turns the Integer.MIN_VALUE marker back into null.
            derivedExclusions = derivedExclusionsInt != Integer.MIN_VALUE ?
                    derivedExclusionsInt : null;
        } else if (getIntent() != null) {
            productId = getIntent().getLongExtra("PRODUCT_ID", 0);
            imageUrl = getIntent().getStringExtra("PRODUCT_IMAGE_URL");
            name = getIntent().getStringExtra("PRODUCT_SHORT_NAME");
            int derivedExclusionsInt = getIntent().getIntExtra("PRODUCT_DERIVED_EXCLUSIONS", Integer.MIN_VALUE);

            // Set from the launch intent's animation extra, which defaults to false when absent.
            isEnterTransitionEnd.set(getIntent().getBooleanExtra("PRODUCT_ACTIVITY_HAS_ANIMATION", false));
            inboundTrackingProductFindingMethod = getIntent().getStringExtra("TRACKING_PRODUCT_FINDING_METHOD");

            derivedExclusions = derivedExclusionsInt != Integer.MIN_VALUE ?
                    derivedExclusionsInt : null;
        }

        // Id 0 means no id was supplied, and ids at or above CONFIGURATOR_PRODUCT_ID are refused.
        // Either way the not-available text replaces the content and onCreate returns before the
        // transition is postponed or any data is requested.
        if (productId == 0 || productId >= CONFIGURATOR_PRODUCT_ID) {
            productNotAvailable.setVisibility(View.VISIBLE);
            productContainer.setVisibility(View.GONE);
            return;
        }

        setupGlobalBanner(globalBanner);

        // Records the id with the data manager before loading starts.
        MiscFusedDataManager.getInstance().saveViewedProduct(productId);

        // The enter transition waits until the slider adapter reports through onImagePreload that
        // its first image is ready.
        postponeEnterTransition();

        // Cached name and image go in first, so the transition has something to animate while the
        // product request runs.
        initProductFromCachedData(imageUrl, name);
        getProductAndUpdateUI(productId, false);
    }

    @Override
    protected void setupEnterTransition() {
        getWindow().getSharedElementEnterTransition().addListener(new DalbenexTransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                if (doesProductBottomContainerCoverProductImage()) {
                    // Hide the bottom container while the transition runs
                    ViewUtils.showOrHideViews(false, productBottomContainer);
                }
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                isEnterTransitionEnd.set(true);
                // Data can arrive before the transition ends. updateUI skips the slider in that
                // case, so it is filled here exactly once.
                if (!isSetupImageDone && product != null) {
                    isSetupImageDone = true;
                    setupImageSlider();
                }
                if (doesProductBottomContainerCoverProductImage()) {
                    ViewUtils.showOrHideViews(true, productBottomContainer);
                }
                removeCallback();
            }

            @Override
            public void removeCallback() {
                getWindow().getSharedElementEnterTransition().removeListener(this);
                setEnterSharedElementCallback((SharedElementCallback) null);
            }
        });
    }

    /**
     * Initializes the product activity from view data or some cached data.  Note that this data
     * must be immediate since this call occurs before the enter transition starts.
     * @param imageUrl Url of the image used to launch the transition
     * @param name Name of the product
     */
    private void initProductFromCachedData(String imageUrl, String name) {
        setupProductName(name);
        initImageSlider(imageUrl);

        // Starts with an empty list; setupRelatedProducts fills it once the product loads.
        relatedProductsAdapter = new RelatedProductAdapter(new ArrayList<Product>(),
                new RelatedProductAdapter.RelatedProductListener() {
                    @Override
                    public void onProductSelected(final Product product, final View imageView) {
                        // isTransitioning is read and set in one step, so rapid double taps cannot
                        // launch two product screens.
                        if (!isTransitioning.getAndSet(true)) {
                            String prop3 = TrackingManager.getColonSeparatedValues("pdp");

                            // Each pair links a view on this screen to a transition name, so the
                            // next product screen can animate its image, divider, button and
                            // bottom area out of these views.
                            Pair<View, String> imagePair = Pair.create(
                                    imageView, getString(R.string.dalbenex_transition_product_image_view));
                            Pair<View, String> dividerPair = Pair.create(
                                    addToCartDivider, getString(R.string.dalbenex_transition_add_to_cart_divider));
                            Pair<View, String> buttonPair = Pair.create(
                                    addToCartButton, getString(R.string.dalbenex_transition_add_to_cart_button));
                            Pair<View, String> buttonBottomPair = Pair.create(productBottomContainer,
                                    getString(R.string.dalbenex_transition_product_bottom));

                            doRelatedProductFireBaseTracking();

                            // The related product's retail and sale prices are turned into strings
                            // here, so both must be non-null for the launch to go ahead.
                            Navigator.launchProduct(ProductActivity.this, product.getProductId(), product.getShortName(),
                                    product.getRetailPrice().toString(), product.getSalePrice().toString(), null,
                                    product.getPrimaryImageUrl(), true, true, prop3,
                                    imageView, imagePair, dividerPair, buttonPair, buttonBottomPair);
                        }
                    }
                });
        relatedProductRecyclerView.setAdapter(relatedProductsAdapter);
    }

    /**
     * Set up image slider with url.
     * @param imageUrl The image url that will be used for {@link ImageSliderAdapter}
     */
    private void initImageSlider(String imageUrl) {
        if (!StringUtils.isEmpty(imageUrl)) {
            final int imageSize = ImageUtils.getImageWidthForThumbnailInPixels(this);
            cachedImageUrl = ImageUtils.getImageUrlWithHeightAndWidth(imageUrl, imageSize, imageSize);
        }

        imageSliderAdapter = new ImageSliderAdapter(this,
                cachedImageUrl , new ImageSliderAdapter.OnProductImageListener() {
            @Override
            public void onProductImageTapped(String imageUrl) {
                // A tap opens full screen only from the normal layout; leaving full screen goes
                // through the exit listener or back.
                if (!isImageZoom) {
                    toggleImageSliderFullScreen();
                }
            }

            @Override
            public void onImagePreload() {
                // Resumes the enter transition that onCreate postponed, once the first image can
                // be drawn.
                startPostponedEnterTransition();
            }
        });

        imageSlider.setAdapter(imageSliderAdapter);
        imageSlider.setExitFullScreenListener(new DalbenexSliderView.ExitFullScreenListener() {
            @Override
            public void onExit() {
                if (isImageZoom) {
                    toggleImageSliderFullScreen();
                }
            }
        });
    }

    /**
     * Calculates if the product bottom container has moved up enough to cover the product image
     * @return True if the product bottom container covers the image
     */
    private boolean doesProductBottomContainerCoverProductImage() {
        return ViewUtils.getRelativeY(productBottomContainer, productMainLayout)
                < ViewUtils.getRelativeY(imageSlider, productMainLayout) + imageSlider.getMeasuredHeight();
    }

    /**
     *
     * @param productId Id of the product to get and update ui
     * @param isMutating True if this is from a color change. False otherwise.
     */
    private void getProductAndUpdateUI(final long productId, final boolean isMutating) {
        isSetupImageDone = false;

        this.productId = productId;
        ProductFusedDataManager.getInstance().getProduct(productId, false, new DataManagerCallback<Product>() {
            @Override
            public void onBackgroundTasksComplete(Product data) {
            }

            @Override
            public void onError(String reason, @Nullable RetryOnErrorCallback retryRequest) {
            }
        });

        MiscFusedDataManager.getInstance().getProduct(productId, false, new DataManagerCallback<Product>() {
            @Override
            public void onInitialData(final Product data) {
                super.onInitialData(data);
                // Null initial data is ignored, so the screen keeps its cached name and image
                // until the background result.
                if (data != null) {
                    ThreadUtils.runOnUiThread(ProductActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            product = data;
                            updateBasicProductData(product);
                            updateUI(isMutating);
                        }
                    });
                }
            }

            @Override
            public void onBackgroundTasksComplete(final Product data) {
                ThreadUtils.runOnUiThread(ProductActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            product = data;
                            updateBasicProductData(product);
                            updateUI(isMutating);
                        }
                        // Page-view tracking runs even when background data is null;
                        // doPageViewTracking copes with a null product itself.
                        doPageViewTracking();
                    }
                });
            }

            @Override
            public void onError(String reason, RetryOnErrorCallback retryRequest) {
                showErrorSnackbarOnUIThread(reason, retryRequest);
            }
        });

        updateUI(isMutating);
    }

    /**
     * Copies the basic product fields (id, image url, name, exclusions) from the given product
     * @param product The product with newly updated data
     */
    private void updateBasicProductData(Product product) {
        // These are the fields onSaveInstanceState writes, so after a swatch tap a recreated
        // screen reloads the swatch's product rather than the launch one.
        productId = product.getProductId();
        imageUrl = product.getPrimaryImageUrl();
        name = product.getShortName();
        derivedExclusions = product.getDerivedExclusions();
    }

    /**
     *
     * @param isMutating True if this is from a color change. False otherwise.
     */
    private void updateUI(boolean isMutating) {
        // Nothing to draw until a product has loaded.
        if (product == null) {
            return;
        }

        // A color change clears the size selection, because items belong to the previous product.
        // It also shows the new name and rebuilds the slider with the cached placeholder, which
        // the next step replaces.
        if (isMutating) {
            selectedItem = null;
            setupProductName(product.getShortName());
            initImageSlider(null);
        }

        // While an enter transition is still running, the slider is left alone and the transition
        // end fills it instead.
        if (isEnterTransitionEnd.get() || isReinitialize || isMutating) {
            isSetupImageDone = true;
            setupImageSlider();
        }

        // A null or empty option list counts as no custom options.
        hasCustomOptions = product.getCustomOptions() != null && product.getCustomOptions().size() > 0;

        if (hasCustomOptions) {
            addToCartButton.setText(getString(R.string.dalbenex_customize));
        } else {
            addToCartButton.setText(getString(R.string.dalbenex_add_to_cart));
        }

        // The size-chart link and its divider appear only when the product has a size chart key.
        boolean shouldShowSizeChart = !StringUtils.isEmpty(product.getSizeChartKey());
        ViewUtils.showOrHideViews(shouldShowSizeChart, sizeInformation, sizeInformationDivider);

        setupProductName(product.getShortName());
        setupProductPrice();
        setupFreeShipMessageArea();
        setUpColorSwatches(isMutating);
        setupSizes();
        setupBuyMoreSaveMoreMessageIfNeeded();
        // The vibrancy message depends on whether the selected item is a smart exclusion; with no
        // selection it uses false.
        setupVibrancyMessage(selectedItem != null && selectedItem.isSmartExclusion());
        setupSpecialShippingMessageArea();
        setupShippingDetails();
        setupTopSeller();
        setupStockStatusAndShippingInformation();
        toggleAddToCartButton();

        // Don't update these when just changing colors
        if (!isMutating) {
            // These sections stay as they were on a color change.
            setupBrand();
            setupDescription();
            setupRelatedProducts();
        }
    }

    private void setupFreeShipMessageArea() {
        // The site's Gtgt setting picks which of the two free-ship renderings fills the same view.
        if (SiteSettingsFusedDataManager.getInstance().getIsGtgtEnabled()) {
            setupGtGtFreeShip();
        } else {
            setupFreeShipMessage();
        }
    }

    /**
     * Builds the free-ship text from the product and the current cart total; a blank result hides
     * the view and stops. Otherwise it asks the sliver banner manager. Countdown data installs a
     * tick listener that shows the banner message until the end time, while the no-timer path
     * shows the plain HTML message in the free-ship color.
     */
    private void setupFreeShipMessage() {
        BigDecimal cartTotal = FusedCartManager.getInstance().getCartTotal();
        final String freeShipMessage = MiscFusedDataManager.getFreeShipMessagePDP(product, cartTotal);
        boolean showFreeShipMessage = !StringUtils.isBlank(freeShipMessage);

        ViewUtils.showOrHideViews(showFreeShipMessage, freeShipText);

        if (!showFreeShipMessage) {
            return;
        }
        GlobalSliverBannerFusedDataManager.getInstance().getSliverBanner(false, new TimerCallback() {
            @Override
            public void hasValidData(final CountdownSliverBannerInformation data) {
                // The banner callback is posted to the UI thread before any view is touched.
                ThreadUtils.runOnUiThread(ProductActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        DalbenexCountdownTimerMessageRetriever messageRetriever =
                                DalbenexCountdownTimerMessageRetriever.getProductMessageRetrieverForData(data);

                        freeShipText.setOnChronometerTickListener(new ShowMessageOnTickUntilEnd(messageRetriever, data.getEndTimeUtcMs()));

                        freeShipText.setText(messageRetriever.getMessage());
                        freeShipText.startTimerIfDataSays(data);
                    }
                });
            }
            @Override
            public void showMessageWithoutTimer() {
                ThreadUtils.runOnUiThread(ProductActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        freeShipText.setText(HtmlUtils.fromHtml(freeShipMessage));
                        freeShipText.setTextColor(getResources().getColor(R.color.dalbenex_free_ship_color));
                    }
                });
            }
        });
    }

    private void setupGtGtFreeShip() {

        freeShipText.setCompoundDrawables(null, null, null, null);

        ViewUtils.showOrHideViews(true, freeShipText);

        final SiteSettingsFusedDataManager siteSettingsFusedDataManager = SiteSettingsFusedDataManager.getInstance();
        if (product.getIsGtgt()) {
            SpannableStringBuilder buttonText = getGtgtMessageWithLink(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    final String dialogTitle = getString(R.string.dalbenex_offer_terms);
                    DalbenexWebViewDialog.newInstanceFromWebUrl("https://" + siteSettingsFusedDataManager.getGtgtTermsAndExclusionsLink(),
                            dialogTitle).show(getSupportFragmentManager(), dialogTitle);
                }
            });

            freeShipText.setText(buttonText);
            // Without LinkMovementMethod the ClickableSpan would get no taps.
            freeShipText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            String message = siteSettingsFusedDataManager.getGtgtIneligibleProductMessage();
            freeShipText.setText(message);
        }
    }

    /**
     * The clickable span starts one character past the success message, skipping the added space,
     * and runs to the end. Example: a 10-character message and 15-character link text give length
     * 26 and a span over 11 to 26.
     */
    private SpannableStringBuilder getGtgtMessageWithLink(ClickableSpan clickableSpan) {
        String successMessage = SiteSettingsFusedDataManager.getInstance().getGtgtSuccessMessageTop();
        SpannableStringBuilder builder = new SpannableStringBuilder(successMessage);
        builder.append(" ");
        builder.append(getString(R.string.dalbenex_see_offer_terms));
        builder.setSpan(clickableSpan, successMessage.length() + 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Expects product to be non-null. It uses the alternate images, or the primary image alone
     * when there are none. The adapter is refilled when the image count differs, or when its
     * single image is still the cached thumbnail. Example: the placeholder is the only image and
     * the product has one primary image, so the counts match at 1, but the url equals
     * cachedImageUrl and the list is replaced.
     */
    private void setupImageSlider() {
        int currentImageCount = imageSliderAdapter == null ? 0 : imageSliderAdapter.getCount();
        List<String> productImageUrlList = new ArrayList<>();
        if (product.getAlternateImageUrls() == null || product.getAlternateImageUrls().size() == 0) {
            productImageUrlList.add(product.getPrimaryImageUrl());
        } else {
            productImageUrlList.addAll(product.getAlternateImageUrls());
        }
        if (productImageUrlList.size() != currentImageCount
                || (currentImageCount == 1 &&
                imageSliderAdapter.getImageUrlByPosition(0).equals(cachedImageUrl))) {
            imageSliderAdapter.clearAndAddAll(productImageUrlList);
        }
    }

    /**
     * Flips zoom, hiding the scroll view, button and app bar while zoomed. In zoom the slider
     * moves into the main layout as its last child, so it draws above everything, with
     * match-parent centered params. On exit it goes back to index 0 of the constraint container,
     * as in onCreate. The adapter and slider are then told the new zoom state, which resets any
     * pinch zoom.
     */
    private void toggleImageSliderFullScreen() {
        isImageZoom = !isImageZoom;
        int visibility = isImageZoom ? View.GONE : View.VISIBLE;
        productScrollView.setVisibility(visibility);
        addToCartButton.setVisibility(visibility);
        toggleAppBarLayout(!isImageZoom);

        if (isImageZoom) {
            productContainer.removeView(imageSlider);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageSlider.setLayoutParams(layoutParams);
            productMainLayout.addView(imageSlider, productMainLayout.getChildCount());

            doImageZoomTracking();
        } else {
            productMainLayout.removeView(imageSlider);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            imageSlider.setLayoutParams(layoutParams);
            productContainer.addView(imageSlider, 0);
        }

        imageSliderAdapter.setZoomable(isImageZoom);
        imageSlider.toggleFullScreen(isImageZoom);
        imageSlider.resetZoomAndSetScalable(isImageZoom);
    }

    /**
     * Sends one tracking event each time full-screen zoom is entered, with an "Image Gallery"
     * breadcrumb page name.
     */
    private void doImageZoomTracking() {
        final OmnitureEvent event = new OmnitureEvent(this);
        event.setPageName(TrackingManager.createPageNameBreadCrumb("Image Gallery"));
        event.setPageType("imagezoom");
        event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);

        TrackingManager.track(event);
    }

    private void setupProductName(String productName) {
        // An empty name is logged with the product id and leaves whatever name is already shown.
        if (StringUtils.isEmpty(productName)) {
            FanLog.e(TAG, "Product name is empty - Product #: " + productId);
            return;
        }
        this.productName.setText(productName);
    }

    private void setupProductPrice() {
        if (product == null) {
            return;
        }

        // The formatter takes the selected item into account, so prices can change when a size is
        // picked.
        PDPPriceFormatter pdpPriceFormatter = new PDPPriceFormatter(product, selectedItem, this);
        ProductViewUtils.setupProductPrice(pdpPriceFormatter, productDiscountPrice, productRetailPrice, productSalePrice);
    }

    private void setupBuyMoreSaveMoreMessageIfNeeded() {
        // Shows the buy-more message only when it is enabled and non-blank and the product also
        // has an inventory urgency message. This method only ever shows and fills the view.
        final String buyMoreSaveMoreMessage = SiteSettingsFusedDataManager.getInstance()
                .getBuyMoreSaveMoreMessageIfEnabledAndNotBlank(product, false, selectedItem != null &&
                        selectedItem.isSmartExclusion());
        boolean shouldShowBuyMoreSaveMoreMessage = !StringUtils.isEmpty(buyMoreSaveMoreMessage);
        boolean hasInventoryPriority = !StringUtils.isEmpty(product.getInventoryUrgencyMessage());
        if (shouldShowBuyMoreSaveMoreMessage && hasInventoryPriority) {
            ViewUtils.showOrHideViews(true, this.buyMoreSaveMoreMessage);
            this.buyMoreSaveMoreMessage.setText(buyMoreSaveMoreMessage);
        }
    }

    /* Only show urgency message for a selected size if there are multiple sizes available */
    @SuppressWarnings("ConstantConditions")
    private void setupUrgencyMessageForSelectedItem(boolean multipleSizeAvailable) {
        boolean shouldShowUrgencyMessage =
                selectedItem != null && !StringUtils.isEmpty(selectedItem.getUrgencyMessage());
        // The divider shows with several sizes or when there is no urgency text. Example: a single
        // size with urgency text hides both the signal and the divider.
        boolean shouldShowAddToCartDivider = multipleSizeAvailable || !shouldShowUrgencyMessage;
        ViewUtils.showOrHideViews(multipleSizeAvailable && shouldShowUrgencyMessage,  vibrancySignal);
        ViewUtils.showOrHideViews(shouldShowAddToCartDivider, addToCartDivider);
        if (multipleSizeAvailable && shouldShowUrgencyMessage) {
            vibrancySignal.setText(selectedItem.getUrgencyMessage());
        }
    }

    private void setupVibrancyView(String message, @ColorRes int colorRes) {
        // Both banner views get the same text and color. The starting state follows the current
        // scroll so a redraw does not jump. Example with banner top 400 and related title top
        // 1500: scroll 0 gives WRAP, 600 gives MATCH at 0.8 alpha, 2000 gives HIDDEN.
        vibrancyText.setText(message);
        vibrancyTextFullWidth.setText(message);
        vibrancyText.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        vibrancyTextFullWidth.setBackgroundColor(ContextCompat.getColor(this, colorRes));

        if (productScrollView.getScrollY() == 0 || productScrollView.getScrollY() < vibrancyText.getTop()) {

            vibrancyText.setVisibility(View.VISIBLE);
            vibrancyTextFullWidth.setVisibility(View.INVISIBLE);
            vibrancyViewState = VibrancyViewState.WRAP_CONTENT_WIDTH;
        } else {
            if (productScrollView.getScrollY() >= vibrancyText.getTop()
                    && productScrollView.getScrollY() < relatedProductTitle.getTop()) {
                vibrancyText.setVisibility(View.INVISIBLE);
                vibrancyTextFullWidth.setVisibility(View.VISIBLE);
                vibrancyTextFullWidth.setAlpha(ALPHA_TRANSPARENT);
                vibrancyViewState = VibrancyViewState.MATCH_PARENT_WIDTH;
            } else if (productScrollView.getScrollY() >= relatedProductTitle.getTop()) {
                vibrancyText.setVisibility(View.INVISIBLE);
                vibrancyTextFullWidth.setVisibility(View.INVISIBLE);
                vibrancyViewState = VibrancyViewState.HIDDEN;
            }
        }
    }

    private void hideVibrancyView() {
        // GONE plus NONE takes both views out of the layout and makes the scroll listener ignore
        // scrolling.
        vibrancyText.setVisibility(View.GONE);
        vibrancyTextFullWidth.setVisibility(View.GONE);
        vibrancyViewState = VibrancyViewState.NONE;
    }

    private void setupVibrancyMessage(boolean isSmartExclusion) {
        SiteSettingsFusedDataManager siteSettingsFusedDataManager = SiteSettingsFusedDataManager.getInstance();

        // Each of the three candidate messages is fetched up front; the chain below picks one.
        String gtgtVibrancyMessage = siteSettingsFusedDataManager.getGtgtBadgeTextForProductIfValid(product);
        String buyMoreSaveMoreMessage = siteSettingsFusedDataManager.getBuyMoreSaveMoreMessageIfEnabledAndNotBlank(
                product, false, isSmartExclusion);
        String inventoryUrgencyMessage = product.getInventoryUrgencyMessage();

        // Priority: GTGT badge, then inventory urgency, then buy more save more
        if (StringUtils.notEmpty(gtgtVibrancyMessage)) {
            setupVibrancyView(gtgtVibrancyMessage, R.color.dalbenex_buy_more_save_more_background);
        } else if (StringUtils.notEmpty(inventoryUrgencyMessage)) {
            setupVibrancyView(inventoryUrgencyMessage, R.color.dalbenex_few_left_background);
        } else if (StringUtils.notEmpty(buyMoreSaveMoreMessage)) {
            setupVibrancyView(buyMoreSaveMoreMessage, R.color.dalbenex_buy_more_save_more_background);
        } else {
            hideVibrancyView();
        }
    }

    private void setupShippingDetails() {
        // The return details show only when the product's shipping details include a return part.
        final boolean showShippingReturn = MiscFusedDataManager.shipDetailsHaveReturn(product);

        if (showShippingReturn) {
            ViewUtils.showOrHideViews(true, shippingReturnDetails);
        } else {
            ViewUtils.showOrHideViews(false, shippingReturnDetails);
        }
    }

    private void setupTopSeller() {
        if (StringUtils.isBlank(product.getVibrancyTopSellingMessage())) {
            ViewUtils.showOrHideViews(false, topSellerDivider, topSellerMessage);
        } else {
            ViewUtils.showOrHideViews(true, topSellerDivider, topSellerMessage);
            topSellerMessage.setText(HtmlUtils.fromHtml(product.getVibrancyTopSellingMessage()));
        }
    }

    /**
     * Colors the stock text by stock state, then shows each of stock status, shipping message and
     * see-shipping link only when present. The link and bottom divider are re-anchored below the
     * last visible line. Example: stock status and url but no message puts the link under the
     * stock status. With stock status alone and no url, the divider sits under the stock status.
     */
    private void setupStockStatusAndShippingInformation() {
        if (!isProductInStock()) {
            @ColorInt
            int aclTextColor = SiteSettingsFusedDataManager.getInstance().getSaleTextColor();
            stockStatus.setTextColor(aclTextColor);
        } else {
            stockStatus.setTextColor(ContextCompat.getColor(this, R.color.dalbenex_in_stock_color));
        }
        String shippingInformationPromoMessage = product.getShippingMessage();
        String stockStatusMessage = product.getStockStatus();
        // Stored in the field read by the see-shipping click listener.
        shippingInformationUrl = product.getShippingInformationUrl();

        boolean shouldShowStockStatus = !StringUtils.isBlank(stockStatusMessage);
        boolean shouldShowShippingInformation = !StringUtils.isBlank(shippingInformationPromoMessage);
        boolean shouldShowSeeShippingInformationUrl = !StringUtils.isEmpty(shippingInformationUrl);

        ViewUtils.showOrHideViews(shouldShowStockStatus, stockStatus);
        ViewUtils.showOrHideViews(shouldShowShippingInformation, shippingInformation);
        ViewUtils.showOrHideViews(shouldShowSeeShippingInformationUrl, seeShippingOption);
        ViewUtils.showOrHideViews(shouldShowShippingInformation || shouldShowSeeShippingInformationUrl ||
                shouldShowStockStatus, shippingBottomDivider);
        // The divider between stock status and shipping message is needed only when both are
        // shown.
        ViewUtils.showOrHideViews((shouldShowStockStatus && shouldShowShippingInformation), stockStatusEndDivider);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
                seeShippingOption.getLayoutParams();

        if (shouldShowStockStatus && !shouldShowShippingInformation && shouldShowSeeShippingInformationUrl) {
            params.topToBottom = R.id.stock_status;
        } else {
            params.topToBottom = R.id.shipping_message;
        }

        seeShippingOption.setLayoutParams(params);

        params = (ConstraintLayout.LayoutParams)
                shippingBottomDivider.getLayoutParams();

        if (!shouldShowSeeShippingInformationUrl && !shouldShowShippingInformation && shouldShowStockStatus) {
            params.topToBottom = R.id.stock_status;
        } else if (!shouldShowSeeShippingInformationUrl && shouldShowShippingInformation) {
            params.topToBottom = R.id.shipping_message;
        } else {
            params.topToBottom = R.id.shipping_option_text;
        }

        shippingBottomDivider.setLayoutParams(params);

        if (shouldShowStockStatus) {
            stockStatus.setText(stockStatusMessage);
        }
        if (shouldShowShippingInformation) {
            shippingInformation.setText(shippingInformationPromoMessage);
        }
    }

    private void toggleAddToCartButton() {
        // Enabled only when in stock and the product has at least one item.
        addToCartButton.setEnabled(isProductInStock() &&
                !CollectionUtils.isEmptyCollection(product.getItems()));
    }

    /**
     * A selected item decides on its own. Otherwise the product's status text must be non-empty
     * and must not contain "out" once lowercased. Example: "Out of Stock" becomes "out of stock"
     * and counts as out; "Only 3 left" counts as in stock.
     */
    private boolean isProductInStock() {
        // ensure product contains a valid stock status
        if (selectedItem != null) {
            return selectedItem.isInStock();
        }

        return product != null && !StringUtils.isEmpty(product.getStockStatus()) &&
                !product.getStockStatus().toLowerCase().contains(OUT_OF_STOCK_INDICATOR);
    }

    /**
     * Does nothing without a size chart key. The initial result opens the dialog even when its
     * data is null, showing empty content. The background result refreshes it only with real data.
     * setupSizeChartDialog updates a dialog that is already showing instead of opening a second
     * one.
     */
    private void getSizeCharts() {
        String sizeChartKey = product.getSizeChartKey();
        if (StringUtils.isEmpty(sizeChartKey)) {
            return;
        }
        MiscFusedDataManager.getInstance().getSizeChart(sizeChartKey, new DataManagerCallback<SizeChart>() {
            @Override
            public void onInitialData(final SizeChart data) {
                super.onInitialData(data);
                ThreadUtils.runOnUiThread(ProductActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            sizeChart = data;
                        }
                        setupSizeChartDialog();
                    }
                });
            }

            @Override
            public void onBackgroundTasksComplete(final SizeChart data) {
                ThreadUtils.runOnUiThread(ProductActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            sizeChart = data;
                            setupSizeChartDialog();
                        }
                    }
                });
            }

            @Override
            public void onError(String reason, RetryOnErrorCallback retryRequest) {
                showErrorSnackbarOnUIThread(reason, retryRequest);
            }
        });
    }

    private void setupSizeChartDialog() {
        // Missing chart or content gives empty content. A new dialog is made when none exists or
        // the previous one is no longer showing; otherwise the showing one gets the new content.
        String content = sizeChart != null && !StringUtils.isEmpty(sizeChart.getContent())
                ? sizeChart.getContent() : "";

        if (sizeChartDialog == null || sizeChartDialog.getDialog() == null ||
                !sizeChartDialog.getDialog().isShowing()) {
            sizeChartDialog = DalbenexWebViewDialog.newInstanceFromWebContent(
                    content, getString(R.string.dalbenex_size_information));
            sizeChartDialog.show(getSupportFragmentManager(), SIZE_INFORMATION_TAG);
        } else {
            sizeChartDialog.updateWebContent(content);
        }

        // Tracking is sent on every call, so once for each data callback that reaches here.
        final OmnitureEvent event = new OmnitureEvent(this);
        event.setPageName(TrackingManager.createPageNameBreadCrumb("Size Chart"));
        event.setPageType("sizechart");
        event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);

        TrackingManager.track(event);
    }

    private void setupBrand() {
        // A null product or empty brand hides the brand line.
        String brand = product != null ? product.getBrand() : "";

        if (StringUtils.isEmpty(brand)) {
            productBrand.setVisibility(View.GONE);
        } else {
            productBrand.setText(brand);
            productBrand.setVisibility(View.VISIBLE);
        }
    }

    private void setupSpecialShippingMessageArea() {
        if (product == null) {
            return;
        }

        // The section shows for a special shipping message, or for a Gtgt product while the site's
        // Gtgt setting is on; in the second case the Gtgt bottom message takes precedence.
        boolean includeSpecialShipping = !StringUtils.isBlank(product.getSpecialShippingMessage());
        boolean hasGtGt = product.getIsGtgt() && SiteSettingsFusedDataManager.getInstance().getIsGtgtEnabled();

        ViewUtils.showOrHideViews(includeSpecialShipping || hasGtGt, specialShippingTitle,
                specialShippingMessage, specialShippingDivider);

        if (hasGtGt) {
            specialShippingMessage.setText(SiteSettingsFusedDataManager.getInstance().getGtgtSuccessMessageBottom());
        } else if (includeSpecialShipping) {
            specialShippingMessage.setText(product.getSpecialShippingMessage());
        }
    }

    private void setupDescription() {
        // The details title shows when there are bullets or a summary. The summary starts
        // collapsed behind "view more"; its text is filled only on expand. Each toggle swaps the
        // links and re-anchors the divider below whichever link is visible.
        Spanned bulletsHtml = product != null ? parseBullets(product.getBulletPoints()) : null;
        boolean hasSummary = product != null && !StringUtils.isEmpty(product.getSummary());

        ViewUtils.showOrHideViews(bulletsHtml != null || hasSummary, detailsTitle);

        if (bulletsHtml == null) {
            bullets.setVisibility(View.GONE);
        } else {
            bullets.setVisibility(View.VISIBLE);
            bullets.setText(bulletsHtml);
        }

        if (!hasSummary) {
            // Hide all because there is no summary to show
            ViewUtils.showOrHideViews(false, description, viewMore, viewLess, descriptionDivider);
        } else {
            ViewUtils.showOrHideViews(true, viewMore, descriptionDivider);
            ViewUtils.showOrHideViews(false, viewLess, description);

            // The listener reads product when tapped, so it shows the summary of the product
            // loaded at that time.
            viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewUtils.showOrHideViews(false, viewMore);
                    ViewUtils.showOrHideViews(true, viewLess, description);
                    description.setText(HtmlUtils.fromHtml(product.getSummary()));
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
                            descriptionDivider.getLayoutParams();
                    params.topToBottom = R.id.view_less_description;
                    descriptionDivider.setLayoutParams(params);
                }
            });

            viewLess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewUtils.showOrHideViews(true, viewMore);
                    ViewUtils.showOrHideViews(false, viewLess, description);

                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
                            descriptionDivider.getLayoutParams();
                    params.topToBottom = R.id.view_description;
                    descriptionDivider.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * Adds the product-id bullet in front, strips closing tags and splits on opening tags. Each
     * piece gets a BulletSpan, and all but the first and last piece end with a break. Example:
     * "<li>A</li><li>B</li>" becomes "<li>P<li>A<li>B", where P is the id line, and splits into
     * "", P, A, B; P and A carry breaks, while "" and B do not.
     */
    private Spanned parseBullets(String bulletsList) {
        if (StringUtils.isEmpty(bulletsList)) {
            return null;
        }

        bulletsList = prependProductIdToBullets(bulletsList);
        // remove the closing tags so the bullets are split on <li> only
        bulletsList = bulletsList.replace("</li>", "");

        String[] bullets = bulletsList.split("<li>");
        SpannableStringBuilder fullStringBuilder = new SpannableStringBuilder();

        for (int bulletIndex = 0; bulletIndex < bullets.length; bulletIndex++) {
            // The first piece is the text before the first opening tag, empty here because the
            // product-id bullet always starts with one.
            final boolean atEndOfBullets = bulletIndex == 0 || bulletIndex == bullets.length - 1;

            Spanned fullBullet = HtmlUtils.fromHtml(bullets[bulletIndex] + (atEndOfBullets ? "" : "<br>"));
            // The extra newline after each inner bullet is the text the 0.4 RelativeSizeSpan
            // shrinks, giving a small gap between bullets.
            SpannableString bulletSpanString = new SpannableString(fullBullet + (atEndOfBullets? "" : "\n" ));
            bulletSpanString.setSpan(new BulletSpan(
                    getResources().getDimensionPixelSize(R.dimen.dalbenex_large_margin)),
                    0, fullBullet.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bulletSpanString.setSpan(new RelativeSizeSpan(BULLET_VERTICAL_SPACING),
                    fullBullet.length(), bulletSpanString.length(), 0);
            fullStringBuilder.append(bulletSpanString);
        }

        return fullStringBuilder;
    }

    private String prependProductIdToBullets(String bulletsCopy) {
        // Formats the product-id string resource with the current productId and wraps it as a list
        // item, so it always becomes the first bullet.
        String productIdCopy = "<li>" + getString(R.string.dalbenex_product_id, productId) + "</li>";
        return productIdCopy + bulletsCopy;
    }

    @SuppressWarnings("ConstantConditions")
    private void setupRelatedProducts() {
        // A null product, a null list or an empty list hides the title and grid.
        boolean hasRelatedProducts = product != null
                && product.getRelatedProducts() != null
                && product.getRelatedProducts().size() > 0;

        ViewUtils.showOrHideViews(hasRelatedProducts, relatedProductTitle, relatedProductRecyclerView);

        if (!hasRelatedProducts) {
            return;
        }

        relatedProductsAdapter.clearAndAddAll(product.getRelatedProducts(true));
    }

    /**
     * Hides the row when the product has no swatch list, or an empty one on a non-mutating load. A
     * non-mutating load clears old views; a color change keeps them so only missing ones are
     * added. Swatches merge into colorSwatchList by linked product id, skipping duplicates, with
     * the current product's swatch put first. Example: an empty list and current product 7 with
     * swatches 5, 7, 9 give [7, 5, 9].
     */
    private void setUpColorSwatches(final boolean isMutating) {
        if (product.getColorSwatches() == null || product.getColorSwatches().size() <= 0 && !isMutating) {
            swatchContainer.setVisibility(View.GONE);
            return;
        }

        // remove existing items
        if (!isMutating) {
            swatchContainer.removeAllViews();
        }

        swatchContainer.setVisibility(View.VISIBLE);

        final long currentProductId = product.getProductId();

        // colorSwatchList was restored from the instance state when reinitializing
        if (!isReinitialize) {
            // Update color swatch list (current swatch should always be first)
            for (ColorSwatch colorSwatch: product.getColorSwatches()) {
                boolean swatchExists = false;
                for (ColorSwatch existingColorSwatch : colorSwatchList) {
                    if (colorSwatch.getLinkedProductId() == existingColorSwatch.getLinkedProductId()) {
                        swatchExists = true;
                        break;
                    }
                }
                if (!swatchExists) {
                    if (colorSwatch.getLinkedProductId() == currentProductId) {
                        colorSwatchList.add(0, colorSwatch);
                    } else {
                        colorSwatchList.add(colorSwatch);
                    }
                }
            }
        }

        // A view is added only for a swatch whose id tag is not already in the container; a new
        // view for the current product starts selected.
        for (int i = 0; i < colorSwatchList.size(); i++) {
            ColorSwatch colorSwatch = colorSwatchList.get(i);

            // Set up color swatch views
            View colorSwatchView = swatchContainer.findViewWithTag(String.valueOf(colorSwatch.getLinkedProductId()));

            if (colorSwatchView == null) {
                DalbenexColorSwatchView swatchView = getColorSwatchView(colorSwatch.getLinkedProductId(), colorSwatch.getHexColorCode());
                if (colorSwatch.getLinkedProductId() == currentProductId) {
                    swatchView.setSelected(true);
                }
                swatchContainer.addView(swatchView);
            }
        }
    }

    /**
     * The tag is the linked product id as a string, which setUpColorSwatches searches for to avoid
     * duplicate views. A tap marks this swatch selected in the group and reloads the linked
     * product as a color change.
     */
    private DalbenexColorSwatchView getColorSwatchView(final long linkedProductId, String hexColorCode) {
        DalbenexColorSwatchView dalbenexColorSwatchView = (DalbenexColorSwatchView)
                LayoutInflater.from(this).inflate(R.layout.dalbenex_product_screen_color_swatch_view, swatchContainer, false);
        dalbenexColorSwatchView.setTag(String.valueOf(linkedProductId));
        dalbenexColorSwatchView.setFillColor(DalbenexColorParser.parseColor(hexColorCode));

        dalbenexColorSwatchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.onSelectedChangedForToggleGroup(swatchContainer, view);
                getProductAndUpdateUI(linkedProductId, true);
            }
        });

        return dalbenexColorSwatchView;
    }

    @SuppressWarnings("ConstantConditions")
    private void setupSizes() {
        if (CollectionUtils.isEmptyCollection(product.getItems())) {
            ViewUtils.showOrHideViews(false, optionContainer);
        } else {
            boolean showSizes = product.getItems().size() > 1;
            ViewUtils.showOrHideViews(showSizes, optionContainer);
            // Selecting the only item here is what lets validateAddToCart skip the dialog for
            // single-size products without custom options.
            if (product.getItems().size() == 1) {
                updateSelectedItem(product.getItems().get(0));
            } else {
                setupUrgencyMessageForSelectedItem(showSizes);
                optionContainer.removeAllViews();
                ProductViewUtils.setupSizeButtons(getLayoutInflater(), optionContainer, product.getItems(), selectedItem, new OnProductItemClickListener() {
                    @Override
                    public void onClick(ViewGroup viewGroup, View view, Item item) {
                        updateSelectedItem(item);
                        ViewUtils.onSelectedChangedForToggleGroup(viewGroup, view);
                        toggleAddToCartButton();
                    }
                });
            }
        }
    }

    /**
     * Rejects a null product or one with no items with an error snackbar. With no selected size,
     * or with custom options, it opens the customize dialog; otherwise it adds straight to the
     * cart. Example: two sizes, none selected, no options opens the dialog with both items and an
     * empty option list.
     */
    private void validateAddToCart() {
        // Can't add a null product to cart
        if (product == null) {
            FanLog.e(TAG, "Attempted to add null product to cart - product must be not null");
            showErrorSnackbar(getString(R.string.dalbenex_error_add_to_cart));
            return;
        }

        boolean isProductAvailable = product.getItems() != null && product.getItems().size() > 0;

        // Can't add an unavailable product to cart
        if (!isProductAvailable) {
            FanLog.e(TAG, "Attempted to add unavailable product to cart - there is no size for this product");
            showErrorSnackbar(getString(R.string.dalbenex_error_add_to_cart));
            return;
        }

        boolean hasValidSize = selectedItem != null;

        // Items go to the dialog only when a size is still needed; custom options only when the
        // product has them.
        List<Item> items = new ArrayList<>();
        if (!hasValidSize) {
            items.addAll(product.getItems());
        }
        List<CustomOption> customOptions = new ArrayList<>();
        if (hasCustomOptions) {
            customOptions.addAll(product.getCustomOptions());
        }

        if (!hasValidSize || hasCustomOptions) {
            List customOptionPlayers = product.getCustomOptionPlayers() != null ?
                    product.getCustomOptionPlayers() : new ArrayList<>();
            List<CustomOptionParam> customParams = customOptionParams != null ? customOptionParams : new ArrayList<CustomOptionParam>();
            if (!isDialogOpened) {
                isDialogOpened = true;
                DalbenexCustomizeDialog customizeDialog = DalbenexCustomizeDialog.newInstance(
                        customOptions, customOptionPlayers, items, customParams);
                customizeDialog.setSubmitDialogListener(this);
                customizeDialog.show(getSupportFragmentManager(), DIALOG_TAG);
            }
        } else {
            addItemToCart();
        }
    }

    /**
     * Starts the animation first so the done flag is cleared before any cart callback can arrive.
     * It then registers callbacks, asks the cart to add or increment the selected item with the
     * chosen options, and sends cart-add tracking. Errors show the converted cart message and
     * refresh the count.
     */
    private void addItemToCart() {
        addToCartAnimation();
        Cart cart = FusedCartManager.getInstance();
        cart.setCallbacks(cartCallbacks = new Cart.CartCallbacks() {
            @Override
            public void onApiCallComplete() {
                // Only update the cart count here once the add to cart animation is done
                ThreadUtils.runOnUiThread(ProductActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // If the animation is still running, its end handler refreshes the count
                        // instead, so the badge changes only once the image reaches the cart icon.
                        if (isAddToCartAnimationDone) {
                            updateCartCount();
                        }
                    }
                });
            }

            @Override
            public void onConfirmedFromApi() {

            }

            @Override
            public void onUpdatedCart() {

            }
            @Override
            public void onError(long itemId, final MapiErrorCode mapiErrorCode) {
                ThreadUtils.runOnUiThread(ProductActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        final String exceptionMessage = CartModelConverter.convertMapiCartError(mapiErrorCode);
                        showErrorSnackbar(exceptionMessage);
                        updateCartCount();
                    }
                });
            }
        });
        cart.addOrIncrementItemInCart(getSelectedItemId(), customOptionParams);
        doCartAddTracking();
    }

    /**
     * Uses the selected item, else the product's first item, else 0. The product's item list must
     * be non-null.
     */
    private long getSelectedItemId() {
        if (selectedItem != null) {
            return selectedItem.getItemId();
        }
        return product.getItems().size() > 0 ? product.getItems().get(0).getItemId() : 0;
    }

    /**
     * Saves customization, adds to cart if necessary, and shows/selects the proper size view
     * @param addToCart Whether the item should be added to the cart
     * @param item If not null, the item is selected before adding to cart
     * @param customOptionParams The list of custom option parameters to add to the cart
     */
    private void saveCustomization(boolean addToCart, Item item, List<CustomOptionParam> customOptionParams) {
        if (item != null) {
            updateSelectedItem(item);
        }

        this.customOptionParams = customOptionParams;

        if (addToCart) { addItemToCart(); }

        // Looks for the first size button whose text equals the item's size ignoring case and
        // marks it selected. Every child of the container is treated as an AppCompatTextView.
        for (int i = 0; i < optionContainer.getChildCount(); i++) {
            AppCompatTextView size = (AppCompatTextView) optionContainer.getChildAt(i);
            if (item != null && !StringUtils.isEmpty(item.getSize()) && item.getSize().equalsIgnoreCase(size.getText().toString())) {
                ViewUtils.onSelectedChangedForToggleGroup(optionContainer, size);
                break;
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void updateSelectedItem(Item item) {
        selectedItem = item;
        setupProductPrice();
        setupUrgencyMessageForSelectedItem(product.getItems().size() > 1);
        setupBuyMoreSaveMoreMessageIfNeeded();
        setupVibrancyMessage(selectedItem != null && selectedItem.isSmartExclusion());
    }

    /**
     * The drawing rect's top is the current scroll offset. Example: with the pager bottom at 900,
     * a scroll of 950 means the image is off screen.
     */
    private boolean isProductImageVisible() {
        Rect rect = new Rect();
        productScrollView.getDrawingRect(rect);
        return rect.top <= imageSlider.getViewPager().getBottom();
    }

    /**
     * When the image is off screen it skips the animation, marks it done, refreshes the count and,
     * when free ship depends on the cart total, the free-ship message. Otherwise Picasso loads the
     * shown image into the floating view. The pager pulses, then the copy shrinks to 0.1 and flies
     * to the cart icon in the root overlay. At the end the overlay copy is removed and hidden and
     * the badge is refreshed.
     */
    private void addToCartAnimation() {
        isAddToCartAnimationDone = false;
        if (!isProductImageVisible()) {
            isAddToCartAnimationDone = true;
            updateCartCount();
            if (MiscFusedDataManager.doesFreeShipIncludeCartTotal()) {
                setupFreeShipMessage();
            }
            return;
        }
        Picasso.get().load(imageSlider.getShownImageUrl()).into(animationView);
        DalbenexSquareViewPager viewPager = imageSlider.getViewPager();
        final ViewGroupOverlay overlay = getRootCoordinatorLayout().getOverlay();
        ImageView cartImageView = getToolbar().getCartIcon();
        int cartImageViewWidth = cartImageView.getWidth();
        int cartImageViewHeight = cartImageView.getHeight();

        // The target puts the view's pivot at the cart icon's center. Example: icon X 1000, width
        // 48 and pivot 150 give 1000 + 24 - 150 = 874. The width is halved with integer division.
        final ObjectAnimator transX = ObjectAnimator.ofFloat(animationView, View.X, ViewUtils.getRelativeX(cartImageView, getRootCoordinatorLayout()) + cartImageViewWidth/2 - animationView.getPivotX());
        final ObjectAnimator transY = ObjectAnimator.ofFloat(animationView, View.Y, ViewUtils.getRelativeY(cartImageView, getRootCoordinatorLayout()) + cartImageViewHeight/2 - animationView.getPivotY());
        final AnimatorSet transAnimator = new AnimatorSet();
        final AnimatorSet scaleAnimator = new AnimatorSet();

        scaleAnimator.playTogether(
            ObjectAnimator.ofFloat(viewPager, View.SCALE_X, IMAGE_NON_SCALE, IMAGE_SCALE_UP).setDuration(IMAGE_ANIMATION_DURATION),
            ObjectAnimator.ofFloat(viewPager, View.SCALE_Y, IMAGE_NON_SCALE, IMAGE_SCALE_UP).setDuration(IMAGE_ANIMATION_DURATION),
            ObjectAnimator.ofFloat(viewPager, View.SCALE_X, IMAGE_SCALE_UP, IMAGE_NON_SCALE),
            ObjectAnimator.ofFloat(viewPager, View.SCALE_Y, IMAGE_SCALE_UP, IMAGE_NON_SCALE)
        );

        transAnimator.playTogether(
            ObjectAnimator.ofFloat(animationView, View.SCALE_X, IMAGE_NON_SCALE, IMAGE_SCALE_DOWN),
            ObjectAnimator.ofFloat(animationView, View.SCALE_Y, IMAGE_NON_SCALE, IMAGE_SCALE_DOWN),
            transX,
            transY
        );
        AnimatorSet wholeAnimator = new AnimatorSet();
        // The pulse and the flight run one after the other rather than together.
        wholeAnimator.playSequentially(scaleAnimator, transAnimator);


        scaleAnimator.addListener(new DalbenexAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The copy joins the root overlay only after the pulse, so it can draw over the
                // toolbar on its way to the cart icon.
                animationView.setVisibility(View.VISIBLE);
                overlay.add(animationView);
            }
        });

        wholeAnimator.addListener(new DalbenexAnimatorListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onAnimationEnd(Animator animator) {
                overlay.remove(animationView);
                animationView.setVisibility(View.INVISIBLE);
                // Playing the translations in reverse sends the now invisible view back toward its
                // start for the next add.
                transX.reverse();
                transY.reverse();
                isAddToCartAnimationDone = true;
                updateCartCount();
                if (MiscFusedDataManager.doesFreeShipIncludeCartTotal()) {
                    setupFreeShipMessage();
                }
            }
        });

        wholeAnimator.start();
    }

    /**
     * Grows the full-width view from the wrapped banner width to the container width while its
     * alpha goes from 1.0 to 0.8. At the start it is sized to the wrapped width and swapped in for
     * the wrapped view; at the end its width is fixed to the container width.
     */
    private void animateVibrancySignalFromWrapContentToMatchParent() {
        AnimatorSet animatorSet = AnimationUtils.widthAndAlphaAnimator(vibrancyText.getWidth(), productContainer.getWidth(),
                ALPHA_VISIBLE, ALPHA_TRANSPARENT, vibrancyTextFullWidth, VIBRANCY_ANIMATION_DURATION);
        animatorSet.addListener(new DalbenexAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Start the full width view at the wrapped width
                toggleVibrancyViewWidth(vibrancyTextFullWidth, vibrancyText.getWidth());
                toggleVibrancyViewVisibilitiesBeforeAnimation(VibrancyViewState.MATCH_PARENT_WIDTH);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                toggleVibrancyViewWidth(vibrancyTextFullWidth, productContainer.getWidth());
            }
        });
        animatorSet.start();
    }

    /**
     * Fades the full-width banner from 0.8 to 0. At the end alpha is pinned at 0, and the view
     * stays VISIBLE but cannot be seen.
     */
    private void animateVibrancySignalFromMatchParentToHidden() {
        ObjectAnimator fadeOut = AnimationUtils.alphaAnimator(ALPHA_TRANSPARENT, ALPHA_INVISIBLE, vibrancyTextFullWidth, VIBRANCY_ANIMATION_DURATION);
        fadeOut.addListener(new DalbenexAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                toggleVibrancyViewVisibilitiesBeforeAnimation(VibrancyViewState.HIDDEN);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                vibrancyTextFullWidth.setAlpha(ALPHA_INVISIBLE);
            }
        });
        fadeOut.start();
    }

    /**
     * Fades the full-width banner back from 0 to its resting 0.8 alpha.
     */
    private void animateVibrancySignalFromHiddenToMatchParent() {
        ObjectAnimator fadeIn = AnimationUtils.alphaAnimator(ALPHA_INVISIBLE, ALPHA_TRANSPARENT, vibrancyTextFullWidth, VIBRANCY_ANIMATION_DURATION);
        fadeIn.addListener(new DalbenexAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                toggleVibrancyViewVisibilitiesBeforeAnimation(VibrancyViewState.MATCH_PARENT_WIDTH);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                vibrancyTextFullWidth.setAlpha(ALPHA_TRANSPARENT);
            }
        });
        fadeIn.start();
    }

    private void animateVibrancySignalFromMatchParentToWrapContent() {
        // The wrapped width is read before anything is resized and used as the target. The wrapped
        // view is first stretched to container width at 0.8 alpha, then shrinks. At the end its
        // width returns to WRAP_CONTENT so it follows its text again.
        AnimatorSet animatorSet = AnimationUtils.widthAndAlphaAnimator(productContainer.getWidth(), vibrancyText.getWidth(),
                ALPHA_TRANSPARENT, ALPHA_VISIBLE, vibrancyText, VIBRANCY_ANIMATION_DURATION);
        animatorSet.addListener(new DalbenexAnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                toggleVibrancyViewWidth(vibrancyText, productContainer.getWidth());
                toggleVibrancyViewVisibilitiesBeforeAnimation(VibrancyViewState.WRAP_CONTENT_WIDTH);
                vibrancyText.setAlpha(ALPHA_TRANSPARENT);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                toggleVibrancyViewWidth(vibrancyText, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        animatorSet.start();
    }

    /**
     * width is either a pixel size or a LayoutParams constant such as WRAP_CONTENT.
     * setLayoutParams makes the change take effect on the next layout.
     */
    private void toggleVibrancyViewWidth(View view, int width) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Sets visibility and starting alpha for the state being entered; NONE changes nothing.
     */
    private void toggleVibrancyViewVisibilitiesBeforeAnimation(@VibrancyViewState int state) {
        switch (state) {
            case VibrancyViewState.HIDDEN:
                vibrancyTextFullWidth.setVisibility(View.VISIBLE);
                vibrancyTextFullWidth.setAlpha(ALPHA_TRANSPARENT);
                break;
            case VibrancyViewState.MATCH_PARENT_WIDTH:
                vibrancyText.setVisibility(View.INVISIBLE);
                vibrancyTextFullWidth.setVisibility(View.VISIBLE);
                vibrancyTextFullWidth.setAlpha(ALPHA_INVISIBLE);
                break;
            case VibrancyViewState.WRAP_CONTENT_WIDTH:
                vibrancyText.setVisibility(View.VISIBLE);
                vibrancyTextFullWidth.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Get swatch ids for cached color swatches
     * @param colorSwatches swatch list, may be null
     * @return swatch ids from the list or null if empty or null
     */
    private static long[] getColorSwatchIds(@Nullable List<ColorSwatch> colorSwatches) {
        // The array is sized to the list. Swatches with a null id are skipped, so the unused slots
        // at the end stay 0. Example: three swatches with the second id null give [a, c, 0].
        if (colorSwatches != null && colorSwatches.size() > 0) {
            long[] swatchIdList = new long[colorSwatches.size()];
            int swatchIdListIndex = 0;
            for (ColorSwatch colorSwatch: colorSwatches) {
                if (colorSwatch.getId() != null) {
                    swatchIdList[swatchIdListIndex++] = colorSwatch.getId();
                }
            }

            return swatchIdList;
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Coming back to the screen can follow a cart change, so a free-ship message based on the
        // cart total is rebuilt once a product has loaded.
        if (product != null && MiscFusedDataManager.doesFreeShipIncludeCartTotal()) {
            setupFreeShipMessage();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Ids come from the merged swatch list, so the restored order keeps the current product's
        // swatch first.
        long[] colorSwatchIdList = getColorSwatchIds(colorSwatchList);

        // Save item, custom options, color swatches, product id, image url, short name, and exclusions
        outState.putLong("SELECTED_ITEM_ID", selectedItem != null ? selectedItem.getItemId() : 0);
        outState.putLongArray("COLOR_SWATCH_ID_LIST", colorSwatchIdList);
        // The list is copied into an ArrayList because putParcelableArrayList accepts only that
        // type; null is saved as an empty list.
        outState.putParcelableArrayList("CUSTOM_OPTION_PARAMS",
                customOptionParams != null ? new ArrayList<>(customOptionParams) : new ArrayList<CustomOptionParam>());
        outState.putLong("PRODUCT_ID", productId);
        outState.putString("PRODUCT_SHORT_NAME", name);
        outState.putString("PRODUCT_IMAGE_URL", imageUrl);
        // Integer.MIN_VALUE stands for null here, so a real value equal to it would come back as
        // null.
        outState.putInt("PRODUCT_DERIVED_EXCLUSIONS", derivedExclusions == null ?
                Integer.MIN_VALUE : derivedExclusions);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Only honor the back request when the enter transition is complete
        if (!isEnterTransitionEnd.get()) {
            return;
        }
        // While zoomed, back leaves full screen instead of leaving the screen.
        if (isImageZoom) {
            toggleImageSliderFullScreen();
            return;
        }
        // The button and divider are hidden first when the bottom container overlaps the image.
        if (doesProductBottomContainerCoverProductImage()) {
            // Hide these items before the exit transition
            ViewUtils.showOrHideViews(false, addToCartDivider, addToCartButton);
        }
        super.onBackPressed();
    }

    @Override
    public void onSaveCustomization(boolean addToCart, Item item, List<CustomOptionParam> customOptionParams) {
        isDialogOpened = false;
        saveCustomization(addToCart, item, customOptionParams);
    }

    /**
     * Creates the products specific information for the Omniture interface for a Product Detail Page
     * @return Product-specific information to send to Omniture
     */
    @SuppressWarnings("ConstantConditions")
    private String omnitureTrackingGetProductSpecificInformationPdp() {

        final long productIdTracking = product.getProductId();
        String tempQuantityTracking = "";
        String tempRevenueTracking = "";

        if (selectedItem != null) {
            // user has selected a valid item, so update these parameters with the selected item
            final int quantityOnHand = selectedItem.getQuantityOnHand();
            tempQuantityTracking = Integer.toString(quantityOnHand);
            tempRevenueTracking = product.getSalePrice().multiply(new BigDecimal(quantityOnHand)).toString();
        }
        return String.format(Locale.US, ";%d;%s;%s;;eVar17=%b",
                productIdTracking,
                tempQuantityTracking,
                tempRevenueTracking,
                (ProductViewUtils.isOnSale(product.getRetailPrice(), product.getSalePrice())));
    }

    @SuppressWarnings("ConstantConditions")
    private OmnitureEvent getBasicOmnitureEvent() {
        final OmnitureEvent event = new OmnitureEvent(this);
        event.setEvents(String.format("prodview,%s,%s,%s", "event5", "event30", "event15"));
        return event;
    }

    //--------------------------------------------------------------------------------------------------------
    // Do Page View Tracking
    //--------------------------------------------------------------------------------------------------------

    @SuppressWarnings("ConstantConditions")
    private void doPageViewTracking() {
        try {
            final OmnitureEvent event = getBasicOmnitureEvent();

            event.setLeagueName(product != null ? product.getLeaguesForTracking() : null);
            event.setProductIsOnSale(product != null ?
                    Boolean.toString(ProductViewUtils.isOnSale(product.getRetailPrice(), product.getSalePrice())) : null);
            // Both size helpers read product without a null check; if product is null the
            // exception lands in the catch below.
            event.setSizesAvailable(getProductSizesForTracking());
            event.setSizesNotAvailable(omnitureTrackingGetSizesNotAvailable());
            event.setStockStatus(product != null ? product.getStockStatus() : null);
            event.setTeamName(product != null ? product.getTeamsForTracking() : null);
            event.setProducts(omnitureTrackingGetProductSpecificInformationPdp());
            event.setPageType("pdp");
            event.setPageName(product != null ? TrackingManager.createPageNameBreadCrumb(product.getName()) : null);
            event.setProductFindingMethod(inboundTrackingProductFindingMethod);
            TrackingManager.track(event);

            // Firebase Analytics PDP view event
            Bundle bundle = new Bundle();
            bundle.putString("product_id",
                product != null ? Long.toString(product.getProductId()) : "unknown");
            bundle.putString("product_name",
                product != null ? product.getName() : "unknown");
            BigDecimal totalPrice = BigDecimal.ZERO;
            totalPrice = totalPrice.add(product != null ? ProductViewUtils.isOnSale(product.getRetailPrice(), product.getSalePrice()) ?
                product.getSalePrice() :
                product.getRetailPrice() :
                BigDecimal.ZERO);
            FirebaseWrapper.doFirebaseLog(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.view_item, bundle);
            FacebookAnalyticsWrapper.doFacebookAnalyticsLog(FacebookAnalyticsManagerSdkInhouseLink.FacebookAnalyticsEventKey.view_item,
                totalPrice.doubleValue(),
                bundle);
        }
        catch (Exception e) {
            // NOTE: Analytics should NOT crash the app so this catch will handle all tracking/analytics errors.
            // Error state is logged, tracking is cancelled.
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }


    //--------------------------------------------------------------------------------------------------------
    // Do Cart Add Event Tracking
    //--------------------------------------------------------------------------------------------------------
    @SuppressWarnings("ConstantConditions")
    private void doCartAddTracking() {
        try {
            OmnitureEvent event = getBasicOmnitureEvent();

            event.setPe("lnk_o");
            event.setPev2("Cart Add");

            event.setAction("cart add");
            event.setClickInteraction("cart add");
            event.setPageName("cart add");
            event.setPageType("cart add");
            event.setProducts(TrackingManager.getProductSpecificInformation(product,1, getSelectedItemId()));
            event.setEvents("scadd");
            TrackingManager.track(event);
        }
        catch (Exception e) {
            // NOTE: Analytics should NOT crash the app so this catch will handle all tracking/analytics errors.
            // Error state is logged, tracking is cancelled.
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    /**
     * Logs one related-product event, with a fixed message, each time a related product is opened.
     */
    private void doRelatedProductFireBaseTracking(){
        FirebaseLogHelper firebaseLogHelper = new FirebaseLogHelper(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.also_like_item_product_viewed);
        firebaseLogHelper.putExceptionMessage("Also like related product");
        firebaseLogHelper.doLogging();
    }

    /**
     * Lists sizes of out-of-stock items, skipping null sizes, and returns "All Sizes Available"
     * when there are none.
     */
    private String omnitureTrackingGetSizesNotAvailable() {
        List<String> sizes = new ArrayList<>();
        for (Item item : product.getItems()) {
            if (!item.isInStock()) {
                if (item.getSize() != null) {
                    sizes.add(item.getSize());
                }
            }
        }
        if (sizes.size() > 0) {
            return TrackingManager.getTrackingCommaSeparatedList(sizes);
        }
        return "All Sizes Available";
    }

    @SuppressWarnings("ConstantConditions")
    private String getProductSizesForTracking() {
        if (product.getItems() == null || product.getItems().size() == 0) {
            return null;
        }
        List<String> sizes = new ArrayList<>(product.getItems().size());
        for (Item size : product.getItems()) {
            sizes.add(size.getSize());
        }
        return TrackingManager.getTrackingCommaSeparatedList(sizes);
    }
}
