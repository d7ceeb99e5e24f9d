package com.dalbenex.android_dalbenex_sdk3.converters;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartItem;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.featureflags.FeatureFlagDataManager;
import com.dalbenex.android_dalbenex_sdk3.utils.CurrencyUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ProductViewUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayCartItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Used to convert persistent models from CartItem to a UI representation
 */
public class DisplayCartModelConverter {

    private final static String TAG = "Display Cart model converter";
    private final FeatureFlagDataManager featureFlagManager;
    private final SiteSettingsFusedDataManager siteSettings;

    public DisplayCartModelConverter() {
        // Production uses a new flag manager and the shared site settings instance. The
        // package-private constructor lets tests supply both.
        this(
                new FeatureFlagDataManager(),
                SiteSettingsFusedDataManager.getInstance()
        );
    }

    @VisibleForTesting
    DisplayCartModelConverter(
            FeatureFlagDataManager featureFlagManager,
            SiteSettingsFusedDataManager siteSettings
    ) {
        this.featureFlagManager = featureFlagManager;
        this.siteSettings = siteSettings;
    }

    /**
     * Converts a UI cart item and selected size into an item currently in the cart
     *
     * @param displayCartItem The UI representation cart to find the size in the cart list for
     * @param selectedSize    The size of the displayCartItem that was selected by the user
     * @param cartItems       A complete list of all the cart items in the currently active cart
     * @return The Item (containing the chosen size) from displayCartItem in cartItems
     */
    @Nullable
    public Item getSelectedItem(DisplayCartItem displayCartItem, String selectedSize, List<CartItem> cartItems) {
        // When no cart item matches, getValidSizes gets null and returns an empty list, so the
        // result is null.
        CartItem cartItem = getCartItemFromItem(displayCartItem, cartItems);
        List<Item> validSizedItems = getValidSizes(cartItem);
        return getSelectedItem(selectedSize, validSizedItems);
    }

    /**
     * Converts data stored in a list of EcommDatabase cart items into UI models
     *
     * @param cartItems List of cart items retrieved from the EcommDatabase
     * @return The cart items converted to UI models
     */
    public List<DisplayCartItem> convertCartItems(List<CartItem> cartItems) {
        List<DisplayCartItem> displayCartItems = new ArrayList<>(cartItems.size());
        // An item that cannot be converted is skipped, and later items are still converted.
        // With three items and a missing item on the second, the first and third are
        // returned.
        for (CartItem cartItem : cartItems) {
            DisplayCartItem displayCartItem = cartItemToDisplayCartItem(cartItem);
            if (displayCartItem == null) {
                // TODO: Handle error - By now an error should be logged to the console but need to handle this better
                continue;
            }
            displayCartItems.add(displayCartItem);
        }
        return displayCartItems;
    }

    /**
     * Gets the Item in the item list with the same size as the selected size - this should always
     * return a valid Item, but to handle potentially error erroneous cases it has been made
     * Nullable
     *
     * @return The item with the same size as selectedSize from validSizedItems
     */
    @Nullable
    private Item getSelectedItem(String selectedSize, List<Item> validSizedItems) {
        for (Item item : validSizedItems) {
            // Sizes are compared exactly and case sensitively, and the first match wins.
            if (item.getSize().equals(selectedSize)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Gets a list of valid items(i.e. Items in the cart where the selected size is in stock)
     *
     * @param cartItem The CartItem to retrieve valid sizes for
     * @return A list of valid Items for the cartItem
     */
    public List<Item> getValidSizes(CartItem cartItem) {
        List<Item> validSizedItems = new ArrayList<>();

        if (cartItem == null || cartItem.getItem() == null || cartItem.getItem().getProduct() == null) {
            // TODO: Handle error - The product and relates item should never be unknown
            return validSizedItems;
        }

        List<Item> productItems = cartItem.getItem().getProduct().getItems();
        for (Item item : productItems) {
            // Only a quantity of exactly zero excludes an item, so a negative quantity still
            // counts as valid when the item is in stock.
            if (item.getQuantityOnHand() != 0 && item.isInStock()) {
                validSizedItems.add(item);
            }
        }
        return validSizedItems;
    }

    /**
     * Convert a CartItem from the SqLite databse into a DisplayCartItem UI representation
     *
     * @param cartItem The object to convert
     * @return UI representation of cartItem
     */
    public DisplayCartItem cartItemToDisplayCartItem(CartItem cartItem) {
        Item item = cartItem.getItem();
        if (item == null) {
            FanLog.e(TAG, "The item of Product # " + cartItem.getProductId() + " doesn't exist");
            //TODO: If no item is in the database for this cart item, do something better here
            return null;
        }

        //TODO: Save selected size to the cart item so this doesn't need to happen
        DisplayCartItem.Builder displayCartItemBuilder = new DisplayCartItem.Builder();

        // The product is used below without a null check, so a cart item whose item has no product
        // throws here.
        Product product = item.getProduct();
        BigDecimal retailPrice = item.getRetailPrice();
        BigDecimal onSalePrice = item.getSalePrice();
        boolean isOnSale = ProductViewUtils.isOnSale(retailPrice, onSalePrice);
        String displayedImageUrl = getDisplayedImageUrl(product, cartItem.getCustomOptionUrl());
        List<String> sizes = convertSizes(getValidSizes(cartItem));
        String customOptionDisplayText = DalbenexModelConverter.convertCartCustomOptionsToCustomOptionDisplayText(cartItem.getCustomOptions());
        String price = new CurrencyUtils().formatCurrencyUsingLocaleSpecificIdentifiers(retailPrice);
        String salePrice = new CurrencyUtils().formatCurrencyUsingLocaleSpecificIdentifiers(onSalePrice);

        // The GTGT message wins. The product's special shipping message is used only when that
        // message is null or empty.
        String shippingMessage = siteSettings.getGtgtMessageForCartOrCheckoutIfEnabled(product.getIsGtgt());
        shippingMessage = StringUtils.isEmpty(shippingMessage) ? product.getSpecialShippingMessage() : shippingMessage;

        displayCartItemBuilder.setImageUrl(displayedImageUrl)
                .setCustomOptionString(customOptionDisplayText)
                .setProductPrice(price)
                .setSalePrice(salePrice)
                .setProductName(product.getShortName())
                .setSizes(sizes)
                .setOnSale(isOnSale)
                .setSelectedSize(item.getSize())
                .setMaxQuantity(item.getQuantityOnHand())
                .setCurrentQuantity(cartItem.getQuantity())
                .setCartItemId(cartItem.getId())
                .setShippingMessage(shippingMessage)
                .setCartItemOrderItemId(cartItem.getOrderId());
        return displayCartItemBuilder.build();
    }

    private String getDisplayedImageUrl(Product product, String customOptionUrl) {
        // The custom option image is shown only when the feature flag is on and the URL is
        // non-empty. Otherwise the product's primary image is used.
        if (featureFlagManager.shouldShowCustomImageInCart() && customOptionUrl != null && customOptionUrl.length() != 0) {
            return customOptionUrl;
        }

        return ImageUtils.getImageUrlWithHeightAndWidth(product.getPrimaryImageUrl(), 0, 0);
    }


    /**
     * Converts a list of Item to list of simple representation of their sizes as a String
     *
     * @param validSizedItems The List to convert to sizes
     * @return the list of sizes
     */
    public List<String> convertSizes(List<Item> validSizedItems) {
        List<String> stringSizes = new ArrayList<>(validSizedItems.size());
        for (Item item : validSizedItems) {
            stringSizes.add(item.getSize());
        }
        return stringSizes;
    }

    /**
     * Gets the cart item that matches displayCartItem's id
     *
     * @param displayCartItem The display cart item to lookup by ID
     * @param cartItems       The list to find displayCartItem in
     * @return The cart item in cartItems with the same id as displayCartItem
     */
    @Nullable
    public CartItem getCartItemFromItem(DisplayCartItem displayCartItem, List<CartItem> cartItems) {
        CartItem selectedCartItem = null;
        for (CartItem cartItem : cartItems) {
            // The id is unboxed, so every cart item must have a non-null id. The first match is
            // returned, or null when none matches.
            if (cartItem.getId().longValue() == displayCartItem.getCartItemId()) {
                selectedCartItem = cartItem;
                break;
            }
        }
        return selectedCartItem;
    }
}
