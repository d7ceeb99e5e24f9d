/*
 * Holds one postal address and its contact details as fields of the ORM base model, one row per
 * unique address name. Callers fill it through plain setters with no checks, so any field may be
 * null. createCopy duplicates all fourteen fields into a fresh instance, which can then be edited
 * on its own.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Unique;

/**
 * An address of the user's address book, or one entered during checkout.
 */
public class Address extends DalbenexPersistentModel {
    /**
     * The address book names each address; cards refer to their billing address by this name.
     * One row per name, so an edited address updates its row.
     */
    @Unique
    private String addressName;
    /**
     * Both street lines start null, as does every String field, until a setter is called.
     */
    private String address1;
    private String address2;
    private String cityName;
    private String stateName;
    private String zip;
    private String countryName;
    private String companyName;
    private String email;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    /**
     * Both flags start false, so an address counts as a default only after its setter is called
     * with true.
     */
    private boolean isDefaultBilling;
    private boolean isDefaultShipping;

    /**
     * The ORM builds rows through this no-argument constructor, so it must stay even if other
     * constructors are added.
     */
    public Address() {
    }

    /**
     * A new, unsaved Address with the same fields, so that changes to it leave this one as it is.
     */
    public Address createCopy() {
        // Each field is assigned one by one, so a field added to the class must also be added
        // here, or the copy keeps that field's default of null or false.
        Address copy = new Address();
        // Strings are shared by reference, which is harmless because String is immutable: a setter
        // on the copy replaces the reference and leaves this instance untouched.
        copy.addressName = addressName;
        copy.address1 = address1;
        copy.address2 = address2;
        copy.cityName = cityName;
        copy.stateName = stateName;
        copy.zip = zip;
        copy.countryName = countryName;
        copy.companyName = companyName;
        copy.email = email;
        copy.firstName = firstName;
        copy.lastName = lastName;
        copy.phoneNumber = phoneNumber;
        copy.isDefaultBilling = isDefaultBilling;
        copy.isDefaultShipping = isDefaultShipping;
        return copy;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isDefaultBilling() {
        return isDefaultBilling;
    }

    /**
     * Changes only this object; other addresses keep their own flag.
     */
    public void setDefaultBilling(boolean defaultBilling) {
        isDefaultBilling = defaultBilling;
    }

    public boolean isDefaultShipping() {
        return isDefaultShipping;
    }

    public void setDefaultShipping(boolean defaultShipping) {
        isDefaultShipping = defaultShipping;
    }
}
