/*
 * Styles prices for the search results view by filling in the PriceFormatter hooks with a single
 * medium size throughout. Unlike the detail formatter, the discount message always goes through a
 * string resource and is styled as a whole. The retail message never gets a label, so YOUR_PRICE
 * looks the same as NORMAL. The retail price is struck through under DISCOUNT and ON_SALE and is
 * bold only in the remaining modes.
 */
package com.dalbenex.android_dalbenex_sdk3.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;

import java.math.BigDecimal;

public class SRPPriceFormatter extends PriceFormatter {

    /**
     * Item prices override product prices, and the base class derives the mode from them.
     */
    public SRPPriceFormatter(@NonNull final Product product, @Nullable final Item item, final Context context) {
        super(product, item, context);
    }

    /**
     * Testing constructor: prices and mode are stored as given.
     */
    SRPPriceFormatter(final CurrencyUtils currencyUtils, final SiteSettingsFusedDataManager siteSettingsFusedDataManager,
            final BigDecimal discountPrice, final BigDecimal retailPrice, final BigDecimal salePrice,
            final ProductPromotionDisplayMode displayMode, final Context context) {
        super(currencyUtils, siteSettingsFusedDataManager, discountPrice, retailPrice, salePrice,  displayMode, context);
    }

    @Override
    protected String getDiscountPriceMessage(final String discountPriceString) {
        // There is no promo-code branch; the resource is always formatted with the price.
        return getContext().getString(R.string.dalbenex_derived_exclusions_strikethrough_message_with_price, discountPriceString);
    }

    @Override
    protected SpannableString formatDiscountPriceMessage(final SpannableString discountPriceSpannable, final int discountPriceMessageLength, final int discountPriceLength) {
        // The length arguments go unused. The spans use the spannable's own length, so the whole
        // message, surrounding text and price alike, gets medium size, the sale color and bold.
        discountPriceSpannable.setSpan(new AbsoluteSizeSpan(getMediumTextSizeInSp()), 0, discountPriceSpannable.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        discountPriceSpannable.setSpan(new ForegroundColorSpan(getSaleTextColor()), 0, discountPriceSpannable.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        discountPriceSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, discountPriceSpannable.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return discountPriceSpannable;
    }

    @Override
    protected int getSaleTextSize() {
        // The sale price matches the medium retail price rather than the large size used on the
        // detail view.
        return getMediumTextSizeInSp();
    }

    @Override
    protected SpannableString formatRetailPriceMessageForDiscount(final SpannableString retailPriceSpannable, final int retailPriceMessageLength) {
        // DISCOUNT and ON_SALE style the retail message the same way here: struck through at
        // medium size, without bold.
        retailPriceSpannable.setSpan(new StrikethroughSpan(), 0, retailPriceMessageLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        retailPriceSpannable.setSpan(new AbsoluteSizeSpan(getMediumTextSizeInSp()), 0, retailPriceMessageLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return retailPriceSpannable;
    }

    @Override
    protected SpannableString formatRetailPriceMessageForOnSale(final SpannableString retailPriceSpannable, final int retailPriceMessageLength) {
        retailPriceSpannable.setSpan(new StrikethroughSpan(), 0, retailPriceMessageLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        retailPriceSpannable.setSpan(new AbsoluteSizeSpan(getMediumTextSizeInSp()), 0, retailPriceMessageLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return retailPriceSpannable;
    }

    @Override
    protected SpannableString formatRetailPriceMessageForNeitherDiscountNorOnSale(final SpannableString retailPriceSpannable, final int retailPriceMessageLength) {
        // Bold marks the retail price as the only non-empty price in these modes, since the
        // discount and sale spannables return empty strings.
        retailPriceSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, retailPriceMessageLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        retailPriceSpannable.setSpan(new AbsoluteSizeSpan(getMediumTextSizeInSp()), 0, retailPriceMessageLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return retailPriceSpannable;
    }

    @Override
    protected String getRetailPriceMessage(final ProductPromotionDisplayMode displayMode, final String retailPriceString) {
        // Every mode returns the bare formatted price, so the retail spans cover exactly the
        // price.
        return retailPriceString;
    }
}
