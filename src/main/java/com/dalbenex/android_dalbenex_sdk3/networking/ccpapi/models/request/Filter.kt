/*
 * Pairs a filter key with a numeric value ID; ProductRequest builds one keyed "p" from its product
 * ID.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.request

data class Filter(
    val filterKey: String,
    val filterValueId: Long
)
