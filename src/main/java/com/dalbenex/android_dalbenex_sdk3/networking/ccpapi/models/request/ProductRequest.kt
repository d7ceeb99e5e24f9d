/*
 * Assembles a product request from one product ID, which feeds both the default filter and the
 * default details request, while the remaining fields take fixed numeric defaults.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.request

/**
 * productId is not kept as a property, so overriding filters or productDetailsRequest alone can
 * leave them naming different products; ProductRequest(42) yields filters [Filter("p", 42)] and
 * productIdentifiers [42].
 */
class ProductRequest @JvmOverloads constructor(
    productId:Long,
    val siteId: Int = 510005,
    val appId: Int = 1,
    val channelId: Int = 1,
    val languageId: Int = 1,
    val currencyId: Int = 1,
    val filters: List<Filter> = listOf(Filter(PRODUCT_FILTER_KEY, productId)),
    val productDetailsRequest: ProductDetailsRequest = ProductDetailsRequest(listOf(productId)),
    val productListingsRequest: ProductListingsRequest = ProductListingsRequest(),
    val seoRequest: SEORequest = SEORequest()
)
{
    companion object
    {
        const val PRODUCT_FILTER_KEY = "p"
    }
}
