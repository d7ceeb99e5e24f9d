/*
 * Declares a helium fragment that adds nothing to BaseHeliumFragment.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.helium.fragments;

public class HeliumShopFragment extends BaseHeliumFragment {
}
