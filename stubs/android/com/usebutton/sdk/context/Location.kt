// Stand-in for local runs and tests, not the vendor's SDK: a place handed to the Button SDK (see
// ../Button.kt).
package com.usebutton.sdk.context

class Location(name: String?, latitude: Double, longitude: Double) {
    constructor(location: android.location.Location) : this(null, location.latitude, location.longitude)
}
