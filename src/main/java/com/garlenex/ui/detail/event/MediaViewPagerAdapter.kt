/*
 * Pages slideshow media, inflating an image page or an embedded YouTube player page for each item.
 * Each player view holds a YoutubeHelper in its tag. The helper tracks the player state so that
 * pauseVideoAt and resumeVideoAt, which find the view through the position map, can pause a
 * playing video and later resume only that one. Pages are added to the map in instantiateItem and
 * removed in destroyItem, which also releases the player.
 */
package com.garlenex.ui.detail.event

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.viewpager.widget.PagerAdapter
import com.garlenex.R
import com.garlenex.model.rest.bean.SlideshowMedia
import com.garlenex.util.loadImage
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class MediaViewPagerAdapter(media: List<SlideshowMedia>) : PagerAdapter() {
    /**
     * Owns the per-page player state. The player reference exists only between onReady and
     * destroyItem, so calls outside that window do nothing.
     */
    class YoutubeHelper {
        val tracker = YouTubePlayerTracker()
        /**
         * Set only when pause actually stopped a playing video, so resume never starts a video the
         * user had left paused.
         */
        private var wasPlaying = false
        private var player: YouTubePlayer? = null
        private var listener: YouTubePlayerListener? = null

        fun pause() {
            when (tracker.state) {
                PlayerConstants.PlayerState.PLAYING -> {
                    wasPlaying = true
                    player?.pause()
                }
                else -> Unit
            }
        }

        /**
         * Clears the flag before playing, so a second resume without another pause does nothing.
         */
        fun resume() {
            if (wasPlaying) {
                wasPlaying = false
                player?.play()
            }
        }

        fun setPlayer(player: YouTubePlayer?) {
            this.player = player
        }

        /**
         * The old listener is removed first, so loading again on the same view does not stack
         * listeners that would each cue a video.
         */
        fun loadVideo(youtubeView: YouTubePlayerView, videoId: String?) {
            listener?.let {
                youtubeView.removeYouTubePlayerListener(it)
            }
            // Once the player is ready, it is stored for pause and resume and gets the tracker, so
            // tracker.state reflects it. The video is cued at 0 seconds, not played.
            listener = object : AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    setPlayer(youTubePlayer)
                    youTubePlayer.addListener(tracker)
                    videoId?.let {
                        youTubePlayer.cueVideo(it, 0f)
                    }
                }
            }
            youtubeView.addYouTubePlayerListener(listener!!)
        }
    }

    /**
     * The view itself is the page key returned by instantiateItem.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    private val media: MutableList<SlideshowMedia> = media.toMutableList()
    /**
     * Maps a page position to its live view; only pages created and not yet destroyed are present.
     */
    private val views = SparseArray<View>()

    fun getViewAt(position: Int): View? = views.get(position, null)

    /**
     * Out-of-range positions, image pages and pages not currently created are ignored.
     */
    fun pauseVideoAt(position: Int) {
        if (position >= 0 && position < count) {
            (getViewAt(position) as? YouTubePlayerView)?.let { view ->
                (view.tag as? YoutubeHelper)?.let { it.pause() }
            }
        }
    }

    fun resumeVideoAt(position: Int) {
        if (position >= 0 && position < count) {
            (getViewAt(position) as? YouTubePlayerView)?.let { view ->
                (view.tag as? YoutubeHelper)?.let { it.resume() }
            }
        }
    }

    /**
     * Media is replaced in place, and the update relies on getItemPosition returning POSITION_NONE
     * so every existing page is destroyed and rebuilt.
     */
    fun updateMedia(newMedia: List<SlideshowMedia>) {
        media.clear()
        media.addAll(newMedia)
        notifyDataSetChanged()
    }

    /**
     * A player page is taken off the activity lifecycle and released, and its helper drops the
     * player so later pause or resume calls cannot reach a released player.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (obj as View).let { view ->
            if (view is YouTubePlayerView) {
                (container.context as? ComponentActivity)?.lifecycle?.removeObserver(view)
                view.release()
                (view.tag as? YoutubeHelper)?.setPlayer(null)
            }
            views.remove(position)
            container.removeView(view)
        }
    }

    override fun getCount(): Int = media.size

    /**
     * Every page is treated as changed, so notifyDataSetChanged recreates all pages, including
     * those whose media did not change.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    /**
     * A page is a player only if the inflated root is a YouTubePlayerView. It observes the
     * activity lifecycle only when the container context is a ComponentActivity.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = media[position]
        val isYoutube = item.type == "YoutubeVideo"
        val view = if (isYoutube) {
            LayoutInflater
                .from(container.context)
                .inflate(R.layout.item_media_youtube, container, false)
                .also {
                    (it as? YouTubePlayerView)?.let { youtubeView ->
                        (container.context as? ComponentActivity)?.lifecycle?.addObserver(youtubeView)
                        YoutubeHelper().also { youtubeHelper ->
                            youtubeView.tag = youtubeHelper
                        }.loadVideo(youtubeView, item.videoId)
                    }
                }
        } else {
            LayoutInflater
                .from(container.context)
                .inflate(R.layout.item_media_image, container, false)
                .also {
                    (it as? ImageView)?.let { imageView ->
                        imageView.loadImage(item.url, centerCrop = false)
                    }
                }
        }
        // Registering the view here is what lets pauseVideoAt and resumeVideoAt find it by
        // position.
        views.put(position, view)
        container.addView(view)
        return view
    }
}
