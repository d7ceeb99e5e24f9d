/*
 * Holds one player entry; its number is a string, not numeric.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

data class CcpApiCustomPlayer(
  val playerId: Long?,
  val sortOrder: Int?,
  val name: String?,
  val number: String?,
  val displayName: String?
)
