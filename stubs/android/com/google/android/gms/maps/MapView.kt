// Stand-in for local runs and tests, not the vendor's SDK: Play services Maps as this app calls it.
// The view holds one map with the markers and camera it is given and draws no tiles; getMapAsync
// hands that map over on the main thread.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap?)
}

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val map = GoogleMap(this)

    init {
        isClickable = true
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    /** Takes back the camera that onSaveInstanceState wrote, if the bundle holds one. */
    fun onCreate(savedInstanceState: Bundle?) {
        val state = savedInstanceState ?: return
        if (state.containsKey(KEY_LATITUDE)) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(
                LatLng(state.getDouble(KEY_LATITUDE), state.getDouble(KEY_LONGITUDE)),
                state.getFloat(KEY_ZOOM))))
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        val camera = map.cameraPosition
        outState.putDouble(KEY_LATITUDE, camera.target.latitude)
        outState.putDouble(KEY_LONGITUDE, camera.target.longitude)
        outState.putFloat(KEY_ZOOM, camera.zoom)
    }

    fun onResume() {}

    fun onPause() {}

    fun onLowMemory() {}

    fun onDestroy() {}

    /** A tap on the map reaches the map-click listener at the camera's target. */
    override fun performClick(): Boolean {
        super.performClick()
        map.click(map.cameraPosition.target)
        return true
    }

    private companion object {
        const val KEY_LATITUDE = "map_camera_latitude"
        const val KEY_LONGITUDE = "map_camera_longitude"
        const val KEY_ZOOM = "map_camera_zoom"
    }
}
