/*
 * Gson fills each field from the JSON key its @SerializedName names, taking the key text from the
 * nested Fields constants. The class exposes getters only and its fields are protected, so apart
 * from Gson only subclasses and classes of this package can set them. A key absent from the JSON
 * leaves a string field null and a boolean false.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

/**
 * An address of the account or of the checkout, as read by Gson. The address name identifies the
 * address in the address book and in the checkout calls.
 */
public class MapiAddress extends BaseNetworkingModel {

    /**
     * The constants are private yet usable in the annotations below, because Java lets an
     * enclosing class read the private members of its nested classes.
     */
    protected static class Fields {
        private static final String ADDRESS_NAME = "AddressName";
        private static final String FIRST_NAME = "FirstName";
        private static final String LAST_NAME = "LastName";
        private static final String COMPANY_NAME = "CompanyName";
        private static final String ADDRESS_1 = "Address1";
        private static final String ADDRESS_2 = "Address2";
        private static final String CITY = "City";
        private static final String STATE_NAME = "StateName";
        private static final String ZIP = "Zip";
        private static final String COUNTRY_NAME = "CountryName";
        private static final String PHONE = "Phone";
        private static final String EMAIL = "Email";
        private static final String IS_DEFAULT_BILLING = "IsDefaultBilling";
        private static final String IS_DEFAULT_SHIPPING = "IsDefaultShipping";
    }

    /**
     * One field per key; each line pairs its annotation with the field it names, so key and field
     * must move together when editing.
     */
    @SerializedName(Fields.ADDRESS_NAME)        protected String addressName;
    @SerializedName(Fields.FIRST_NAME)          protected String firstName;
    @SerializedName(Fields.LAST_NAME)           protected String lastName;
    @SerializedName(Fields.COMPANY_NAME)        protected String companyName;
    @SerializedName(Fields.ADDRESS_1)           protected String address1;
    @SerializedName(Fields.ADDRESS_2)           protected String address2;
    @SerializedName(Fields.CITY)                protected String cityName;
    @SerializedName(Fields.STATE_NAME)          protected String stateName;
    @SerializedName(Fields.ZIP)                 protected String zip;
    @SerializedName(Fields.COUNTRY_NAME)        protected String countryName;
    @SerializedName(Fields.PHONE)               protected String phoneNumber;
    @SerializedName(Fields.EMAIL)               protected String email;
    /**
     * Primitive, so a missing key reads as false.
     */
    @SerializedName(Fields.IS_DEFAULT_BILLING)  protected boolean isDefaultBilling;
    /**
     * Independent of isDefaultBilling; nothing here stops one address from being the default for
     * both billing and shipping.
     */
    @SerializedName(Fields.IS_DEFAULT_SHIPPING) protected boolean isDefaultShipping;

    public String getAddressName() {
        return addressName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCityName() {
        return cityName;
    }

    public String getStateName() {
        return stateName;
    }

    public String getZip() {
        return zip;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public boolean isDefaultBilling() {
        return isDefaultBilling;
    }

    public boolean isDefaultShipping() {
        return isDefaultShipping;
    }
}
