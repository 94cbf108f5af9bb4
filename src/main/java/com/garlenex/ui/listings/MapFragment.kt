/*
 * Shows map listings for a parent fragment, using a ListingsViewModel that is scoped to the parent
 * and shared with it. onViewCreated wires the MapView, buttons and insets, then asks for the map
 * asynchronously. onMapReady styles the map, restores the camera or centres it on the territory,
 * observes mapResult and loads listings once. Each observed result becomes one marker per
 * Location, tagged with that Location and showing its listing count. Tapping a marker swaps icons
 * through selectMarker and shows that location's events; the selection and camera are saved in
 * onDestroyView and reapplied when the map and markers are rebuilt.
 */
package com.garlenex.ui.listings

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.fragment.app.viewModels
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.app
import com.garlenex.helper.restoreMapState
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Location
import com.garlenex.repository
import com.garlenex.ui.MainFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.BitmapUtil
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.applyTopInsets
import com.garlenex.util.dpToPx
import com.garlenex.util.getDrawableCompat
import com.garlenex.util.isCoarseLocationGrantedForFragment
import com.garlenex.util.logError
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton

class MapFragment : GoldstarBaseFragment(R.layout.fragment_map), OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnCameraIdleListener, ListingsBaseAdapter.OnItemClickListener {

    /*
     * State
     */

    private var googleMap: GoogleMap? = null

    /**
     * Read-only access to the map for callers outside the fragment; it is null before onMapReady
     * and after onDestroyView.
     */
    val currentMap: GoogleMap?
        get() = googleMap

    /**
     * selectedMarker is the marker drawn with the selected icon; selectedLocation is the Location
     * to reselect after markers are rebuilt, captured in onDestroyView and cleared in addMarkers
     * once matched.
     */
    private var selectedMarker: Marker? = null
    private var selectedLocation: Location? = null

    /**
     * Captured in onDestroyView and consumed once by the next onMapReady, so a recreated view
     * keeps the previous camera.
     */
    private var savedCameraPosition: CameraPosition? = null

    /**
     * The owner is the parent fragment, so results outlive this fragment's view and are shared
     * with the parent.
     */
    val viewModel: ListingsViewModel by viewModels({ requireParentFragment() }) {
        ListingsViewModelFactory(app, repository, analytics)
    }

    /**
     * Both insets come from the MapView's window-insets listener; topInset feeds every
     * setMapPadding call, and bottomInset is the padding used when no list is shown.
     */
    private var bottomInset = 0

    private var topInset = 0

    /**
     * Starts true, so the first view shows progress and onCameraIdle offers no refresh until a
     * result arrives.
     */
    private var isLoading = true

    private var hasPendingRefresh = false

    /**
     * Kept on the fragment instance, not the view, so a recreated view does not load listings
     * again; its markers come from the observed result instead.
     */
    private var mapInitialized = false

    private val keepViewState = true

    /*
     * Initialization
     */

    init {
        enterTransition = Fade().setInterpolator(FastOutSlowInInterpolator())
    }

    /*
     * Lifecycle
     */

    @SuppressLint("MissingPermission")
    override fun onMapReady(map: GoogleMap?) {
        googleMap = map

        context?.let { context ->
            currentMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style))
        }

        googleMap?.setOnMarkerClickListener(this)
        googleMap?.setOnMapClickListener(this)
        googleMap?.setOnCameraIdleListener(this)

        // Tied to the coarse-location check, so without that permission the my-location layer
        // stays off.
        googleMap?.setMyLocationEnabled(isCoarseLocationGrantedForFragment())

        // A saved camera takes priority over the territory centre; it is cleared so it is applied
        // only once.
        savedCameraPosition?.let { savedCameraPosition ->
            map?.moveCamera(CameraUpdateFactory.newCameraPosition(savedCameraPosition))
            this.savedCameraPosition = null
        } ?: run {
            // Missing or unparsable coordinates fall back to 0.0, e.g. a latitude of "n/a" gives
            // 0.0; only the centre moves and the zoom is kept.
            viewModel.territory.value?.let { territory ->
                val latitude = territory.latitude?.toDoubleOrNull() ?: 0.0
                val longitude = territory.longitude?.toDoubleOrNull() ?: 0.0
                val latLng = LatLng(latitude, longitude)
                map?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
            }
        }

        viewModel.mapResult.let {
            // Bound to viewLifecycleOwner, so the observer ends with this view, and each new view
            // registers a new one through onMapReady.
            it.observe(viewLifecycleOwner, Observer { mapResult ->
                mapResult?.let {
                    setLoading(mapResult.isLoading)
                    addMarkers(mapResult)
                }
            })
        }

        if (!mapInitialized) {
            loadListings()
            mapInitialized = true
        }
    }

    /**
     * Counts above 1 draw the number into a layout bitmap, e.g. 3 unselected listings use
     * text_map_marker_unselected with "3"; counts of 0 or 1 use the plain pin drawable.
     */
    private fun createMarkerIcon(isSelected: Boolean, listingCount: Int): BitmapDescriptor? {
        return when {
            isSelected -> when {
                listingCount > 1 -> { // selected marker of multiple listings
                    BitmapDescriptorFactory.fromBitmap(BitmapUtil.createTextBitmap(
                        activity,
                        R.layout.text_map_marker,
                        listingCount.toString()
                    ))
                }
                else -> { // selected marker of single listing
                    drawableToBitmapDescriptor(R.drawable.ic_location_selected)
                }
            }
            else -> when {
                listingCount > 1 -> { // unselected marker of multiple listings
                    BitmapDescriptorFactory.fromBitmap(BitmapUtil.createTextBitmap(
                        activity,
                        R.layout.text_map_marker_unselected,
                        listingCount.toString()
                    ))
                }
                else -> { // general marker
                    drawableToBitmapDescriptor(R.drawable.ic_location_unselected)
                }
            }
        }
    }

    /**
     * A tap on empty map hides both lists and restores the previous marker's unselected icon.
     */
    override fun onMapClick(latLng: LatLng?) {
        showEvents(false)
        selectMarker(null)
    }

    // The camera moved, so offer to reload the listings for the new area
    override fun onCameraIdle() {
        // Camera moves while loading do not offer a refresh; after that, every pan or zoom shows
        // the refresh button.
        if (!isLoading) {
            beginTransition()
            view?.findViewById<Button>(R.id.btnRefresh)?.visibility = View.VISIBLE
        }
    }

    /**
     * Returning true consumes the tap, so the map skips its default info window and camera move. A
     * location with no entry in the current result passes an empty list, which shows listContainer
     * instead of the horizontal list.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        selectMarker(marker)

        (marker?.tag as? Location)?.let { location ->
            showEvents(true, viewModel.mapResult.value?.listingItems?.get(location) ?: listOf())
        }
        return true
    }

    /**
     * Does nothing if the map or listingItems is null, so existing markers and the loading state
     * stay as they are. Otherwise it replaces all markers and reselects the saved location.
     */
    fun addMarkers(mapResult: MapResult?) {
        if (googleMap != null && mapResult != null) {
            mapResult.listingItems?.let { listingItems ->
                clearMarkers()
                listingItems.keys.forEach { location ->
                    val markerOptions = MarkerOptions()
                        .position(LatLng(location.latitude, location.longitude))
                        .title(location.name)
                        .icon(createMarkerIcon(isSelected = false, listingCount = listingItems[location]?.size ?: 0))
                    val marker = currentMap?.addMarker(markerOptions)
                    marker?.tag = location
                    // The saved selection is cleared before onMarkerClick, so only the first equal
                    // location is reselected, and that reselection also shows its events.
                    if (location == selectedLocationValue) {
                        selectedLocationValue = null
                        onMarkerClick(marker)
                    }
                }
                // Ends loading even when the result has no locations.
                setLoading(false)
            }
        }
    }

    /**
     * Deselecting first drops the reference to a marker that clear() is about to remove.
     */
    fun clearMarkers() {
        selectMarker(null)
        googleMap?.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        googleMap?.let {
            try {
                it.setMyLocationEnabled(false)
            } catch (e: SecurityException) {
                logError("Location permission denied", e)
            } catch (t: Throwable) {
                logError("Unable to unset myLocationEnabled for GoogleMapView onDestroy", t)
            }
            it.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // These run before googleMap is nulled, so the selection and camera can be read from the
        // live map.
        selectedLocation = selectedMarker?.tag as? Location
        selectMarker(null)
        savedCameraPosition = googleMap?.cameraPosition
        view?.findViewById<MapView>(R.id.map)?.onDestroy()
        googleMap = null
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // MapView needs its host to forward lifecycle events; the same applies in onPause and
        // onResume.
        view?.findViewById<MapView>(R.id.map)?.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<MapView>(R.id.map)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<MapView>(R.id.map)?.onResume()
        analytics.trackScreenView(activity, Analytics.browseByMapScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.mapListings)?.apply {
            applyBottomInsets(paddingBottom)
        }

        requireView().findViewById<LinearLayout>(R.id.listContainer)?.apply {
            applyBottomInsets(paddingBottom)
        }

        requireView().findViewById<View>(R.id.coordinatorLayout)?.apply {
            applyBottomInsets()
        }

        requireView().findViewById<MapView>(R.id.map)?.let {
            it.restoreMapState(savedInstanceState)
        }

        // onMapReady runs later, once the map is available.
        requireView().findViewById<MapView>(R.id.map)?.getMapAsync(this)

        // Insets are returned unconsumed; the new bottom inset resets the map's bottom padding
        // even if a list is showing.
        requireView().findViewById<MapView>(R.id.map)?.setOnApplyWindowInsetsListener { _, insets ->
            bottomInset = insets.systemWindowInsetBottom
            topInset = insets.systemWindowInsetTop
            setMapPadding(bottomInset)
            insets
        }

        requireView().findViewById<FloatingActionButton>(R.id.btnBack)?.apply {
            setOnClickListener {
                parentFragmentManager.popBackStack()
            }
        }?.applyTopInsets(dpToPx(16), true)

        // Loads listings for the current visible bounds and hides the button; beginTransition
        // comes before the visibility change so the fade is animated.
        requireView().findViewById<Button>(R.id.btnRefresh)?.setOnClickListener {
            loadListings()
            beginTransition()
            requireView().findViewById<Button>(R.id.btnRefresh)?.visibility = View.GONE
        }

        requireView().findViewById<RecyclerView>(R.id.mapListings)?.apply {
            layoutManager = LinearLayoutManager(this@MapFragment.context, RecyclerView.HORIZONTAL, false)
        }

        // A recreated view shows the progress bar according to the state kept on the fragment.
        setProgressVisible(isLoading)
    }

    /*
     * Utilities
     */

    val mapBounds: MapBounds get() = googleMap?.let {
        // Uses the visible region's corners; without a map, a default MapBounds() is sent instead.
        val bounds = it.projection.visibleRegion.latLngBounds
        MapBounds(bounds.northeast.latitude, bounds.northeast.longitude, bounds.southwest.latitude, bounds.southwest.longitude)
    } ?: MapBounds()

    /**
     * Clears markers and hides both lists before the request, so stale results are not shown while
     * loading.
     */
    fun loadListings() {
        setLoading(true)
        clearMarkers()
        showEvents(false)
        viewModel.loadMapResults(mapBounds)
        setListVisible(false)
    }

    fun setLoading(isLoading: Boolean) {
        // Only a change of state touches the progress bar.
        if (this.isLoading != isLoading) {
            this.isLoading = isLoading
            setProgressVisible(isLoading)
        }
    }

    fun setProgressVisible(visible: Boolean) {
        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = when (visible) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB bitmap; returns null if the drawable
     * cannot be loaded.
     */
    private fun drawableToBitmapDescriptor(@DrawableRes drawableId: Int): BitmapDescriptor? {
        return getDrawableCompat(drawableId)?.let { vectorDrawable ->
            val bitmap = Bitmap.createBitmap(
                vectorDrawable.intrinsicWidth,
                vectorDrawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            Canvas(bitmap).let {
                vectorDrawable.setBounds(0, 0, it.width, it.height)
                vectorDrawable.draw(it)
            }

            BitmapDescriptorFactory.fromBitmap(bitmap)
        }
    }

    override val isDismissalAllowed get() = hasPendingRefresh

    override val isLightStatusBar get() = keepViewState

    /**
     * The event opens only when the parent is a MainFragment; otherwise the tap is ignored.
     */
    override fun onItemClick(item: Event) {
        (parentFragment as? MainFragment)?.showEvent(item)
    }

    fun setListVisible(visible: Boolean) {
        view?.findViewById<LinearLayout>(R.id.listContainer)?.visibility = when (visible) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }

    var selectedLocationValue: Location?
        get() = selectedLocation
        set(value) { selectedLocation = value }

    /**
     * Counts come from the current result; a missing tag or entry gives 0, which draws the
     * single-listing icon. For example, moving from a 4-listing marker to a 1-listing one redraws
     * the first with "4" unselected and the second as the selected pin. Passing null only
     * deselects.
     */
    fun selectMarker(marker: Marker?) {
        val previousListingCount = (selectedMarker?.tag as? Location)?.let { previousTag ->
            viewModel.mapResult.value?.listingItems?.get(previousTag)?.size
        } ?: 0

        selectedMarker?.setIcon(createMarkerIcon(isSelected = false, previousListingCount))

        val currentListingCount = (marker?.tag as? Location)?.let { currentTag ->
            viewModel.mapResult.value?.listingItems?.get(currentTag)?.size
        }?: 0

        marker?.setIcon(createMarkerIcon(isSelected = true, currentListingCount))
        selectedMarker = marker
    }

    /**
     * With events it fills a new horizontal list scrolled to the start; with none it shows
     * listContainer; when hidden it drops the map padding back to bottomInset. The padding waits
     * for post because a list's height is known only after layout.
     */
    fun showEvents(
        visible: Boolean,
        events: List<Event> = listOf()
    ) {
        beginTransition()
        when (visible) {
            true -> {
                when {
                    events.isNotEmpty() -> {
                        view?.findViewById<RecyclerView>(R.id.mapListings)?.visibility = View.VISIBLE
                        setListVisible(false)
                        view?.findViewById<RecyclerView>(R.id.mapListings)?.adapter = MapListingsAdapter(events, this)
                        view?.findViewById<RecyclerView>(R.id.mapListings)?.scrollToPosition(0)
                        view?.findViewById<RecyclerView>(R.id.mapListings)?.post {
                            setMapPadding(view?.findViewById<RecyclerView>(R.id.mapListings)?.height ?: 0)
                        }
                    }
                    else -> {
                        view?.findViewById<RecyclerView>(R.id.mapListings)?.visibility = View.GONE
                        setListVisible(true)
                        view?.findViewById<LinearLayout>(R.id.listContainer)?.post {
                            setMapPadding(view?.findViewById<LinearLayout>(R.id.listContainer)?.height ?: 0)
                        }
                    }
                }
            }
            else -> {
                view?.findViewById<RecyclerView>(R.id.mapListings)?.visibility = View.GONE
                setListVisible(false)
                setMapPadding(bottomInset)
            }
        }
    }

    /**
     * Left padding is 0, top is topInset plus 8dp and right is 8dp, e.g. a 24px inset at density 2
     * gives 40px on top.
     */
    fun setMapPadding(@Px bottomPadding: Int) {
        googleMap?.setPadding(
            0, topInset + dpToPx(8),
            dpToPx(8),
            bottomPadding
        )
    }

    /**
     * Must run before the visibility changes it animates: the lists slide from the bottom and the
     * refresh button fades. The list's children are excluded so only the list as a whole slides.
     */
    private fun beginTransition() {
        (view as? ViewGroup)?.let { viewGroup ->
            val mapListings = viewGroup.findViewById<RecyclerView>(R.id.mapListings)
            TransitionSet().apply {
                addTransition(Slide(Gravity.BOTTOM)
                    .excludeChildren(mapListings, true)
                    .addTarget(mapListings)
                    .addTarget(viewGroup.findViewById<LinearLayout>(R.id.listContainer)))
                addTransition(Fade().addTarget(viewGroup.findViewById<Button>(R.id.btnRefresh)))

                TransitionManager.beginDelayedTransition(viewGroup, this)
            }
        }
    }
}
