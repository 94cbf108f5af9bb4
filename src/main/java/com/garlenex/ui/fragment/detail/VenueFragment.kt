/*
 * Shows one venue's detail screen: the venue is fetched, then a map, up to three upcoming
 * showtimes, contact links, accessibility text and up to three tips are filled in. Each fetched
 * venue goes into venueLiveData, which this fragment observes. Every non-null venue therefore runs
 * onChanged, which records venueId and calls bindVenue, and bindVenue runs each setup method in a
 * fixed order. venueId, star and the flattened showInfos list are kept across saveState and
 * restoreState, and a non-zero venueId makes loadVenue fetch by id instead of by the arguments.
 * The share menu, contact buttons and "more" buttons read the current venueLiveData value at the
 * moment they are tapped.
 */
package com.garlenex.ui.fragment.detail

import android.Manifest
import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.ViewGroupCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.helper.PlayServices
import com.garlenex.helper.ShareHelper
import com.garlenex.helper.safeOnCreate
import com.garlenex.model.rest.bean.ShowInfo
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.Venue
import com.garlenex.model.rest.bean.VenueShowInfo
import com.garlenex.ui.DetailActivity
import com.garlenex.ui.TipsActivity
import com.garlenex.ui.VenueShowtimesActivity
import com.garlenex.ui.adapter.VenueShowtimeAdapter
import com.garlenex.ui.custom.TipView
import com.garlenex.ui.fragment.HelpFragment
import com.garlenex.util.DateUtil
import com.garlenex.util.GeneralUtil
import com.garlenex.util.HtmlCompat
import com.garlenex.util.LogUtil
import com.garlenex.util.Task
import com.garlenex.util.ViewUtil
import com.garlenex.util.addAllSafe
import com.garlenex.util.dp
import com.garlenex.util.getColorCompat
import com.garlenex.util.getTintedDrawable
import com.garlenex.util.hasContent
import com.garlenex.util.showErrorDialog
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_venue.*

class VenueFragment: DetailFragment(), Observer<Venue>, OnMapReadyCallback {
    // Holds the venue being shown. onViewCreated registers this fragment as its observer, and
    // every setup method reads its current value rather than taking the venue as a parameter.
    private val venueLiveData = MutableLiveData<Venue>()
    // One entry for each upcoming show of the venue, rebuilt by setupShowtimes. The screen lists
    // only the first three entries, while openShowtimes passes the whole list on.
    private val showInfos = ArrayList<ShowInfo>()
    // 0 means no venue is known yet. onChanged sets this from each bound venue, and loadVenue then
    // fetches by this id instead of reading the fragment arguments.
    private var venueId: Int = 0
    // Stops setupTips from adding its tip rows a second time once they are in place; onStart
    // clears it.
    private var tipsLoaded: Boolean = false
    // Handed to the starring view on each bind. It is replaced only when the uncached reload in
    // loadVenue finds a star.
    private var star: Star? = null
    // Keys for the map that saveState fills and restoreState reads back, so the two must stay the
    // same.
    private val starKey = "star"
    private val venueIdKey = "venueId"
    private val showInfosKey = "showInfos"

    override fun getLayoutId(): Int {
        return R.layout.fragment_venue
    }

    // Each value is read with a safe cast, so a missing or mistyped entry gives null: star becomes
    // null, and venueId keeps its current value. showInfos is filled only while empty, so
    // restoring onto a list that already holds shows does not append duplicates. Any other failure
    // is logged, and whatever was read before it stays in place.
    override fun restoreState(savedInstanceState: Map<String, Any?>) {
        super.restoreState(savedInstanceState)

        try {
            star = savedInstanceState[starKey] as? Star
            venueId = savedInstanceState[venueIdKey] as? Int ?: venueId
            if (showInfos.isEmpty()) {
                showInfos.addAllSafe(savedInstanceState[showInfosKey] as? ArrayList<ShowInfo>)
            }
        } catch (e: Exception) {
            LogUtil.logError(loadTag(), "Error restoring instance state", e)
        }
    }

    // Adds this fragment's three values to the map built by the base class; restoreState reads
    // them back under the same keys.
    override fun saveState(): MutableMap<String, Any?> {
        val bundle = super.saveState()
        bundle[starKey] = star
        bundle[venueIdKey] = venueId
        bundle[showInfosKey] = showInfos
        return bundle
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        fragmentHelper().analytics.trackScreen(activity,
                Analytics.venueScreen)

        // The showtime list's transition name must match the shared-element name that
        // openShowtimes passes when it starts the showtimes screen.
        ViewCompat.setTransitionName(title, "title")
        ViewCompat.setTransitionName(upcomingEventsRecyclerView, "venueShowtimes")
        ViewGroupCompat.a(v as ViewGroup, true)
        upcomingEventsRecyclerView?.isNestedScrollingEnabled = false
        // The map starts hidden when the storage permission is not granted or Play Services is
        // missing. setupMap sets the visibility again once a venue is bound.
        activity?.let {
            if (ContextCompat.checkSelfPermission(it,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    !PlayServices.isAvailable()) {
                map?.visibility = View.GONE
            }
        }
        map?.safeOnCreate(savedInstanceState)
        fragmentHelper().setStatusBarColor(this, R.color.white)


        upcomingEventsRecyclerView?.addItemDecoration(
                DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        )
        upcomingEventsRecyclerView?.layoutManager = LinearLayoutManager(activity)

        phoneNumber?.setOnClickListener {
            dialPhone()
        }

        website?.setOnClickListener {
            openWebsite()
        }

        facebook?.setOnClickListener {
            openFacebook()
        }

        twitter?.setOnClickListener {
            openTwitter()
        }

        foursquare?.setOnClickListener {
            openFoursquare()
        }

        moreTips?.setOnClickListener {
            openTips()
        }

        moreShowTimes?.setOnClickListener {
            openShowtimes()
        }

        // Observing first and then calling onChanged directly binds a venue that is already held,
        // without waiting for a dispatch. onChanged ignores a null value, so nothing happens when
        // no venue is held.
        venueLiveData.observe(this, this)
        onChanged(venueLiveData.value)

        // A fetch starts only when no venue is held yet, so a view recreated over a held venue
        // does not fetch again.
        if (venueLiveData.value === null) {
            loadVenue()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        map?.b(outState)
        super.onSaveInstanceState(outState)
    }

    // Clearing the flag lets setupTips add its rows again on the next bind after the fragment
    // restarts.
    override fun onStart() {
        super.onStart()
        tipsLoaded = false
    }

    // Runs for each venue the LiveData delivers and once directly from onViewCreated. Null is
    // ignored. Otherwise the id is recorded before binding, so any later loadVenue uses the id
    // path.
    override fun onChanged(venue: Venue?) {
        venue?.let {
            venueId = it.id
            bindVenue()
        }
    }

    // The shared handler shows an error dialog only while no venue is displayed. Once a venue is
    // held, for example from the first cached fetch, a failed load is only logged.
    private fun loadVenue() {
        val errorHandler: (Throwable?) -> Unit = { e ->
            LogUtil.logError(loadTag(), "Error getting venue", e)
            if (venueLiveData.value === null) {
                this.activity?.let {
                    showErrorDialog(it, e, getString(R.string.error_venue), true)
                }
            }
        }

        // With no known id, the venue is found from the fragment arguments. A normal fetch is
        // delivered first. A Task then fetches again with the cache skipped, saves the venue's
        // link as the last viewed one, looks up the star, and delivers the fresh venue a second
        // time. A missing id argument reads as 0, so an href-only fragment passes 0 along with its
        // href.
        if (venueId == 0) {
            val href = arguments?.getString(DetailActivity.hrefKey)
            val id = arguments?.getInt(DetailActivity.idKey) ?: 0
            fragmentHelper()
                    .repository
                    .getVenue(id, href)
                    .onSuccess { venue ->
                        venueLiveData.b(venue)

                        // The uncached reload and the star lookup run one after another inside the
                        // Task body. The Task's result is the uncached venue, which may be null.
                        Task {
                            val response = fragmentHelper()
                                    .repository
                                    .getVenue(id, href)
                                    .skipCache()
                                    .executeSync()

                            fragmentHelper().preferences.saveLastViewedLink(response?.selfLink)

                            // A failed star lookup is logged and does not stop the fresh venue
                            // from being returned.
                            try {
                                if (response != null) {
                                    val starsResponse = fragmentHelper()
                                            .repository
                                            .getStars(response).executeSync()

                                    val starResponse = starsResponse?.stars?.e()

                                    // When either the response or the star is missing, the
                                    // previous star is kept.
                                    if (starsResponse === null || starResponse === null) {
                                        star = star
                                    } else {
                                        star = starResponse
                                    }
                                }
                            } catch (e: Exception) {
                                LogUtil.logError(loadTag(), "Error getting venue's star", e)
                            }

                            return@Task response
                        }
                                .onSuccess {
                                    venueLiveData.b(it)
                                }
                                .onError(errorHandler)
                                .runWithOwner(this)
                    }
                    .onError(errorHandler)
                    .runWithOwner(this)
        } else {
            // A known id, whether restored from saved state or set by onChanged, is fetched once
            // by id alone, with no second uncached pass.
            fragmentHelper()
                    .repository
                    .getVenue(venueId)
                    .onSuccess {
                        venueLiveData.b(it)
                    }
                    .onError(errorHandler)
                    .runWithOwner(this)
        }
    }

    // Runs every setup step against the current LiveData value, then records the page view,
    // reports that content is ready and shows it. With no venue, nothing happens.
    private fun bindVenue() {
        val venue = venueLiveData.value

        venue?.let {
            starringView?.setStarrable(it, it.starsCount, star)

            setupMap()
            setupShowtimes()

            // Title and toolbar change only when the name has content, so an empty name leaves
            // them as they were.
            if (it.name.hasContent()) {
                title?.text = it.name
                (activity as? DetailActivity)?.setToolbarTitle(it.name!!)
            }

            if (it.imageUrl.hasContent()) {
                (activity as? DetailActivity)?.loadHeroImage(it.imageUrl)
            }

            // Builds two lines: the street address on the first, and locality, region and postal
            // code on the second.
            it.address?.let {
                address?.text = "${it.streetAddress}\n" +
                        "${it.locality}, ${it.region} ${it.postalCode}"
            }

            setupContactLinks()
            setupAccessibility()

            setupTips()

            trackPageView()

            onContentReady()

            showContent()
        }
    }

    // The map is shown and loaded only when the venue has both coordinates and Play Services is
    // present. onMapReady runs once the map is ready.
    private fun setupMap() {
        val venue = venueLiveData.value

        if (venue?.geocodeLatitude != null && venue.geocodeLongitude != null && PlayServices.isAvailable()) {
            map?.visibility = View.VISIBLE
            map?.getMapAsync(this)
        } else {
            map?.visibility = View.GONE
        }
    }

    // Centres the camera on the venue and drops an azure marker there. A missing coordinate falls
    // back to 0.0.
    override fun onMapReady(map: GoogleMap?) {
        val venue = venueLiveData.value


        val latitude = venue?.geocodeLatitude?.toDouble() ?: 0.0
        val longitude = venueLiveData.value?.geocodeLongitude?.toDouble() ?: 0.0

        val latLng = LatLng(latitude, longitude)
        map?.uiSettings?.a(false)
        map?.a(CameraUpdateFactory.newLatLng(latLng))
        map?.addMarker(MarkerOptions().position(latLng).icon(BitmapDescriptorFactory
                .defaultMarker(BitmapDescriptorFactory.HUE_AZURE)))

        // A tap opens a geo URI that queries the coordinates, with the venue name as its label,
        // for example geo:0,0?q=51.5,-0.12(Hall). If no app can handle it, a Snackbar appears on
        // the activity's content view, or a Toast when the context is not an Activity.
        map?.setOnMapClickListener {
            val venue = venueLiveData.value
            val mapIntent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:0,0?q=$latitude,$longitude(${venue?.name})"))
            if (GeneralUtil.canHandleIntent(mapIntent, context)) {
                context?.startActivity(mapIntent)
            } else if (context is Activity) {
                Snackbar.make((context as Activity).findViewById(android.R.id.content), R.string.no_valid_app, Snackbar.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, R.string.no_valid_app, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Skipped entirely when the venue has no upcomingListings list, which leaves the previous
    // showInfos and list untouched.
    private fun setupShowtimes() {
        val venue = venueLiveData.value

        venue?.upcomingListings?.let { upcomingListings ->
            showInfos.clear()
            // Flattens events into one entry per show. For example, two events with 2 and 3 shows
            // give 5 entries.
            upcomingListings.forEach { event ->
                event.upcomingShows.forEach { show ->
                    showInfos.add(ShowInfo(event, show = show))
                }
            }

            showInfos.c()

            // Only the first three entries go to the adapter: 5 entries give subList(0, 3), and 2
            // entries give subList(0, 2). toVenueShowInfos keeps the size, so the bound is valid.
            val limitedShowInfos = showInfos
                    .toVenueShowInfos()
                    .subList(0, Math.min(3, showInfos.size))

            upcomingEventsRecyclerView?.adapter = VenueShowtimeAdapter(limitedShowInfos)

            if (showInfos.isEmpty()) {
                noShowTimes?.visibility = View.VISIBLE
                upcomingEventsRecyclerView?.visibility = View.GONE
            } else {
                upcomingEventsRecyclerView?.visibility = View.VISIBLE
                noShowTimes?.visibility = View.GONE

                // The "more" button appears only when entries were cut off. Nothing here hides it
                // again once it is shown.
                if (showInfos.size > 3) {
                    moreShowTimes?.visibility = View.VISIBLE
                }
            }
        }
    }

    // Each of the five links is tinted with the same colour. The phone link also shows the number
    // as its text.
    private fun setupContactLinks() {
        val venue = venueLiveData.value

        if (venue?.phone.hasContent()) {
            phoneNumber?.visibility = View.VISIBLE
            phoneNumber?.text = venueLiveData.value?.phone
            phoneNumber?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    getTintedDrawable(activity, R.drawable.ic_phone, activity.getColorCompat(R.color.goldstar_blue)),
                    null,
                    null,
                    null)
        } else {
            phoneNumber?.visibility = View.GONE
        }

        if (venueLiveData.value?.website.hasContent()) {
            website?.visibility = View.GONE
            website?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    getTintedDrawable(activity, R.drawable.ic_website, activity.getColorCompat(R.color.goldstar_blue)),
                    null,
                    null,
                    null)
        } else {
            website?.visibility = View.GONE
        }

        if (venueLiveData.value?.facebookUsername.hasContent()) {
            facebook?.visibility = View.GONE
            facebook?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    getTintedDrawable(activity, R.drawable.ic_facebook, activity.getColorCompat(R.color.goldstar_blue)),
                    null,
                    null,
                    null)
        } else {
            facebook?.visibility = View.GONE
        }

        if (venueLiveData.value?.twitterUsername.hasContent()) {
            twitter?.visibility = View.GONE
            twitter?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    getTintedDrawable(activity, R.drawable.ic_twitter, activity.getColorCompat(R.color.goldstar_blue)),
                    null,
                    null,
                    null)
        } else {
            twitter?.visibility = View.GONE
        }

        if (venueLiveData.value?.foursquareId.hasContent()) {
            foursquare?.visibility = View.GONE
            foursquare?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    getTintedDrawable(activity, R.drawable.ic_foursquare, activity.getColorCompat(R.color.goldstar_blue)),
                    null,
                    null,
                    null)
        } else {
            foursquare?.visibility = View.GONE
        }

        // The whole contact section is hidden when none of the five links is visible, and shown
        // otherwise.
        if (phoneNumber?.visibility == View.GONE &&
                website?.visibility == View.GONE &&
                facebook?.visibility == View.GONE &&
                twitter?.visibility == View.GONE &&
                foursquare?.visibility == View.GONE) {
            venueInformationLayout?.visibility = View.GONE
        } else {
            venueInformationLayout?.visibility = View.VISIBLE
        }
    }

    // The section is shown when either handicap field is non-blank; otherwise it is hidden and
    // nothing is filled in.
    private fun setupAccessibility() {
        val venue = venueLiveData.value

        if (!venue?.handicapAvailability.isNullOrBlank() || !venueLiveData.value?.handicapInfo.isNullOrBlank()) {
            accessibilityLayout?.visibility = View.VISIBLE
        } else {
            accessibilityLayout?.visibility = View.GONE
            return
        }

        // Two HTML line breaks separate the availability message from the extra info. Without
        // info, only the message is used, and String.format ignores the unused second argument.
        val str = if (venueLiveData.value?.handicapInfo.hasContent()) {
            "%s<br><br>%s"
        } else {
            "%s"
        }

        val accessibilityInfo = String.format(str,
                venueLiveData.value?.getHandicapAvailabilityMessage(),
                venueLiveData.value?.handicapInfo)

        // The phrase "contact us" becomes a tappable span that opens HelpFragment as a dialog.
        // LinkMovementMethod is what makes the TextView pass taps on to the span.
        if (accessibilityInfo.contains("contact us")) {
            val ss = SpannableString(HtmlCompat.fromHtml(accessibilityInfo))
            // The span is placed on the rendered text, where the markup is already gone
            val start = ss.indexOf("contact us")

            // Skips the span when the phrase does not appear in the rendered text, which avoids a
            // negative start index.
            if (start >= 0) {
                ss.setSpan(object: ClickableSpan() {
                    override fun onClick(widget: View) {
                        HelpFragment().show(fragmentManager, HelpFragment::class.java.simpleName)
                    }
                },
                        start,
                        start + "contact us".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            accessibilityText?.setText(ss, TextView.BufferType.SPANNABLE)
            accessibilityText?.movementMethod = LinkMovementMethod.getInstance()
        } else {
            accessibilityText?.text = HtmlCompat.fromHtml(accessibilityInfo)
        }
    }

    // Hides the tips section when the venue has no tips link. Otherwise it fetches the tips and
    // adds up to three TipView rows with dividers between them.
    private fun setupTips() {
        val venue = venueLiveData.value
        val tipsLink = venue?.getTipsLink()

        if (tipsLink == null) {
            tipsLayout?.visibility = View.GONE
        } else {
            tipsLayout?.visibility = View.VISIBLE

            fragmentHelper()
                    .repository
                    .getTips(venueLiveData.value?.getTipsLink())
                    .onSuccess { tipsResponse ->
                        if (context === null) {
                            return@onSuccess
                        }

                        // An empty list hides the section. A null response or null list carries on
                        // and adds no rows.
                        if (tipsResponse?.tips?.isEmpty() == true) {
                            tipsLayout?.visibility = View.GONE
                            return@onSuccess
                        }

                        if (!tipsLoaded) {
                            tipsLayout?.visibility = View.VISIBLE
                            context?.let { context ->
                                for (x in 0 until Math.min(tipsResponse?.tips?.size ?: 0, 3)) {
                                    val tipView = TipView(context)
                                    tipView.setTip(tipsResponse?.tips?.get(x), false)
                                    tipView.setBackgroundColor(Color.WHITE)
                                    tipsLayout?.addView(tipView, tipsLayout.childCount - 2, LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT))

                                    if (x != Math.min(tipsResponse?.tips?.size ?: 0, 3) - 1) {
                                        tipsLayout?.addView(
                                                ViewUtil.createDivider(context),
                                                tipsLayout.childCount - 2,
                                                LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                                        dp(1)))
                                    }
                                }
                            }

                            // The more-tips button appears only when more than three tips came
                            // back.
                            if ((tipsResponse?.tips?.size ?: 0) > 3) {
                                moreTips?.visibility = View.VISIBLE
                            }

                            tipsProgressBar?.visibility = View.GONE

                            tipsLoaded = true
                        }
                    }
                    .onError { e ->
                        LogUtil.logError(loadTag(), "Error getting venue tips", e)
                        tipsLayout?.visibility = View.GONE
                    }
                    .runWithOwner(this)
        }
    }

    // ACTION_DIAL opens a dialer with the number filled in rather than placing the call. When no
    // app can handle it, a Snackbar is shown only if the host is a DetailActivity that supplies a
    // Snackbar parent.
    private fun dialPhone() {
        val venue = venueLiveData.value

        if (venue?.phone.hasContent()) {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:${venueLiveData.value?.phone}")

            if (GeneralUtil.canHandleIntent(intent, activity)) {
                startActivity(intent)
            } else {
                (activity as? DetailActivity)?.getSnackbarParent()?.let { coordinator ->
                    Snackbar.make(coordinator, R.string.no_valid_app, Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }

    // The website string is passed exactly as stored on the venue.
    private fun openWebsite() {
        val venue = venueLiveData.value

        if (venue?.website.hasContent()) {
            GeneralUtil.openUrl(activity,
                    venueLiveData.value?.website)
        }
    }

    // Appends the stored username to the Facebook base URL. When no app can view it, the same
    // Snackbar fallback as dialPhone applies.
    private fun openFacebook() {
        val venue = venueLiveData.value

        if (venue?.facebookUsername.hasContent()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://www.facebook.com/${venueLiveData.value?.facebookUsername}")

            if (GeneralUtil.canHandleIntent(intent, activity)) {
                startActivity(intent)
            } else {
                (activity as? DetailActivity)?.getSnackbarParent()?.let { coordinator ->
                    Snackbar.make(coordinator, R.string.no_valid_app, Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Appends the stored username to the Twitter base URL, with the same Snackbar fallback as
    // dialPhone.
    private fun openTwitter() {
        val venue = venueLiveData.value

        if (venue?.twitterUsername.hasContent()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://www.twitter.com/${venueLiveData.value?.twitterUsername}")

            if (GeneralUtil.canHandleIntent(intent, activity)) {
                startActivity(intent)
            } else {
                (activity as? DetailActivity)?.getSnackbarParent()?.let { coordinator ->
                    Snackbar.make(coordinator, R.string.no_valid_app, Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Appends the stored foursquareId to the Foursquare base URL, with the same Snackbar fallback
    // as dialPhone.
    private fun openFoursquare() {
        val venue = venueLiveData.value

        if (venue?.foursquareId.hasContent()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://www.foursquare.com/${venueLiveData.value?.foursquareId}")

            if (GeneralUtil.canHandleIntent(intent, activity)) {
                startActivity(intent)
            } else {
                (activity as? DetailActivity)?.getSnackbarParent()?.let { coordinator ->
                    Snackbar.make(coordinator, R.string.no_valid_app, Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Does nothing unless the activity, the venue and its tips link are all present.
    private fun openTips() {
        activity?.let {
            venueLiveData.value?.let { venue ->
                venue.getTipsLink()?.let { tipsLink ->
                    startActivity(TipsActivity.Builder(it)
                            .setTipsLink(tipsLink)
                            .build())
                }
            }
        }
    }

    // Passes the full list rather than the first three, and animates the showtime list as the
    // shared element named venueShowtimes.
    private fun openShowtimes() {
        activity?.let {
            it.startActivity(VenueShowtimesActivity.Builder(it)
                            .setShowtimes(showInfos.toVenueShowInfos())
                            .build(),
                    ActivityOptionsCompat.makeSceneTransitionAnimation(it,
                            upcomingEventsRecyclerView,
                            "venueShowtimes").toBundle())
        }
    }

    // Maps each ShowInfo one to one, so the result has the same size as the source. A missing
    // event id becomes 0.
    private fun List<ShowInfo>.toVenueShowInfos(): List<VenueShowInfo> {
        return map {
            val venueShowInfo = VenueShowInfo(
                    it.event?.title,
                    it.event?.selfLink,
                    it.event?.id ?: 0,
                    it.show?.dateAndTime,
                    link = it.show?.selfLink,
                    price = it.price)

            // fuzzyTime is parsed with the full date format. When parsing fails, showTimeMillis
            // keeps the value the object was built with, and the failure is logged along with the
            // venue link.
            try {
                val showTime = DateUtil.fullDateFormatter.parse(it.show?.fuzzyTime)
                venueShowInfo.showTimeMillis = showTime.time
            } catch (e: Exception) {
                LogUtil.logError(loadTag(), "Error parsing date for venue showtimes: ${venueLiveData.value?.selfLink}", e, false)
            }

            venueShowInfo
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_share, menu)
    }

    // The share item is handled here, and every other item goes to the base class.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.share -> {
                shareVenue()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    // The plain text holds the venue name and link, and the social text wraps that text in a
    // second string resource. Nothing happens without both an activity and a venue.
    private fun shareVenue() {
        activity?.let { activity ->
            venueLiveData.value?.let { venue ->
                val body = getString(R.string.share_venue_text,
                        venue.name,
                        venue.selfLink)
                val emailBody = getString(R.string.share_social_text, body)

                ShareHelper.Builder(activity).setText(body)
                        .setSocialText(emailBody)
                        .setType("venue")
                        .setSubject(venue.name)
                        .setTitle(venue.name)
                        .build().share()
            }
        }
    }

    // Each factory stores only what it is given. loadVenue reads whichever of id and href are
    // present.
    companion object {
        fun newInstance(venue: Venue): VenueFragment {
            val fragment = VenueFragment()
            val args = Bundle()
            args.putInt(DetailActivity.idKey, venue.id)
            args.putString(DetailActivity.hrefKey, venue.selfLink)
            fragment.arguments = args

            return fragment
        }

        fun newInstance(id: Int): VenueFragment {
            val fragment = VenueFragment()
            val args = Bundle()
            args.putInt(DetailActivity.idKey, id)
            fragment.arguments = args

            return fragment
        }

        fun newInstance(href: String): VenueFragment {
            val fragment = VenueFragment()
            val args = Bundle()
            args.putString(DetailActivity.hrefKey, href)
            fragment.arguments = args

            return fragment
        }
    }

    // The venue id is reported only once a positive id is known; before that, the base class is
    // not called at all.
    override fun addAnalyticsParams(analyticsParams: Map<String, String>?) {
        if (venueId > 0) {
            super.addAnalyticsParams(mapOf("venue_id" to venueId.toString()))
        }
    }
}
