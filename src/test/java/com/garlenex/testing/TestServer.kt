package com.garlenex.testing

import android.content.Context
import android.provider.Settings
import com.garlenex.api.ApiPreferences
import com.garlenex.api.GoldstarApi
import com.garlenex.model.GoldstarEnvironment
import kotlinx.coroutines.runBlocking
import stubserver.StubServer

/**
 * The replacement server, started once for the test JVM, and the app's LOCAL setting pointed at
 * it (127.0.0.1 and the server's port).
 */
object TestServer {
    val server: StubServer by lazy { StubServer.start(0) }

    /** The OAuth client that the server accepts (stubs/config/remote-config.json). */
    const val clientId = "local-android-client"
    const val clientSecret = "local-android-secret-7f3c9a"

    /**
     * Sets the server as the app's LOCAL server. When the API already runs (an app that started
     * before the test), its links are reloaded, as a server change in the app does.
     */
    fun pointAppAt(context: Context) {
        // a device id, as a device has one (the API sends it as a header)
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "test-device")
        ApiPreferences.getInstance(context).apply {
            environment = GoldstarEnvironment.LOCAL
            serverAddress = "127.0.0.1:${server.port()}"
        }
        GoldstarApi.getInstance()?.let { runBlocking { it.refreshLinks() } }
    }

    /** Signs a seeded user in the way the app's sign-in screen does (LoginHelper.loginWithEmail). */
    fun signIn(email: String = "ada@example.com", password: String = "tickets123") {
        runBlocking { com.garlenex.helper.LoginHelper.loginWithEmail(email, password) }
    }
}
