package com.dalbenex.android_dalbenex_sdk3.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.listeners.OnProductItemClickListener;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;

import java.math.BigDecimal;
import java.util.List;

public class ProductViewUtils {

    /**
     * Checks to see if the product is on sale.
     * @param retailPrice   retail price of the product
     * @param salePrice     sale price of the product (price shown to user)
     * @return  true if the product is on sale, false otherwise
     */
    public static boolean isOnSale(BigDecimal retailPrice, BigDecimal salePrice) {
        // Only a strictly lower sale price counts. E.g. retail 50 with sale 40 is on sale; sale 50
        // is not. A null sale price is never on sale. A null retail price with a non-null sale
        // price throws NullPointerException from compareTo.
        return (salePrice != null && salePrice.compareTo(retailPrice) == -1);

    }

    /**
     * Sets up the size buttons to be displayed.
     * @param layoutInflater            LayoutInflater required to inflate size button views.
     * @param sizeButtonView            ViewGroup to add sizeButtons to
     * @param items                     List of items
     * @param item                      The currently selected item
     * @param onProductItemClickListener    notified with the sizeButtonView, the clicked view and its item
     * @return  true if sizes are set up, false if not
     */
    public static boolean setupSizeButtons(@NonNull final LayoutInflater layoutInflater,
                                           @NonNull final ViewGroup sizeButtonView,
                                           @NonNull final List<Item> items,
                                           @Nullable final Item item,
                                           @NonNull final OnProductItemClickListener onProductItemClickListener) {
        // Zero or one item adds no buttons and returns false. Buttons are appended to
        // sizeButtonView, and its existing children are kept.
        if (items != null && items.size() <= 1) {
            return false;
        }

        for (final Item productItem : items) {

            // Only items with stock on hand that are also flagged in stock get a button. If none
            // qualify, nothing is added but true is still returned.
            if (productItem.getQuantityOnHand() > 0 && productItem.isInStock()) {
                // Inflated without attaching, so inflate returns the button itself rather than the
                // parent. The parent's layout params still apply, and the button is then added
                // explicitly.
                AppCompatTextView mSizeTextView = (AppCompatTextView) layoutInflater
                        .inflate(R.layout.dalbenex_layout_size_button, sizeButtonView, false);
                mSizeTextView.setText(productItem.getSize());
                sizeButtonView.addView(mSizeTextView);

                // The selected item is matched with equals, so it must compare equal to an element
                // of items.
                if (productItem.equals(item)) {
                    mSizeTextView.setSelected(true);
                }

                // productItem is final for each iteration, so each button reports its own item.
                mSizeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onProductItemClickListener != null) {
                            onProductItemClickListener.onClick(sizeButtonView, view, productItem);
                        }
                    }
                });
            }
        }

        return true;
    }

    /**
     * Sets up the price to be displayed.
     * @param priceFormatter    PriceFormatter that provides the Spannable price range
     * @param textViewDiscount  Text View for the discounted price
     * @param textViewRetail    Text View for the retail price
     * @param textViewSale      Text View for the sale price
     */
    public static void setupProductPrice(final PriceFormatter priceFormatter, DalbenexStyledTextView textViewDiscount,
            DalbenexStyledTextView textViewRetail, DalbenexStyledTextView textViewSale) {

        // Each getter returns "" when its price is not shown in the current mode. Retail is empty
        // only when the retail price is null.
        ViewUtils.updateTextView(textViewDiscount, priceFormatter.getDiscountPriceSpannable());
        ViewUtils.updateTextView(textViewRetail, priceFormatter.getRetailPriceSpannable());
        ViewUtils.updateTextView(textViewSale, priceFormatter.getSalePriceSpannable());
    }

    /**
     * Handles setting up the product price for display.  Creates the string and styles it
     * according to whether the product is on sale.
     * @param mRetailPrice - TextView that should contain the retail price.
     * @param mSalePrice - TextView that should contain the sale price.
     * @param priceRetail - price to display on the product.  Will be shown strike through if
     *                    the product is on sale.
     * @param priceSale - price product is on sale for, if available.
     */
    public static void setupProductPrice(final DalbenexStyledTextView mRetailPrice, final DalbenexStyledTextView mSalePrice, final BigDecimal priceRetail, final BigDecimal priceSale) {
        final boolean isOnSale = isOnSale(priceRetail, priceSale);
        // No exclusion message or exclusions are passed, so the retail text stays the formatted
        // price.
        drawPrice(null, null, isOnSale, mRetailPrice, mSalePrice, priceRetail, priceSale);
    }

    private static void drawPrice(@Nullable final String exclusionMessage, @Nullable final Integer derivedExclusions, boolean isOnSale,
            final DalbenexStyledTextView mRetailPrice, final DalbenexStyledTextView mSalePrice,
            final BigDecimal priceRetail, final BigDecimal priceSale) {

        // The retail text is set first; in the not-on-sale branch an exclusion message may replace
        // it.
        mRetailPrice.setText(new CurrencyUtils().formatCurrencyUsingLocaleSpecificIdentifiers(priceRetail));
        if (isOnSale) {
            mSalePrice.setText(new CurrencyUtils().formatCurrencyUsingLocaleSpecificIdentifiers(priceSale));
            mSalePrice.setVisibility(View.VISIBLE);
            // Strike-through is added to the existing paint flags, and the default
            // typeface drops bold.
            mRetailPrice.setPaintFlags(mRetailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mRetailPrice.setTypeface(Typeface.DEFAULT);
        } else {
            // The retail text is replaced only when both the message and the exclusions are given
            // and a soft or hard exclusion is present.
            if (exclusionMessage != null && derivedExclusions != null && SiteSettingsFusedDataManager.productHasSoftOrHardExclusion(derivedExclusions)) {
                mRetailPrice.setText(exclusionMessage);
            }
            mSalePrice.setVisibility(View.GONE);
            // Clearing the strike-through flag removes a strike-through left by an earlier on-sale
            // bind of the same view.
            mRetailPrice.setPaintFlags(mRetailPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            mRetailPrice.setTypeface(null, Typeface.BOLD);
        }
    }
}
