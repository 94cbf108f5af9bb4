// Stand-in for local runs and tests, not the vendor's SDK: Play services Maps as this app calls it.
// The map keeps its markers, camera, padding and settings; no tiles are fetched or drawn.
package com.google.android.gms.maps

import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.VisibleRegion
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

class GoogleMap internal constructor(private val view: View) {

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker?): Boolean
    }

    fun interface OnMapClickListener {
        fun onMapClick(latLng: LatLng?)
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    private val markers = mutableListOf<Marker>()
    private var padding = IntArray(4)
    private var mapClickListener: OnMapClickListener? = null
    private var cameraIdleListener: OnCameraIdleListener? = null
    private var markerClickListener: OnMarkerClickListener? = null
    private var myLocationEnabled = false
    private var style: MapStyleOptions? = null

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f)
        private set

    val uiSettings = UiSettings()

    /** What the view shows around the camera target, from the Web Mercator scale at its zoom. */
    val projection: Projection
        get() = Projection(visibleBounds())

    fun addMarker(options: MarkerOptions): Marker = Marker(options).also { markers.add(it) }

    fun clear() = markers.clear()

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.apply(cameraPosition)
        cameraIdleListener?.onCameraIdle()
    }

    /**
     * Always returns true and never reads the style, while the Maps SDK returns false when it
     * finds problems in the style.
     */
    fun setMapStyle(style: MapStyleOptions?): Boolean {
        this.style = style
        return true
    }

    /**
     * Only stores the flag, while the Maps SDK throws SecurityException when location permission
     * has not been granted.
     */
    fun setMyLocationEnabled(enabled: Boolean) {
        myLocationEnabled = enabled
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding = intArrayOf(left, top, right, bottom)
    }

    /**
     * Only stores the listener, and nothing in this stub ever calls it, while the Maps SDK calls
     * it when a marker is tapped.
     */
    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        cameraIdleListener = listener
    }

    internal fun click(latLng: LatLng) {
        mapClickListener?.onMapClick(latLng)
    }

    private fun visibleBounds(): LatLngBounds {
        val density = view.resources.displayMetrics.density
        // At zoom z the world is 256 * 2^z density-independent pixels wide.
        val worldPx = 256.0 * 2.0.pow(cameraPosition.zoom.toDouble()) * density
        val width = (view.width - padding[0] - padding[2]).coerceAtLeast(0)
        val height = (view.height - padding[1] - padding[3]).coerceAtLeast(0)
        val halfLongitude = (width / worldPx * 180.0).coerceAtMost(180.0)
        val centerY = mercatorY(cameraPosition.target.latitude)
        val halfY = height / worldPx * PI
        return LatLngBounds(
            LatLng(latitude(centerY - halfY), (cameraPosition.target.longitude - halfLongitude).coerceAtLeast(-180.0)),
            LatLng(latitude(centerY + halfY), (cameraPosition.target.longitude + halfLongitude).coerceAtMost(180.0)))
    }

    private fun mercatorY(latitude: Double) = ln(tan(PI / 4 + Math.toRadians(latitude.coerceIn(-MAX_LATITUDE, MAX_LATITUDE)) / 2))

    private fun latitude(y: Double) = Math.toDegrees(2 * atan(exp(y)) - PI / 2).coerceIn(-MAX_LATITUDE, MAX_LATITUDE)

    private companion object {
        const val MAX_LATITUDE = 85.05112878
    }
}

class UiSettings internal constructor() {
    private var mapToolbarEnabled = true

    fun setMapToolbarEnabled(enabled: Boolean) {
        mapToolbarEnabled = enabled
    }
}

class Projection internal constructor(val visibleRegion: VisibleRegion) {
    internal constructor(bounds: LatLngBounds) : this(VisibleRegion(bounds))
}

class CameraUpdate internal constructor(internal val apply: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate { CameraPosition(latLng, it.zoom) }

    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition) = CameraUpdate { cameraPosition }
}
