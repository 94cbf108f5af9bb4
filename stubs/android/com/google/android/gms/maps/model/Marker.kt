// Stand-in for local runs and tests, not the vendor's SDK: Play services Maps markers, their icons
// and the map style as this app calls them. Icons keep the bitmap or hue they are given.
package com.google.android.gms.maps.model

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.RawRes

class MarkerOptions {
    internal var position: LatLng? = null
    internal var title: String? = null
    internal var icon: BitmapDescriptor? = null

    fun position(latLng: LatLng) = apply { position = latLng }

    fun title(title: String?) = apply { this.title = title }

    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
}

class Marker internal constructor(options: MarkerOptions) {
    /** Unique among the markers made in this process, as the SDK's marker ids are. */
    val id: String = "m" + nextId++
    val position: LatLng? = options.position
    val title: String? = options.title
    private var currentIcon: BitmapDescriptor? = options.icon
    val icon: BitmapDescriptor? get() = currentIcon
    var tag: Any? = null

    fun setIcon(icon: BitmapDescriptor?) {
        currentIcon = icon
    }

    private companion object {
        var nextId = 0
    }
}

class BitmapDescriptor internal constructor(val bitmap: Bitmap?, val hue: Float?)

object BitmapDescriptorFactory {
    const val HUE_AZURE = 210f

    @JvmStatic
    fun fromBitmap(bitmap: Bitmap?) = BitmapDescriptor(bitmap, null)

    @JvmStatic
    fun defaultMarker(hue: Float) = BitmapDescriptor(null, hue)
}

class MapStyleOptions(val json: String) {
    companion object {
        /** Reads the style JSON from the raw resource; a missing resource throws as in the SDK. */
        @JvmStatic
        fun loadRawResourceStyle(context: Context, @RawRes resourceId: Int) =
            MapStyleOptions(context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}
