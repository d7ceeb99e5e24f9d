/*
 * Holds an immutable snapshot of a cart for the UI. The snapshot has two item lists, a Status, the
 * raw total as a BigDecimal, ready-formatted text pieces, a threshold flag and coupon data. The
 * constructor is package-private, so code outside this package gets instances through the nested
 * Builder, whose build() hands every collected value to the constructor in one call. A Builder can
 * start empty or be seeded from an existing cart, and selected setters can then be applied, so a
 * changed snapshot can be derived without touching the old one. Fields are final, but the lists
 * are kept by reference, so the cart is only as fixed as the lists given to it.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import java.math.BigDecimal;
import java.util.List;

/**
 * A model object {@link android.databinding.DataBindingComponent DataBinding} to a cart display view.
 * Contains several properties concerning how to display an order on the UI.
 */
public class DisplayCart {
    public static final int NO_INDIVIDUAL_CHANGE = -1;

    /**
     * The overall state of the snapshot is carried exactly as the caller sets it; this class never
     * derives it from the other fields.
     */
    public enum Status { READY, SYNCING, ERROR }

    /**
     * Both lists are stored as passed, not copied, so later changes to the caller's list show
     * through getItemsInCart and getBenchedItems.
     */
    private final List<DisplayCartItem> itemsInCart;
    private final List<DisplayCartItem> benchedItems;
    private final Status status;
    /**
     * The unformatted total is kept alongside the text fields so code can compare or compute with
     * it; nothing here derives the formatted strings from it.
     */
    private final BigDecimal cartTotal;
    /**
     * Display texts are held as CharSequence rather than String, so styled text such as a Spanned
     * can be passed through unchanged.
     */
    private final CharSequence potentialFanCashEarned;
    private final CharSequence formattedCartTotal;
    private final CharSequence formattedMerchandiseTotal;
    private final CharSequence formattedAppliedFanCash;
    private final CharSequence freeShipMessage;
    private final CharSequence formattedAppliedDiscount;
    private final CharSequence derivedExclusionMessage;
    private final String errorMessage;
    /**
     * The caller supplies this flag; it is not computed from cartTotal, so the two can disagree if
     * a caller sets one without the other.
     */
    private final boolean cartTotalGreaterThanShipThreshold;
    private final CouponData couponData;

    /**
     * The parameter order differs from the field declaration order, and the CharSequence
     * parameters run back to back, so a swapped argument compiles silently. Builder.build() is the
     * caller shown and must keep exactly this order.
     */
    DisplayCart(List<DisplayCartItem> itemsInCart,
                List<DisplayCartItem> benchedItems,
                Status status,
                BigDecimal cartTotal,
                CharSequence formattedMerchandiseTotal,
                CharSequence formattedAppliedFanCash,
                CharSequence formattedAppliedDiscount,
                CharSequence formattedCartTotal,
                CharSequence potentialFanCashEarned,
                CharSequence freeShipMessage,
                CharSequence derivedExclusionMessage,
                String errorMessage,
                boolean cartTotalGreaterThanShipThreshold,
                CouponData couponData) {

        this.itemsInCart = itemsInCart;
        this.benchedItems = benchedItems;
        this.status = status;
        this.cartTotal = cartTotal;
        this.formattedMerchandiseTotal = formattedMerchandiseTotal;
        this.formattedAppliedFanCash = formattedAppliedFanCash;
        this.formattedAppliedDiscount = formattedAppliedDiscount;
        this.formattedCartTotal = formattedCartTotal;
        this.potentialFanCashEarned = potentialFanCashEarned;
        this.freeShipMessage = freeShipMessage;
        this.derivedExclusionMessage = derivedExclusionMessage;
        this.errorMessage = errorMessage;
        this.cartTotalGreaterThanShipThreshold = cartTotalGreaterThanShipThreshold;
        this.couponData = couponData;
    }

    public List<DisplayCartItem> getItemsInCart() {
        return itemsInCart;
    }

    public List<DisplayCartItem> getBenchedItems() {
        return benchedItems;
    }

    public Status getStatus() {
        return status;
    }

    public BigDecimal getCartTotal() {
        return cartTotal;
    }

    public CharSequence getFormattedMerchandiseTotal() {
        return formattedMerchandiseTotal;
    }

    public CharSequence getFormattedAppliedFanCash() {
        return formattedAppliedFanCash;
    }

    public CharSequence getFormattedAppliedDiscount() {
        return formattedAppliedDiscount;
    }

    public CharSequence getFreeShipMessage() {
        return freeShipMessage;
    }

    public CharSequence getPotentialFanCashEarned() {
        return potentialFanCashEarned;
    }

    public CharSequence getFormattedCartTotal() {
        return formattedCartTotal;
    }

    public boolean isCartTotalGreaterThanShipThreshold() {
        return cartTotalGreaterThanShipThreshold;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public CharSequence getDerivedExclusionMessage() {
        return derivedExclusionMessage;
    }

    public CouponData getCouponData() {
        return couponData;
    }

    /**
     * Mutable collector for a DisplayCart. Each setter stores one value and returns the builder
     * for chaining. Fields never set stay null, or false for the threshold flag.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static class Builder {
        private List<DisplayCartItem> itemsInCart;
        private List<DisplayCartItem> benchedItems;
        private Status status;
        private BigDecimal cartTotal;
        private CharSequence formattedMerchandiseTotal;
        private CharSequence formattedAppliedFanCash;
        private CharSequence formatAppliedDiscount;
        private CharSequence potentialFanCashEarned;
        private CharSequence freeShipMessage;
        private CharSequence formattedCartTotal;
        private boolean cartTotalGreaterThanShipThreshold;
        private String errorMessage;
        private CharSequence derivedExclusionMessage;
        private CouponData couponData;

        public Builder() {
        }

        /**
         * Seeds the builder through the old cart's getters. It copies the two lists (same
         * references), status, cart total, the merchandise, fan cash, discount and cart total
         * texts, the potential fan cash and free ship texts, the flag and coupon data. The caller
         * then overrides what changed. A null oldCopy throws NullPointerException on the first
         * getter call.
         */
        public Builder(DisplayCart oldCopy) {
            this.itemsInCart = oldCopy.getItemsInCart();
            this.benchedItems = oldCopy.getBenchedItems();
            this.status = oldCopy.getStatus();
            this.cartTotal = oldCopy.getCartTotal();
            this.formattedMerchandiseTotal = oldCopy.getFormattedMerchandiseTotal();
            this.formattedAppliedFanCash = oldCopy.getFormattedAppliedFanCash();
            this.formatAppliedDiscount = oldCopy.getFormattedAppliedDiscount();
            this.potentialFanCashEarned = oldCopy.getPotentialFanCashEarned();
            this.freeShipMessage = oldCopy.getFreeShipMessage();
            this.formattedCartTotal = oldCopy.getFormattedCartTotal();
            this.cartTotalGreaterThanShipThreshold = oldCopy.isCartTotalGreaterThanShipThreshold();
            this.couponData = oldCopy.getCouponData();
        }

        public Builder setItemsInCart(List<DisplayCartItem> itemsInCart) {
            this.itemsInCart = itemsInCart;
            return this;
        }

        public Builder setBenchedItems(List<DisplayCartItem> benchedItems) {
            this.benchedItems = benchedItems;
            return this;
        }

        public Builder setStatus(Status status) {
            this.status = status;
            return this;
        }

        public Builder setCartTotal(BigDecimal cartTotal) {
            this.cartTotal = cartTotal;
            return this;
        }

        public Builder setPotentialFanCashEarned(CharSequence potentialFanCashEarned) {
            this.potentialFanCashEarned = potentialFanCashEarned;
            return this;
        }

        public Builder setFreeShipMessage(CharSequence freeShipMessage) {
            this.freeShipMessage = freeShipMessage;
            return this;
        }

        public Builder setFormattedMerchandiseTotal(CharSequence formattedMerchandiseTotal) {
            this.formattedMerchandiseTotal = formattedMerchandiseTotal;
            return this;
        }

        public Builder setFormattedAppliedFanCash(CharSequence formattedAppliedFanCash) {
            this.formattedAppliedFanCash = formattedAppliedFanCash;
            return this;
        }

        public Builder setFormattedAppliedDiscount(CharSequence formatAppliedDiscount) {
            this.formatAppliedDiscount = formatAppliedDiscount;
            return this;
        }

        public Builder setFormattedCartTotal(CharSequence formattedCartTotal) {
            this.formattedCartTotal = formattedCartTotal;
            return this;
        }

        /**
         * The setter name differs from the field's, but it sets the same flag read by
         * isCartTotalGreaterThanShipThreshold.
         */
        public Builder setCartTotalGreaterThanFreeShipThreshold(boolean cartTotalGreaterThanShipThreshold) {
            this.cartTotalGreaterThanShipThreshold = cartTotalGreaterThanShipThreshold;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder setDerivedExclusionMessage(CharSequence derivedExclusionMessage) {
            this.derivedExclusionMessage = derivedExclusionMessage;
            return this;
        }

        public Builder setCouponData(CouponData couponData) {
            this.couponData = couponData;
            return this;
        }

        /**
         * Creates a new cart from the current values on each call, so one builder can produce
         * several snapshots. Arguments follow the constructor's order, not the builder's field
         * order; for example, formatAppliedDiscount is passed before formattedCartTotal.
         */
        public DisplayCart build() {
            return new DisplayCart(itemsInCart,
                    benchedItems,
                    status,
                    cartTotal,
                    formattedMerchandiseTotal,
                    formattedAppliedFanCash,
                    formatAppliedDiscount,
                    formattedCartTotal,
                    potentialFanCashEarned,
                    freeShipMessage,
                    derivedExclusionMessage,
                    errorMessage,
                    cartTotalGreaterThanShipThreshold,
                    couponData);
        }
    }
}
