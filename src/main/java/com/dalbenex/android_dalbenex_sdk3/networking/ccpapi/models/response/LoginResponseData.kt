/*
 * Carries the access token, refresh token and account id, each possibly null.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

data class LoginResponseData(
    val accessToken: String?,
    val refreshToken: String?,
    val accountId: String?
)
