/*
 * Holds the alternate-colors part of a related-products request, which defaults to an empty
 * AlternateColors.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.request

data class RelatedProductsRequest(
    val alternateColors: AlternateColors = AlternateColors()
)
