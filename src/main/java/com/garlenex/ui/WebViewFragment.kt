/*
 * Hosts one WebView that loads a URL, optional extra headers and optional cookies taken from the
 * arguments bundle, and ties the toolbar, the back, forward and reload buttons and system back to
 * the page history. onViewCreated sets up the view and both clients, then loads the content either
 * at once or after the cookies have been set. CustomClient and CustomChromeClient feed page events
 * back into updateNavigationButtons, the toolbar title and the progress bar. The WebView is looked
 * up by id every time it is needed rather than kept in a field. Subclasses hook in through
 * onContentReady, onPageLoadStarted, onUrlVisited and updateNavigationButtons.
 */
package com.garlenex.ui

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager

import com.garlenex.R
import com.garlenex.repository
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.getColor
import com.garlenex.util.logError
import com.garlenex.util.popBackStackSafely
import com.garlenex.util.tint

@SuppressLint("SetJavaScriptEnabled")
open class WebViewFragment : GoldstarBaseFragment(R.layout.fragment_webview)
{
  /**
   * Starts disabled, and updateNavigationButtons turns it on only while the page can go back, so
   * system back steps through page history first and otherwise reaches the other back handlers.
   */
  override val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(false)
  {
    override fun handleOnBackPressed()
    {
      getView()?.findViewById<WebView?>(R.id.webview)?.goBack()
    }
  }

  fun popThisFragment()
  {
    // The runtime class name is the back stack entry name, so a subclass pops the entry named
    // after the subclass together with everything above it.
    parentFragmentManager.popBackStackSafely(javaClass.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
  }

  override fun onDestroy()
  {
    // CookieManager is shared by the whole process, so this clears session cookies for every
    // WebView in the app; passing null means completion is not awaited.
    CookieManager.getInstance().removeSessionCookies(null)
    super.onDestroy()
  }

  override fun onSaveInstanceState(outState: Bundle)
  {
    super.onSaveInstanceState(outState)
    // Stores the WebView history in the same bundle that loadContent later passes to restoreState.
    getView()?.findViewById<WebView>(R.id.webview)?.saveState(outState)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?)
  {
    super.onViewCreated(view, savedInstanceState)

    val layout = getView()?.findViewById<LinearLayout?>(R.id.root)
    layout?.applyBottomInsets()

    addBackButtonToToolbar { popThisFragment() }

    // a long press on the toolbar copies the current url
    toolbar?.setOnLongClickListener {
      val url = getView()?.findViewById<WebView>(R.id.webview)?.url
      val clip = ClipData.newPlainText("url", url)
      context?.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(clip)
      Toast.makeText(context, getString(R.string.copied_url), Toast.LENGTH_SHORT).show()
      true
    }

    val webView = getView()?.findViewById<WebView>(R.id.webview)
    webView?.settings?.javaScriptEnabled = true
    webView?.webViewClient = CustomClient()
    webView?.webChromeClient = CustomChromeClient()

    // Runs before anything has loaded, so both buttons start disabled and the back callback stays
    // off.
    updateNavigationButtons()
    getView()?.findViewById<ImageButton>(R.id.btnBack)?.setOnClickListener {
      getView()?.findViewById<WebView?>(R.id.webview)?.goBack()
      updateNavigationButtons()
    }
    getView()?.findViewById<ImageButton?>(R.id.btnForward)?.setOnClickListener {
      getView()?.findViewById<WebView?>(R.id.webview)?.goForward()
      updateNavigationButtons()
    }
    getView()?.findViewById<ImageButton?>(R.id.btnReload)?.setOnClickListener {
      getView()?.findViewById<WebView?>(R.id.webview)?.reload()
    }

    // hook for subclasses, called before the content is loaded
    onContentReady()

    val cookies = arguments?.getStringArrayList(COOKIES_KEY)
    // With three cookies, indices 0 and 1 get a null callback and index 2 gets the callback that
    // calls loadContent; a null or empty list loads at once.
    if (cookies.isNullOrEmpty().not())
    {
      // the cookie manager sets cookies asynchronously, so the content is loaded from the callback of the last cookie
      cookies?.forEachIndexed { cIndex, cookie ->
        CookieManager.getInstance()?.setCookie(repository.getBaseUrl(), cookie, if (cIndex != cookies.lastIndex) null else ValueCallback<Boolean> { loadContent(savedInstanceState) })
      }
    }
    else
    {
      loadContent(savedInstanceState)
    }
  }

  inner class CustomClient : WebViewClient()
  {
    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean)
    {
      super.doUpdateVisitedHistory(view, url, isReload)
      // Passes the fragment's own WebView to the hook, not the view parameter.
      onUrlVisited(getView()?.findViewById(R.id.webview), url)
    }

    override fun onPageFinished(view: WebView?, url: String?)
    {
      super.onPageFinished(view, url)
      // Refreshes the buttons and shows the loaded page's title once the page has finished.
      updateToolbar(view?.title, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    {
      super.onPageStarted(view, url, favicon)
      onPageLoadStarted(view, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)
    {
      logError("Received error, request: $request, error: $error")
      super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?)
    {
      logError("Received HTTP error, request: $request, error response: $errorResponse")
      super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?)
    {
      logError("Received SSL error, handler: $handler, error: $error")
      // The base implementation cancels the request, so a page with a certificate error is not
      // shown; the log line is the only other effect.
      super.onReceivedSslError(view, handler, error)
    }
  }

  inner class CustomChromeClient : WebChromeClient()
  {
    override fun onCloseWindow(window: WebView?)
    {
      super.onCloseWindow(window)
      // Pops whatever entry is on top of the back stack, unlike popThisFragment, which pops back
      // to this class's own entry.
      parentFragmentManager.popBackStack()
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int)
    {
      super.onProgressChanged(view, newProgress)
      getView()?.findViewById<ProgressBar?>(R.id.loading)?.let {
        // The bar shows for any value below 100, for example at 40, and hides at 100.
        it.isVisible = (newProgress < 100)
        it.progress = newProgress
      }
    }
  }

  private fun updateToolbar(title: String?, url: String?)
  {
    updateNavigationButtons()
    toolbar?.setTitle(title)
  }

  private fun loadContent(savedInstanceState: Bundle?)
  {
    if (savedInstanceState == null)
    {
      // First start: the URL comes from the arguments or falls back to an empty string, and the
      // headers fall back to none when they are absent or not a HashMap. After recreation the
      // saved history is restored instead, with any cookies already applied by onViewCreated.
      getView()?.findViewById<WebView>(R.id.webview)?.loadUrl(arguments?.getString(URL_KEY) ?: "", arguments?.getSerializable(HEADERS_KEY) as? HashMap<String, String> ?: emptyMap())
    }
    else
    {
      getView()?.findViewById<WebView>(R.id.webview)?.restoreState(savedInstanceState)
    }
  }

  protected open fun updateNavigationButtons()
  {
    val webView = getView()?.findViewById<WebView?>(R.id.webview)
    val canGoBack = webView?.canGoBack() ?: false
    val canGoForward = webView?.canGoForward() ?: false

    getView()?.findViewById<ImageButton?>(R.id.btnBack)?.isEnabled = canGoBack
    // Whether the page can go back sets the enabled state, the tint (dark when usable, background
    // colour when not) and the back callback.
    getView()?.findViewById<ImageButton?>(R.id.btnBack)?.setImageDrawable(context?.getDrawable(R.drawable.ic_arrow_back)
      ?.tint(getColor(if (canGoBack) R.color.appDarkBackground else R.color.appBackground)))
    backPressedCallback.isEnabled = canGoBack

    getView()?.findViewById<ImageButton?>(R.id.btnForward)?.isEnabled = canGoForward
    // Mirrors the back button but leaves the back callback alone.
    getView()?.findViewById<ImageButton?>(R.id.btnForward)?.setImageDrawable(context?.getDrawable(R.drawable.ic_arrow_back)
      ?.tint(getColor(if (canGoForward) R.color.appDarkBackground else R.color.appBackground)))
  }

  /**
   * for use through the arguments bundle..
   */
  companion object
  {
    // Always builds the base class; null values are still stored under their keys and read back as
    // absent.
    fun newInstance(url: String? = null, headers: HashMap<String, String>? = null, cookies: ArrayList<String>? = null) = WebViewFragment().apply {
      arguments = Bundle().apply {
        putString(URL_KEY, url)
        putSerializable(HEADERS_KEY, headers)
        putStringArrayList(COOKIES_KEY, cookies)
      }
    }

    // Also written by CheckoutWebViewFragment.newInstance.
    const val URL_KEY = "url"
    const val HEADERS_KEY = "headers"
    const val COOKIES_KEY = "cookies"
  }

  /**
   * Runs after the clients and buttons are set up and before any content or cookies are applied.
   */
  protected open fun onContentReady()
  {
  }

  /**
   * The default refreshes the buttons and title at load start, so an override that skips super
   * loses that refresh.
   */
  protected open fun onPageLoadStarted(view: WebView?, url: String?)
  {
    updateToolbar(view?.title, url)
  }

  /**
   * Called on every history update, reloads included; it does nothing by default.
   */
  protected open fun onUrlVisited(view: WebView?, url: String?)
  {
  }
}
