/*
 * Holds a nullable top-seller type, its value, and an aggregated URL for that value.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

data class TopSeller(
    val topSellerType: String?,
    val topSellerValue: String?,
    val topSellerValueUrl: AggregatedUrl?
)
