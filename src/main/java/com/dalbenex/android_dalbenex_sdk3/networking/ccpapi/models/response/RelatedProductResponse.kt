/*
 * Wraps one nullable alternate-colors response, with data-class equality and copy support.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

data class RelatedProductResponse(
    val alternateColorsResponse: AlternateColorsResponse?
)
