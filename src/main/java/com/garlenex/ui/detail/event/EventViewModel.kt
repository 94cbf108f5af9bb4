/*
 * Loads one event through the repository and exposes it, plus many display values derived from it,
 * to an event detail screen. eventLiveData is the single source: it fetches by id and then by
 * slug, emitting each result, and every other event-based LiveData maps that value through the
 * private Event? extensions at the end of the class. Rush state comes from
 * repository.rushLiveData. getRushIfNeeded and setRushData turn it into EventRushData, and a
 * CountDownTimer calls setRushData again on each tick until the countdown ends.
 * availabilityLiveData combines the event and the rush. onCleared stops the timer, removes the
 * event from the database and clears the rush.
 */
package com.garlenex.ui.detail.event

import android.app.Application
import android.content.Context
import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.helper.StarringHelper
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Review
import com.garlenex.model.rest.bean.Rush
import com.garlenex.model.rest.bean.ShowInfo
import com.garlenex.model.rest.bean.SlideshowMedia
import com.garlenex.presenter.LikesPresenter
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.ui.NonNullMutableLiveData
import com.garlenex.util.HtmlCompat
import com.garlenex.util.Preferences
import com.garlenex.util.createLiveData
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logDebug
import com.garlenex.util.logError
import com.garlenex.util.mapDistinct
import com.garlenex.util.mapSuspend
import com.garlenex.util.orZero
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import java.util.Date

/**
 * Implements OnStarToggleListener so that starring an event is reported to analytics. A positive
 * eventId makes the load fetch by id before fetching by slug.
 */
class EventViewModel(application: Application, val repository: Repository, private val preferences: Preferences,
                     private val analytics: Analytics, private val eventId: Int, private val eventSlug: String?,
                     private val includeUnpublished: Boolean, info: ShowInfo?) : GoldstarAppViewModel(application),
        StarringHelper.OnStarToggleListener {

    /**
     * Created at most once, because setRushData only starts one while this is null. While it runs,
     * its ticks drive every rush refresh, and onCleared cancels it.
     */
    private var rushCountDownTimer: CountDownTimer? = null
    internal val likesPresenter = LikesPresenter(repository)
    /**
     * Set true when a rush alert toggle starts, and set back to false here only if that toggle
     * throws.
     */
    var toggleInProgress = false

    /**
     * Returning early when a value already exists keeps an event that has loaded from being
     * fetched again when this block runs.
     */
    val eventLiveData = createLiveData<Event?> {
        // Already loaded, nothing to fetch
        if (latestValue != null) return@createLiveData

        try {
            logDebug("Getting event $eventId or $eventSlug")
            // The id fetch emits first, so the screen has an event before the slug fetch
            // completes. The rush is then checked against that first result.
            if (eventId > 0) {
                repository.getEventById(eventId, eventSlug, includeUnpublished, true)?.let {
                    emit(it)
                }
                getRushIfNeeded()
            }

            // The second fetch uses the slug, or else the self href of the event loaded by id. The
            // earlier event is passed to copyStars before the new one is emitted.
            val current = latestValue
            val event = repository.getEventBySlug(eventSlug ?: current?.self?.href, includeUnpublished)
            event?.let {
                it.copyStars(current)
                emit(it)
            }

            // Rush state is checked again for the event from the slug fetch.
            getRushIfNeeded()

            // Stores the event's selfLink as the magic-link redirect. This is null when the slug
            // fetch returned nothing.
            preferences.setMagicLinkRedirect(event?.selfLink)
        } catch(t: Throwable) {
            // Cancellation is rethrown so that coroutine cancellation still ends the block. Other
            // errors are logged and reach errorLiveData only when no event has been emitted, so a
            // failed slug fetch after a successful id fetch stays silent.
            if (t is CancellationException) throw t
            logError("Error getting event", t)
            if (latestValue == null) errorLiveData.value = t
        }
    }
    val errorLiveData = MutableLiveData<Throwable>()
    /**
     * Holds whether the rush action may be shown; its sources are wired in init.
     */
    val availabilityLiveData = MediatorLiveData<Boolean>()
    val rushLiveData: LiveData<Rush?> = repository.rushLiveData
    private val rushDataMutable = MutableLiveData<EventRushData?>()
    val rushData: LiveData<EventRushData?> = rushDataMutable

    /**
     * Each value below is recomputed from eventLiveData through mapDistinct, using the matching
     * extension further down.
     */
    val starData: LiveData<StarData?> = eventLiveData.mapDistinct { it.toStarData() }
    val headerText: LiveData<CharSequence?> = eventLiveData.mapDistinct { it.headerText }
    val buttonEnabled: LiveData<Boolean> = eventLiveData.mapDistinct { it.isValidForPurchase }
    val alertEnabled: LiveData<Boolean> = eventLiveData.mapDistinct { it.canAlerted }
    val titleText = eventLiveData.mapDistinct { it?.title }
    val dateText: LiveData<String?> = eventLiveData.mapDistinct { it.mainDateString }
    val fullPriceData: LiveData<EventFullPriceData?> = eventLiveData.mapDistinct { it.toFullPriceData() }
    val venueName: LiveData<String?> = eventLiveData.mapDistinct { it.venueName }
    val descriptionText: LiveData<CharSequence?> = eventLiveData.mapDistinct { it.descriptionText }
    val addressText: LiveData<String?> = eventLiveData.mapDistinct { it?.venue?.fullAddress?.ifEmpty { null } }
    val subtitleText: LiveData<CharSequence?> = eventLiveData.mapDistinct { it.subtitleText }
    val timeText: LiveData<CharSequence?> = eventLiveData.mapDistinct { it.timeText }
    val showData: LiveData<EventShowData?> = eventLiveData.mapDistinct { it.toShowData() }
    val featuredReviewData: LiveData<EventFeaturedReviewData?> = eventLiveData.mapDistinct { it.toFeaturedReviewData(application, null) }
    val locationData = eventLiveData.mapSuspend { it.toLocationData() }
    val slideshowMedia: LiveData<List<SlideshowMedia>> = eventLiveData.mapDistinct { it.mediaSlideshow }
    val saleBadgeVisible: LiveData<Boolean> = eventLiveData.mapDistinct { it.showOnSaleBadge }
    val categories: LiveData<List<Category>> = eventLiveData.mapDistinct { it?.categories.orEmpty() }
    val otherEvents: LiveData<List<Event>> = eventLiveData.mapDistinct { it.multiShowItems }
    /**
     * Passes this view model so the extension can reach the repository for the venue query.
     */
    val otherVenueEvents: LiveData<OtherVenueEventsData?> = eventLiveData.mapDistinct { it.toOtherVenueEventsData(this, application) }
    val otherArtistEvents: LiveData<OtherArtistEventsData?> = eventLiveData.mapDistinct { it.toOtherArtistEventsData(this, application) }
    val sharedStarData: LiveData<StarData?> = eventLiveData.mapDistinct { it.toSharedStarData() }
    val busyState = NonNullMutableLiveData(false)

    init {
        // Each source recomputes availability using the other source's current value, so the
        // result reflects both whichever one changed last.
        availabilityLiveData.addSource(eventLiveData) { event ->
            updateAvailabilityFromEvent(event)
        }
        availabilityLiveData.addSource(rushLiveData) { rush ->
            updateAvailabilityFromRush(rush)
        }
    }

    /**
     * Only a rush-active event launches a rush fetch. Any other event, or none, clears the rush
     * card at once.
     */
    private fun getRushIfNeeded() {
        val event = eventLiveData.value
        if (event?.rushActive == true) {
            viewModelScope.launch {
                fetchRushForEvent(event, this@EventViewModel)
            }
        } else {
            setRushData(null)
        }
    }

    /**
     * Splits milliseconds into whole minutes and the leftover seconds, both zero-padded, and does
     * not cap minutes at 60. For example, 125000 gives "02:05" and 3725000 gives "62:05".
     */
    private fun formatCountdown(duration: Long): String {
        var minutes = 0L
        var seconds = 0L

        if (duration != 0L) {
            minutes = (duration / (1000 * 60))
            seconds = (duration % (1000 * 60) / 1000)
        }

        return "%02d".format(minutes) + ":" + "%02d".format(seconds)
    }

    /**
     * A missing event never allows the action. A rush-active event needs a loaded rush, and any
     * other event always allows it.
     */
    private fun canShowRushAction(event: Event?, rush: Rush?): Boolean {
        if (event == null) {
            return false
        }
        return if (event.rushActive) {
            rush != null
        } else {
            true
        }
    }

    /**
     * millisecondsDuration comes from the timer; when it is null, the time left is computed from
     * the rush at the current moment. An inactive or null rush clears the card.
     */
    private fun setRushData(rush: Rush?, millisecondsDuration: Long? = null) {
        var duration = millisecondsDuration
        if (rush?.active == true) {
            val now = Date()
            if (duration == null) {
                duration = rush.millisecondsDuringCountdown(now)
            }
            // Only a positive duration with no running timer starts one. The timer feeds the
            // latest rush back in with millisUntilFinished each second, and 0 when it finishes.
            if (duration != null && duration > 0 && rushCountDownTimer == null) {
                rushCountDownTimer = object : CountDownTimer(duration, 1000L) {
                    override fun onTick(millisUntilFinished: Long) {
                        setRushData(rushLiveData.value, millisUntilFinished)
                    }

                    override fun onFinish() {
                        setRushData(rushLiveData.value, 0L)
                    }
                }.also { it.start() }
            }
            // Checked in order, so a signed-out user always gets OPEN_SIGN_IN even when the rush
            // is open. A locked rush asks to unlock before open or alert states are considered.
            val action = when {
                !repository.isLoggedIn -> RushAction.OPEN_SIGN_IN
                !rush.isUnlocked -> RushAction.UNLOCK_RUSH
                isRushOpen(rush) -> RushAction.OPEN_RUSH
                else -> RushAction.TOGGLE_LET_ME_KNOW.also {
                    // The label follows the current subscription, so a subscribed user sees the
                    // cancel wording.
                    it.label = if (rush.subscribed) "Cancel alert" else "Set alert"
                }
            }
            // A null duration shows only the info text, zero shows the started text, and otherwise
            // the countdown is appended; for example, 65000 appends " 01:05".
            val durationText = if (duration == null) {
                rush.eventCardInfo
            } else if (duration == 0L) {
                rush.eventCardRushStarted
            } else {
                rush.eventCardInfo + " " + formatCountdown(duration)
            }

            rushDataMutable.value = EventRushData(
                    title = rush.eventCardTitle,
                    subtitle = rush.eventCardBody,
                    availabilityText = durationText,
                    rushAction = action
            )
        } else {
            rushDataMutable.value = null
        }
    }

    private fun updateAvailabilityFromEvent(event: Event?) {
        val rush = rushLiveData.value
        availabilityLiveData.value = canShowRushAction(event, rush)
    }

    private fun updateAvailabilityFromRush(rush: Rush?) {
        val event = eventLiveData.value
        availabilityLiveData.value = canShowRushAction(event, rush)
    }

    /**
     * Open means the rush is in its countdown or already open for purchase at the current time.
     */
    private fun isRushOpen(rush: Rush): Boolean {
        val now = Date()
        return rush.isInCountdown(now) || rush.isOpenForPurchase(now)
    }

    /**
     * Passes no duration, so setRushData computes it from the rush at the current moment.
     */
    fun reloadRush() {
        setRushData(rushLiveData.value)
    }

    fun isDigitalLineEvent(): Boolean {
        val event = eventLiveData.value
        return event?.isDigitalLine == true
    }

    /**
     * Does nothing until an event has loaded. The event's current star state tells the work
     * whether an alert is already set.
     */
    fun toggleLetUserKnowAboutEvent() {
        eventLiveData.value?.run {
            val alert = star != null
            viewModelScope.launch {
                ToggleLetUserKnowAboutEventWork(this@run, this@EventViewModel, alert).run(this)
            }
        }
    }

    /**
     * Only starring an Event is tracked, not unstarring. The user id is 0 when there is no user.
     */
    override fun onStarToggled(starrable: Starrable?, starred: Boolean) {
        if (starred && starrable is Event) {
            analytics.snowplow.trackEventStarred(starrable.id, repository.getUser()?.id ?: 0)
        }
    }

    /**
     * Does nothing without a loaded rush. Otherwise it requests the opposite of the rush's current
     * subscription for this eventId.
     */
    fun toggleLetUserKnowAboutRushEvent() {
        val rush = rushLiveData.value ?: return
        viewModelScope.launch {
            try {
                toggleInProgress = true
                repository.toggleRushEventAlert(!rush.subscribed, eventId)
            } catch (e: Exception) {
                toggleInProgress = false
                logError("Error toggle rush alert", e)
            }
        }
    }

    /**
     * The timer is cancelled and dropped first, so no tick calls setRushData after the rush is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        rushCountDownTimer?.cancel()
        rushCountDownTimer = null
        eventLiveData.value?.let {
            repository.removeFromDatabase(it.id)
        }
        repository.clearRush()
    }

    // What each observed value shows of the event. A null event gives null, false or an empty list.

    /** A missing or sold-out event has no star to show. */
    private fun Event?.toStarData(): StarData? =
        if (this == null || isSoldOut()) null else StarData(this, starsCount, star)

    /** The first artist's star, shown beside the other events from that artist. */
    private fun Event?.toSharedStarData(): StarData? =
        this?.artists?.firstOrNull()?.let { StarData(it, it.starsCount, it.star) }

    /**
     * Prefers the HTML headline and falls back to the plain headline.
     */
    private val Event?.headerText: CharSequence?
        get() = HtmlCompat.fromHtml2(this?.headlineAsHtml ?: this?.headline)

    /** A lottery without upcoming shows: its drawing is done and the entry card shows. */
    private val Event?.isValidForPurchase: Boolean
        get() = this != null && isLottery && upcomingShows.isNullOrEmpty()

    /** A lottery with upcoming shows, or a digital line, shows the lottery section. */
    private val Event?.canAlerted: Boolean
        get() = this != null && (isLottery && !upcomingShows.isNullOrEmpty() || isDigitalLine)

    /**
     * The date and time of the first upcoming show, or null when there are none.
     */
    private val Event?.mainDateString: String?
        get() = this?.upcomingShows?.firstOrNull()?.dateAndTime

    /**
     * Sold-out events and free offers show no compare price; a value tag wins over the full price,
     * and a full price equal to our price (or "n/a") is not shown.
     */
    private fun Event?.toFullPriceData(): EventFullPriceData? = this?.let {
        // The branches are checked in order, so a value tag is shown even when the full price
        // equals our price. Example: full "$40" and ours "$40" with no tag gives a hidden price.
        when {
            it.isSoldOut() || it.hasFreeOffers -> EventFullPriceData(isVisible = false)
            it.valueTag.isNotNullOrBlank() -> EventFullPriceData(isVisible = true, valueTagText = it.valueTag)
            it.getActualFullPrice() == it.getActualOurPrice() || it.getActualFullPrice() == "n/a" -> EventFullPriceData(isVisible = false)
            it.getActualFullPrice().isNotNullOrBlank() -> EventFullPriceData(isVisible = true, fullPriceText = it.getActualFullPrice())
            else -> EventFullPriceData(isVisible = false)
        }
    }

    /** The venue name, else the location name. */
    private val Event?.venueName: String?
        get() = this?.let { it.venue?.name ?: it.location?.name }

    private val Event?.descriptionText: CharSequence?
        get() = HtmlCompat.fromHtml2(this?.getDescription())

    private val Event?.subtitleText: CharSequence?
        get() = HtmlCompat.fromHtml2(this?.additionalInformationAsHtml)

    /** The run time, as hours and minutes, hours or minutes; null when the event has none. */
    private val Event?.timeText: CharSequence?
        get() = when {
            // Example: 2 hours and 0 minutes uses the hours-only string, and 0 hours and 45
            // minutes falls through to the minutes-only string.
            this == null || !hasRunTime || (runTimeHours <= 0 && runTimeMinutes <= 0) -> null
            runTimeHours > 0 && runTimeMinutes > 0 -> getString(R.string.event_runtime_h_m, runTimeHours, runTimeMinutes)
            runTimeHours > 0 -> getString(R.string.event_runtime_h, runTimeHours)
            else -> getString(R.string.event_runtime_m, runTimeMinutes)
        }

    /**
     * A lottery without upcoming shows hides the block, a sold-out event shows it as sold out,
     * and otherwise the first three shows are previewed.
     */
    private fun Event?.toShowData(): EventShowData? {
        // Example: five upcoming shows preview three with hasMore true, while exactly three give
        // hasMore false. A non-lottery event that is not sold out and has null upcomingShows gives
        // null.
        val event = this ?: return null
        val upcomingShows = event.upcomingShows
        return when {
            event.isLottery && upcomingShows.isNullOrEmpty() -> EventShowData(false, isVisible = false)
            event.isSoldOut() -> EventShowData(true)
            upcomingShows != null -> EventShowData(
                false,
                shows = upcomingShows.take(3).map { ShowInfo(it, event) },
                hasMore = upcomingShows.size > 3
            )
            else -> null
        }
    }

    /** [review] is the review to feature; null takes the event's first featured review. */
    private fun Event?.toFeaturedReviewData(context: Context, review: Review?): EventFeaturedReviewData? {
        // An explicit review wins over the first featured review, and with neither the result is
        // null. A missing ratings count becomes 0, and the final flag is true only for two or more
        // ratings.
        val featured = review ?: this?.featuredReviews?.firstOrNull() ?: return null
        val ratingsCount = this?.ratingsSummary?.count.orZero()
        return EventFeaturedReviewData(
            featured.rating,
            context.getString(R.string.event_detail_featured_review_attribute_fmt, featured.user?.name),
            featured.review,
            featured.attendedOn,
            context.getString(R.string.event_detail_featured_review_count_fmt, ratingsCount),
            ratingsCount > 1
        )
    }

    /** The venue when it has a street address, else the event's own location when that has one. */
    private fun Event?.toLocationData(): EventLocationData? {
        val event = this ?: return null
        val venue = event.venue
        val location = event.location
        return when {
            // The venue wins whenever its address has a street, even if the location has one too.
            venue != null && venue.address?.streetAddress.isNotNullOrBlank() -> EventLocationData.VenueData(venue, event.website)
            location != null && location.streetAddress.isNotNullOrBlank() -> EventLocationData.LocationData(location, event.website)
            else -> null
        }
    }

    /**
     * Images and YouTube videos, with the event image first unless a medium already has its url.
     */
    private val Event?.mediaSlideshow: List<SlideshowMedia>
        get() {
            // Example: an imageUrl that no medium already uses is inserted at index 0 as "Image".
            // The filter then drops any medium whose type is neither Image nor YoutubeVideo.
            val media = this?.slideshowMedia.orEmpty().toMutableList()
            val imageUrl = this?.imageUrl
            if (imageUrl.isNotNullOrBlank() && media.none { it.url == imageUrl }) {
                media.add(0, SlideshowMedia("Image", imageUrl))
            }
            return media.filter { it.type == "Image" || it.type == "YoutubeVideo" }
        }

    /**
     * True when the event has any categories or any related events.
     */
    private val Event?.showOnSaleBadge: Boolean
        get() = this?.categories?.isNotEmpty() == true || this?.relatedEvents?.isNotEmpty() == true

    private val Event?.multiShowItems: List<Event>
        get() = this?.relatedEvents.orEmpty()

    /** Upcoming events at the event's venue, other than this one. */
    private suspend fun Event?.toOtherVenueEventsData(viewModel: EventViewModel, context: Context): OtherVenueEventsData? {
        val event = this ?: return null
        val venue = event.venue ?: return null
        // A null result counts as an empty list, and events with no upcoming shows are dropped.
        val events = viewModel.repository.getOtherEventsAtVenue(event.id, venue.id).orEmpty()
            .filter { !it.upcomingShows.isNullOrEmpty() }
        return OtherVenueEventsData(context.getString(R.string.other_events_at_venue_name, venue.name), events)
    }

    /** Upcoming events of the event's first artist, other than this one. */
    private suspend fun Event?.toOtherArtistEventsData(viewModel: EventViewModel, context: Context): OtherArtistEventsData? {
        val event = this ?: return null
        // Only the first artist is used. An event without artists gives null.
        val artist = event.artists.firstOrNull() ?: return null
        val events = viewModel.repository.getOtherEventsFromArtist(event.id, artist.id).orEmpty()
            .filter { !it.upcomingShows.isNullOrEmpty() }
        return OtherArtistEventsData(
            context.getString(R.string.more_from_artist_name, artist.name),
            context.getString(R.string.other_events_from_artist_name, artist.name),
            events
        )
    }

}
