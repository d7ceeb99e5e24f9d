/*
 * Groups a nullable roster id, league, team and player list; any of these may be null.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

data class Roster(
    val rosterId: Int?,
    val league: String?,
    val team: String?,
    val players: List<CcpApiCustomPlayer>?
)
