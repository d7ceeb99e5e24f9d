package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

/**
 * A country that addresses can be in. States refer to it by countryId.
 */
public class Country extends DalbenexPersistentModel {
    /**
     * The server's id of the country.
     */
    private long countryId;
    private String countryCode;
    private String countryName;

    public Country() {
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
