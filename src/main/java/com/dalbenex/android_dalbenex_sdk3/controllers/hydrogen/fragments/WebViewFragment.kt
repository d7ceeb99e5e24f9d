/*
 * Shows a location as a page in an embedded web view after first trying to re-sign the persisted
 * user in. onCreateView builds and configures the view, tying a progress bar to page start and
 * finish. onActivityCreated starts the re-sign-in, and its callback sets a visitor cookie (plus
 * token cookies when signed in) for the built URL, then loads it on the UI thread. Page scripts
 * can call back through a JavaScript bridge that may show the app rating dialog.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments

import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.dalbenex.android_dalbenex_sdk3.FanLog
import com.dalbenex.android_dalbenex_sdk3.R
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.PersistedApplicationStateFusedDataManager
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils
import com.dalbenex.android_dalbenex_sdk3.utils.IrisUrlFactory
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils
import com.google.gson.Gson

class WebViewFragment: Fragment() {
	/**
	 * Set in onCreateView; the delayed load in setCookiesAndLoad and onDestroy both assume the
	 * view has already been created.
	 */
	private lateinit var webView: WebView

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = layoutInflater.inflate(R.layout.web_view_view, container, false)
		webView = view.findViewById<WebView>(R.id.web_view)
		val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)

		// This static call applies to every web view in the process, not just this one, and
		// follows the build's debuggable flag.
		WebView.setWebContentsDebuggingEnabled(ConfigUtils.isDebuggableBuild())

		// Use the hardware back to go back.
		webView.setOnKeyListener { _, keyCode, _ ->
			if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
				webView.goBack()
				true
			} else {
				false
			}
		}

		webView.webChromeClient = object : WebChromeClient() {
			override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
				// Formats the text, line and source when a message is present; a null message is
				// logged as fixed text instead.
				val message = if (consoleMessage != null) {
					String.format("Console message: %s\nLine: %s\nSource: %s",
							consoleMessage.message(),
							consoleMessage.lineNumber(),
							consoleMessage.sourceId())
				} else {
					"Console message recieved"
				}

				FanLog.d(TAG, message)
				// Returns the base result, so the message is not marked as handled here.
				return super.onConsoleMessage(consoleMessage)
			}
		}

		webView.webViewClient = object : WebViewClient() {
			override fun onPageFinished(view: WebView?, url: String?) {
				FanLog.d(TAG, "Page loaded")
				// Hidden when a page finishes and shown again when the next one starts, so it
				// tracks every navigation, not only the first load.
				progressBar.visibility = View.GONE
				super.onPageFinished(view, url)
			}

			override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
				FanLog.d(TAG, "Page started")
				progressBar.visibility = View.VISIBLE
				super.onPageStarted(view, url, favicon)
			}

			override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
				FanLog.e(TAG, "SSL error '" + error + "'")

				if (ConfigUtils.isDebuggableBuild()) {
					handler?.proceed()
				} else {
					handler?.cancel()
				}
			}
		}

		webView.settings.javaScriptEnabled = true
		// JavaScript is needed for the bridge below; pages served over HTTPS may not load HTTP
		// subresources.
		webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

		// Exposes WebAppInterface to page scripts as a global object under this name; it is
		// removed again in onDestroy.
		webView.addJavascriptInterface(WebAppInterface(context), WEB_APP_INTERFACE_NAME)

		// Shown from the start because no page starts loading until the re-sign-in callback runs.
		progressBar.visibility = View.VISIBLE

		return view
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// The page loads only after re-sign-in reports back. Both success and error end in
		// setCookiesAndLoad, so it loads either way. It starts here, once the activity has set
		// the location argument after inflating this fragment.
		signInPersistedUserAndContinue()
	}

	override fun onDestroy() {
		super.onDestroy()
		webView.removeJavascriptInterface(WEB_APP_INTERFACE_NAME)
	}

	/**
	 * Sign the user in with their persisted credentials in order that we attach
	 * authentication info to the webview that we load to allow a seamless transition.
	 */
	private fun signInPersistedUserAndContinue() {
		UserFusedDataManager.getInstance().reSignInCcp(object : DataManagerCallback<User>() {
			override fun onBackgroundTasksComplete(data: User?) {
				// User re-logged in successfully.
				setCookiesAndLoad(data?.accessToken, data?.accountId)
			}

			override fun onError(errorMessage: String?, retryOnError: RetryOnErrorCallback?) {
				// Re-sign-in failed; load without authentication cookies.
				setCookiesAndLoad()
			}
		})
	}

	/**
	 * Attach all of the cookie info to the cookie manager and launch the url passed to the activity.
	 */
	private fun setCookiesAndLoad(accessToken: String? = null, accountId: String? = null) {
		val restHeadersMode = DefaultRestHeadersFusedDataManager.getInstance()

		val cookies = mutableListOf<String>()

		// The visitor cookie is always set. The token and account cookies are added only when both
		// values are non-null, so a user with just one of them gets the visitor cookie alone.
		cookies.add("vid=${restHeadersMode.webViewVisitorId}")
		if (accessToken != null && accountId != null) {
			cookies.add("sa=at=${accessToken}")
			cookies.add("ak=${accountId}")
		}

		// Reads the same key that bundleArgs writes; missing arguments fall back to an empty
		// location.
		val location = arguments?.getString("location") ?: ""
		val url = IrisUrlFactory().getIrisUrl(location)

		val cookieManager = CookieManager.getInstance()
		for (cookie in cookies) {
			cookieManager.setCookie(url, cookie)
		}

		// Writes the cookies to persistent storage before the page is requested.
		cookieManager.flush()

		// WebView calls belong on the UI thread, so the load is posted there whichever thread runs
		// the callback.
		ThreadUtils.runOnUiThread(activity, {
			webView.loadUrl(url)
		})
	}

	/**
	 * Only pageType is read from the JSON body; Gson skips any other fields.
	 */
	private data class Message(val pageType: String)

	private inner class WebAppInterface(private val context: Context?) {
		@JavascriptInterface
		fun postMessage(messageName: String, messageBody: String) {
			// A literal null body yields a null message, which the safe call below treats as no
			// match; malformed JSON makes Gson throw.
			val message = Gson().fromJson(messageBody, Message::class.java)
			val manager = PersistedApplicationStateFusedDataManager.getInstance()
			val shouldShowRatingDialog = manager.shouldShowAppRatingDialog()
			// For example, postMessage("pageLoad", "{\"pageType\":\"THKU\"}") sets isThku; the
			// dialog also needs the persisted flag and a non-null context.
			val isThku = message?.pageType == THKU_PAGE_TYPE && messageName == PAGE_LOAD
			if (shouldShowRatingDialog && context != null && isThku) {
				ViewUtils.showAppRatingDialog(context)
			}
		}
	}

	companion object {
		const val TAG = "Iris view"
		const val WEB_APP_INTERFACE_NAME = "Android"
		const val PAGE_LOAD = "pageLoad"
		const val THKU_PAGE_TYPE = "THKU"

		@JvmStatic
		fun newInstance(location: String) {
			val customTabsWebViewFragment = WebViewFragment()
			customTabsWebViewFragment.arguments = bundleArgs(location)
		}

		@JvmStatic
		fun bundleArgs(location: String): Bundle {
			val bundle = Bundle()
			bundle.putString("location", location)
			return bundle
		}
	}
}
