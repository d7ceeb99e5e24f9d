/*
 * Builds absolute URLs from a relative location. The constructor picks the base (argument, then
 * the API definition's irisHost, then the default) and a format string with one %s slot.
 * getIrisUrl fills that slot, and in debuggable builds it also adds the site query.
 */
package com.dalbenex.android_dalbenex_sdk3.utils

import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.CcpApiDefinition

class IrisUrlFactory(_irisUrlBase: String? = null, _irisUrlFormat:String? = null, apiDefinition: CcpApiDefinition = CcpApiDefinition(), val isDebuggableBuild : Boolean = ConfigUtils.isDebuggableBuild()) {

    private val irisUrlBase : String
    private val irisUrlFormat: String

    init {

        irisUrlBase = when{
            _irisUrlBase.isNullOrBlank() ->  if (!apiDefinition.irisHost.isNullOrBlank()) {
                apiDefinition.irisHost
            } else {
                DEFAULT_IRIS_URL_BASE
            }
            else ->  _irisUrlBase!!
        }

        irisUrlFormat = when{
            _irisUrlFormat.isNullOrBlank() -> when{
                // In debuggable builds the site query is built into the format, so location "cart"
                // gives base + "cart?__site=...". A caller-supplied format is used as it is.
                isDebuggableBuild ->  "$irisUrlBase%s?$DALBENEX_SITE_QUERY"
                else -> "$irisUrlBase%s"
            }
            else -> _irisUrlFormat!!
        }
    }

    fun getIrisUrl(location: String): String {

        // A location that already has a query would get a second "?", so the site query is joined
        // with "&". For example "p?id=1" becomes base + "p?id=1&__site=...". This path skips any
        // custom irisUrlFormat.
        if(location.contains("?") && isDebuggableBuild){
            return "$irisUrlBase$location&$DALBENEX_SITE_QUERY"
        }

        return String.format(irisUrlFormat,location)
    }

    companion object{
        const val DEFAULT_IRIS_URL_BASE: String = "https://iris-base.example/"
        const val DALBENEX_SITE_QUERY = "__site=storefront-app.example"
    }
}
