package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Unique;

/**
 * A department of a team's store. key and value are the search parameter the category stands for,
 * for example key "categoryId" and value "42".
 */
public class Category extends DalbenexPersistentModel {
    private String name;
    /**
     * One row per link, so fetched departments update their rows.
     */
    @Unique
    private String targetURL;
    /**
     * Row id of the Team the category belongs to.
     */
    private long teamId;
    private int productCount;
    private String imageUrl;
    private String key;
    private String value;

    public Category() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public void setTargetURL(String targetURL) {
        this.targetURL = targetURL;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public int getProductCount() {
        return productCount;
    }

    /**
     * A missing count (null) is stored as 0.
     */
    public void setProductCount(Integer productCount) {
        this.productCount = productCount == null ? 0 : productCount;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
