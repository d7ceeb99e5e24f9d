/*
 * Describes one listing: its id, type, two product counts and a nullable list of CcpApiProduct
 * entries.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

data class ProductListing(
    val listingId: Int?,
    val listingType: String?,
    val productCount: Int?,
    val totalProductCount: Int?,
    val products: List<com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.CcpApiProduct>?
)
