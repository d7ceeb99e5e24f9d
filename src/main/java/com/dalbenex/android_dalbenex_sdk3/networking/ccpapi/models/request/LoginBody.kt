/*
 * Mutable holder for login credentials; both the user name and the password stay null until
 * assigned.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.request

class LoginBody
{
    var userName: String? = null
    var password: CharSequence? = null
}
