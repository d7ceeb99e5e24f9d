/*
 * Describes where to send the user after a cart interaction, with the tapped product's id, name,
 * image URL, prices and image view id. Instances are immutable and, outside this package, come
 * only from the nested Builder. The Builder can start empty or from an existing CartNavigation,
 * take chained setters, and then build.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import android.support.annotation.IdRes;

public class CartNavigation {

    /**
     * The id is a primitive long, so an unset id reads as 0, not null.
     */
    private final long productIdTapped;
    private final String primaryImageUrl;
    @IdRes
    private final int productImageViewId;
    private final String productPriceString;
    private final String salePriceString;
    private final String productShortName;
    /**
     * Chooses the destination; the other fields describe the product that triggered it.
     */
    private final Action action;

    /**
     * @param productIdTapped the product ID of the product tapped
     * @param productShortName the product name of the product tapped
     * @param primaryImageUrl the primary image url of the product tapped
     * @param productPriceString the price of the product tapped
     * @param salePriceString the sale price of the product tapped
     * @param action the action that determines the destination of the user
     * @param productImageViewId the id of the tapped product's image view
     */
    CartNavigation(long productIdTapped, String productShortName, String primaryImageUrl,
                   String productPriceString, String salePriceString, Action action,
                   @IdRes int productImageViewId) {
        this.productIdTapped = productIdTapped;
        this.productShortName = productShortName;
        this.primaryImageUrl = primaryImageUrl;
        this.productPriceString = productPriceString;
        this.salePriceString = salePriceString;
        this.action = action;
        this.productImageViewId = productImageViewId;
    }

    public long getProductIdTapped() {
        return productIdTapped;
    }

    public Action getAction() {
        return action;
    }

    public String getProductPriceString() {
        return productPriceString;
    }

    public String getSalePriceString() {
        return salePriceString;
    }

    public String getProductShortName() {
        return productShortName;
    }

    public String getPrimaryImageUrl() {
        return primaryImageUrl;
    }

    @IdRes
    public int getProductImageViewId() {
        return productImageViewId;
    }

    public enum Action {
        GO_TO_PRODUCT,
        GO_TO_CHECKOUT,
        GO_TO_HOME_SCREEN
    }

    /**
     * Mutable, chainable builder. Every setter returns this, and nothing is validated, so unset
     * strings and the action stay null while the two numeric fields stay 0.
     */
    public static class Builder {

        private long productIdTapped;
        private String primaryImageUrl;
        @IdRes
        private int productImageViewId;
        private String productPriceString;
        private String salePriceString;
        private String productShortName;

        private Action action;

        public Builder() {}

        /**
         * Copies all seven values so one can be changed without touching the rest. For example,
         * new Builder(nav).setAction(GO_TO_CHECKOUT).build() keeps the same product and changes
         * only the destination.
         */
        public Builder(CartNavigation cartNavigation) {
            productIdTapped = cartNavigation.getProductIdTapped();
            action = cartNavigation.getAction();
            productPriceString = cartNavigation.getProductPriceString();
            salePriceString = cartNavigation.getSalePriceString();
            productShortName = cartNavigation.getProductShortName();
            primaryImageUrl = cartNavigation.getPrimaryImageUrl();
            productImageViewId = cartNavigation.getProductImageViewId();
        }

        public Builder setProductIdTapped(long productIdTapped) {
            this.productIdTapped = productIdTapped;
            return this;
        }

        public Builder setAction(Action action) {
            this.action = action;
            return this;
        }

        public Builder setProductPriceString(String productPriceString) {
            this.productPriceString = productPriceString;
            return this;
        }

        public Builder setSalePriceString(String salePriceString) {
            this.salePriceString = salePriceString;
            return this;
        }

        public Builder setProductShortName(String productShortName) {
            this.productShortName = productShortName;
            return this;
        }

        public Builder setPrimaryImageUrl(String primaryImageUrl) {
            this.primaryImageUrl = primaryImageUrl;
            return this;
        }

        public Builder setProductImageViewId(@IdRes int imageViewId) {
            this.productImageViewId = imageViewId;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several results as its setters change between calls.
         */
        public CartNavigation build() {
            return new CartNavigation(productIdTapped, productShortName, primaryImageUrl,
                    productPriceString, salePriceString, action, productImageViewId);
        }
    }

}
