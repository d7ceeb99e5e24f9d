/*
 * Wraps a nullable list of ProductListing, so callers must tell a null list apart from an empty
 * one.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

data class ProductListingsResponse(
    val productListings: List<com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.ProductListing>?
)
