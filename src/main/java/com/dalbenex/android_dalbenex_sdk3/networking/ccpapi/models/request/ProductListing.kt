/*
 * Describes one listing query; with every default it asks for listing 1 of type
 * "PDP_RECOMMENDATIONS_1", page 1 of 10 items, no filters and default sort.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.request

data class ProductListing(
    val listingId: Int = 1,
    val listingType: String = "PDP_RECOMMENDATIONS_1",
    val filters: List<Filter> = listOf(),
    val pageSize: Int = 10,
    val pageNumber: Int = 1,
    val productSortMode: String = "defaultSort"
)
