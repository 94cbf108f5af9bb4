// Stand-in for local runs and tests, not the vendor's SDK: the Play services Maps value types as
// this app calls them.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

data class LatLngBounds(val southwest: LatLng, val northeast: LatLng)

class VisibleRegion internal constructor(val latLngBounds: LatLngBounds)

data class CameraPosition(val target: LatLng, val zoom: Float)
