/*
 * Checks and requests Android runtime permissions from a Fragment, and offers plain granted checks
 * for a Context or a Fragment. The single-permission helpers all funnel into askForPermissions. It
 * collects the ungranted permissions and then either shows a rationale dialog first or asks the
 * system directly. Every path returns true only when all asked permissions are already granted. On
 * false, callers wait for onRequestPermissionsResult with the same request code, and declining or
 * cancelling the dialog reports a denial through that same callback.
 */
package com.garlenex.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.garlenex.R

/**
 * Request code 1 lets onRequestPermissionsResult tell camera results apart; the location request
 * below uses 2.
 */
fun Fragment.askForCameraPermission(): Boolean =
    isAdded && askForPermission(
        Manifest.permission.CAMERA,
        R.string.permission_camera_reason,
        1
    )

fun Fragment.askForCoarseLocationPermission(): Boolean =
    isAdded && askForPermission(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        R.string.permission_location_reason,
        2
    )

fun Fragment.askForPermission(
    permission: String,
    @StringRes reasonRes: Int,
    requestCode: Int
): Boolean = isAdded && askForPermissions(
    arrayOf(
        permission
    ),
    getString(reasonRes),
    requestCode
)

fun Fragment.askForPermissions(
    permissions: Array<String>,
    reason: String,
    requestCode: Int
): Boolean = if (isAdded) {
    // A null context yields false, the same as a detached fragment.
    context?.let { context ->
        val deniedPermissions = ArrayList<String>()
        var showRationale = false
        // Each ungranted permission is collected. A single one that needs a rationale is enough to
        // route all of them through the dialog.
        for (permission in permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    showRationale = true
                }
                deniedPermissions.add(permission)
            }
        }

        when {
            showRationale -> {
                AlertDialog.Builder(context)
                    .setTitle(R.string.permission_dialog_title)
                    .setMessage(reason)
                    .setPositiveButton(R.string.check) { _, _ ->
                        requestDeniedPermissions(
                            fragment = this,
                            deniedPermissions = deniedPermissions,
                            requestCode = requestCode
                        )
                    }
                    .setNegativeButton(R.string.cancel) { _, _ ->
                        denyPermissionRequest(
                            this,
                            requestCode
                        )
                    }
                    .setOnCancelListener { _ ->
                        dismissPermissionRationale(
                            this,
                            requestCode
                        )
                    }
                    .create()
                    .tintButtonsOnShow()
                    .showIfNotFinishing()

                // False because the actual request happens later, only after the user answers the
                // dialog.
                false
            }
            // Example: CAMERA ungranted with no rationale due skips the dialog and goes straight
            // to the system prompt.
            deniedPermissions.isNotEmpty() -> {
                requestPermissionsFor(
                    this,
                    deniedPermissions.toTypedArray(),
                    requestCode
                )

                false
            }
            else -> true
        }
    } ?: false
} else {
    false
}

private fun requestDeniedPermissions(
    fragment: Fragment,
    deniedPermissions: ArrayList<String>,
    requestCode: Int
) = requestPermissionsFor(fragment, deniedPermissions.toTypedArray(), requestCode)

/**
 * Both the negative button and cancelling feed the fragment one denied result, so its handler
 * still sees the request end.
 */
private fun denyPermissionRequest(fragment: Fragment, requestCode: Int) =
    fragment.onRequestPermissionsResult(
        requestCode, arrayOf(""), intArrayOf(PackageManager.PERMISSION_DENIED)
    )

private fun dismissPermissionRationale(fragment: Fragment, requestCode: Int) =
    fragment.onRequestPermissionsResult(
        requestCode, arrayOf(""), intArrayOf(PackageManager.PERMISSION_DENIED)
    )

fun Context.isCoarseLocationGranted() =
    isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)

fun Fragment.isCoarseLocationGrantedForFragment() =
    isAdded &&
            isFragmentPermissionGranted(
                Manifest.permission.ACCESS_COARSE_LOCATION
            )

fun Context.isPermissionGranted(permission: String) =
    checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

fun Fragment.isFragmentPermissionGranted(permission: String) =
    isAdded &&
            context?.checkSelfPermission(
                permission
            ) == PackageManager.PERMISSION_GRANTED

/**
 * Checked again because a dialog callback can run after the fragment has been detached.
 */
private fun requestPermissionsFor(fragment: Fragment, permissions: Array<String>, requestCode: Int) {
    if (fragment.isAdded) fragment.requestPermissions(permissions, requestCode)
}
