/*
 * Names the address form fields, including contact details such as email and phone number.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

public enum AddressField {
    ADDRESS1,
    ADDRESS2,
    POSTAL_CODE,
    CITY,
    STATE,
    COUNTRY,
    EMAIL,
    FIRST_NAME,
    LAST_NAME,
    PHONE_NUMBER
}
