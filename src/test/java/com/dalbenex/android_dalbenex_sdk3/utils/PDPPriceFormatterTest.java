/*
 * Builds Product and Item objects in memory and hands them to PDPPriceFormatter. The test reads
 * the formatter's discount, retail and sale spannables as text and checks for strike-through spans
 * where a price should appear crossed out. Site settings come from the
 * SiteSettingsFusedDataManager singleton and are changed in place, so tearDown destroys it after
 * each test. The second test shows that the prices of a chosen Item are used in place of the
 * Product's.
 */
package com.dalbenex.android_dalbenex_sdk3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SiteSettings;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

/** The product page's prices: derived-exclusion discount, sale, "your price" and plain retail. */
@RunWith(RobolectricTestRunner.class)
public class PDPPriceFormatterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test, so the discount settings changed here do not carry into the next test
     * through the shared singleton.
     */
    @After
    public void tearDown() {
        SiteSettingsFusedDataManager.destroy();
    }

    @Test
    public void derivedExclusionDiscountWithPromoCodeStrikesTheRetailPrice() {
        SiteSettings settings = SiteSettingsFusedDataManager.getInstance().getRawSiteSettings();
        // The three settings together enable the discount. The price shown is retail less 25
        // percent: 80.00 × 0.75 = 60.00, followed by the code.
        settings.setDerivedExclusionsPercentOffEnabled(true);
        settings.setDerivedExclusionsPercentOff(25);
        settings.setDerivedExclusionsCouponCode("SAVE25");

        PDPPriceFormatter formatter = new PDPPriceFormatter(product("80.00", "80.00", 0), null, context);
        assertEquals("$60.00 with code SAVE25", formatter.getDiscountPriceSpannable().toString());
        assertStruck("$80.00", formatter.getRetailPriceSpannable());
        // While the discount line is shown, the sale line stays empty.
        assertEquals("", formatter.getSalePriceSpannable().toString());

        // A soft exclusion gets no discount, and its price reads as "your price".
        formatter = new PDPPriceFormatter(product("34.99", "34.99", 3), null, context);
        assertEquals("", formatter.getDiscountPriceSpannable().toString());
        assertEquals("Your price: $34.99", formatter.getRetailPriceSpannable().toString());
    }

    @Test
    public void saleShowsBothPricesAndTheChosenSizeDecides() {
        Product product = product("129.99", "99.99", 0);
        PDPPriceFormatter formatter = new PDPPriceFormatter(product, null, context);
        assertStruck("$129.99", formatter.getRetailPriceSpannable());
        assertEquals("$99.99", formatter.getSalePriceSpannable().toString());

        // A size at the full price is not on sale, whatever its product says.
        Item item = new Item();
        item.setRetailPrice(new BigDecimal("129.99"));
        item.setSalePrice(new BigDecimal("129.99"));
        formatter = new PDPPriceFormatter(product, item, context);
        assertEquals("$129.99", formatter.getRetailPriceSpannable().toString());
        // Checks the first seven characters, the length of "$129.99", for strike-through spans and
        // expects none.
        assertEquals(0, ((Spanned) formatter.getRetailPriceSpannable()).getSpans(0, 7, StrikethroughSpan.class).length);
        assertEquals("", formatter.getSalePriceSpannable().toString());
    }

    /**
     * onSale is derived from the prices and is true only when sale is strictly below retail. So
     * product("80.00", "80.00", 0) is not on sale, and product("129.99", "99.99", 0) is.
     */
    private static Product product(String retail, String sale, int derivedExclusions) {
        Product product = new Product();
        product.setRetailPrice(new BigDecimal(retail));
        product.setSalePrice(new BigDecimal(sale));
        product.setOnSale(new BigDecimal(sale).compareTo(new BigDecimal(retail)) < 0);
        product.setDerivedExclusions(derivedExclusions);
        return product;
    }

    /**
     * Checks both the text and that at least one StrikethroughSpan overlaps it. The cast throws if
     * the formatter returns a plain String.
     */
    private static void assertStruck(String text, CharSequence price) {
        assertEquals(text, price.toString());
        assertTrue(((Spanned) price).getSpans(0, text.length(), StrikethroughSpan.class).length > 0);
    }
}
