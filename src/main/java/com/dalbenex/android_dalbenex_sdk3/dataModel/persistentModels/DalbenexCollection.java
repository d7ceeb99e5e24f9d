package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Unique;

/**
 * Common part of a League and a Team: a name and the URL of its logo.
 */
public abstract class DalbenexCollection extends DalbenexPersistentModel {
    /**
     * Leagues and teams are found by name, so a name is stored once per table and fetched lists
     * update their rows by name.
     */
    @Unique
    private String name;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
