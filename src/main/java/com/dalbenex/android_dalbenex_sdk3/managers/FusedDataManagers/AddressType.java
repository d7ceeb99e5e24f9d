/*
 * Declares int codes for an address kind (none, billing or shipping), checked only at source
 * level.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AddressType {
    int NONE = 0;
    int BILLING = 1;
    int SHIPPING = 2;
}
