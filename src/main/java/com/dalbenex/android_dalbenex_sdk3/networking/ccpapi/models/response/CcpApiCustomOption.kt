/*
 * Describes one custom option and its list of allowed values.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

data class CcpApiCustomOption(
  val customOptionId: Int?,
  val customOptionTypeId: Int?,
  val maxLength: Int?,
  val sortOrder: Int?,
  val isRequired: Boolean?,
  val key: String?,
  val name: String?,
  val displayName: String?,
  val validationRegEx: String?,
  val values: List<CcpApiCustomValue>?
)
