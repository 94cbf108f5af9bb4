/*
 * Wraps Google Play Services location and Smart Lock credential calls so that each one first
 * checks isAvailable and then either skips the call or uses a different route.
 * Location.getLastLocation asks the fused location provider first and falls back to the platform
 * LocationManager when that yields nothing. The suspend credential functions build a request, pass
 * it to a Credentials client and await the returned Task. disableAutoSignIn launches its Task on a
 * new MainScope and returns at once. requestHint starts a picker whose result arrives later in the
 * activity.
 */
package com.garlenex.helper

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import com.garlenex.app
import com.garlenex.util.ignoreValues
import com.garlenex.util.isCoarseLocationGranted
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * A convenient wrapper that checks if Play Services is installed before using any of the Play Services APIs.
 */
object PlayServices {
    /**
     * Any result code other than SUCCESS counts as unavailable, and getErrorString turns it into
     * readable text for the log. The check runs again on every call and its result is not cached,
     * so each caller's Play Services branch is decided fresh.
     */
    fun isAvailable(): Boolean {
        val ga = GoogleApiAvailability.getInstance()
        val resultCode = ga.isGooglePlayServicesAvailable(app)
        if (resultCode != ConnectionResult.SUCCESS) {
            logError(PlayServices, "Google Play Services version: ${ga.getErrorString(resultCode)}")
            return false
        }

        return true
    }

    /** Google APIs we care about. */

    object Location {
        /** Gets last location either by Play Services or native Android location APIs. Requires coarse location permission. */
        suspend fun getLastLocation(context: Context?): android.location.Location? {
            return runWithContext(this) {
                // Both lookup paths need a context, so a null context gives null before any API is
                // touched.
                if (context == null) {
                    return@runWithContext null
                }

                var location: android.location.Location? = null

                // The fused provider is used only when Play Services is available and coarse
                // permission is held. If either check fails, location stays null and the native
                // fallback below runs.
                if (isAvailable() && context.isCoarseLocationGranted()) {
                    val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

                    ignoreValues(this, "Getting last location using Play Services LocationServices.FusedLocationProvider")

                    try {
                        // Location availability just means if location is enabled on the device.
                        val locationAvailability = fusedLocationProviderClient.locationAvailability.await()
                        ignoreValues(this, "Location is available: ${locationAvailability?.isLocationAvailable}")

                        // lastLocation can complete with null when no fix is cached. That null
                        // also sends control to the LocationManager fallback.
                        location = fusedLocationProviderClient.lastLocation.await()
                    } catch (e: SecurityException) {
                        logError(this, "Did not have permission to get location from Play Services", e)
                    } catch (e: Exception) {
                        logError(this, "Unable to get last location from Play Services", e)
                    }
                }

                // Could not get location from Play Services (permission error or something like that).
                // Fallback to native Android location APIs.
                if (location == null) {
                    // Reached when Play Services is missing, permission is absent, an exception
                    // was caught above, or the fused provider returned null.
                    ignoreValues(this, "Getting last known location using built-in LocationManager APIs")

                    val locationManager = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                    // Passing true lists only enabled providers. Only the first one in that list
                    // is asked for its last known location.
                    val providers = locationManager.getProviders(true)
                    val provider = providers.firstOrNull()

                    if (provider != null) {
                        try {
                            // getLastKnownLocation throws SecurityException without permission; it
                            // is caught here, so location stays null.
                            location = locationManager.getLastKnownLocation(provider)
                        } catch (e: SecurityException) {
                            logError(this, "Again, user did not grant location permission. This error shouldn't be happening", e)
                        }
                    } else {
                        logError(this, "Native LocationManager returned zero enabled location providers")
                    }
                }

                ignoreValues(this, "Location: $location")
                return@runWithContext location
            }
        }
    }

    object Credentials {
        // Older sign-up screen (SignupFragment)
        /** Shows Smart Lock's picker of the device's e-mail addresses; the picked one comes back to [activity] under [requestCode]. */
        fun requestHint(activity: Activity?, requestCode: Int) {
            // When Play Services is missing or the activity is null, nothing is started, so the
            // activity never receives a result for requestCode.
            if (isAvailable() && activity != null) {
                val hintRequest = HintRequest.Builder().setEmailAddressIdentifierSupported(true).build()
                val intent = com.google.android.gms.auth.api.credentials.Credentials.getClient(activity).getHintPickerIntent(hintRequest)
                try {
                    // A null fill-in intent and zero flags launch the sender unchanged. The picked
                    // address is delivered to the activity's result callback with requestCode.
                    activity.startIntentSenderForResult(intent.intentSender, requestCode, null, 0, 0, 0)
                } catch (e: IntentSender.SendIntentException) {
                    logError(this, "Error showing the e-mail hint picker", e)
                }
            }
        }

        /** Disables the "auto select on later sign in" check for saved credentials. */
        fun disableAutoSignIn() {
            if (isAvailable()) {
                ignoreValues(this, "Disabling auto sign-in using Auth.CredentialsApi")

                // The function returns before the Task finishes. Any Throwable from await,
                // including cancellation, is only logged.
                MainScope().launch {
                    try {
                        com.google.android.gms.auth.api.credentials.Credentials.getClient(app)
                                .disableAutoSignIn()
                                .await()
                    } catch (e: Throwable) {
                        logError(this, "Error disabling Smart Lock", e)
                    }
                }
            }
        }

        /** Look for user account credentials in Smart Lock. */
        suspend fun requestUserCredentials(context: Context?): CredentialRequestResponse? {
            return runWithContext(this) {
                // Returns null when Play Services is missing or the context is null. If the Task
                // fails, await rethrows its exception rather than returning null.
                if (isAvailable() && context != null) {
                    ignoreValues(this, "Requesting user credentials using Auth.CredentialsApi")

                    val credentialRequest = CredentialRequest.Builder()
                            .setPasswordLoginSupported(true)
                            .build()

                    com.google.android.gms.auth.api.credentials.Credentials.getClient(context)
                            .request(credentialRequest)
                            .await()
                } else {
                    null
                }
            }
        }

        /** Saves the credential in Smart Lock. */
        suspend fun saveUserCredentials(context: Context?, email: String?, password: String?): Void? {
            return runWithContext(this) {
                // Here missing Play Services throws NoPlayServicesException, while a null context
                // still gives null.
                if (isAvailable()) {
                    if (context != null) {
                        ignoreValues(this, "Saving user credentials using Auth.CredentialsApi")

                        // A null email becomes an empty identifier. forceEnableSaveDialog asks the
                        // client to show its save prompt for this request.
                        val credential = Credential.Builder(email.orEmpty())
                                .setPassword(password)
                                .build()

                        com.google.android.gms.auth.api.credentials.Credentials.getClient(context,
                                CredentialsOptions.Builder().forceEnableSaveDialog().build())
                                .save(credential)
                                .await()
                    } else {
                        null
                    }
                } else {
                    throw NoPlayServicesException()
                }
            }
        }
    }
}
