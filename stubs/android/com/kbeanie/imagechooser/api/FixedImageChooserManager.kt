// Stand-in for local runs and tests, not the library: the kbeanie image chooser as this app uses it
// (FixedImageChooserManager is the name the app gives its chooser). It asks the system for an image
// with ACTION_GET_CONTENT and hands back the picked image as a file in the app's cache folder.
package com.kbeanie.imagechooser.api

import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Intent
import androidx.fragment.app.Fragment
import com.kbeanie.imagechooser.exceptions.ChooserException
import java.io.File

class FixedImageChooserManager(private val fragment: Fragment, private val requestCode: Int) {

    private var listener: ImageChooserListener? = null

    fun setImageChooserListener(listener: ImageChooserListener) {
        this.listener = listener
    }

    @Throws(ChooserException::class)
    fun choose() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        try {
            fragment.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            throw ChooserException(e)
        }
    }

    /**
     * A file: URI is handed back as it is; any other is copied into the cache folder first. The
     * thumbnail is the same file.
     */
    fun submit(requestCode: Int, data: Intent?) {
        val uri = data?.data
        if (uri == null) {
            listener?.onError("No image was chosen")
            return
        }
        try {
            val file = if (uri.scheme == ContentResolver.SCHEME_FILE) {
                File(requireNotNull(uri.path))
            } else {
                val context = fragment.requireContext()
                File(context.cacheDir, "chosen-${System.currentTimeMillis()}.jpg").also { file ->
                    val input = context.contentResolver.openInputStream(uri)
                        ?: throw ChooserException("Cannot read $uri")
                    input.use { source -> file.outputStream().use { source.copyTo(it) } }
                }
            }
            listener?.onImageChosen(ChosenImage(file.absolutePath, file.absolutePath))
        } catch (e: Exception) {
            listener?.onError(e.message)
        }
    }
}

interface ImageChooserListener {
    fun onImageChosen(image: ChosenImage?)

    fun onImagesChosen(images: ChosenImages?)

    fun onError(error: String?)
}

class ChosenImage(val filePathOriginal: String?, val fileThumbnail: String?)

class ChosenImages
