package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Unique;

/**
 * One key/value style setting of the site, such as a color or the logo URL.
 */
public class StyleSetting extends DalbenexPersistentModel {
    /**
     * One row per key, so fetched settings replace the stored ones.
     */
    @Unique
    private String key;
    private String value;

    public StyleSetting() {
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
