/*
 * Runs an image pick through FixedImageChooserManager and reports the chosen photo's path,
 * thumbnail path and a scaled thumbnail Bitmap to an OnPhotoTakenListener. onCreate builds the
 * manager, with this fragment as its listener, and launches the chooser only on a fresh start.
 * onActivityResult hands a matching successful result to the manager, which answers through
 * onImageChosen or onError. Those callbacks set the three shared fields, then post the outcome to
 * the listener on the main thread. saveState and restoreState carry the fields across recreation.
 */
package com.garlenex.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.util.BitmapUtil
import com.garlenex.util.LogUtil
import com.kbeanie.imagechooser.api.ChosenImage
import com.kbeanie.imagechooser.api.ChosenImages
import com.kbeanie.imagechooser.api.FixedImageChooserManager
import com.kbeanie.imagechooser.api.ImageChooserListener
import com.kbeanie.imagechooser.exceptions.ChooserException
import java.io.File

class PhotoUploadFragment : GoldstarBaseFragment(), ImageChooserListener {

    companion object {
        val requestCodeBase = 13408
        val requestArgKey = "request"
        val imageSizeArgKey = "imageSize"

        private val photoKey = "photo"
        private val filePathKey = "filePath"
        private val errorKey = "error"

        /**
         * reqCode is both the manager's request code and the filter in onActivityResult. imageSize
         * is used as both width and height of the thumbnail.
         */
        fun newInstance(reqCode: Int, imageSize: Int) : PhotoUploadFragment {
            val bundle = Bundle()
            bundle.putInt(requestArgKey, reqCode)
            bundle.putInt(imageSizeArgKey, imageSize)
            return PhotoUploadFragment().apply {
                arguments = bundle
            }
        }
    }

    private val photoStateKey = "photo"
    private val photoFilePathStateKey = "photoFilePath"
    private val thumbnailFilePathStateKey = "photoThumbnailFilePath"

    private var chooserManager: FixedImageChooserManager? = null
    private var thumbnail : Bitmap? = null
    private var photoFilePath : String? = null
    private var thumbnailFilePath : String? = null
    var listener : OnPhotoTakenListener? = null

    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)
        try {
            // as? turns a missing key or a value of another type into null instead of throwing.
            thumbnail = map[photoStateKey] as? Bitmap
            photoFilePath = map[photoFilePathStateKey] as? String
            thumbnailFilePath = map[thumbnailFilePathStateKey] as? String
        } catch (ex : Exception) {
            LogUtil.e(fragmentTag, "Error restoring instance state", ex)
        }
    }

    override fun saveState() : MutableMap<String, Any?> {
        return super.saveState().apply {
            put(photoStateKey, thumbnail)
            put(photoFilePathStateKey, photoFilePath)
            put(thumbnailFilePathStateKey, thumbnailFilePath)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createChooserManager()
        // A restored fragment skips this, so it does not open a second picker.
        if (savedInstanceState == null) {
            chooseImage()
        }
    }

    private fun createChooserManager() {
        // This is called from both onCreate and onActivityResult, so the check keeps a single
        // manager and a single listener registration.
        if (chooserManager == null) {
            chooserManager = FixedImageChooserManager(this, getArguments()?.getInt(requestArgKey) ?: 0)
            chooserManager?.setImageChooserListener(this)
        }
    }

    override fun onImagesChosen(images: ChosenImages?) {
        // No op
    }

    override fun onImageChosen(image: ChosenImage?) {
        photoFilePath = image?.filePathOriginal
        thumbnailFilePath = image?.fileThumbnail
        try {
            // The thumbnail file, not the original, is scaled into an imageSize-square box. A
            // missing argument gives 0 for both sides. If this throws, the paths are already
            // updated but thumbnail keeps its earlier value.
            thumbnail = BitmapUtil.loadCenteredScaledPhoto(activity,
                    Uri.fromFile(File(image?.fileThumbnail)).toString(),
                    (getArguments()?.getInt(imageSizeArgKey) ?: 0),
                    (getArguments()?.getInt(imageSizeArgKey) ?: 0))
        } catch (ex : Exception) {
            LogUtil.e(fragmentTag, "Error getting thumbnail photo", ex)
        }

        // log an analytics event
        analytics.trackSettingsEvent(Analytics.photoSelectedEvent)

        // A null error selects the success branch in notifyListener.
        notifyListener(null)
    }

    /**
     * All three fields are cleared so a later saveState or report cannot carry an earlier pick.
     */
    override fun onError(error: String?) {
        //failed to take a picture
        thumbnail = null
        photoFilePath = null
        thumbnailFilePath = null
        notifyListener(error)
    }

    private fun chooseImage() {
        try {
            chooserManager?.choose()
        } catch (ex: ChooserException) {
            LogUtil.e(fragmentTag, "Error choosing a picture", ex)
            // A launch failure takes the same path as a chooser error. A null message falls back
            // to toString.
            onError(ex.message ?: ex.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or a result for another request code, reaches neither the manager nor
        // the listener.
        if (resultCode == Activity.RESULT_OK && requestCode == getArguments()?.getInt(requestArgKey)) {
            createChooserManager()
            chooserManager?.submit(requestCode, data)
        }
    }

    private fun notifyListener(error: String?) {
        // notify the listener on the main thread
        Handler(Looper.getMainLooper()).post {
            if (error != null)
                listener?.onPhotoTakenFailed(error)
            else
                listener?.onPhotoTaken(photoFilePath, thumbnailFilePath, thumbnail)
        }
    }

    /**
     * Each outcome triggers exactly one of these two callbacks.
     */
    interface OnPhotoTakenListener {
        fun onPhotoTaken(filePath: String?, thumbnailFilePath: String?, thumbnail: Bitmap?)
        fun onPhotoTakenFailed(error: String?)
    }
}
