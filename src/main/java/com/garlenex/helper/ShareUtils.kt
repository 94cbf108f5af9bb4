/*
 * Shares content from the app to social services and keeps no state. Links go through the Facebook
 * share dialog, and text opens a tweet web intent with ACTION_VIEW. Instagram story sharing first
 * checks that the app is installed. It then downloads the image on a background coroutine, saves
 * it with SaveFileUtils and passes the saved Uri to Instagram's ADD_TO_STORY intent on the main
 * thread. A missing app, an empty URL, a failed save or no matching activity each ends with an
 * alert on the activity.
 */
package com.garlenex.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.garlenex.util.SaveFileUtils
import com.garlenex.util.showAlert
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

object ShareUtils {
    /**
     * Nothing happens when the dialog cannot show link content. The callback is registered only
     * when both the manager and the callback are given, so passing just one of them gets no
     * result.
     */
    fun shareLink(
        url: String,
        fragment: Fragment,
        callbackManager: CallbackManager? = null,
        callback: FacebookCallback<Sharer.Result>? = null,
    ) {
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build()

            val shareDialog = ShareDialog(fragment)

            if(callbackManager!=null && callback!=null) {
                shareDialog.registerCallback(callbackManager, callback)
            }

            shareDialog.show(content)
        }
    }

    /**
     * URL-encoding makes the text a single query parameter, e.g. "a b&c" becomes "a+b%26c".
     */
    private fun twitterIntentUri(text: String): Uri? {
        return try {
            return Uri.parse("https://twitter.com/intent/tweet?text=${URLEncoder.encode(text, "UTF-8")}")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, so that exception is the
     * false branch.
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    fun shareWithInstagram(url: String?, activity: Activity){
        val hasInstagram = isPackageInstalled(
            activity,
            "com.instagram.android"
        )
        if (!hasInstagram) {
            activity.showAlert("Please install the Instagram app to continue.")
            return
        }
        if(url.isNullOrEmpty()) {
            activity.showAlert("Whoops, something went wrong. Sorry about that!")
            return
        }

        val parsedUrl = URL(url)

        // GlobalScope.async has no dispatcher, so the download runs on Dispatchers.Default, away
        // from the main thread. The launch below awaits it on Main, and a null bitmap ends the
        // flow with no alert.
        val job = GlobalScope.async {
            fetchBitmap(parsedUrl)
        }

        GlobalScope.launch(Dispatchers.Main) {
            val bitmap = job.await() ?: return@launch
            addBitmapToStory(activity, bitmap)
        }
    }

    /**
     * A null Uri from saveImage means the image was not stored, so the user gets an alert instead
     * of an empty story.
     */
    private fun addBitmapToStory(activity: Activity, bitmap: Bitmap){
        val context = activity.applicationContext
        val backgroundAssetUri = SaveFileUtils.saveImage(bitmap, context)
        if(backgroundAssetUri == null){
            activity.runOnUiThread {
                showStoryError(activity)
            }
            return
        }

        val sourceApplication = "com.garlenex"

        val intent = Intent("com.instagram.share.ADD_TO_STORY")

        intent.putExtra("source_application", sourceApplication)

        // The read grant lets Instagram open the saved image through the Uri it receives.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.setDataAndType(backgroundAssetUri, "image/*")

        // Checking resolveActivity first avoids ActivityNotFoundException when no app handles the
        // story action. Any result arrives under request code 500.
        if (activity.packageManager.resolveActivity(intent, 0) != null) {
            activity.startActivityForResult(intent, 500)
        } else {
            activity.runOnUiThread {
                showShareError(activity)
            }
            return
        }
    }

    private fun showStoryError(activity: Activity){
        activity.showAlert("Whoops, something went wrong. Sorry about that!")
    }

    private fun showShareError(activity: Activity){
        activity.showAlert("Whoops, something went wrong. Sorry about that!")
    }

    /**
     * Undecodable data gives null from decodeStream, and an IOException also gives null. use
     * closes the stream in both cases.
     */
    private fun fetchBitmap(url: URL): Bitmap? {
        return try{
            url.openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException){
            return null
        }
    }

    /**
     * Any result comes back under request code 600.
     */
    fun shareToTwitter(message: String, activity: Activity){
        val intentUri = twitterIntentUri(message)

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = intentUri
        activity.startActivityForResult(intent, 600)
    }
}
