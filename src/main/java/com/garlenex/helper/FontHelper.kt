/*
 * Applies or delivers downloadable fonts from the Google Play Services font provider, keeping each
 * retrieved typeface in an in-memory map keyed by its query. Both public entry points check that
 * map first and build a FontRequest only on a miss. The provider's reply then arrives on a Handler
 * for the calling thread, which stores non-null typefaces for later calls. The map is never
 * cleared, so a resolved query stays resolved for the life of the process.
 */
package com.garlenex.helper

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import android.widget.TextView
import com.garlenex.R
import com.garlenex.util.LogUtil

object FontHelper {
    @JvmStatic
    fun applyFont(textView: TextView?, fontQuery: String) {
        if (textView == null) {
            return
        }

        val cachedFont = typefaceCache[fontQuery]

        if (cachedFont != null) {
            textView.typeface = cachedFont
        } else {
            val request = FontRequest(
                    fontProviderAuthority,
                    fontProviderPackage,
                    fontQuery,
                    certificatesArrayRes)

            // Handler() binds to the calling thread's Looper, so callers need a Looper thread and
            // the callbacks run back on it. Two calls for the same query made before the first
            // reply both go to the provider.
            FontsContractCompat.requestFont(textView.context, request,
                    object : FontsContractCompat.FontRequestCallback() {
                        override fun onTypefaceRetrieved(typeface: Typeface?) {
                            super.onTypefaceRetrieved(typeface)

                            LogUtil.v(tag, "Retrieved font: $fontQuery")

                            // A null typeface is still assigned, which resets the view to its
                            // default font, but it is not cached.
                            textView.typeface = typeface

                            if (typeface != null) {
                                typefaceCache[fontQuery] = typeface
                            }
                        }

                        // On failure the view keeps its current typeface and nothing is cached, so
                        // the next call retries.
                        override fun onTypefaceRequestFailed(reason: Int) {
                            super.onTypefaceRequestFailed(reason)
                            LogUtil.w(tag, "Failed to retrieve font: $fontQuery\n${describeError(reason)}")
                        }
                    },
                    Handler())
        }
    }

    @JvmStatic
    fun fetchFont(context: Context?, fontQuery: String, callback: (Typeface?) -> Unit) {
        if (context == null) {
            return
        }

        val cachedFont = typefaceCache[fontQuery]

        if (cachedFont != null) {
            // A cache hit calls back synchronously, while a miss calls back later on the Handler,
            // so callers must not depend on either timing.
            callback.invoke(cachedFont)
        } else {
            val request = FontRequest(
                    fontProviderAuthority,
                    fontProviderPackage,
                    fontQuery,
                    certificatesArrayRes)

            FontsContractCompat.requestFont(context, request,
                    object : FontsContractCompat.FontRequestCallback() {
                        override fun onTypefaceRetrieved(typeface: Typeface?) {
                            super.onTypefaceRetrieved(typeface)

                            LogUtil.v(tag, "Retrieved font: $fontQuery")

                            callback.invoke(typeface)

                            if (typeface != null) {
                                typefaceCache[fontQuery] = typeface
                            }
                        }

                        // The callback is never invoked on failure, so a caller waiting on it gets
                        // no signal.
                        override fun onTypefaceRequestFailed(reason: Int) {
                            super.onTypefaceRequestFailed(reason)
                            LogUtil.w(tag, "Failed to retrieve font: $fontQuery\n${describeError(reason)}")
                        }
                    },
                    Handler())
        }
    }

    private val tag = FontHelper::class.java.simpleName
    private var fontProviderAuthority = "com.google.android.gms.fonts"
    private var fontProviderPackage = "com.google.android.gms"
    /**
     * Holds the certificate hashes that the provider's signature must match; a mismatch ends in
     * FAIL_REASON_WRONG_CERTIFICATES.
     */
    private var certificatesArrayRes = R.array.com_google_android_gms_fonts_certs
    // Downloaded typefaces, keyed by their font query
    private val typefaceCache: MutableMap<String, Typeface> = mutableMapOf()

    /**
     * Turns a failure code into readable text for the log, and maps any code not listed to
     * UNKNOWN_ERROR.
     */
    private fun describeError(reason: Int): String = when (reason) {
        FontsContractCompat.FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND
        -> "PROVIDER_NOT_FOUND: The given provider was not found on the device"
        FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR
        -> "FONT_LOAD_ERROR: The font returned by the provider was not loaded properly"
        FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND
        -> "FONT_NOT_FOUND: The font provider did not return any results for the given query"
        FontsContractCompat.FontRequestCallback.FAIL_REASON_MALFORMED_QUERY
        -> "MALFORMED_QUERY: The given query was not supported by the provider"
        FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_UNAVAILABLE
        -> "FONT_UNAVAILABLE: The font provider found the queried font but it is currently unavailable"
        FontsContractCompat.FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES
        -> "WRONG_CERTIFICATES: The given provider must be authenticated and the given certificates do not match its signature"
        else -> "UNKNOWN_ERROR"
    }
}
