/*
 * Shows a full-screen, swipeable gallery of the photos handed in through an Intent that the nested
 * Builder creates. A ViewPager with a PhotoPagerAdapter makes one PhotoFragment per photo. Each
 * fragment loads its image on a coroutine into a zoomable view and hides its progress bar, or
 * shows an alert if loading fails. The activity's photos list is passed to the adapter by
 * reference. On a fresh start that list is filled from the "photos" extra. After recreation it is
 * refilled through the saveState/restoreState map, and the page index comes back from the saved
 * Bundle.
 */
package com.garlenex.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import android.view.View
import android.widget.ProgressBar
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Photo
import com.garlenex.ui.custom.TouchImageView
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.BitmapUtil
import com.garlenex.util.LogUtil
import com.garlenex.util.addAllIfNotNull
import com.garlenex.util.showAlert
import kotlinx.coroutines.launch

class PhotoActivity : GoldstarBaseActivity(R.layout.activity_photo) {

    /**
     * getCount reads photos.size on every call, so the page count follows the activity's shared
     * list rather than a snapshot.
     */
    class PhotoPagerAdapter constructor(fm: FragmentManager, private val photos: ArrayList<Photo>) : FragmentStatePagerAdapter(fm) {
        override fun getItem(i: Int): Fragment {
            return createPhotoFragment(i)
        }

        override fun getCount(): Int {
            return photos.size
        }

        // strips the query string from the full url
        fun createPhotoFragment(i: Int): PhotoFragment =
                PhotoFragment.newInstance(photos[i].fullUrl?.split("?")?.get(0))
    }

    class PhotoFragment : GoldstarBaseFragment(R.layout.fragment_photo) {

        companion object {

            /**
             * The URL goes into the arguments Bundle rather than a field, so the framework brings
             * it back when it recreates the fragment. It is null when the photo has no fullUrl.
             */
            fun newInstance(url: String?): PhotoFragment {
                val args = Bundle()
                args.putString("url", url)
                val f = PhotoFragment()
                f.arguments = args
                return f
            }
        }

        override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
            super.onViewCreated(v, savedInstanceState)
            analytics.trackScreenView(activity, Analytics.fullScreenPhotoScreen)

            // Any exception from the load becomes null, so a failed load and a null result both
            // end in the error alert. The view is looked up again after the load because it may be
            // gone by then, and the safe calls then skip the update.
            launch {
                val bitmap = try {
                    BitmapUtil.getImageAsBitmapSynchronously(context, arguments?.getString("url"))
                } catch (e: Exception) {
                    null
                }
                if (bitmap != null) {
                    view?.findViewById<TouchImageView>(R.id.image)?.run {
                        setImageBitmap(bitmap)
                        setZoom(1f)
                    }
                    view?.findViewById<ProgressBar>(R.id.progress)?.run {
                        visibility = View.GONE
                    }
                } else {
                    activity.showAlert(getString(R.string.error_photo))
                }
            }
        }
    }

    companion object {
        /**
         * Key for the selected page index in the saved-instance Bundle.
         */
        private val currentTabKey = "currentTab"
    }

    /**
     * The same instance is handed to PhotoPagerAdapter, so it must be filled before the pager asks
     * for pages.
     */
    private val photos = ArrayList<Photo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the intent extras are skipped, and the list is left for restoreState to
        // supply.
        if (savedInstanceState == null) {
            // init photos
            photos.clear()
            photos.addAllIfNotNull(intent.getParcelableArrayListExtra<Photo>("photos"))
        }

        findViewById<ViewPager>(R.id.viewPager)?.run {
            adapter = PhotoPagerAdapter(supportFragmentManager, photos)
        }

        // A first launch opens the page chosen by Builder.withSelectedPhoto; for example,
        // withSelectedPhoto(2) opens the third photo, and with no extra the pager starts at 0.
        if (savedInstanceState == null) {
            findViewById<ViewPager>(R.id.viewPager)?.run {
                currentItem = intent.getIntExtra("selectedPhoto", 0)
            }
        } else {
            findViewById<ViewPager>(R.id.viewPager)?.run {
                // After a rotation or similar recreation, returns to the page that
                // onSaveInstanceState stored.
                currentItem = savedInstanceState.getInt(currentTabKey)
            }
        }
    }

    /**
     * Stores the current page, or 0 when the pager view is not found.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // save selected tab
        outState.putInt(currentTabKey, findViewById<ViewPager>(R.id.viewPager)?.currentItem
                ?: 0)
    }

    /**
     * Puts the photos list into the base class's state map under photosKey, for restoreState to
     * read back.
     */
    override fun saveState(): MutableMap<String, Any?> {
        return super.saveState().apply {
            put(photosKey, this@PhotoActivity.photos)
        }
    }

    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)

        try {
            with(this@PhotoActivity) {
                // Fills the list only while it is empty, so photos already loaded from the intent
                // are not added twice. A failed cast is caught and logged instead of crashing the
                // activity.
                if (photos.isEmpty()) {
                    (map[photosKey] as? ArrayList<Photo>).let { photos.addAllIfNotNull(it) }
                }
            }
        } catch (e: Exception) {
            LogUtil.error(TAG, "Error restoring instance state", e)
        }
    }

    // helper class for constructing intent
    class Builder(context: Context) {

        private val intent = Intent(context, PhotoActivity::class.java)

        fun withPhotos(photos: List<Photo>): Builder {
            // The list is copied into an ArrayList because putParcelableArrayListExtra takes only
            // ArrayList.
            intent.putParcelableArrayListExtra("photos", ArrayList<Photo>(photos))
            return this
        }

        fun withSelectedPhoto(i: Int): Builder {
            intent.putExtra("selectedPhoto", i)
            return this
        }

        fun build(): Intent {
            return intent
        }
    }

    /**
     * Map key used only by saveState and restoreState, separate from the intent extra of the same
     * text.
     */
    private val photosKey = "photos"
}
