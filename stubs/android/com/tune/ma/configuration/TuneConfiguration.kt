// Stand-in for local runs and tests, not the vendor's SDK: Tune's configuration (see ../../Tune.kt).
package com.tune.ma.configuration

class TuneConfiguration {
    fun setShouldAutoCollectDeviceLocation(autoCollect: Boolean) {}

    fun setDebugLoggingOn(debugLoggingOn: Boolean) {}

    fun setDebugMode(debugMode: Boolean) {}
}
