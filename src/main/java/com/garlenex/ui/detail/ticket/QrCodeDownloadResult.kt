/*
 * Mutable outcome of a QR code download, including whether to show a snackbar.
 */
package com.garlenex.ui.detail.ticket

data class QrCodeDownloadResult(
    var success: Boolean = false,
    var shouldShowSnackbar: Boolean = false,
    var error: Throwable? = null
)
