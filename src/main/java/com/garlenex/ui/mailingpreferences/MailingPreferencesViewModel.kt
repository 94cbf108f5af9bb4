package com.garlenex.ui.mailingpreferences

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.garlenex.helper.FirebaseHelper
import com.garlenex.model.exception.NoNotificationPreferencesException
import com.garlenex.model.rest.bean.MailingList
import com.garlenex.notification.NotificationHelper
import com.garlenex.presenter.AccountPresenter
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.util.logError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

class MailingPreferencesViewModel(repository: Repository): GoldstarViewModel() {

	var subscriptions : List<MailingList> = listOf()

	sealed class Result {
		class Success(val subscriptions: List<MailingList>): Result()
		class Error(error: Throwable): Result()
	}

	val accountPresenter = AccountPresenter(repository)

	/**
	 * Fetches once, when first observed. The result is kept for the ViewModel's life and replayed
	 * to new observers.
	 */
	val results: LiveData<Result> = liveData {
		try {
			subscriptions = accountPresenter.getEmailPreferences()
			emit(Result.Success(subscriptions))
		} catch (e: Throwable) {
			logError("Error getting mailing subscriptions", e)
			emit(Result.Error(e))
		}
	}

	fun updateEmailPreferences() {
		// Nothing is sent before the lists have loaded.
		if(subscriptions.isNotEmpty()) {
			viewModelScope.launch {
				try {
					accountPresenter.updateEmailPreferences(subscriptions)
				} catch (e: Throwable) {
					// A failed update is only logged, and the switch keeps its new state.
					logError("Error updating mailing subscriptions", e)
				}
			}
		}
	}

	// Older screen (MailingPreferencesActivity): the e-mail lists and both push choices as one
	// MailingPreferencesState, which the screen edits in place and stopUpdates sends
	private val state = MutableLiveData<MailingPreferencesState>()
	private var restApi: Repository? = null
	private var pushNotificationsManager: NotificationHelper? = null
	private var loadJob: Job? = null

	/**
	 * Sets where refresh reads the state and stopUpdates sends it; loads nothing by itself.
	 */
	fun load(restApi: Repository, pushNotificationsManager: NotificationHelper) {
		this.restApi = restApi
		this.pushNotificationsManager = pushNotificationsManager
	}

	fun stateLiveData(): LiveData<MailingPreferencesState> = state

	/**
	 * True until a state without an error is held.
	 */
	fun needsRefresh() = state.value?.error != null || state.value == null

	/**
	 * Reads the mailing lists and this device's push choices. A device with no notification
	 * registration yet (the server answers 404) shows both choices off, flagged as not registered;
	 * any other failure gives a state holding only the error.
	 */
	fun refresh() {
		val api = restApi ?: return
		loadJob?.cancel()
		loadJob = viewModelScope.launch {
			state.value = try {
				val lists = api.getEmailPreferences()?.mailingLists ?: listOf()
				val push = try {
					api.getNotificationPrefs(FirebaseHelper.CloudMessaging.getFcmToken())
				} catch (e: NoNotificationPreferencesException) {
					null
				}
				MailingPreferencesState(lists, push?.lifecyclePreference == true,
						push?.promotionalPreference == true, push == null)
			} catch (e: CancellationException) {
				throw e
			} catch (e: Throwable) {
				logError("Error getting mailing subscriptions", e)
				MailingPreferencesState(error = e)
			}
		}
	}

	/**
	 * Sends the choices the screen made: the push choices through the push manager (which sends
	 * nothing when they did not change) and the mailing lists, once loaded. A failed send is only
	 * logged.
	 */
	fun stopUpdates() {
		val current = state.value?.takeIf { it.error == null } ?: return
		pushNotificationsManager?.setPushNotificationsEnabled(current.lifecycleNotificationsEnabled,
				current.promotionalNotificationsEnabled, false)
		val api = restApi ?: return
		if (current.emailSubscriptions.isNotEmpty()) {
			viewModelScope.launch(NonCancellable) {
				try {
					api.updateEmailPreferences(current.emailSubscriptions)
				} catch (e: Throwable) {
					logError("Error updating mailing subscriptions", e)
				}
			}
		}
	}

	/**
	 * Cancels a load still running, so it no longer posts to the stopped screen.
	 */
	fun clearSubscriptions() {
		loadJob?.cancel()
		loadJob = null
	}
}
