/*
 * Lists the product IDs to request details for, plus a related-products part that defaults to
 * holding an empty AlternateColors.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.request

data class ProductDetailsRequest(
    val productIdentifiers: List<Long>,
    val relatedProductsRequest: RelatedProductsRequest = RelatedProductsRequest()
)
