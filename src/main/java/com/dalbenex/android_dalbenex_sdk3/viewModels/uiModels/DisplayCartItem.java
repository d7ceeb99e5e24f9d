/*
 * Holds an immutable display snapshot of one cart line: name, image URL, list and sale price
 * texts, a sale flag, size choices and selection, current and maximum quantity, option and message
 * texts, and two numeric ids. Instances come from the nested Builder because the constructor is
 * package-private; build() passes every builder value into it in one call. A builder seeded from
 * an existing item copies all fourteen values, so a caller can change, say, only the quantity and
 * build a new item while the old one stays as it was.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import java.util.List;

/**
 * A model object {@link android.databinding.DataBindingComponent DataBinding} to a cart item display view.
 * Contains several properties concerning how to display an order on the UI.
 */
public class DisplayCartItem {

    private final String productName;
    private final String imageUrl;
    private final CharSequence productPrice;
    private final CharSequence salePrice;
    private final boolean isOnSale;
    /**
     * The size list is stored by reference, so edits to the caller's list show through getSizes.
     */
    private final List<String> sizes;
    private final String selectedSize;
    /**
     * No check ties currentQuantity to maxQuantity or to zero; whoever fills the builder must keep
     * any range rule.
     */
    private final int currentQuantity;
    private final int maxQuantity;
    private final CharSequence customOptionString;
    private final CharSequence shippingMessage;
    private final CharSequence junoExclusionMessage;

    /**
     * Two separate ids are kept and the class never relates them, so code acting on an item must
     * choose the one it needs.
     */
    private final long cartItemId;
    private final long cartItemOrderItemId;

    /**
     * Parameters follow a different order from the fields: imageUrl comes after both prices, and
     * currentQuantity, maxQuantity and selectedSize follow sizes. The two quantities are adjacent
     * ints and the two ids are adjacent longs, so swapping either pair compiles without error.
     */
    DisplayCartItem(String productName,
                    CharSequence productPrice,
                    CharSequence salePrice,
                    String imageUrl,
                    boolean isOnSale,
                    List<String> sizes,
                    int currentQuantity,
                    int maxQuantity,
                    String selectedSize,
                    CharSequence customOptionString,
                    CharSequence shippingMessage,
                    CharSequence junoExclusionMessage,
                    long cartItemId,
                    long cartItemOrderItemId) {
        this.productName = productName;
        this.imageUrl = imageUrl;
        this.productPrice = productPrice;
        this.salePrice = salePrice;
        this.isOnSale = isOnSale;
        this.sizes = sizes;
        this.selectedSize = selectedSize;
        this.currentQuantity = currentQuantity;
        this.maxQuantity = maxQuantity;
        this.customOptionString = customOptionString;
        this.shippingMessage = shippingMessage;
        this.junoExclusionMessage = junoExclusionMessage;
        this.cartItemId = cartItemId;
        this.cartItemOrderItemId = cartItemOrderItemId;
    }

    public String getProductName() {
        return productName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public CharSequence getProductPrice() {
        return productPrice;
    }

    public CharSequence getSalePrice() {
        return salePrice;
    }

    public List<String> getSizes() {
        return sizes;
    }

    public String getSelectedSize() {
        return selectedSize;
    }

    public int getCurrentQuantity() {
        return currentQuantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public CharSequence getShippingMessage() {
        return shippingMessage;
    }

    public CharSequence getCustomOptionString() {
        return customOptionString;
    }

    public long getCartItemId() {
        return cartItemId;
    }

    public long getCartItemOrderItemId() {
        return cartItemOrderItemId;
    }

    public boolean isOnSale() {
        return isOnSale;
    }

    public CharSequence getJunoExclusionMessage() {
        return junoExclusionMessage;
    }

    /**
     * Unset strings, texts and lists stay null, quantities and ids stay 0, and isOnSale stays
     * false, so a builder used with no setters yields an item with quantity 0 and maximum 0.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static class Builder {
        private String productName;
        private String imageUrl;
        private CharSequence productPrice;
        private CharSequence salePrice;
        private List<String> sizes;
        private String selectedSize;
        private int currentQuantity;
        private int maxQuantity;
        private CharSequence customOptionString;
        private long cartItemId;
        private CharSequence shippingMessage;
        private boolean isOnSale;
        private CharSequence junoExclusionMessage;
        private long cartItemOrderItemId;

        public Builder() { }

        /**
         * Reads oldCopy's private fields directly, which a nested class may do, and copies all
         * fourteen values. Lists and text objects are shared, not duplicated. A null oldCopy
         * throws NullPointerException.
         */
        public Builder(DisplayCartItem oldCopy) {
            this.productName = oldCopy.productName;
            this.imageUrl = oldCopy.imageUrl;
            this.productPrice = oldCopy.productPrice;
            this.salePrice = oldCopy.salePrice;
            this.sizes = oldCopy.sizes;
            this.selectedSize = oldCopy.selectedSize;
            this.currentQuantity = oldCopy.currentQuantity;
            this.maxQuantity = oldCopy.maxQuantity;
            this.customOptionString = oldCopy.customOptionString;
            this.cartItemId = oldCopy.cartItemId;
            this.shippingMessage = oldCopy.shippingMessage;
            this.isOnSale = oldCopy.isOnSale;
            this.junoExclusionMessage = oldCopy.junoExclusionMessage;
            this.cartItemOrderItemId = oldCopy.cartItemOrderItemId;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setProductPrice(CharSequence productPrice) {
            this.productPrice = productPrice;
            return this;
        }

        public Builder setSalePrice(CharSequence salePrice) {
            this.salePrice = salePrice;
            return this;
        }

        public Builder setSizes(List<String> sizes) {
            this.sizes = sizes;
            return this;
        }

        public Builder setSelectedSize(String selectedSize) {
            this.selectedSize = selectedSize;
            return this;
        }

        public Builder setCurrentQuantity(int currentQuantity) {
            this.currentQuantity = currentQuantity;
            return this;
        }

        public Builder setMaxQuantity(int maxQuantity) {
            this.maxQuantity = maxQuantity;
            return this;
        }

        public Builder setCustomOptionString(CharSequence customOptionString) {
            this.customOptionString = customOptionString;
            return this;
        }

        public Builder setShippingMessage(CharSequence shippingMessage) {
            this.shippingMessage = shippingMessage;
            return this;
        }

        public Builder setCartItemId(long cartItemId) {
            this.cartItemId = cartItemId;
            return this;
        }

        public Builder setOnSale(boolean isOnSale) {
            this.isOnSale = isOnSale;
            return this;
        }

        /**
         * Takes a String even though the field and getter use CharSequence, so styled text must be
         * turned into a String before it is passed here.
         */
        public Builder setJunoExclusionMessage(String junoExclusionMessage) {
            this.junoExclusionMessage = junoExclusionMessage;
            return this;
        }

        public Builder setCartItemOrderItemId(long cartItemOrderItemId) {
            this.cartItemOrderItemId = cartItemOrderItemId;
            return this;
        }

        /**
         * Builds a fresh item on every call; the argument order must match the constructor, not
         * the field list.
         */
        public DisplayCartItem build() {
            return new DisplayCartItem(productName,
                    productPrice,
                    salePrice,
                    imageUrl,
                    isOnSale,
                    sizes,
                    currentQuantity,
                    maxQuantity,
                    selectedSize,
                    customOptionString,
                    shippingMessage,
                    junoExclusionMessage,
                    cartItemId,
                    cartItemOrderItemId);
        }
    }
}
