/*
 * Pairs a nullable product details response with a nullable listings response; either, both or
 * neither may be null.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

data class ProductResponse(
    val productDetailsResponse: ProductDetailsResponse?,
    val productListingsResponse: ProductListingsResponse?
)
