/*
 * Shows listing events as venue markers on a Google map, plus a list of the events at the tapped
 * venue. onViewCreated attaches to the activity-scoped ListingsViewModel and requests the map
 * asynchronously. onMapReady then either centres on the territory and loads listings for the
 * visible bounds, or restores the saved camera and replays the last state. Each finished state
 * flows through onChanged into addMarkers, which groups events by venue on a Task and draws one
 * marker per venue, with an icon showing the event count. venueEvents and selectedMarkerVenue are
 * shared by the click handlers, and the selected venue outlives marker rebuilds so the selection
 * can be re-linked.
 */
package com.garlenex.ui.listings.map

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.repository
import com.garlenex.model.data.ListingItem
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Venue
import com.garlenex.ui.adapter.ListingsAdapter
import com.garlenex.ui.adapter.MapListingsAdapter
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.listings.ListingsContracts
import com.garlenex.ui.listings.ListingsParentFragment
import com.garlenex.ui.listings.search.ListingsViewModel
import com.garlenex.util.BitmapUtil
import com.garlenex.util.LogUtil
import com.garlenex.util.Task
import com.garlenex.util.hideKeyboardThen
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Acts as its own state observer, list click listener, map view contract and map callback, so
 * every map and list event is handled by this instance.
 */
class ListingsMapFragment: GoldstarBaseFragment(R.layout.fragment_listings_map),
        Observer<ListingsContracts.State>,
        ListingsAdapter.OnItemClickListener,
        MapContracts.View,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback {

    companion object {
        fun newInstance(): ListingsMapFragment {
            return ListingsMapFragment()
        }
    }

    private lateinit var viewModel: ListingsViewModel

    private var googleMap: GoogleMap? = null

    /**
     * Keys of the map written by saveState and read by restoreState; both methods must use the
     * same three.
     */
    private val venueMapKey = "venueListingMap"

    private val cameraPositionKey = "cameraPosition"

    private val newInstanceKey = "newInstance"

    /**
     * True until onMapReady has run once; because it is saved, a restored fragment reuses its
     * camera instead of recentring on the territory.
     */
    private var firstLoad = true

    /**
     * Events grouped by venue, built inside addMarkers' task; null while markers are cleared or
     * being rebuilt, and the click handlers do nothing while it is null.
     */
    private var venueEvents: HashMap<Venue, ArrayList<Event>>? = null
    private var savedCameraPosition: CameraPosition? = null
    /**
     * The marker half is dropped to null by clearMarkers, but the venue half is kept so addMarkers
     * can give that venue the selected icon again.
     */
    private var selectedMarkerVenue: Pair<Marker?, Venue?>? = null

    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)
        // The as? casts turn a missing or wrongly typed entry into null, and firstLoad falls back
        // to its current value rather than to false.
        try {
            @Suppress("UNCHECKED_CAST")
            this.venueEvents = map[venueMapKey] as? HashMap<Venue, ArrayList<Event>>

            this.savedCameraPosition = map[cameraPositionKey] as? CameraPosition

            this.firstLoad = map[newInstanceKey] as? Boolean ?: firstLoad
        }
        catch(e: Exception) {
            LogUtil.error(fragmentTag, "Error restoring instance state", e)
        }
    }

    override fun saveState(): MutableMap<String, Any?> {
        val state = super.saveState()
        state[venueMapKey] = venueEvents
        state[cameraPositionKey] = savedCameraPosition
        state[newInstanceKey] = firstLoad
        return state
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        analytics.trackScreenView(activity, Analytics.browseByMapScreen)
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        activity?.let { activity ->
            viewModel = ViewModelProvider(activity).get(ListingsViewModel::class.java)
            viewModel.initialize(repository, analytics)
            viewModel.state.observe(this@ListingsMapFragment, this@ListingsMapFragment)
        }

        // MapView needs the host's lifecycle forwarded by hand: onCreate here, and onResume,
        // onPause, onDestroy and onLowMemory further down.
        mapView?.apply {
            onCreate(savedInstanceState)
        }

        // The map is not usable yet; onMapReady is called back once it is.
        mapView?.getMapAsync(this@ListingsMapFragment)
    }

    override fun onChanged(state: ListingsContracts.State) {
        if(state != null) {
            showProgress(state.isRefreshing)

            // While refreshing, only the spinner changes; markers are rebuilt from the finished
            // state, keeping only event items whose listing is not null.
            if(!state.isRefreshing) {
                addMarkers(state.listings.filter { listingItem ->
                    listingItem is ListingItem.EventListingItem
                }.map {
                    listingItem ->  (listingItem as ListingItem.EventListingItem).listing
                }.filterNotNull())
            }
        }
    }

    /**
     * The argument is passed as resetCamera, so true recentres on the territory; markers are
     * cleared and reloaded in either case because reload is always true here.
     */
    fun refreshMap(clearMarkers: Boolean = false) {
        updateMap(true, clearMarkers)
    }

    /**
     * Read from the map's current projection; with no map it returns a bare MapBounds(), which
     * loadEventsForBounds never requests because it checks for a map first.
     */
    val visibleBounds: MapBounds
        get() {
            val bounds = if(googleMap != null) {
                val projection = googleMap!!.projection
                val visibleRegion = projection.visibleRegion
                val bounds = visibleRegion.latLngBounds
                MapBounds(bounds.northeast.latitude, bounds.northeast.longitude,
                        bounds.southwest.latitude, bounds.southwest.longitude)
            }
            else {
                MapBounds()
            }

            return bounds
        }

    /**
     * While the bounds are incomplete it retries once a second through the view's handler,
     * stopping silently if the view or map is gone; the results come back through onChanged.
     */
    fun loadEventsForBounds() {
        if(googleMap != null) {
            val bounds = visibleBounds

            if (!bounds.isComplete()) {
                view?.apply {
                    postDelayed({
                        loadEventsForBounds()
                    }, 1000)
                }
            }
            else {
                viewModel.getListings(true, bounds.getNeCoords(), bounds.getSwCoords())
            }
        }
    }

    /**
     * Looked up on every access, so it becomes null once the view is destroyed.
     */
    private val mapView: MapView? get() = view?.findViewById(R.id.map)

    override fun onMapReady(map: GoogleMap?) {
        googleMap = map

        googleMap?.apply {
            setOnMarkerClickListener(this@ListingsMapFragment)
            setOnMapClickListener(this@ListingsMapFragment)
        }

        // Restored path: put the camera back, wipe stale markers, redraw from the ViewModel's last
        // state and reopen the selected venue's event list.
        if(!firstLoad) {
            savedCameraPosition?.apply {
                googleMap?.moveCamera(CameraUpdateFactory.newCameraPosition(this))
            }
            googleMap?.clear()

            //reload previous state
            viewModel.state.value?.let { onChanged(it) }

            //re-show any open venue event listings
            val venue = selectedMarkerVenue?.second
            venue?.apply {
                venueEvents?.apply {
                    get(venue)?.apply {
                        setEventListVisible(true, this)
                    }
                }
            }
        }
        else {
            // First path: recentre on the territory and load listings for that area.
            firstLoad = false
            updateMap(true, true)
        }
    }

    /**
     * Returns true even when venueEvents is null, so the map's default marker behaviour (info
     * window, camera move) is always suppressed.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if(venueEvents != null) {
            //deselect current selection (if any)
            selectMarker(null)

            selectMarker(marker)

            selectedMarkerVenue?.apply {
                this.second?.also { venue ->
                    venueEvents?.apply {
                        get(venue)?.apply {
                            setEventListVisible(true, this)
                        }
                    }
                }
            }

            hideKeyboardThen()
        }

        return true
    }

    /**
     * Tapping empty map closes the event list and clears the selection, but only once the list
     * view exists and markers have been built.
     */
    override fun onMapClick(latLng: LatLng?) {
        if(eventRV != null) {
            if (venueEvents != null) {
                setEventListVisible(false)
                selectMarker(null)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()

        // Kept for onMapReady, which moves the camera back here when the map is recreated.
        savedCameraPosition = googleMap?.cameraPosition
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapView?.onDestroy()
        googleMap = null
    }

    override fun onDestroy() {
        super.onDestroy()
        googleMap?.apply {
            try {
                setMyLocationEnabled(false)
            }
            catch(e: SecurityException) {
                LogUtil.error(fragmentTag, "Unable to unset myLocationEnabled for GoogleMapView onDestroy", e)
            }
            clear()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * With resetCamera and no view yet, it retries the whole call after a second. A territory
     * without coordinates is centred at 0.0, 0.0.
     */
    private fun updateMap(reload: Boolean, resetCamera: Boolean) {
        if(googleMap != null) {
            if(resetCamera) {
                if(view == null) {
                    Handler().postDelayed({
                        updateMap(reload, resetCamera)
                    }, 1000)
                    return
                }

                viewModel.territory?.also { territory ->
                    val latLng = LatLng(territory.latitude?.toDouble() ?: 0.0,
                            territory.longitude?.toDouble() ?: 0.0)

                    googleMap?.moveCamera(
                            CameraUpdateFactory.newLatLng(latLng))
                }
            }

            if(reload) {
                clearMarkers()
                loadEventsForBounds()
            }
        }
    }

    /**
     * Needs both the map and the event list view, or nothing happens. clearMarkers sets
     * venueEvents to null and shows the spinner before the task rebuilds them.
     */
    private fun addMarkers(events: List<Event>) {
        if(googleMap != null && eventRV != null) {

            // clearMarkers also sets venueEvents to null, drops the removed marker while keeping the
            // selected venue, and shows progress. Both onSuccess and onError hide the progress again.
            clearMarkers()

            Task<Pair<ArrayList<MarkerOptions>, Pair<Venue?, MarkerOptions?>?>>({
                fun findVenueById(id: Int): Venue? {
                    venueEvents?.apply {
                        return keys.firstOrNull { it.id == id }
                    }
                    return null
                }

                venueEvents = HashMap()

                //add all the events and their venue
                events.forEach {
                    it.apply {
                        var venue = findVenueById(this.venue?.id ?: 0)
                        if (venue != null) {
                            venueEvents?.get(venue)?.apply {
                                add(it)
                            }
                        } else {
                            venue = this@apply.venue
                            venue?.let { v -> venueEvents?.put(v, arrayListOf(this@apply)) }
                        }
                    }
                }

                val unselectedMarkerOptions = arrayListOf<MarkerOptions>()
                var selectedMarkerOptions: Pair<Venue?, MarkerOptions?>? = null

                venueEvents!!.iterator().forEach {

                    // The title holds the venue id as text, which selectMarker parses back to find
                    // the venue; missing geocodes fall back to 0.0.
                    val markerOptions = MarkerOptions()
                            .position(LatLng(it.key.geocodeLatitude?.toDouble() ?: 0.0,
                            it.key.geocodeLongitude?.toDouble() ?: 0.0))
                            .title(it.key.id.toString())

                    // Only the venue kept from the earlier selection gets the tapped icon; for
                    // example, a kept venue with 3 events gets the tapped layout showing "3".
                    if(selectedMarkerVenue?.second != null &&
                            it.key.id == selectedMarkerVenue!!.second!!.id) {
                        val markerIcon = createMarkerIcon(true, it.value.size)
                        markerOptions.icon(markerIcon)

                        selectedMarkerOptions = Pair(it.key, markerOptions)
                    }
                    else {
                        val markerIcon = createMarkerIcon(false, it.value.size)
                        markerOptions.icon(markerIcon)

                        unselectedMarkerOptions.add(markerOptions)
                    }
                }

                Pair(unselectedMarkerOptions, selectedMarkerOptions)
            }).onSuccess {
                //add all the unselected markers first...
                it?.apply {
                        first.forEach {
                                googleMap?.addMarker(it)?.tag = ""
                        }

                    //add the selected marker last
                    if(second?.first != null && second?.second != null) {
                        // The new Marker fills the marker half that clearMarkers nulled, so later
                        // deselection can reset its icon, and that venue's events are shown again.
                        val marker = second?.second?.let { googleMap?.addMarker(it) }
                        marker?.tag = ""

                        selectedMarkerVenue = Pair(marker, second?.first)

                        second?.first?.let { venue ->
                            venueEvents?.get(venue)?.let { events -> setEventListVisible(true, events) }
                        }
                    }
                }

                showProgress(false)
            }.onError {
                LogUtil.error(fragmentTag, "Error creating map markers", it)
                showProgress(false)
            }.runWithOwner(this)
        }
    }

    /**
     * The icon's count comes from venueEvents, so this expects venueEvents to hold the selected
     * venue whenever a marker is set.
     */
    private fun updateSelectedMarkerIcon(selected: Boolean) {
        val markerId = selectedMarkerVenue?.first?.id
        if(markerId != null && selectedMarkerVenue?.second != null) {
            val numEvents = venueEvents!![selectedMarkerVenue!!.second]!!.size
            selectedMarkerVenue?.first?.apply {
                val markerIcon = createMarkerIcon(selected, numEvents)
                setIcon(markerIcon)
            }
        }
    }

    /**
     * More than one event renders a layout bitmap with the count as text; one or zero events uses
     * a plain pin. Selected markers use the tapped variants.
     */
    private fun createMarkerIcon(selected: Boolean, numEvents: Int): BitmapDescriptor {
        val markerIcon =
                if(selected) {
                    if (numEvents > 1) {
                        val markerIconView1 = BitmapUtil.createTextBitmap(activity,
                                R.layout.view_map_marker_tapped_icon, numEvents.toString())
                        BitmapDescriptorFactory.fromBitmap(markerIconView1)
                    } else {
                        BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                                resources, R.drawable.pin_tapped))
                    }
                }
                else {
                    if (numEvents > 1) {
                        val markerIconView2 = BitmapUtil.createTextBitmap(activity,
                                R.layout.view_map_marker_icon, numEvents.toString())
                        BitmapDescriptorFactory.fromBitmap(markerIconView2)
                    } else {
                        BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                                resources, R.drawable.pin))
                    }
                }
        return markerIcon
    }

    override fun onItemClick(event: Event) {
        listingsParentFragment?.openEvent(event)
    }

    /**
     * Null when the parent is not a ListingsParentFragment, in which case list clicks do nothing.
     */
    val listingsParentFragment: ListingsParentFragment? get() {
        return parentFragment as? ListingsParentFragment
    }

    private val eventRV: RecyclerView? get() = view?.findViewById(R.id.mapEventRecyclerView)

    /**
     * An empty list hides the view just as visible = false does. A new adapter is created on each
     * call, so the list is scrolled back to the top.
     */
    override fun setEventListVisible(visible: Boolean, listings: List<Event>) {
        if(visible) {
            if(listings.isNotEmpty()) {
                eventRV?.visibility = View.VISIBLE
                eventRV?.adapter = MapListingsAdapter(listings.map {
                    ListingItem.EventListingItem(it)
                }.toList(), this)

                //Ensure the recycler view is scrolled to the top
                eventRV?.layoutManager?.scrollToPosition(0)
            }
            else {
                eventRV?.visibility = View.GONE
            }
        }
        else {
            eventRV?.visibility = View.GONE
        }
    }

    /**
     * Null deselects. Otherwise the marker title is parsed as a venue id; if no venue in
     * venueEvents matches, the selection becomes null and no icon changes.
     */
    fun selectMarker(marker: Marker?) {
        if(marker == null) {
            //deselect
            updateSelectedMarkerIcon(false)

            selectedMarkerVenue = null
        }
        else if (venueEvents != null) {
            //select
            val id = marker.title?.toInt()
            val pair =
                venueEvents?.keys?.firstOrNull { it.id == id }?.let{ Pair(marker, it) }

            selectedMarkerVenue = pair

            updateSelectedMarkerIcon(true)
        }
    }

    /**
     * Has no effect without a map. The spinner it shows is hidden either by addMarkers' callbacks
     * or by the next non-refreshing state in onChanged.
     */
    fun clearMarkers() {
        googleMap?.apply {
            //clear the map
            clear()
            selectedMarkerVenue = selectedMarkerVenue?.let { Pair(null, it.second) }
            venueEvents = null
            setEventListVisible(false)
            showProgress(true)
        }
    }

    private val progressBar: ProgressBar? get() = view?.findViewById(R.id.progressBar)

    fun showProgress(show: Boolean) {
        progressBar?.visibility = if(show) View.VISIBLE else View.GONE
    }
}
