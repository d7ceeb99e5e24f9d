package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

/**
 * A state or province of a country, linked to it by the country's server id.
 */
public class State extends DalbenexPersistentModel {
    private long countryId;
    private String stateName;
    private String stateCode;

    public State() {
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }
}
