/*
 * Holds three nullable stock and shipping text values as one immutable value object.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

data class ShipDetails(
    val stockStatus: String?,
    val stockMessage: String?,
    val shippingMessage: String?
)
