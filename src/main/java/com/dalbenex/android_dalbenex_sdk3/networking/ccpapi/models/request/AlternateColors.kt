/*
 * Empty request model with no properties, used as the default inside RelatedProductsRequest.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.request

class AlternateColors
