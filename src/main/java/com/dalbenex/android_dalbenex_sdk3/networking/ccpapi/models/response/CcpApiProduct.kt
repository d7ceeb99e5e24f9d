/*
 * Holds one product decoded by Gson from a CCP API response, with nested category, item, custom
 * option, shipping, roster and related-product models. Every property is nullable, so a key
 * missing from the JSON leaves null. Three properties each accept either of two JSON key names,
 * stored in Fields.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

import com.google.gson.annotations.SerializedName

data class CcpApiProduct(
    val productId: Long?,
    val productName: String?,
    val inventoryStatus: String?,
    @SerializedName(
        Fields.IMAGE,
        alternate = [Fields.IMAGE_PATH],
    ) val imagePath: String?,
    @SerializedName(
        Fields.ALTERNATE_IMAGES,
        alternate = [Fields.ALTERNATE_IMAGE_PATHS],
    ) val alternateImagePaths: List<String>?,
    @SerializedName(
        Fields.PRODUCT_URL,
        alternate = [Fields.AGGREGATED_URL],
    ) val productUrl: AggregatedUrl?,
    val shipDetailsId: Int?,
    val retailPrice: Double?,
    val salePrice: Double?,
    val clearancePrice: Double?,
    val onSale: Boolean?,
    val brand: String?,
    val league: List<String>?,
    val team: List<String>?,
    val color: String?,
    val colorHex: String?,
    val mensSizes: List<String>?,
    val ladiesSizes: List<String>?,
    val kidsSizes: List<String>?,
    val ageGroup: List<String>?,
    val genderAgeGroup: List<String>?,
    val isGtgt: Boolean?,
    val isPromotionDiscountLimited: Boolean?,
    val promotionDiscountLimit: Double?,
    val derivedExclusions: Int?,
    val categories: List<CcpApiCategory>?,
    val topSeller: TopSeller?,
    val productBullets: String?,
    val productDescription: String?,
    val shipDetails: ShipDetails?,
    val enableCustomInput: Boolean?,
    val customOptions: List<CcpApiCustomOption>?,
    val playerName: List<String>?,
    val roster: Roster?,
    val items: List<CcpApiProductItem>?,
    val relatedProductResponse: RelatedProductResponse?
) {
    // Constants must be compile-time const to appear in the SerializedName annotation arguments.
    object Fields {
        /**
         * Gson writes productUrl when serializing and reads either productUrl or aggregatedUrl
         * into the AggregatedUrl value.
         */
        const val PRODUCT_URL = "productUrl"
        const val AGGREGATED_URL = "aggregatedUrl"
        /**
         * image is the primary key for imagePath, and imagePath is accepted as an alternate when
         * reading.
         */
        const val IMAGE = "image"
        const val IMAGE_PATH = "imagePath"
        /**
         * alternateImages and alternateImagePaths both decode into the same list of strings.
         */
        const val ALTERNATE_IMAGES = "alternateImages"
        const val ALTERNATE_IMAGE_PATHS = "alternateImagePaths"
    }
}
