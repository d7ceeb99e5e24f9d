/*
 * Describes one product line in a shipped package as a persisted row. It points to its Package by
 * row id. It also carries the product and item ids plus the names, size, custom text, quantity,
 * price, image path and tracking key of the line. packageId and price have setters but no getters
 * in this class.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import java.math.BigDecimal;

/**
 * One line of a shipped Package of an order. Linked to its package by the package's row id.
 */
public class PackageItem extends DalbenexPersistentModel {
    /**
     * Row id of the Package this item belongs to.
     */
    private long packageId;
    /**
     * packageItemId, productId and itemId carry no unique constraint, so unlike Item the same ids
     * may appear on several rows.
     */
    private long packageItemId;
    private long productId;
    private long itemId;
    /**
     * extendedPrice is not recomputed when productQuantity or price change, so callers must set
     * all three consistently.
     */
    private int productQuantity;
    private String productName;
    private String productShortName;
    private String productSize;
    private String productCustomText;
    /**
     * price is a BigDecimal and keeps exact decimal amounts, while extendedPrice is already
     * formatted text and cannot be summed without parsing.
     */
    private BigDecimal price;
    /**
     * Price times quantity, formatted by the server, e.g. "$39.98".
     */
    private String extendedPrice;
    private String imagePath;
    private String trackingKey;

    public PackageItem() {
    }

    /**
     * This is the only way this class links the line to its Package; no getter reads packageId
     * back here.
     */
    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public long getPackageItemId() {
        return packageItemId;
    }

    public void setPackageItemId(long packageItemId) {
        this.packageItemId = packageItemId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public int getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(int productQuantity) {
        this.productQuantity = productQuantity;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductShortName() {
        return productShortName;
    }

    public void setProductShortName(String productShortName) {
        this.productShortName = productShortName;
    }

    public String getProductSize() {
        return productSize;
    }

    public void setProductSize(String productSize) {
        this.productSize = productSize;
    }

    public String getProductCustomText() {
        return productCustomText;
    }

    public void setProductCustomText(String productCustomText) {
        this.productCustomText = productCustomText;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getExtendedPrice() {
        return extendedPrice;
    }

    public void setExtendedPrice(String extendedPrice) {
        this.extendedPrice = extendedPrice;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTrackingKey() {
        return trackingKey;
    }

    public void setTrackingKey(String trackingKey) {
        this.trackingKey = trackingKey;
    }
}
