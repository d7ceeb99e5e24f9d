/*
 * Pairs a product count with a nullable list of CcpApiProduct entries; no code here keeps the two
 * in agreement.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

data class ProductDetailsResponse(
    val productCount: Int?,
    val products: List<com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.CcpApiProduct>?
)
