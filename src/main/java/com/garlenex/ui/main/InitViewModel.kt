/*
 * Runs app startup: it checks the installed version against a remote minimum, asks for coarse
 * location, then loads data along one of two paths. A logged-out user has the stored user cleared
 * and a territory saved, then a Smart Lock credential request that may lead into email login. A
 * logged-in user has links, user data, territory and notification preferences refreshed. The UI
 * hears the results through LiveData: loaded turns true when startup ends, error and
 * smartLockError carry failures, and appNeedsUpdate carries the version verdict.
 */
package com.garlenex.ui.main

import android.app.Application
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.analytics.Analytics
import com.garlenex.helper.FirebaseHelper
import com.garlenex.helper.LoginHelper
import com.garlenex.helper.PlayServices
import com.garlenex.helper.SiftHelper
import com.garlenex.model.exception.UserUnauthorizedException
import com.garlenex.notification.NotificationHelper
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.ui.NonNullMutableLiveData
import com.garlenex.ui.profile.AccountUtil
import com.garlenex.util.ignoreValues
import com.garlenex.util.isCoarseLocationGrantedForFragment
import com.garlenex.util.askForCoarseLocationPermission
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import com.google.android.gms.common.api.ResolvableApiException
import kotlinx.coroutines.launch

class InitViewModel(app: Application, private val repository: Repository, analytics: Analytics) :
    GoldstarAppViewModel(app) {
  /**
   * Set on the first checkPermissionsAndLoad call and never cleared, so canRequestPermissions
   * returns true only before that call.
   */
  private var permissionsRequested = false

  val loading = NonNullMutableLiveData(false)
  val loaded = NonNullMutableLiveData(false)
  val appNeedsUpdate = MutableLiveData<Boolean>()
  val error = MutableLiveData<Throwable>()
  val smartLockError = MutableLiveData<SmartLockError>()

  /**
   * Territories are fetched on every call, but a territory is picked and saved only when there is
   * no current user. A failed location lookup gives coordinates 0.0,0.0, and a failed territory
   * lookup falls back to the profile territory.
   */
  private suspend fun saveCurrentTerritory() =
      runWithContext {
        repository.getTerritories()
        if (!repository.hasCurrentUser) {
          val location = try {
            PlayServices.Location.getLastLocation(getApplication())
          } catch (e: Exception) {
            logError("Error getting geo location", e)
            null
          }
          val latitude = location?.latitude ?: 0.0
          val longitude = location?.longitude ?: 0.0

          val territory = try {
            repository.getTerritoryAtCurrentLocation(latitude, longitude)
          } catch (e: Exception) {
            logError("Error getting current territory from Goldstar with location", e)
            repository.getProfileTerritory()
          }
          repository.saveTerritory(territory)
          ignoreValues("Using territory at $latitude,$longitude: ${repository.getCurrentTerritory()?.name}")
        }
      }

  /**
   * Remote config is fetched before its values are read. For example, minVersion 120 against
   * version code 118 posts true. A device whose SDK is below supportedVersion always gets false,
   * and any thrown error also posts false.
   */
  fun checkIfAppNeedsUpdate() {
    viewModelScope.launch {
      try {
        FirebaseHelper.RemoteConfig.fetchValuesAsync()
        appNeedsUpdate.setValue(
            if (Build.VERSION.SDK_INT < FirebaseHelper.RemoteConfig.supportedVersion) {
              false
            } else {
              val application = getApplication<Application>()
              application.packageManager.getPackageInfo(application.packageName, 0).run {
                FirebaseHelper.RemoteConfig.minVersion > PackageInfoCompat.getLongVersionCode(this)
              }
            })
      } catch (t: Throwable) {
        logError("Error checking if app needs update", t)
        appNeedsUpdate.setValue(false)
      }
    }
  }

  /**
   * Data loads at once only if permission is already granted; otherwise the permission is
   * requested and nothing is loaded here.
   */
  fun checkPermissionsAndLoad(fragment: Fragment) {
    permissionsRequested = true
    if (fragment.isCoarseLocationGrantedForFragment()) {
      loadData()
    } else {
      fragment.askForCoarseLocationPermission()
    }
  }

  fun loadData() {
    if (!repository.isLoggedIn) {
      viewModelScope.launch {
        try {
          repository.clearUser()
          saveCurrentTerritory()
          loginWithSmartLock()
        } catch (t: Throwable) {
          // A failure on the logged-out path goes to error only, and loaded is not set.
          error.setValue(t)
        }
      }

      // Set synchronously after the coroutine is launched, so it turns true before that work
      // finishes; the logged-in branch never sets it.
      loading.setValue(true)
    } else {
      viewModelScope.launch {
        try {
          repository.getHalLinks()
          repository.loadUserData()
          saveCurrentTerritory()
          NotificationHelper.syncNotificationPreferences()
        } catch (e: UserUnauthorizedException) {
          logError("User session expired")
          AccountUtil.logout {
            viewModelScope.launch {
              try {
                saveCurrentTerritory()
              } finally {
                loaded.setValue(true)
              }
            }
          }
          return@launch
        } catch (t: Throwable) {
          // Other errors are only logged, and loaded still turns true below.
          logError("Error loading initial data silently", t)
        }

        loaded.setValue(true)
      }
    }
  }

  fun login(email: String?, password: String?) {
    viewModelScope.launch {
      try {
        // Both a successful and a failed login end with loaded true. A failure also posts Failure,
        // and errors from the config refresh are swallowed.
        LoginHelper.loginWithEmail(email, password)

        // after the user is logged in, record the user in Sift
        repository.getUser()?.let { SiftHelper.recordLogin(it.id.toString()) }

        try {
          FirebaseHelper.RemoteConfig.fetchValuesAsync()
        } catch (t: Throwable) {
          // ignore errors here
        }

        loaded.setValue(true)
      } catch (t: Throwable) {
        logError("Error logging in using smart lock", t)
        smartLockError.setValue(SmartLockError.Failure(t))

        loaded.setValue(true)
      }
    }
  }

  private fun loginWithSmartLock() {
    viewModelScope.launch {
      try {
        // A ResolvableApiException posts ResolvableError and leaves loaded unset. Any other
        // failure, or a blank email or password, sets loaded true. The call to login starts its
        // own coroutine.
        val credential = PlayServices.Credentials.requestUserCredentials(getApplication())?.credential
        val email = credential?.id
        val password = credential?.password
        if (email.isNotNullOrBlank() && password.isNotNullOrBlank()) {
          login(email, password)
        } else {
          logError("Smart Lock email and/or password is null or blank. Opening app...")

          loaded.setValue(true)
        }
      } catch (e: ResolvableApiException) {
        smartLockError.setValue(SmartLockError.ResolvableError(e))
      } catch (t: Throwable) {
        logError("Failed resolving SmartLock credentials", t)
        smartLockError.setValue(SmartLockError.Failure(t))

        loaded.setValue(true)
      }
    }
  }

  sealed class SmartLockError {
    class ResolvableError(val error: ResolvableApiException) : SmartLockError()
    class Failure(error: Throwable) : SmartLockError()
  }

  override fun canRequestPermissions() = !permissionsRequested
}
