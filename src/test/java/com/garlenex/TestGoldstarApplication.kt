package com.garlenex

import com.garlenex.testing.TestServer

/**
 * Robolectric starts this in place of the manifest's GoldstarApplication (its name with "Test" in
 * front): the app's LOCAL setting points at the replacement server before the app's own startup
 * runs, as a device would be set up before the app is opened.
 */
class TestGoldstarApplication : GoldstarApplication() {
    override fun onCreate() {
        TestServer.pointAppAt(this)
        super.onCreate()
    }
}
