/*
 * Shows one venue's details. The view model is keyed by the venue id or self link in the
 * arguments, and its load starts in onCreate. Once a view exists, onViewCreated observes the venue
 * and error LiveData. Each venue that arrives is bound to the location view, and the map is shown
 * and requested asynchronously only when both coordinates are present and Play Services is
 * available. onMapReady then styles the map, puts a marker at the venue and opens a geo intent
 * when the map is tapped. Map view state round-trips through a nested bundle in the saved state.
 */
package com.garlenex.ui.detail.venue

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.helper.PlayServices
import com.garlenex.helper.restoreMapState
import com.garlenex.model.rest.bean.Venue
import com.garlenex.repository
import com.garlenex.ui.custom.LocationView
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.commitFragment
import com.garlenex.util.logError
import com.garlenex.util.showFragmentErrorAlert
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions

class VenueFragment : GoldstarBaseFragment(R.layout.fragment_venue), OnMapReadyCallback {

    /** ViewModel for this fragment */
    private val viewModel: VenueViewModel by viewModels {
        // A missing arguments bundle or id key gives 0, which the view model treats as no id, so
        // it loads by self link instead.
        VenueViewModelFactory(repository, arguments?.getInt(ARG_VENUE_ID) ?: 0,
                              arguments?.getString(ARG_SELF_LINK))
    }

    // Lifecycle callbacks

    override fun onCreate(savedInstanceState: Bundle?) {
        // The load starts before any view exists. The result waits in LiveData until the observers
        // in onViewCreated attach to the view lifecycle.
        super.onCreate(savedInstanceState)

        // Load the venue
        viewModel.loadVenue()
    }

    override fun onSaveInstanceState(outState: Bundle) {

        // Map state goes into its own bundle in outState before the superclass saves, and only
        // while a view exists; restoreMapState reads it back from there.
        view?.findViewById<MapView>(R.id.mapDetail)?.let { mapView ->
            outState.putBundle("mapViewSaveState", Bundle().also { mapView.onSaveInstanceState(it) })
        }

        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addBackButtonToToolbar()

        // The bottom offset keeps the end of the scrolling content clear of the bottom inset.
        val scrollView = requireView().findViewById<NestedScrollView>(R.id.scrollView)
        scrollView?.applyBottomInsets(resources.getDimensionPixelOffset(R.dimen.fragment_bottom_offset))

        // The map is hidden here before any venue arrives. updateMapVisibility repeats this check
        // when a venue is bound.
        if (!PlayServices.isAvailable()) {
            requireView().findViewById<MapView>(R.id.mapDetail)?.visibility = View.GONE
        }

        val mapView = requireView().findViewById<MapView>(R.id.mapDetail)
        // This reads the bundle that onSaveInstanceState wrote the map state into.
        mapView?.restoreMapState(savedInstanceState)

        // Null emissions are skipped, so a venue that is already bound stays on screen.
        viewModel.venue.observe(viewLifecycleOwner, { venue ->
            if (venue != null) {
                bindVenue(venue)
            }
        })

        // An error alert appears only when no venue is loaded. A failure after a venue is shown
        // leaves the screen as it is.
        viewModel.error.observe(viewLifecycleOwner, { error ->
            if (error != null && viewModel.venue.value == null) {
                showFragmentErrorAlert(error,getString(R.string.error_message_loading_venue), true)
            }
        })
    }

    /**
     * The style is applied only while the fragment has a context and the map is non-null. The
     * camera, marker and click setup below still run on a null map through safe calls and have no
     * effect.
     */
    override fun onMapReady(map: GoogleMap?) {
        context?.let {
            if (map != null) {
                val styleOptions = MapStyleOptions.loadRawResourceStyle(it, R.raw.map_style)
                map.setMapStyle(styleOptions)
            }
        }

        // Coordinates come from the venue's current value. A missing venue or coordinate falls
        // back to 0.0.
        val latitude = viewModel.venue.value?.geocodeLatitude?.toDouble() ?: 0.0
        val longitude = viewModel.venue.value?.geocodeLongitude?.toDouble() ?: 0.0

        val position = LatLng(latitude, longitude)

        map?.uiSettings?.setMapToolbarEnabled(false)
        map?.moveCamera(CameraUpdateFactory.newLatLng(position))
        map?.addMarker(MarkerOptions().position(position))
        // The tap uses the same coordinates as the marker, so directions point at the marked spot.
        map?.setOnMapClickListener { openDirections(latitude, longitude) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Private methods

    private fun bindVenue(venue: Venue) {
        // The same view lookup runs twice, and each call is skipped if the view or the location
        // view is absent.
        view?.findViewById<LocationView>(R.id.locationView)?.setVenue(venue, false, null)
        view?.findViewById<LocationView>(R.id.locationView)?.applyCompactStyle()

        // Map visibility is decided again on every venue emission, so a venue without coordinates
        // hides the map.
        updateMapVisibility()

        // Each bound venue records a screen view and a page view before the loading view is
        // hidden.
        analytics.trackScreenView(activity, Analytics.Companion.venueDetailsScreen, venue.id)
        recordSiftPageView()
        hideLoadingView()
    }

    private fun updateMapVisibility() {
        // All three conditions must hold. For example, a latitude with a null longitude hides the
        // map.
        if (viewModel.venue.value?.geocodeLatitude != null && viewModel.venue.value?.geocodeLongitude != null && PlayServices.isAvailable()) {
            view?.findViewById<MapView>(R.id.mapDetail)?.visibility = View.VISIBLE
            view?.findViewById<MapView>(R.id.mapDetail)?.getMapAsync(this)
        } else {
            view?.findViewById<MapView>(R.id.mapDetail)?.visibility = View.GONE
        }
    }

    private fun openDirections(latitude: Double, longitude: Double) {
        // For example, 47.6, -122.3 and name "Hall" give "geo:0,0?q=47.6,-122.3(Hall)". A null
        // name appears as "(null)"; the name is encoded, so a "#" or "&" in it stays in the query.
        val uri = "geo:0,0?q=${latitude},${longitude}(${Uri.encode(viewModel.venue.value?.name.toString())})"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // Throwable is caught so that a device with no app for geo URIs shows a toast instead of
        // crashing. With no context, nothing starts.
        try {
            context?.startActivity(intent)
        } catch (t: Throwable) {
            logError("Error opening maps app", t)
            Toast.makeText(context, R.string.error_message_open_maps, Toast.LENGTH_SHORT).show()
        }
    }

    fun showFilterDialog(fragmentManager: FragmentManager?) {
        // With a null manager, nothing is committed.
        fragmentManager?.commitFragment(this)
    }

    /**
     * The incoming bundle is ignored and replaced. For example, venue id 42 sends {"venue_id":
     * "42"}. A missing venue or an id of 0 or below records nothing.
     */
    override fun recordSiftPageView(bundle: Map<String, String>?) {
        val safeVenueId = viewModel.venue.value?.id ?: 0
        if (safeVenueId > 0) {
            val siftBundle = mapOf("venue_id" to safeVenueId.toString())

            super.recordSiftPageView(siftBundle)
        }
    }

    // Static

    companion object {
        /**
         * Argument keys are read back by the viewModels factory above.
         */
        private const val ARG_VENUE_ID = "id"
        private const val ARG_SELF_LINK = "href"

        /**
         * Only the id is stored, so the venue loads by id with a null link.
         */
        fun newInstanceForId(venueId: Int): VenueFragment {
            val fragment = VenueFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_VENUE_ID, venueId)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Both the id and the link are stored, and the id path receives the link as its slug.
         */
        fun newInstanceForVenue(venue: Venue): VenueFragment {
            val fragment = VenueFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_VENUE_ID, venue.id)
            bundle.putString(ARG_SELF_LINK, venue.selfLink)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * With no id stored, the id reads back as 0, so the venue loads by link.
         */
        fun newInstanceForLink(venueSelfLink: String?): VenueFragment {
            val fragment = VenueFragment()
            val bundle = Bundle()
            bundle.putString(ARG_SELF_LINK, venueSelfLink)
            fragment.arguments = bundle
            return fragment
        }
    }
}
