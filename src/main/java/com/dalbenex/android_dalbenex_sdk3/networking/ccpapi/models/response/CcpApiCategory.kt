/*
 * Describes one category with its set, parent and level; every field is nullable.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

data class CcpApiCategory(
  val categorySetId: Int?,
  val categoryId: Long?,
  val categoryName: String?,
  val parentId: Long?,
  val isFeatured: Boolean?,
  val level: Int?
)
