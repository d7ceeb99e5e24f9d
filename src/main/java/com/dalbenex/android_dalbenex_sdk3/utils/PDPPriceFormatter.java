/*
 * Styles product prices for the product detail view by supplying the formatting hooks that
 * PriceFormatter calls once it has chosen a display mode. The discount message may add a promo
 * code after the price, and that code gets its own size. The retail price gets a label only in
 * YOUR_PRICE mode. Most price text is large; only the retail price in DISCOUNT mode is medium.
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

public class PDPPriceFormatter extends PriceFormatter {

    public PDPPriceFormatter(@NonNull final Product product, @Nullable final Item item, final Context context) {
        super(product, item, context);
    }

    /**
     * Takes precomputed prices and a precomputed mode, so no product, item or singleton lookup
     * happens, and the mode is used as given.
     */
    PDPPriceFormatter(final CurrencyUtils currencyUtils, final SiteSettingsFusedDataManager siteSettingsFusedDataManager,
            final BigDecimal discountPrice, final BigDecimal retailPrice, final BigDecimal salePrice,
            final ProductPromotionDisplayMode displayMode, final Context context) {
        super(currencyUtils, siteSettingsFusedDataManager, discountPrice, retailPrice, salePrice, displayMode, context);
    }

    @Override
    protected String getDiscountPriceMessage(final String discountPriceString) {
        // Without a promo code the message is the bare price, so its length equals the price
        // length and the promo-size span in formatDiscountPriceMessage is skipped.
        final String promoCode = getPromoCode();
        return StringUtils.notEmpty(promoCode) ?
                getContext().getString(R.string.dalbenex_derived_exclusions_strikethrough_message_with_promo_code, discountPriceString, promoCode) : discountPriceString;
    }

    @Override
    protected SpannableString formatDiscountPriceMessage(final SpannableString discountPriceSpannable, final int discountPriceMessageLength, final int discountPriceLength) {
        // The first discountPriceLength characters are treated as the price. For example, a
        // 6-character price in a 20-character message gets large size on 0–6, the sale color on
        // 0–20 and promo size on 7–20.
        discountPriceSpannable.setSpan(new AbsoluteSizeSpan(getLargeTextSizeInSp()), 0, discountPriceLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        discountPriceSpannable.setSpan(new ForegroundColorSpan(getSaleTextColor()), 0, discountPriceMessageLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (discountPriceMessageLength > discountPriceLength) {
            // Starting one character past the price leaves that single character at the default
            // size.
            discountPriceSpannable.setSpan(new AbsoluteSizeSpan(getPromoTextSizeInSp()), discountPriceLength + 1, discountPriceMessageLength,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return discountPriceSpannable;
    }

    @Override
    protected int getSaleTextSize() {
        return getLargeTextSizeInSp();
    }

    @Override
    protected String getRetailPriceMessage(final ProductPromotionDisplayMode displayMode, final String priceString) {
        // YOUR_PRICE is chosen when there is no discount and no sale but
        // productHasSoftOrHardExclusion accepts the derived exclusions; the labelled message is
        // then styled as a whole by formatRetailPriceMessageForNeitherDiscountNorOnSale.
        if (displayMode == ProductPromotionDisplayMode.YOUR_PRICE) {
            return getContext().getString(R.string.dalbenex_product_your_price, priceString);
        } else {
            return priceString;
        }
    }

    @Override
    protected SpannableString formatRetailPriceMessageForDiscount(final SpannableString retailPriceSpannable, final int retailPriceMessageLength) {
        retailPriceSpannable.setSpan(new StrikethroughSpan(), 0, retailPriceMessageLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        retailPriceSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, retailPriceMessageLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        retailPriceSpannable.setSpan(new AbsoluteSizeSpan(getMediumTextSizeInSp()), 0, retailPriceMessageLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return retailPriceSpannable;
    }

    @Override
    protected SpannableString formatRetailPriceMessageForOnSale(final SpannableString retailPriceSpannable, final int retailPriceMessageLength) {
        // Unlike DISCOUNT, the on-sale retail price gets no bold and stays large, the same size
        // getSaleTextSize gives the sale price.
        retailPriceSpannable.setSpan(new StrikethroughSpan(), 0, retailPriceMessageLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        retailPriceSpannable.setSpan(new AbsoluteSizeSpan(getLargeTextSizeInSp()), 0, retailPriceMessageLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return retailPriceSpannable;
    }

    @Override
    protected SpannableString formatRetailPriceMessageForNeitherDiscountNorOnSale(final SpannableString retailPriceSpannable, final int retailPriceMessageLength) {
        // Also reached for YOUR_PRICE, so any label text is bold and large along with the price.
        retailPriceSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, retailPriceMessageLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        retailPriceSpannable.setSpan(new AbsoluteSizeSpan(getLargeTextSizeInSp()), 0, retailPriceMessageLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return retailPriceSpannable;
    }
}
