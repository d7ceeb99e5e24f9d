package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Unique;

/**
 * The size chart of a product, found by the product's size chart key. The content is markup.
 */
public class SizeChart extends DalbenexPersistentModel {
    /**
     * One row per key, so a newer chart replaces the stored one.
     */
    @Unique
    private String key;
    private String content;

    public SizeChart() {
        // Sugar needs this
    }

    public SizeChart(String key, String content) {
        this.key = key;
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
