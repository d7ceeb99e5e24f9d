/*
 * Groups listing queries; by default it holds exactly one ProductListing built with all of its
 * defaults.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.request

data class ProductListingsRequest(
    val productListings: List<ProductListing> = listOf(ProductListing())
)
