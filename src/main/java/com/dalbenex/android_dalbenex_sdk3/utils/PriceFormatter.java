/*
 * Turns a product's or item's discount, retail and sale prices into styled CharSequences for up to
 * three text views. The public constructor reads the prices once and ranks them into a
 * ProductPromotionDisplayMode: discount first, then sale, then derived exclusion, else normal.
 * Each get...Spannable method formats its price through CurrencyUtils, asks the subclass for the
 * message text and its spans, and returns an empty string when its price does not apply to the
 * mode. Text sizes and the sale color are read from the construction Context on first use and
 * cached on the instance.
 */
package com.dalbenex.android_dalbenex_sdk3.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;

import java.math.BigDecimal;

/**
 * Class that handles how SRP, PDP, and other views format product and item price.
 */
public abstract class PriceFormatter {

    /**
     * Marks a cached size or color as not yet read. A resolved sale color equal to -1, which as an
     * ARGB int is opaque white, looks unset and is read again on each call.
     */
    private static final int UNSET = -1;

    private final CurrencyUtils currencyUtils;
    private final SiteSettingsFusedDataManager siteSettingsFusedDataManager;
    private final BigDecimal discountPrice;
    private final BigDecimal retailPrice;
    private final BigDecimal salePrice;
    private final ProductPromotionDisplayMode displayMode;
    private final Context context;
    /**
     * These four are filled lazily by the getters near the end of the class and start as UNSET.
     */
    private int largeTextSize = UNSET;
    private int promoTextSize = UNSET;
    private int mediumTextSize = UNSET;
    private int saleTextColor = UNSET;

    /**
     * How discount, retail, and sale prices should be displayed.
     */
    protected enum ProductPromotionDisplayMode {DISCOUNT, ON_SALE, YOUR_PRICE, NORMAL}

    public PriceFormatter(@NonNull final Product product, @Nullable final Item item, final Context context) {
        currencyUtils = new CurrencyUtils();
        siteSettingsFusedDataManager = SiteSettingsFusedDataManager.getInstance();

        // With no item there is no smart exclusion flag, so false is passed to the strikethrough
        // price lookup.
        final boolean isSmartExclusion = item != null && item.isSmartExclusion();
        discountPrice = siteSettingsFusedDataManager.getDerivedExclusionsStrikethroughPrice(product, isSmartExclusion);
        // When an item is given, its prices take precedence over the product's, so the retail and
        // sale prices are those of the selected item.
        retailPrice = item != null ? item.getRetailPrice() : product.getRetailPrice();
        salePrice = item != null ? item.getSalePrice() : product.getSalePrice();
        // Uses only values already assigned above; the context is not needed here and is stored
        // afterwards.
        displayMode = getProductPromotionDisplayMode(product.getDerivedExclusions(), discountPrice, retailPrice, salePrice);
        this.context = context;
    }

    @VisibleForTesting
    PriceFormatter(final CurrencyUtils currencyUtils, final SiteSettingsFusedDataManager siteSettingsFusedDataManager,
            final BigDecimal discountPrice, final BigDecimal retailPrice, final BigDecimal salePrice,
            final ProductPromotionDisplayMode displayMode, final Context context) {
        // Stores the values as given and skips the mode derivation, so prices and mode can
        // disagree.
        this.currencyUtils = currencyUtils;
        this.siteSettingsFusedDataManager = siteSettingsFusedDataManager;
        this.discountPrice = discountPrice;
        this.retailPrice = retailPrice;
        this.salePrice = salePrice;
        this.displayMode = displayMode;
        this.context = context;
    }

    /**
     * Get a discounted price with pre-applied styling formatting
     */
    public CharSequence getDiscountPriceSpannable() {
        // Both checks are needed because the testing constructor can pass DISCOUNT with a null
        // price. From the public constructor, DISCOUNT already implies a non-null, non-zero
        // discount.
        if (discountPrice != null && displayMode == ProductPromotionDisplayMode.DISCOUNT) {
            final String discountPriceString = currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(discountPrice);
            final String discountPriceMessage = getDiscountPriceMessage(discountPriceString);
            final SpannableString discountPriceSpannable = getNewSpannable(discountPriceMessage);
            // Both lengths are passed so a subclass can style the price separately from the rest
            // of the message.
            return formatDiscountPriceMessage(discountPriceSpannable, discountPriceMessage.length(), discountPriceString.length());
        }

        return "";
    }

    /**
     * Get a retail price with pre-applied styling formatting
     */
    public CharSequence getRetailPriceSpannable() {
        // A null retail price gives an empty string in every mode.
        if (retailPrice == null) {
            return "";
        }

        final String retailPriceString = currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(retailPrice);
        final String retailPriceMessage = getRetailPriceMessage(displayMode, retailPriceString);
        final SpannableString retailPriceSpannable = getNewSpannable(retailPriceMessage);
        // The message length, not the price length, is passed, so retail spans also cover any
        // label added by getRetailPriceMessage.
        final int retailPriceMessageLength = retailPriceSpannable.length();
        switch (displayMode) {
            case DISCOUNT:
                return formatRetailPriceMessageForDiscount(retailPriceSpannable, retailPriceMessageLength);
            case ON_SALE:
                return formatRetailPriceMessageForOnSale(retailPriceSpannable, retailPriceMessageLength);
            // YOUR_PRICE differs from NORMAL only in the message text; both share the plain
            // styling.
            case YOUR_PRICE:
            case NORMAL:
            default:
                return formatRetailPriceMessageForNeitherDiscountNorOnSale(retailPriceSpannable, retailPriceMessageLength);
        }
    }

    /**
     * Get a sale price with pre-applied styling formatting
     */
    public CharSequence getSalePriceSpannable() {
        // Shown only in ON_SALE. Because getProductPromotionDisplayMode ranks discount first, a
        // discounted item that is also on sale gets an empty sale price here.
        if (salePrice != null && displayMode == ProductPromotionDisplayMode.ON_SALE) {
            final String salePriceString = currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(salePrice);
            final SpannableString salePriceSpannable = getNewSpannable(salePriceString);
            int salePriceStringLength = salePriceString.length();
            // Only the size comes from the subclass; the color and the bold style are the same for
            // every formatter.
            salePriceSpannable.setSpan(new AbsoluteSizeSpan(getSaleTextSize()), 0, salePriceStringLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            salePriceSpannable.setSpan(new ForegroundColorSpan(getSaleTextColor()), 0, salePriceStringLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            salePriceSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, salePriceStringLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return salePriceSpannable;
        }

        return "";
    }

    /**
     * Overridable abstract method for providing the discount price message.
     */
    protected abstract String getDiscountPriceMessage(final String discountPriceString);

    /**
     * Override this method to format the discount price Spannable
     */
    protected abstract SpannableString formatDiscountPriceMessage(final SpannableString discountPriceSpannable, final int discountPriceMessageLength, final int discountPriceLength);

    /**
     * Overridable method for providing the size of the sale text.
     */
    protected abstract int getSaleTextSize();

    /**
     * Overridable abstract method for providing the retail price message.
     */
    protected abstract String getRetailPriceMessage(final ProductPromotionDisplayMode displayMode, final String retailPriceString);

    /**
     * Override this method to format the discounted retail price Spannable
     */
    protected abstract SpannableString formatRetailPriceMessageForDiscount(final SpannableString retailPriceSpannable, final int retailPriceMessageLength);

    /**
     * Override this method to format the On Sale retail price Spannable
     */
    protected abstract SpannableString formatRetailPriceMessageForOnSale(final SpannableString retailPriceSpannable, final int retailPriceMessageLength);

    /**
     * Override this method to format the retail price Spannable when there is no discount or On Sale
     */
    protected abstract SpannableString formatRetailPriceMessageForNeitherDiscountNorOnSale(final SpannableString retailPriceSpannable, final int retailPriceMessageLength);

    @VisibleForTesting
    SpannableString getNewSpannable(final String message) {
        // Every message becomes a spannable through this one package-private, non-final method, so
        // a test subclass in the package can override it to observe or replace each one.
        return new SpannableString(message);
    }

    /**
     * Based on the passed in derived exclusions, discount price, sale price, and retail price,
     * determine how to display the prices.
     */
    @VisibleForTesting
    ProductPromotionDisplayMode getProductPromotionDisplayMode(final Integer derivedExclusions, final BigDecimal discountPrice,
            final BigDecimal retailPrice, final BigDecimal salePrice) {

        final boolean hasDerivedExclusions = derivedExclusions != null &&
                SiteSettingsFusedDataManager.productHasSoftOrHardExclusion(derivedExclusions.intValue());
        // compareTo ignores scale, so a discount of 0.00 counts as no discount, just like 0.
        final boolean hasDiscount = discountPrice != null && discountPrice.compareTo(BigDecimal.ZERO) != 0;
        // isOnSale requires a non-null sale price strictly below retail. For example, retail 50
        // with sale 50 is not on sale, but sale 49.99 is.
        final boolean onSale = ProductViewUtils.isOnSale(retailPrice, salePrice);

        // If we have a discount, we show the discount. Otherwise, we show if it is on sale.
        // With derived exclusions we show "your price"; in all other cases, we show the price as the default.
        if (hasDiscount) {
            // For example, discount 5 with retail 50 and sale 40 gives DISCOUNT even though the
            // sale condition also holds.
            return ProductPromotionDisplayMode.DISCOUNT;
        } else if (onSale) {
            return ProductPromotionDisplayMode.ON_SALE;
        } else if (hasDerivedExclusions) {
            // Reached only when the discount is absent or zero and the item is not on sale.
            return ProductPromotionDisplayMode.YOUR_PRICE;
        } else {
            return ProductPromotionDisplayMode.NORMAL;
        }
    }

    /**
     * PDPPriceFormatter uses this to decide whether its discount message names a coupon.
     */
    protected String getPromoCode() {
        return siteSettingsFusedDataManager.getDerivedExclusionsCouponCode();
    }

    protected int getLargeTextSizeInSp() {
        if (largeTextSize == UNSET) {
            // getDimensionPixelSize returns whole pixels, and the single-int AbsoluteSizeSpan
            // constructor also treats its size as pixels, so the cached value is passed to spans
            // unchanged.
            largeTextSize = context.getResources().getDimensionPixelSize(R.dimen.dalbenex_default_large_pdp_text_size);
        }
        return largeTextSize;
    }

    protected int getPromoTextSizeInSp() {
        if (promoTextSize == UNSET) {
            // Reads a different dimension from the large PDP size, so promo text can be sized
            // apart from price text.
            promoTextSize = context.getResources().getDimensionPixelSize(R.dimen.dalbenex_default_large_text_size);
        }
        return promoTextSize;
    }

    protected int getMediumTextSizeInSp() {
        if (mediumTextSize == UNSET) {
            mediumTextSize = context.getResources().getDimensionPixelSize(R.dimen.dalbenex_default_medium_text_size);
        }
        return mediumTextSize;
    }

    protected int getSaleTextColor() {
        if (saleTextColor == UNSET) {
            // Resolved through ContextCompat so the lookup works across API levels, then cached
            // like the sizes.
            saleTextColor = ContextCompat.getColor(context, R.color.dalbenex_sale_price_color);
        }
        return saleTextColor;
    }

    /**
     * Package-private accessor that the subclasses in this package use to load string resources.
     */
    Context getContext() {
        return context;
    }
}
