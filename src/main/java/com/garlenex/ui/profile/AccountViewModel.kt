/*
 * Holds the account screen's state: the user comes straight from the presenter's LiveData, while
 * error, unauthorized and the two push preference flags are set here. refreshData starts two
 * independent coroutines in viewModelScope, one refreshing the account and one loading
 * preferences, and does nothing when not signed in. updatePreferences sets the flags locally and
 * then hands them to the presenter.
 */
package com.garlenex.ui.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.model.exception.UserUnauthorizedException
import com.garlenex.model.rest.bean.User
import com.garlenex.presenter.AccountPresenter
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.ui.NonNullMutableLiveData
import com.garlenex.util.logError
import kotlinx.coroutines.launch

class AccountViewModel(repository: Repository) : GoldstarViewModel() {
  val presenter = AccountPresenter(repository)

  val user: LiveData<User> = presenter.accountLiveData

  val error = MutableLiveData<Throwable>()

  val lifecyclePreference = NonNullMutableLiveData(false)

  val promotionalPreference = NonNullMutableLiveData(false)

  val unauthorized = MutableLiveData<Boolean>()

  fun refreshData() {
    if (presenter.isSignedIn()) {
      viewModelScope.launch {
        try {
          presenter.refreshAccount()
        } catch (e: Throwable) {
          logError("Error refreshing account", e)
          // Unauthorized failures are flagged on their own; other failures reach error only when
          // there is no current user, so a failed refresh over a known user is just logged.
          if (e is UserUnauthorizedException) {
            unauthorized.value = true
          } else if (presenter.getCurrentUser() == null) {
            error.value = e
          }
        }
      }

      // Runs alongside the account refresh; a failure leaves the previous preference values in
      // place.
      viewModelScope.launch {
        try {
          val response = presenter.getPushNotificationPreferences()
          // A null response or null field counts as false, e.g. a null response sets both
          // preferences to false.
          lifecyclePreference.value = response?.lifecyclePreference == true
          promotionalPreference.value = response?.promotionalPreference == true
        } catch (e: Throwable) {
          // Errors are ignored
        }
      }
    }
  }

  fun updatePreferences(lifecycle: Boolean, promotional: Boolean) {
    // Set before the presenter call, so observers see the new choice at once.
    lifecyclePreference.value = lifecycle
    promotionalPreference.value = promotional

    presenter.setPushNotifications(lifecycle, promotional)
  }
}
