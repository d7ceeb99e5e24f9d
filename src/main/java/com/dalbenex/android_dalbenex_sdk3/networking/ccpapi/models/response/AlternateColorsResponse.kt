/*
 * Carries an alternate-color count and product list, either of which may be null.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

data class AlternateColorsResponse(
  val alternateColorsCount: Int?,
  val alternateColors: List<CcpApiProduct>?
)
