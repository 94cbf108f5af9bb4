package com.garlenex.ui.detail.event

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.SlideshowMedia
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * EventViewModel mapDistinct subscriber that maps an event to its image and YouTube slideshow media
 */
class EventViewModelMapDistinct15(private val liveData: MediatorLiveData<List<SlideshowMedia>>): Observer<Event?> {
    override fun onChanged(value: Event?) {
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                // Example: media [Video x, YoutubeVideo y] with imageUrl z gives [Image z,
                // YoutubeVideo y]. If imageUrl matches the url of a media of another type, no
                // Image entry is kept.
                runWithContext {
                    // Mutable copy so the image can be prepended; a null event or null media list
                    // yields an empty list.
                    val media = value?.slideshowMedia.orEmpty().toMutableList()

                    // If the `imageUrl` property is not null or blank
                    if (value?.imageUrl.isNotNullOrBlank()) {
                        // Check whether imageUrl is the url of any media
                        val isImageUrlInMedia = (value?.slideshowMedia?.mapNotNull { it.url }).orEmpty().contains(value?.imageUrl)

                        // If imageUrl is not found in any media
                        if(!isImageUrlInMedia) {
                            // Convert to `SlideShowMedia`
                            val imageUrlMedia = SlideshowMedia("Image", value?.imageUrl)

                            // Add `imageUrlMedia` to the beginning of the list
                            media.add(0, imageUrlMedia)
                        }
                    }

                    // Finalize media list
                    val finalSlideshowMedia = media.filter { it.type == "Image" || it.type == "YoutubeVideo" }

                    // Make "final" list available to listeners
                    liveData.value = finalSlideshowMedia
                }
            } catch (ignored: Throwable) {
                // On any failure the LiveData keeps its previous value.
                logError("Error running function in LiveData.mapDistinct", ignored)
            }
        }
    }
}
