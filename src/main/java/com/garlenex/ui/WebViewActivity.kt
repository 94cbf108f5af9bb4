/*
 * Hosts an in-app browser screen. A caller builds an Intent with Builder that carries a URL and an
 * optional header map, and onCreate loads that URL into the WebView with JavaScript enabled, on
 * first creation only. The toolbar, back/forward/refresh buttons and progress bar are updated from
 * WebView callbacks: page start and finish refresh the toolbar title, subtitle and button states,
 * and load progress drives the bar. WebView history is carried across recreation through
 * saveState/restoreState.
 */
package com.garlenex.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast

import com.garlenex.R
import com.garlenex.util.LogUtil
import com.garlenex.util.getDrawableCompat
import com.garlenex.util.tint

import java.util.HashMap

class WebViewActivity : GoldstarBaseActivity(R.layout.activity_webview) {

    /**
     * Each view property calls findViewById on every read instead of caching. If the id is not
     * found, the safe calls that follow turn the statement into a no-op.
     */
    private val webView: WebView? get() = findViewById(R.id.webView)
    private val backButton: ImageButton? get() = findViewById(R.id.backButton)
    private val forwardButton: ImageButton? get() = findViewById(R.id.forwardButton)
    private val refreshButton: View? get() = findViewById(R.id.refreshButton)
    private val progressBar: ProgressBar? get() = findViewById(R.id.progressBar)

    /**
     * Hardware back walks WebView history first and only leaves the activity when there is no
     * earlier page.
     */
    override fun onBackPressed() {
        if (webView?.canGoBack() ?: false) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupToolbar()

        // Build nav
        getToolbar()?.navigationIcon = getDrawableCompat(R.drawable.ic_close)?.tint(Color.WHITE)
        getToolbar()?.setNavigationOnClickListener {
            finish()
        }

        // Long-pressing the toolbar copies the current page URL to the clipboard. Returning true
        // consumes the long click.
        getToolbar()?.setOnLongClickListener {
            with(getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager) {
                setPrimaryClip(ClipData.newPlainText("url", webView?.url))
            }
            Toast.makeText(this@WebViewActivity, "URL copied", Toast.LENGTH_SHORT).show()
            true
        }

        // Web settings
        webView?.settings?.javaScriptEnabled = true
        webView?.webViewClient = CustomClient()
        webView?.webChromeClient = CustomChromeClient()
        // Runs before any page has loaded, so both buttons start disabled and tinted with the
        // disabled colour.
        updateNavigation()

        // Navigation
        backButton?.setOnClickListener {
            webView?.goBack()
            updateNavigation()
        }
        forwardButton?.setOnClickListener {
            webView?.goForward()
            updateNavigation()
        }
        refreshButton?.setOnClickListener {
            webView?.reload()
        }

        // A non-null bundle means the activity is being recreated and restoreState repopulates the
        // history, so the initial load is skipped. Headers default to an empty map when the extra
        // is missing or is not a map.
        if (savedInstanceState == null) {
            webView?.loadUrl(intent.getStringExtra(urlKey),
                intent.getSerializableExtra(headersKey) as? Map<String, String> ?: emptyMap())
        }
    }

    /**
     * An enabled button gets a white icon and a disabled one gets the disabled-text colour, both
     * derived from canGoBack/canGoForward at the moment of the call.
     */
    private fun updateNavigation() {
        val backEnabled = webView?.canGoBack() ?: false
        val forwardEnabled = webView?.canGoForward() ?: false
        backButton?.isEnabled = backEnabled
        backButton?.setImageDrawable(getDrawableCompat(R.drawable.ic_back)?.tint(if (backEnabled) Color.WHITE else getColor(R.color.mdt_light_disabled_text_color)))
        forwardButton?.isEnabled = forwardEnabled
        forwardButton?.setImageDrawable(getDrawableCompat(R.drawable.ic_forward)?.tint(if (forwardEnabled) Color.WHITE else getColor(R.color.mdt_light_disabled_text_color)))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        webView?.restoreState(savedInstanceState)
    }

    /**
     * The three error callbacks only log and then defer to the default WebViewClient handling.
     * Page start and finish both route to updateTitle.
     */
    inner class CustomClient : WebViewClient() {
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            LogUtil.log(TAG, "Received error, request: $request, error: $error")
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            LogUtil.log(TAG, "Received HTTP error, request: $request, error response: $errorResponse")
            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            LogUtil.log(TAG, "Received SSL error, handler: $handler, error: $error")
            super.onReceivedSslError(view, handler, error)
        }

        /**
         * At page start the new document's title may not be available yet, so onPageFinished
         * repeats the same update once loading completes.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            updateTitle(view?.title, url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            updateTitle(view?.title, url)
        }

        /**
         * The page title becomes the toolbar title and the URL becomes the subtitle. Navigation
         * buttons are refreshed here too, which also covers link clicks inside the page.
         */
        private fun updateTitle(title: String?, subtitle: String?) {
            updateNavigation()
            getToolbar()?.title = title
            getToolbar()?.subtitle = subtitle
        }
    }

    inner class CustomChromeClient : WebChromeClient() {
        /**
         * Progress runs from 0 to 100. A value of 45 shows the bar at 45%, and 100 hides it.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            progressBar?.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            progressBar?.progress = newProgress
        }
    }

    /**
     * Builder writes extras under the companion keys that onCreate reads back, and build returns
     * the Intent for startActivity. The headers use HashMap because the map is passed as a
     * Serializable extra and read with getSerializableExtra.
     */
    class Builder(c: Context) {
        private val intent = Intent(c, WebViewActivity::class.java)

        fun setUrl(url: String?) : Builder {
            intent.putExtra(urlKey, url)
            return this
        }

        fun setHeaders(map: HashMap<String, String>?): Builder {
            intent.putExtra(headersKey, map)
            return this
        }

        fun build() = intent
    }

    /**
     * The key strings are read through private getters, so Builder and onCreate always use the
     * same names.
     */
    companion object {

        private var URL_KEY = "url"
        private val urlKey
            get() = URL_KEY

        private var HEADERS_KEY = "headers"
        private val headersKey
            get() = HEADERS_KEY
    }
}
