package com.dalbenex.shared.inhouse;

/**
 * The enumerated set of all frameworks that are using the inhouse-link; each one is registered in
 * InHouseMultiDexApplication.java
 */
public enum InhouseLinkMultiDexEnumList
{
    /**
     * Declaration order is the registration order in InHouseMultiDexApplication.onCreate, and
     * every constant needs a case there.
     */
    FIREBASE,
    FACEBOOK_SIGN_IN,
    FACEBOOK_ANALYTICS,
    FABRIC,
    FEATURE_FLAG_MANAGER,
    PICASSO,
    URBAN_AIRSHIP
}
