/*
 * Links a parent product id to a related product id, and resolves the related id to a Product by
 * querying rows whose product_id equals it and taking the first one returned.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

public class RelatedProduct extends DalbenexPersistentModel {
    private long parentProductId;
    private long relatedProductId;

    public long getParentProductId() { return parentProductId; }

    public void setParentProductId(long parentProductId) { this.parentProductId = parentProductId; }

    public long getRelatedProductId() { return relatedProductId; }

    public void setRelatedProductId(long relatedProductId) { this.relatedProductId = relatedProductId; }

    public Product getRelatedProduct() {
        return find(Product.class, "product_id = ?", Long.toString(relatedProductId)).get(0);
    }
}
