/*
 * Hosts the web view fragment declared in the activity layout, hands it the location string from
 * the launching intent as its arguments, and hides the app bar.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities

import android.os.Bundle
import android.support.v4.app.Fragment

import com.dalbenex.android_dalbenex_sdk3.R
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments.WebViewFragment

class WebViewActivity: BaseDalbenexActivity() {
	private lateinit var webViewFragment: Fragment

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		addActivityLayout(R.layout.dalbenex_webview_layout)

		webViewFragment = supportFragmentManager.findFragmentById(R.id.web_view_fragment)
				?: throw IllegalStateException("Unable to find fragment")

		// A missing extra becomes an empty location rather than null.
		val location = intent.getStringExtra(LOCATION_EXTRA) ?: ""
		webViewFragment.arguments = WebViewFragment.bundleArgs(location)

		toggleAppBarLayout(false)
	}

	companion object {
		const val LOCATION_EXTRA: String = "location"
	}
}
