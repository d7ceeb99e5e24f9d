/*
 * Empty request model with no properties, used as the default seoRequest of ProductRequest.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.request

class SEORequest
