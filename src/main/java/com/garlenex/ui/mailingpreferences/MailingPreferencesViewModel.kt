package com.garlenex.ui.mailingpreferences

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.garlenex.model.rest.bean.MailingList
import com.garlenex.presenter.AccountPresenter
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.util.logError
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
}
