/*
 * Lets a fragment get a user photo from the camera, a gallery chooser or both, and corrects EXIF
 * rotation of an image Uri. showPhotoChooser makes a FileProvider Uri for a fresh pictures file,
 * launches the chosen source for a result, and returns that Uri so the caller can read what the
 * camera wrote. fixImageOrientation returns either the given Uri or a rotated JPEG copy in the
 * cache. checkPermissionsAndOpenPhotoPicker hosts a PhotoUploadFragment once camera permission is
 * held.
 */
package com.garlenex.helper

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.garlenex.R
import com.garlenex.ui.fragment.PhotoUploadFragment
import com.garlenex.util.askForCameraPermission
import com.garlenex.util.logError
import com.garlenex.util.showAlert
import com.garlenex.util.tintButtonsOnShow
import com.google.android.material.snackbar.Snackbar
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Returns null when there is no context or no external pictures directory. createTempFile puts
 * random characters between prefix and suffix, so two calls in the same second still get distinct
 * files.
 */
private fun Fragment.createImageFile(): File? {
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
    val storageDir = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    return storageDir?.let { File.createTempFile("JPEG_${timeStamp}_", ".jpg", it) }
}

/**
 * The Uri comes back unchanged when context is null, the stream is null, or EXIF gives no 90, 180
 * or 270 rotation, which includes flipped orientations. Otherwise the image is re-encoded upright
 * and a file Uri to the copy is returned.
 */
fun Uri.fixImageOrientation(context: Context?) = if (context != null) {
    val input = context.contentResolver.openInputStream(this)
    val orientation = if (input != null) {
        input.use { ExifInterface(it).getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_UNDEFINED
        ) }
    } else {
        null
    }

    val degrees = when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90.0f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180.0f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270.0f
        else -> 0.0f
    }

    if (degrees == 0.0f) {
        this
    } else {
        // ImageDecoder exists only from API 28; older versions use the MediaStore call.
        val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImageDecoder.createSource(context.contentResolver, this).let { src ->
                ImageDecoder.decodeBitmap(src)
            }
        } else {
            MediaStore.Images.Media.getBitmap(context.contentResolver, this)
        }
        // rotateBitmap recycles the decoded bitmap, and the rotated one is recycled after
        // compression, so neither is usable past this block.
        val rotatedBitmap = rotateBitmap(bitmap, degrees)
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val newPhotoFile = File.createTempFile("${timeStamp}_", ".jpg", context.cacheDir)
        // Quality 100 keeps JPEG re-encoding loss as low as the format allows; bytes are gathered
        // in memory and written in one call.
        FileOutputStream(newPhotoFile).use { fos ->
            val imageByteArray = ByteArrayOutputStream().use { outputStream ->
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                val bytes = outputStream.toByteArray()
                rotatedBitmap.recycle()
                bytes
            }
            fos.write(imageByteArray)
        }

        Uri.fromFile(newPhotoFile)
    }
} else {
    this
}

/**
 * createBitmap sizes the output to the rotated bounds, so a 4000x3000 input rotated 90 degrees
 * becomes 3000x4000. Filtering smooths the resampling. The source bitmap is recycled.
 */
private fun rotateBitmap(bitmap: Bitmap, degrees: Float) = Matrix().let { matrix ->
    matrix.postRotate(degrees)
    val result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    bitmap.recycle()
    result
}

/**
 * Opens some activity for a result that can provide an image Uri
 *
 * @param allowGalleryToo when true the camera is launched directly; when false a dialog lets
 *      the user choose between the camera and a gallery
 */
fun Fragment.showPhotoChooser(
    allowGalleryToo: Boolean,
    cameraRequestCode: Int,
    galleryRequestCode: Int
): Uri? = activity?.let { theActivity ->
    val photoUri = try {
        // The authority must match a FileProvider declared in the manifest; otherwise
        // getUriForFile throws and the Uri is null.
        createImageFile()?.let { photoFile ->
            FileProvider.getUriForFile(theActivity, "com.garlenex", photoFile)
        }
    } catch (t: Throwable) {
        logError("Error creating temp file to capture image in", t)
        null
    }

    // Devices without any camera go straight to the gallery chooser whatever allowGalleryToo says.
    if (theActivity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
        if (allowGalleryToo) {
            launchCamera(theActivity, photoUri, cameraRequestCode)
        } else {
            val options = arrayOf(getString(R.string.takePhoto), getString(R.string.choosePhoto))
            AlertDialog.Builder(theActivity)
                .setTitle(R.string.selectPhotoSource)
                .setCancelable(true)
                .setItems(options) { _, which ->
                    if (which == 0) {
                        // From the dialog, the camera opens only if askForCameraPermission returns
                        // true.
                        if (askForCameraPermission()) {
                            launchCamera(theActivity, photoUri, cameraRequestCode)
                        }
                    } else {
                        launchGetContent(galleryRequestCode)
                    }
                }
                .create()
                .tintButtonsOnShow()
                .show()
        }
    } else {
        launchGetContent(galleryRequestCode)
    }

    // Returned before any result arrives; it is the Uri given to the camera as EXTRA_OUTPUT, or
    // null if the file could not be made.
    photoUri
}

/**
 * Shows a system chooser over ACTION_GET_CONTENT for any image type, limited to openable content.
 * If no app handles it, the error is logged and a Snackbar shown when the fragment still has a
 * view.
 */
private fun Fragment.launchGetContent(galleryRequestCode: Int) {
    try {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(
            Intent.createChooser(intent, getString(R.string.selectPhotoSource)),
            galleryRequestCode
        )
    } catch (e: ActivityNotFoundException) {
        logError("No installed app to handle ACTION_GET_CONTENT intent action", e)
        view?.let { view ->
            Snackbar.make(view, R.string.noAppToGetPhoto, Snackbar.LENGTH_LONG).show()
        }
    }
}

private fun Fragment.launchCamera(theActivity: FragmentActivity, photoUri: Uri?, cameraRequestCode: Int) {
    Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
        takePictureIntent.resolveActivity(theActivity.packageManager)?.also {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(takePictureIntent, cameraRequestCode)
        } ?: view?.let { view ->
            Snackbar.make(view, R.string.noAppToCapturePhoto, Snackbar.LENGTH_LONG).show()
        }
    }
}

// Older sign-up's photo (NewAccountFragment): the picker (PhotoUploadFragment, added under its
// class-name tag) opens once the camera permission is granted; the fragment answers the request
// (code 1) in its onRequestPermissionsResult. After a denial, showPermissionError shows the reason
// that the permission is needed in place of asking again.
fun checkPermissionsAndOpenPhotoPicker(fragment: Fragment, showPermissionError: Boolean, height: Int,
                                       listener: PhotoUploadFragment.OnPhotoTakenListener) {
    val context = fragment.context ?: return
    // The reason alert appears only when requested and the permission is still missing; otherwise
    // permission is asked for or the picker opened.
    if (showPermissionError && context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        fragment.activity.showAlert(fragment.getString(R.string.permission_camera_reason), fragment.getString(R.string.permission_dialog_title))
    } else if (fragment.askForCameraPermission()) {
        PhotoUploadFragment.newInstance(PhotoUploadFragment.requestCodeBase, height).let {
            it.listener = listener
            // With showsDialog false and no container id, the picker's view is neither shown as a
            // dialog nor placed in a layout.
            it.showsDialog = false
            fragment.parentFragmentManager.beginTransaction()
                    .add(it, PhotoUploadFragment::class.java.simpleName)
                    .commit()
        }
    }
}
