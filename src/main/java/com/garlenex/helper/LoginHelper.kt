/*
 * Runs the email account flows through the app repository, each inside runWithContext. Login first
 * fetches OAuth client credentials from remote config, then logs in and syncs notification
 * preferences. Sign-up calls login afterwards, so a new account ends up signed in with preferences
 * synced.
 */
package com.garlenex.helper

import android.graphics.Bitmap
import com.garlenex.app
import com.garlenex.notification.NotificationHelper
import com.garlenex.repository
import com.garlenex.util.BitmapUtil
import com.garlenex.util.runWithContext

object LoginHelper {
    private val repository get() = app.repository

    suspend fun forgotPassword(email: String?) = runWithContext {
        repository.sendResetPasswordEmail(email)
    }

    suspend fun loginWithEmail(email: String?, password: String?) {
        runWithContext {
            // The production flag picks which client credential pair is fetched.
            val (clientId, clientSecret) = FirebaseHelper.RemoteConfig.getOauthCredentials(
                repository.isProduction
            )
            repository.loginViaEmail(email, password, clientId, clientSecret)
            NotificationHelper.syncNotificationPreferences()
        }
    }

    suspend fun signupWithEmail(email: String?, password: String?, displayName: String?) {
        runWithContext {
            repository.signUpViaEmail(email, password, displayName)
            // Login runs only after sign-up returns without throwing.
            loginWithEmail(email, password)
        }
    }

    suspend fun saveNewAccountInfo(bitmap: Bitmap?, displayName: String) {
        runWithContext {
            // No photo is uploaded when the bitmap or the saved temp file is null; the display
            // name is saved either way.
            bitmap?.let {
                BitmapUtil.saveBitmapToTempFile(app, it)
            }?.let {
                repository.updateProfilePhoto(it)
            }

            repository.updateAccountInfo(displayName)
        }
    }
}
