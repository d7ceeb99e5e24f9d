/*
 * Holds one entry of a custom option's values list, with display name.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

data class CcpApiCustomValue(
  val customOptionValueId: Int?,
  val displayName: String?,
  val value: String?
)
