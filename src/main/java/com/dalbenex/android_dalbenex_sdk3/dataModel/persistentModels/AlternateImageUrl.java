/*
 * Holds one extra image URL for a product, tied to it by productId. The URL is marked @Unique, so
 * the stored URL column is unique across rows.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Unique;

public class AlternateImageUrl extends DalbenexPersistentModel {
    private long productId;
    @Unique private String alternateImageUrl;

    public String getAlternateImageUrl() {
        return this.alternateImageUrl;
    }

    public void setAlternateImageUrl(String alternateImageUrl) {
        this.alternateImageUrl = alternateImageUrl;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }
}
