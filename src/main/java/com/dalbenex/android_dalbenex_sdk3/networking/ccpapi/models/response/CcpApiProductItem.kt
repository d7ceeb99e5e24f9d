/*
 * Holds one product item's stock, flags, size, SKU and prices; every property is nullable, so any
 * value that is absent stays null.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

/**
 * Prices are Double but upcharge is Float, so mixing them in arithmetic needs a conversion.
 */
data class CcpApiProductItem(
    val itemId: Long?,
    val productId: Long?,
    val quantityOnHand: Int?,
    val upcharge: Float?,
    val sortOrder: Int?,
    val inStock: Boolean?,
    val isSmartExclusion: Boolean?,
    val isTaxable: Boolean?,
    val isDiscountable: Boolean?,
    val size: String?,
    val fulfillmentSystemSku: String?,
    val retailPrice: Double?,
    val salePrice: Double?,
    val clearancePrice: Double?
)
