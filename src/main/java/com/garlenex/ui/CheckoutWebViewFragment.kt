/*
 * Runs the checkout web page inside the shared web view fragment and links it to native screens.
 * onPageLoadStarted records whether the current URL is a checkout page. The back callback reads
 * that flag to either click the page's own back header or step back in web history. Seating-chart
 * anchor visits are undone and replaced by a native SeatingChartFragment built from the URL stored
 * in arguments. Event and ticket URLs close this fragment. newInstance stores the start URL, the
 * consent cookies and the seating URL for the base class and onUrlVisited to read.
 */
package com.garlenex.ui

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.core.content.pm.PackageInfoCompat
import com.garlenex.R
import com.garlenex.repository
import com.garlenex.ui.checkout.SeatingChartFragment
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.showDialogFragment

class CheckoutWebViewFragment : WebViewFragment() {
    private var isCheckout = false

    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (isCheckout) {
                // On checkout pages back clicks the first element with class co-header-back, so
                // the page moves through its own steps.
                requireView().findViewById<WebView>(R.id.webview).loadUrl("javascript:document.getElementsByClassName('co-header-back')[0].click()")
            }
            else {
                requireView().findViewById<WebView>(R.id.webview).goBack()
            }
        }
    }

    override fun updateNavigationButtons() {
        super.updateNavigationButtons()
        // Re-enabled after the base class updates its buttons, so back presses keep reaching
        // backCallback.
        backPressedCallback.isEnabled = true
    }

    override val backPressedCallback: OnBackPressedCallback
        get() = backCallback

    override fun onContentReady() {
        // Builds versionName.longVersionCode; for example, name 2.1 and code 40 give 2.1.40. It
        // falls back to 1 when there is no context or the lookup throws.
        val version = try {
            context?.let {
                val packageInfo = it.packageManager.getPackageInfo(it.packageName, 0)
                "${packageInfo.versionName}.${PackageInfoCompat.getLongVersionCode(packageInfo)}"
            } ?: "1"
        }
        catch (e: Exception) {
            e.printStackTrace()
            "1"
        }
        requireView().findViewById<WebView>(R.id.webview).settings.userAgentString = "Android/${Build.VERSION.SDK_INT} Goldstar/$version webview"
        requireView().findViewById<LinearLayout>(R.id.bottomLayout).visibility = View.GONE
        requireView().findViewById<WebView>(R.id.webview).applyBottomInsets()
    }

    override fun onUrlVisited(view: WebView?, url: String?) {
        if (url == null) return

        // The checkout page links to the seating chart through an anchor
        if (url.contains("#seating-chart")) {
            // Undo the navigation to the anchor
            requireView().findViewById<WebView>(R.id.webview).goBack()

            // The seating chart URL is passed in when this fragment is created
            val seatingUrl = arguments?.getString("seating_chart_url") ?: return

            // Show the seating chart as a native fragment
            val seatingChartFragment = SeatingChartFragment.newInstance(seatingUrl)
            parentFragmentManager.showDialogFragment(context, seatingChartFragment)
        }
    }

    override fun onPageLoadStarted(view: WebView?, url: String?) {
        super.onPageLoadStarted(view, url)
        if (url == null) return

        // Set again on every load start, so a later non-checkout URL clears the flag that the back
        // callback reads.
        isCheckout = url.contains("checkout")

        // Leaving checkout for an event page closes this fragment
        if (url.contains("events")) {
            // This is checked before my_tickets, so a URL containing both only closes the
            // fragment.
            popThisFragment()
        }
        // Ticket pages open in the app's account screens instead of the web view
        else if (url.contains("my_tickets")) {
            popThisFragment()
            // Rewrites the ticket URL for the account screens; for example, a path ending in
            // /my_tickets?opc=true becomes one ending in /purchases.
            val newUrl = url.replace("my_tickets", "purchases").replace("?opc=true", "")
            (activity as? MainActivity)?.openAccountScreens(newUrl)
        }
    }

    companion object {
        fun newInstance(url: String?, seatingChartUrl: String?): CheckoutWebViewFragment {
            return CheckoutWebViewFragment().apply {
                this.arguments = Bundle().apply {
                    putString(URL_KEY, url)
                    putSerializable(HEADERS_KEY, null)
                    putSerializable(COOKIES_KEY, arrayListOf(
                        "cookieconsent=\"1\"; path=/",
                        "${repository.getCookieConsent()}; path=/"
                    ))
                    putString("seating_chart_url", seatingChartUrl)
                }
            }
        }
    }
}
