package com.garlenex.ui.detail.ticket

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.response.PurchaseGroupsResponse
import com.garlenex.presenter.LikesPresenter
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.ui.NonNullMutableLiveData
import com.garlenex.util.logError
import kotlinx.coroutines.launch

/**
 * View model loading purchase groups, star status and reviews for sitting with friends
 */
class SitWithFriendsViewModel(private val repository: Repository) : GoldstarViewModel() {

    /**
     * Presenter for dealing with Likes
     */
    val likesPresenter = LikesPresenter(repository)

    /**
     * Object representing purchase groups for this purchase
     */
    val purchaseGroups = MutableLiveData<PurchaseGroupsResponse>()

    /**
     * Optional star object, if the event has been favorited
     */
    val star = MutableLiveData<Star>()

    /**
     * The number of reviews for the event
     */
    val reviewCount = NonNullMutableLiveData<Int>(0)

    /**
     * Are there any reviews for the event?
     */
    val hasReviews = NonNullMutableLiveData<Boolean>(false)

    /**
     * Called with the star of the event's venue once it has been loaded
     */
    fun onStarLoaded(star: Star?) {

    }

    /**
     * First-level error for any network or presentation error
     */
    val error = MutableLiveData<Throwable>()

    /**
     * Load the purchase groups for the given reference, then the star status and reviews
     */
    fun loadData(ref: String?) {
        // Launched in viewModelScope, so the whole load is cancelled when this view model is
        // cleared.
        viewModelScope.launch {
            try {

                // Load the purchase groups data. If there's an error, there will be an exception here
                val purchaseGroups = repository.getPurchaseGroups(ref)
                // When no purchase groups come back, event and venue are also null, and the load
                // continues instead of throwing.
                val event = purchaseGroups?.event
                val star = event?.venue

                // Optionally get the venue's star
                if (purchaseGroups != null && event != null && star != null) {
                    // A failure getting the venue's like is only logged, so it never stops the
                    // purchase groups from being posted.
                    try {
                        val like = likesPresenter.getLikeForStarrable(star)
                        onStarLoaded(like)
                    } catch (ex: Exception) {
                        logError("Error getting this purchase group's event's star", ex)
                    }
                }

                // Set our purchase groups mutable live data
                this@SitWithFriendsViewModel.purchaseGroups.postValue(purchaseGroups)

                // See if this event has been liked by this consumer
                try {
                    // On failure the star is posted as null, so observers drop any earlier value.
                    this@SitWithFriendsViewModel.star.postValue(likesPresenter.getLikeForStarrable(event))
                } catch (ex:Exception) {
                    logError("Error getting star status", ex)
                    this@SitWithFriendsViewModel.star.postValue(null)
                }

                // Without purchase groups there is no reviews link, so the load ends after posting
                // null groups and the star result.
                if (purchaseGroups == null) return@launch

                // Use the event's reviews link to see how many reviews are available
                val reviewLink = purchaseGroups.event?.reviewsLink ?: return@launch
                try {
                    val reviews = repository.getReviews(reviewLink)
                    // A null reviews response counts as zero reviews.
                    this@SitWithFriendsViewModel.reviewCount.postValue(reviews?.totalEntries ?: 0)
                    // hasReviews comes from the returned list, not from totalEntries, so the two
                    // values can disagree.
                    this@SitWithFriendsViewModel.hasReviews.postValue(reviews != null && !reviews.reviews.isNullOrEmpty())
                } catch (ex:Exception) {
                    // On failure reviewCount and hasReviews keep their previous values, which
                    // start as 0 and false.
                    logError("Error getting event reviews", ex)
                }


            } catch (ex: Throwable) {

                // Report the error to the observers
                logError("Error opening page", ex)
                // viewModelScope runs on the main dispatcher, so the value is set directly rather
                // than posted.
                error.value = ex

            }
        }
    }


}
