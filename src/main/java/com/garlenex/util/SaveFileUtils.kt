/*
 * Saves a bitmap as a PNG named IMG_ plus the current millisecond time, and returns a Uri for it,
 * or null on failure. saveImage picks the path by API level. From Android Q on, the image is
 * inserted into MediaStore under Pictures. Earlier versions write a file into the app's external
 * Pictures directory.
 */
package com.garlenex.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

object SaveFileUtils {

    /**
     * Returns a file Uri for the written image. Only FileNotFoundException is caught, so other
     * errors propagate to the caller.
     */
    private fun saveImageLegacy(bitmap: Bitmap, context: Context) : Uri? {
        val filename = "IMG_${System.currentTimeMillis()}.png"
        val mediaStorageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        try {
            val image = File(mediaStorageDir, filename)
            // use closes the stream even if compress throws.
            FileOutputStream(image).use { output ->
                bitmap.compress(
                    Bitmap.CompressFormat.PNG,
                    100,
                    output
                )
            }

            return Uri.fromFile(image)

        } catch (e: FileNotFoundException) {
            logError("File not found when saving image", e)
        }

        return null
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun saveImageToMediaStore(bitmap: Bitmap, context: Context) : Uri? {
        val filename = "IMG_${System.currentTimeMillis()}.png"

        var uri: Uri? = null
        val contentValues = ContentValues()
        val resolver = context.contentResolver

        try {
            contentValues.apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                // The pending flag keeps the entry hidden from other apps until the bytes are
                // written.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }

            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

            val stream = uri?.let { resolver.openOutputStream(it) }

            stream?.use { output ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, output)
            }
        } catch (e: Exception) {
            logError("Exception trying to save image", e)
            // Removes the half-made entry. runCatching keeps a failing delete from escaping the
            // error path.
            uri?.let { runCatching { resolver.delete(it, null, null) } }
            return null
        }

        // The second step clears the pending flag to publish the image. If this update fails, the
        // Uri is still returned.
        try {
            contentValues.clear()
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
            // insert can return null without throwing, in which case nothing was written.
            if (uri == null) {
                return null
            }
            resolver.update(uri, contentValues, null, null)
        } catch (e: Exception) {
            logError("Exception trying to save image", e)
        }

        return uri

    }

    fun saveImage(bitmap: Bitmap, applicationContext: Context): Uri? {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            saveImageToMediaStore(bitmap, applicationContext)
        } else {
            saveImageLegacy(bitmap, applicationContext)
        }
    }
}
