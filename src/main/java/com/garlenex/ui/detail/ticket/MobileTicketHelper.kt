/*
 * Decides how a purchase's ticket is shown and keeps mobile tickets saved on disk.
 * getTicketImageUrls prefers the image file names of a saved ticket over the voucher image URLs.
 * handleViewingTicket uses those names for mobile tickets and shows will-call tickets in a dialog.
 * Any other ticket goes through its download link: a link ending in ".pdf" opens straight in a
 * viewer, while other links are downloaded with the session cookie and shared through a
 * FileProvider, with a web view as the fallback. savePurchaseToDisk replaces any saved copy with
 * freshly fetched QR bitmaps and reports whether this was the first save.
 */
package com.garlenex.ui.detail.ticket

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.ViewGroup

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.helper.SavedTicketManager
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.repository
import com.garlenex.ui.WebViewFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.BitmapUtil
import com.garlenex.util.commitFragment
import com.garlenex.util.ignoreValues
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import com.garlenex.util.showDialogFragment
import com.garlenex.util.showFragmentAlert
import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

object MobileTicketHelper {

    sealed class Result {
        /**
         * created is true only when no saved ticket existed for the purchase before this save;
         * imageUrls holds the saved bitmap file names.
         */
        class SaveComplete(val imageUrls: List<String>?, val created: Boolean): Result()
    }

    private fun openTicketWebView(url: String, fragmentManager: FragmentManager?) {
        // The web view gets the stored cookie-consent value as a cookie, with "; path=/" appended
        // so the cookie applies to the whole site.
        val fragment = WebViewFragment.newInstance(
                url,
                cookies = arrayListOf("${repository.getCookieConsent()}; path=/")
        )
        fragmentManager?.commitFragment(fragment)
    }

    /**
     * Returns null when context or purchase is null or the purchase is not a mobile ticket, and
     * also when the order or its vouchers are null; vouchers without an image URL are skipped.
     */
    fun getTicketImageUrls(context: Context?, purchase: Purchase?): List<String>? {
        return context?.let { context ->
            purchase?.let { purchase ->
                val applicationContext = context.applicationContext
                when {
                    purchase.isMobileTicket() -> {
                        val filename = purchase.generateTicketFilename()
                        val cachedTicketUrls: List<String>? = SavedTicketManager.loadTicket(applicationContext, filename)?.bitmapFileNames
                        // A saved ticket's list wins even when it is empty, because only a null
                        // list falls through to the voucher URLs.
                        cachedTicketUrls ?: purchase.order?.vouchers?.mapNotNull { voucher ->
                            voucher.deliverable?.imageUrl
                        }
                    }
                    else -> null
                }
            }
        }
    }

    /**
     * Returns null on every path; the outcome is a dialog, an external activity or a web view.
     * Nothing happens unless the fragment has an activity and the purchase is non-null.
     */
    fun handleViewingTicket(
            fragment: Fragment?,
            purchase: Purchase?,
            sessionId: String,
            fromWillCall: Boolean,
            forIndex: Boolean,
            forceShowPdf: Boolean,
            fragmentManager: FragmentManager?,
            scope: CoroutineScope,
            requestCode: Int = -1): Result? {
        if (fragment != null && fragment.activity != null && purchase != null) {
            val category = when (forIndex) {
                true -> Analytics.indexLabel
                else -> Analytics.detailLabel
            }
            val label = Analytics.otherLabel
            val context = fragment.activity?.applicationContext

            var fragmentToDisplay: GoldstarBaseFragment? = null
            // Mobile is checked first, so a purchase that is both mobile and will-call shows QR
            // codes. fragmentToDisplay stays null for other purchases and for will-call with
            // forceShowPdf, which sends them to the download-link branch.
            when {
                purchase.isMobileTicket() -> {
                    val action = Analytics.qrCodeTypeLabel
                    fragmentToDisplay = QrCodeParentFragment.newInstance(
                            getTicketImageUrls(context, purchase),
                            purchase.order?.vouchers)

                }
                purchase.isWillCall() && !forceShowPdf -> {
                    val action = Analytics.willCallLabel
                    fragmentToDisplay = WillCallTicketFragment.newInstance(purchase.id, purchase.canEditWillCall(), fromWillCall).also {
                        // The default of -1 means no target; only a requestCode of zero or more
                        // attaches this fragment as the dialog's target.
                        if (requestCode > -1) {
                            it.setTargetFragment(fragment, requestCode)
                        }
                    }
                }
            }

            if (fragmentToDisplay != null) {
                fragmentManager?.showDialogFragment(fragment.activity, fragmentToDisplay)
            } else {
                val action = Analytics.pdfLabel
                // With no download link nothing is shown, but the analytics referrer is still set
                // below.
                purchase.downloadTicketsLink?.let { downloadTicketsLink ->
                    ignoreValues("Opening download link: $downloadTicketsLink")
                    // A link ending in ".pdf" is handed to a viewer app by its URL; any other link
                    // is downloaded first so its Content-Type can be checked.
                    if (downloadTicketsLink.endsWith(".pdf")) {
                        val pdfIntent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadTicketsLink))
                        // startActivity throws when no installed app can handle the intent; the
                        // snackbar appears only if the fragment's root view is a ViewGroup.
                        try {
                            fragment.startActivity(pdfIntent)
                        } catch (error: Throwable) {
                            logError("Error opening PDF app", error)
                            (fragment.view as? ViewGroup)?.let {
                                Snackbar.make(it, R.string.could_not_find_pdf, Snackbar.LENGTH_LONG).show()
                            }
                        }
                    } else {
                        // The session id is sent as the raw value of the Cookie header.
                        val headers = hashMapOf("Cookie" to sessionId)
                        scope.launch {
                            // The request and the file copy run on the IO dispatcher. Any error
                            // yields null, which opens the link in the web view.
                            val pdfFile = withContext(Dispatchers.IO + SupervisorJob()) {
                                try {
                                    val client = OkHttpClient()
                                    val request: Request = Request.Builder()
                                            .apply {
                                                url(downloadTicketsLink)
                                                for (header in headers) {
                                                    addHeader(header.key, header.value)
                                                }
                                            }
                                            .build()
                                    val response = client.newCall(request).execute()
                                    val contentType = response.header("Content-Type")
                                    // This is a substring test: "application/pdf" passes, while
                                    // "text/html" closes the response and goes to the web view.
                                    if (contentType?.contains("pdf") == true) {
                                        // The file is named after the purchase id, so id 42 is
                                        // saved as tickets/42.pdf in the app's files directory and
                                        // overwrites earlier downloads.
                                        val file = File(context?.filesDir, "tickets/${purchase.id}.pdf")
                                        response.body?.byteStream()?.use { input ->
                                            if (file.exists()) {
                                                file.delete()
                                            } else {
                                                file.parentFile?.mkdirs()
                                            }

                                            FileOutputStream(file).use { output ->
                                                val buffer = ByteArray(8 * 1024)
                                                var byteCount = input.read(buffer)
                                                while (byteCount != -1) {
                                                    output.write(buffer, 0, byteCount)
                                                    byteCount = input.read(buffer)
                                                }
                                            }
                                        }
                                        file
                                    } else {
                                        response.close()
                                        return@withContext null
                                    }
                                } catch (error: Throwable) {
                                    logError("Error checking if ticket is a PDF", error)
                                    null
                                }
                            }

                            if (pdfFile != null) {
                                // With a null context the downloaded file is not shown at all.
                                if (context != null) {
                                    // The authority is the package name plus ".provider" and must
                                    // match a FileProvider declared for the app, or getUriForFile
                                    // throws.
                                    val uriToFile = FileProvider.getUriForFile(context, "${context.packageName}.provider", pdfFile)

                                    val pdfIntent = Intent(Intent.ACTION_VIEW)
                                    pdfIntent.setDataAndType(uriToFile, "application/pdf")
                                    // Without this flag the viewer app could not read the private
                                    // file through the content URI.
                                    pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    try {
                                        fragment.startActivity(pdfIntent)
                                    } catch (error: Throwable) {
                                        logError("No app installed to view PDF", error)
                                        fragment.showFragmentAlert(fragment.getString(R.string.ticket_mobile_cannot_open_pdf))
                                    }
                                }
                            } else {
                                // The link did not deliver a PDF, so show it in the web view instead
                                openTicketWebView(downloadTicketsLink, fragmentManager)
                            }
                        }
                    }
                }
            }

            // The referrer is set for every branch once the guard passes, including when no link
            // exists.
            analytics.setReferrer(category)
        }
        return null
    }

    /**
     * Yields a SaveComplete only for a mobile ticket that saved with at least one bitmap file
     * name; otherwise, including on any thrown error, it yields null.
     */
    suspend fun savePurchaseToDisk(context: Context?, purchase: Purchase?) = runWithContext {
        var result: Result.SaveComplete? = null

        if (context != null && purchase != null) {
            val applicationContext = context.applicationContext
            if (purchase.isMobileTicket()) {
                val ticketFilename = purchase.generateTicketFilename()
                val existingTicket = SavedTicketManager.loadTicket(applicationContext, ticketFilename)
                // This is computed before the delete below, so created reports whether a copy
                // existed before this call.
                val firstTimeSave = existingTicket == null
                // The old copy is removed before the new images are fetched. If the fetch or save
                // then fails, no saved ticket remains.
                existingTicket?.let {
                    SavedTicketManager
                            .deleteTicket(applicationContext, ticketFilename)
                }
                try {
                    // Blank URLs and failed downloads are dropped, so there may be fewer bitmaps
                    // than URLs. A null URL list becomes an empty array.
                    val bitmapArray = purchase.qrCodeImageUrls?.let {
                        val bitmaps = arrayListOf<Bitmap>()
                        it.forEach { url ->
                            if (url.isNotNullOrBlank()) {
                                val bitmap = BitmapUtil.getImageAsBitmapSynchronously(applicationContext, url)
                                bitmap?.let {
                                    bitmaps.add(bitmap)
                                }
                            }
                        }
                        bitmaps
                    }.orEmpty()
                    val ticket = SavedTicketManager.saveTicket(applicationContext, ticketFilename, purchase, *bitmapArray.toTypedArray())
                    ticket?.let { savedTicket ->
                        ignoreValues("Successfully saved purchase")
                        savedTicket.bitmapFileNames?.let {
                            // An empty list of file names leaves the result null, as if nothing
                            // was saved.
                            if (it.isNotEmpty()) {
                                result = Result.SaveComplete(it, firstTimeSave)
                            }
                        }

                    }

                    // A null ticket is only logged; the caller sees a null result.
                    if (ticket == null) {
                        logError("Null ticket returned from saving purchase")
                    }
                } catch (error: Throwable) {
                    logError("Failed to save purchase", error)
                }
            }
        }

        return@runWithContext result
    }
}
