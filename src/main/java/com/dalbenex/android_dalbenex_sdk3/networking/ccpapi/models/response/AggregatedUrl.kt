/*
 * Holds an alias, resource, base resource and URL, each possibly null.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

data class AggregatedUrl(
  val alias: String?,
  val resource: String?,
  val baseResource: String?,
  val url: String?
)
