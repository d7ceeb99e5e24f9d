/*
 * Holds a postal address for an order as a persistent model. The model is filled by copying every
 * field from an Address and is read back only through getters. getFullAddress joins the stored
 * parts into one display string through string resources, choosing the format by whether address2
 * is blank. The class has no setters, so the copy constructor is the only place in the class that
 * assigns the fields.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

public class OrderAddress extends DalbenexPersistentModel {
    /**
     * Log tag passed to FanLog when the copy constructor receives null.
     */
    private static final String TAG = "OrderAddress";
    private String addressName;
    private String address1;
    private String address2;
    private String cityName;
    private String stateName;
    private String zip;
    private String companyName;
    private String email;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    /**
     * Primitive flags: they stay false unless they are copied as true from an Address.
     */
    private boolean isDefaultBilling;
    private boolean isDefaultShipping;
    private String countryName;

    /**
     * Leaves all strings null and both default flags false.
     */
    public OrderAddress ( ) {
    }

    /**
     * Copies all fourteen fields one by one, so later reassignments on the Address do not reach
     * this object. A null address does not throw: the error is logged, and the result is the same
     * as the no-argument constructor.
     */
    public OrderAddress ( final Address address ) {
        if ( address != null ) {
            address1 = address.getAddress1();
            address2 = address.getAddress2();
            addressName = address.getAddressName();
            cityName = address.getCityName();
            companyName = address.getCompanyName();
            email = address.getEmail();
            firstName = address.getFirstName();
            lastName = address.getLastName();
            phoneNumber = address.getPhoneNumber();
            stateName = address.getStateName();
            zip = address.getZip();
            isDefaultBilling = address.isDefaultBilling();
            isDefaultShipping = address.isDefaultShipping();
            countryName = address.getCountryName();
        } else {
            FanLog.e( TAG, "The address object is null" );
        }
    }


    public String getAddressName () {
        return addressName;
    }

    public String getAddress2 () {
        return address2;
    }

    public String getAddress1 () {
        return address1;
    }

    public String getStateName () {
        return stateName;
    }

    public String getPhoneNumber () {
        return phoneNumber;
    }

    public String getLastName () {
        return lastName;
    }

    public String getFirstName () {
        return firstName;
    }

    public String getEmail () {
        return email;
    }

    public String getCompanyName () {
        return companyName;
    }

    public String getCityName () {
        return cityName;
    }

    public boolean isDefaultBilling () {
        return isDefaultBilling;
    }

    public boolean isDefaultShipping () {
        return isDefaultShipping;
    }

    public String getCountryName () {
        return countryName;
    }

    public String getZip () {
        return zip;
    }

    /**
     * Uses the format without address2 when address2 is blank. Arguments must stay in the order
     * each string resource expects: address1, then address2 if present, then country, city, state,
     * zip. A null field is formatted as the text "null". This needs the application context from
     * DalbenexContextManager.
     */
    public String getFullAddress () {
        // For example, address2 "Apt 4" selects the second resource with six values, and "Apt 4"
        // goes in second place. A blank address2 selects the first resource and is left out of the
        // arguments entirely.
        if ( StringUtils.isBlank( address2 ) ) {
            return DalbenexContextManager.getApplicationContext().getString( R.string.dalbenex_checkout_confirmation_shipping_address_with_no_address2, address1, countryName, cityName, stateName, zip);
        } else {
            return DalbenexContextManager.getApplicationContext().getString( R.string.dalbenex_checkout_confirmation_shipping_address, address1, address2, countryName, cityName, stateName, zip );
        }
    }

    /**
     * A non-static private inner exception, so each instance is tied to an enclosing OrderAddress
     * and only this class can create it.
     */
    private class OrderAddressFieldExistsException extends RuntimeException {
        public OrderAddressFieldExistsException ( final String message ) {
            super( message );
        }
    }

}
