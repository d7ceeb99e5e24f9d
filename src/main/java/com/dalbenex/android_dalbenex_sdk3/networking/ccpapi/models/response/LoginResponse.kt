/*
 * Wraps a login result: an untyped header and the token data, either of which may be null.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response

data class LoginResponse(
    val header: Any?,
    val data: LoginResponseData?,
)
