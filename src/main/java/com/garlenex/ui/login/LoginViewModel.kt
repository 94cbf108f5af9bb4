package com.garlenex.ui.login

import android.app.Application
import androidx.core.util.PatternsCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.preferences
import com.garlenex.analytics.LogEvent
import com.garlenex.analytics.SegmentHelper
import com.garlenex.helper.FirebaseHelper
import com.garlenex.helper.LoginHelper
import com.garlenex.helper.PlayServices
import com.garlenex.helper.SiftHelper
import com.garlenex.helper.findResolvableApiException
import com.garlenex.model.rest.bean.PostalCode
import com.garlenex.notification.NotificationHelper
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.ui.NonNullMutableLiveData
import com.garlenex.ui.login.LoginViewModel.LoginResult.*
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import com.google.android.gms.common.api.ResolvableApiException
import kotlinx.coroutines.launch

class LoginViewModel(
    app: Application,
    private val repository: Repository
) : GoldstarAppViewModel(app) {

    val loading = NonNullMutableLiveData(false)
    val passwordResetResult = MutableLiveData<Result<Any>>()
    val loginResult = MutableLiveData<LoginResult>()

    /**
     * These are set by the UI, by checkLoginType and by getSmartLockCredentials, and are read
     * later by the login, reset and sign-up calls.
     */
    var email: String? = null
    var password: String? = null
    var postalCode: PostalCode? = null
    var loginType: LoginType? = null

    enum class LoginType {
        SIGNUP,
        EXISTING_EMAIL,
        MAGIC_LINK
    }

    /**
     * One LiveData carries every outcome of the login screen, so each type marks which flow
     * produced it.
     */
    sealed class LoginResult {
        class LoginMethodCheckSuccess(val loginType: LoginType) : LoginResult()
        class LoginMethodCheckError(val error: Throwable) : LoginResult()

        class LoginSuccess(remember: Boolean, val smartLockSaved: Boolean) : LoginResult()
        class LoginError(val error: Throwable) : LoginResult()

        class MagicLinkEmailSentSuccess(val noHolds: Boolean) : LoginResult()
        class MagicLinkEmailError(val error: Throwable) : LoginResult()

        class SmartLockGetAccountError(val error: ResolvableApiException) : LoginResult()
        class SmartLockSaveError(val error: ResolvableApiException) : LoginResult()

        class SignUpError(val error: Throwable) : LoginResult()

        class ResetPasswordSuccess : LoginResult()
        class ResetPasswordError(val error: Throwable) : LoginResult()

        class MagicLinkLoginSuccess() : LoginResult()
        class MagicLinkLoginError(val error: Throwable) : LoginResult()
    }

    fun checkLoginType(email: String?, holdOffers: Map<Int, Int>, holdCode: String?) {
        viewModelScope.launch {
            loading.value = true
            this@LoginViewModel.email = email
            try {
                // A null response, or any method other than "password" or "magic_link", is treated
                // as a new account and leads to SIGNUP.
                loginType = when (repository.checkLoginMethod(email)?.loginMethod) {
                    "password" -> LoginType.EXISTING_EMAIL
                    "magic_link" -> LoginType.MAGIC_LINK
                    else -> LoginType.SIGNUP
                }
                // This is posted before any magic link request. A later MagicLinkEmailSentSuccess
                // or MagicLinkEmailError replaces it in loginResult.
                loginResult.value = LoginMethodCheckSuccess(checkNotNull(loginType))
                if (loginType == LoginType.MAGIC_LINK) {
                    // The plain link is used only when there are no offers and no hold code at
                    // all; an empty holdCode string still takes the hold path.
                    if (holdOffers.isEmpty() && holdCode == null) {
                        createMagicLink(true)
                    } else {
                        createMagicLinkWithHold(true, holdOffers, holdCode)
                    }
                }
            } catch (error: Throwable) {
                logError("Error checking login method", error)
                loginResult.value = LoginMethodCheckError(error)
            } finally {
                loading.value = false
            }
        }
    }

    /**
     * A null or blank value is rejected before the pattern is checked.
     */
    fun isValidEmail(email: CharSequence?) = email.isNotNullOrBlank() &&
            PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()

    fun loginViaEmail(saveSmartLockUser: Boolean) {
        loading.value = true
        viewModelScope.launch {
            try {
                LoginHelper.loginWithEmail(email?.trim(), password)
                // Sift and Segment are told only when a current user can be loaded. Otherwise the
                // login still proceeds.
                repository.getCurrentUser()?.let { user ->
                    SiftHelper.recordLogin(user.id.toString())
                    SegmentHelper().trackAuthEvent(LogEvent.LOGIN)
                }
                // Login only counts as reported once this call posts a result. An exception from
                // the login call above skips it and posts LoginError instead.
                saveSmartLockCredentials(email, password, saveSmartLockUser)
            } catch (error: Throwable) {
                loginResult.value = LoginError(error)
            } finally {
                loading.value = false
            }
        }
    }

    fun requestResetPasswordEmail() {
        viewModelScope.launch {
            loading.value = true
            try {
                LoginHelper.forgotPassword(email)
                passwordResetResult.value = Result.success(true)
            } catch (error: Throwable) {
                passwordResetResult.value = Result.failure(error)
            } finally {
                loading.value = false
            }
        }
    }

    fun createMagicLink(noHolds: Boolean) {
        viewModelScope.launch {
            loading.value = true
            try {
                repository.createMagicLink(email)
                loginResult.value = MagicLinkEmailSentSuccess(noHolds)
            } catch (error: Throwable) {
                logError("Error creating magic link", error)
                loginResult.value = MagicLinkEmailError(error)
            } finally {
                loading.value = false
            }
        }
    }

    fun createMagicLinkWithHold(
        noHolds: Boolean, holdOffers: Map<Int, Int>, holdCode: String?
    ) {
        viewModelScope.launch {
            loading.value = true
            try {
                val result = repository.createMagicLinkWithHold(
                    email, holdOffers, holdCode
                )
                // The hold link is stored only when the response carries one. A missing one leaves
                // the stored value unchanged.
                result?.holdLink?.let { holdLink ->
                    preferences.setMagicLinkRedirect(holdLink)
                }
                loginResult.value = MagicLinkEmailSentSuccess(noHolds)
            } catch (error: Throwable) {
                logError("Error creating magic link", error)
                loginResult.value = MagicLinkEmailError(error)
            } finally {
                loading.value = false
            }
        }
    }

    fun loginWithMagicLink(
        token: String?
    ) {
        viewModelScope.launch {
            try {
                val loginResponse = repository.getUser()
                if (loginResponse != null) {
                    throw Exception("Error logging in with magic link")
                }
                val isProduction = repository.isProduction
                // The OAuth client id and secret come from remote config and differ between
                // production and other environments.
                val (clientId, clientSecret) = FirebaseHelper.RemoteConfig.getOauthCredentials(
                    isProduction
                )
                repository.loginViaMagicLink(token, clientId, clientSecret)
                repository.getCurrentUser()?.let { user ->
                    SiftHelper.recordLogin(user.id.toString())
                    SegmentHelper().trackAuthEvent(LogEvent.LOGIN)
                }

                //Sync notification preferences.
                NotificationHelper.syncNotificationPreferences()
                loginResult.value = MagicLinkLoginSuccess()
            } catch (error: Throwable) {
                logError("Error logging in with magic link", error)
                loginResult.value = MagicLinkLoginError(error)
            }
        }
    }

    fun resetPassword(token: String?, password: String?) {
        viewModelScope.launch {
            try {
                loading.value = true
                repository.resetPassword(token, password)
                loginResult.value = ResetPasswordSuccess()
            } catch (error: Throwable) {
                logError("Error resetting password", error)
                loginResult.value = ResetPasswordError(error)
            } finally {
                loading.value = false
            }
        }
    }

    fun signUp() {
        viewModelScope.launch {
            loading.value = true
            try {
                LoginHelper.signupWithEmail(email?.trim(), password, postalCode?.postalCode)
                repository.getCurrentUser()?.let { user ->
                    SiftHelper.recordSignup(
                        user.id.toString(), user.email, user.postalCodes.firstOrNull()
                    )
                }
                // After sign-up, showSuccessSnackBar is always false.
                saveSmartLockCredentials(email, password, false)
            } catch (error: Throwable) {
                loginResult.value = SignUpError(error)
            } finally {
                loading.value = false
            }
        }
    }

    fun getSmartLockCredentials() {
        viewModelScope.launch {
            try {
                PlayServices.Credentials.requestUserCredentials(getApplication<Application>())?.credential?.let { credential ->
                    if (credential.accountType == null) {
                        email = credential.id
                        password = credential.password
                        loginType = LoginType.EXISTING_EMAIL
                        loginResult.value = LoginResult.LoginMethodCheckSuccess(checkNotNull(loginType))
                        // This starts its own coroutine, which reports success through
                        // saveSmartLockCredentials with showSuccessSnackBar set to true.
                        loginViaEmail(true)
                    }
                }
            } catch (error: Throwable) {
                logError("Error getting Smart Lock credentials", error)
                // Errors that cannot be resolved are only logged, and the UI gets no result.
                error.findResolvableApiException()?.let {
                    loginResult.value = LoginResult.SmartLockGetAccountError(it)
                }
            }
        }
    }

    // Saves the credentials to Smart Lock and reports the login result.
    private suspend fun saveSmartLockCredentials(
        email: String?, password: String?,
        showSuccessSnackBar: Boolean
    ) {
        // With a blank email or password nothing is saved and no result is posted, so the caller's
        // LoginSuccess is reported only from this method.
        if (email.isNotNullOrBlank() && password.isNotNullOrBlank()) {
            try {
                PlayServices.Credentials.saveUserCredentials(getApplication<Application>(), email, password)
                loginResult.value = LoginSuccess(showSuccessSnackBar, true)
            } catch (error: Throwable) {
                logError("Error saving Smart Lock credentials", error)
                // A resolvable error goes to the UI as SmartLockSaveError so it can resolve it.
                // Any other failure still counts as a successful login, with smartLockSaved false.
                error.findResolvableApiException()?.let {
                    loginResult.value = SmartLockSaveError(it)
                } ?: run {
                    loginResult.value = LoginResult.LoginSuccess(showSuccessSnackBar, false)
                }
            }
        }
    }
}
