/*
 * Holds the edit-profile form state and sends changes through AccountPresenter, reporting progress
 * on LiveData. Fields are seeded once from the current user in init, edited by the screen and
 * checked by validate(). updateProfilePhoto() uploads a newly chosen photo before chaining into
 * updateAccountInfo(), which moves viewState from Loading to Success or Error. Email confirmation
 * by token reports on emailChangeResult, with errorMessage holding the failure text.
 */
package com.garlenex.ui.profile

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.garlenex.model.rest.bean.User
import com.garlenex.presenter.AccountPresenter
import com.garlenex.repository
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.util.EmailValidator
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class EditProfileViewModel(app: Application, repository: Repository) : GoldstarAppViewModel(app) {

    val accountPresenter = AccountPresenter(repository)

    /**
     * Runs the lookup when first observed and emits a single value, so later changes to the user
     * are not pushed here.
     */
    val account: LiveData<User?> = liveData {
        emit(accountPresenter.getCurrentUser())
    }

    val viewState = MutableLiveData<ViewState>()
    val photoUploadResult = MutableLiveData<PhotoUploadResult>()
    val emailChangeResult = MutableLiveData<Boolean>()

    var errorMessage: String = ""

    /**
     * These getters trim on read, so " x " is returned as "x". The password fields below keep
     * their spaces.
     */
    var name: String? = null
        get() = field?.trim()
    var email: String? = null
        get() = field?.trim()

    var postalCode1: String? = null
        get() = field?.trim()
    var postalCode2: String? = null
        get() = field?.trim()
    var postalCode3: String? = null
        get() = field?.trim()

    var password: String? = null
    var confirmPassword: String? = null

    var photoUri: Uri? = null
        set(value) {
            // A different photo has to be uploaded again
            if (value != field) {
                photoUploaded = false
            }
            field = value
        }

    /**
     * This is set true only after a successful upload, so a retry after an account-info failure
     * skips uploading the same photo again.
     */
    var photoUploaded = false

    init {
        // Missing postal codes become null through getOrNull; a list with one code leaves
        // postalCode2 and postalCode3 null. With no current user, every field stays null.
        accountPresenter.getCurrentUser()?.let { user ->
            name = user.name
            email = user.email
            postalCode1 = user.postalCodes?.getOrNull(0)
            postalCode2 = user.postalCodes?.getOrNull(1)
            postalCode3 = user.postalCodes?.getOrNull(2)
        }
    }

    fun updateAccountInfo() {
        // Loading is set before the coroutine starts, so observers see it at once.
        viewState.value = ViewState.Loading()

        viewModelScope.launch {
            try {
                accountPresenter.updateAccountInfo(name,
                                                   postalCode1,
                                                   postalCode2,
                                                   postalCode3,
                                                   email,
                                                   password)
                viewState.value = ViewState.Success()
            } catch (t: Throwable) {
                logError("Error updating account info", t)
                viewState.value = ViewState.Error(t)
            }
        }
    }

    fun updateProfilePhoto() {
        if (!photoUploaded && photoUri != null) {
            viewState.value = ViewState.Loading()

            viewModelScope.launch {
                try {
                    // The upload finishes before updateAccountInfo runs, and that call reports the
                    // final viewState.
                    accountPresenter.updateProfilePhoto(getApplication(), photoUri!!)
                    photoUploaded = true
                    updateAccountInfo()
                } catch (t: Throwable) {
                    logError("Error updating photo", t)
                    // On failure the result goes to photoUploadResult, viewState stays Loading and
                    // the account update is skipped.
                    photoUploadResult.value = PhotoUploadResult.Error(t)
                }
            }
        } else {
            updateAccountInfo()
        }
    }

    /**
     * Returns null rather than an empty list when everything passes. The confirmation is compared
     * only for a non-blank password, so "abc" with "abd" adds PASSWORDS_DO_NOT_MATCH.
     */
    fun validate(): List<ValidationError>? {
        val validationErrors = mutableListOf<ValidationError>()
        if (!EmailValidator.isValid(email)) {
            validationErrors.add(ValidationError.INVALID_EMAIL)
        }

        if (password.isNotNullOrBlank()) {
            if (confirmPassword != password) {
                validationErrors.add(ValidationError.PASSWORDS_DO_NOT_MATCH)
            }
        }

        return if (validationErrors.isNotEmpty()) {
            validationErrors
        } else {
            null
        }
    }

    fun confirmEmailChange(token: String) {
        viewModelScope.launch {
            try {
                repository.confirmEmail(token)
                repository.refreshUser()
                emailChangeResult.postValue(true)
            } catch (t: Throwable) {
                // Cancellation, such as when viewModelScope is cancelled, is dropped without
                // posting any result.
                if (t !is CancellationException)  {
                    logError("Error updating Email", t)
                    errorMessage = t.localizedMessage ?: ""
                    emailChangeResult.postValue(false)
                }
            }
        }
    }

    sealed class ViewState {
        class Loading : ViewState()
        class Success : ViewState()
        class Error(val error: Throwable) : ViewState()
    }

    sealed class PhotoUploadResult {
        class Success : PhotoUploadResult()
        class Error(val error: Throwable) : PhotoUploadResult()
    }

    enum class ValidationError {
        INVALID_EMAIL, PASSWORDS_DO_NOT_MATCH
    }
}
