// Stand-in for local runs and tests, not the vendor's SDK: Firebase Remote Config as this app calls
// it. A fetch reads the classpath resource /remote-config.json (stubs/config/remote-config.json, a
// flat object of key -> string) and activates it over the defaults.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.io.FileNotFoundException

class FirebaseRemoteConfig private constructor() {

    @Volatile
    private var defaults: Map<String, String> = emptyMap()

    @Volatile
    private var activated: Map<String, String> = emptyMap()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> =
        Tasks.forResult(null)

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        this.defaults = defaults.mapValues { (_, value) -> value.toString() }
        return Tasks.forResult(null)
    }

    /**
     * True when the fetched values differ from the ones active before; a missing or unreadable
     * config file fails the task.
     */
    fun fetchAndActivate(): Task<Boolean> = try {
        val fetched = readConfig()
        val changed = fetched != activated
        activated = fetched
        Tasks.forResult(changed)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    fun getString(key: String): String = activated[key] ?: defaults[key] ?: ""

    fun getBoolean(key: String): Boolean = getString(key).equals("true", ignoreCase = true)

    fun getLong(key: String): Long = getString(key).toLongOrNull() ?: 0L

    val all: Map<String, FirebaseRemoteConfigValue>
        get() = (defaults + activated).mapValues { (_, value) -> FirebaseRemoteConfigValue { value } }

    companion object {
        private const val CONFIG_RESOURCE = "/remote-config.json"

        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance

        private fun readConfig(): Map<String, String> {
            val text = FirebaseRemoteConfig::class.java.getResourceAsStream(CONFIG_RESOURCE)
                ?.bufferedReader()?.use { it.readText() }
                ?: throw FileNotFoundException("$CONFIG_RESOURCE is not on the classpath")
            val json = JSONObject(text)
            return json.keys().asSequence().associateWith { json.getString(it) }
        }
    }
}

fun interface FirebaseRemoteConfigValue {
    fun asString(): String
}

/**
 * A local fetch has no server to spare, so the settings are accepted and change nothing.
 */
class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        fun setMinimumFetchIntervalInSeconds(duration: Long): Builder = this

        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings()
    }
}
