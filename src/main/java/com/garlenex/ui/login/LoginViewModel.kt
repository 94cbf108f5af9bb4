/*
 * Drives the email, magic-link, password-reset, Smart Lock and Facebook sign-in and sign-up flows
 * by calling LoginHelper, Repository, FacebookHelper and PlayServices.Credentials, and turns each
 * outcome into a LiveData value. It has two parallel APIs. The first keeps the typed email,
 * password, postal code and login type in mutable properties, reports on loginResult, and uses
 * loading as a busy flag and passwordResetResult for reset e-mails. The second takes its inputs as
 * arguments and reports every outcome, including Loading, on result. Each coroutine runs in
 * viewModelScope and catches any Throwable, so observers see failures as error subclasses. The
 * Facebook steps are callback-based and share facebookInfo: completeFacebookLoginWithDetails adds
 * to the profile that completeFacebookLogin stored there.
 */
package com.garlenex.ui.login

import android.app.Application
import android.app.Activity
import android.graphics.Bitmap
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.garlenex.helper.FacebookHelper
import com.garlenex.util.Callback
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

    /**
     * True from the moment a loginResult-style request starts until its finally block runs.
     * loginWithMagicLink and getSmartLockCredentials never set it themselves.
     */
    val loading = NonNullMutableLiveData(false)
    val passwordResetResult = MutableLiveData<kotlin.Result<Any>>()
    val loginResult = MutableLiveData<LoginResult>()

    /**
     * These are filled in by the screen and by checkLoginType or getSmartLockCredentials.
     * loginViaEmail, signUp(), requestResetPasswordEmail and the magic-link calls read them
     * instead of taking arguments.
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
     * These are the outcomes posted on loginResult. Each failure subclass carries the caught
     * Throwable, and the Smart Lock subclasses carry the resolvable exception the screen can start
     * a resolution from.
     */
    sealed class LoginResult {
        class LoginMethodCheckSuccess(val loginType: LoginType) : LoginResult()
        class LoginMethodCheckError(val error: Throwable) : LoginResult()

        class LoginSuccess(val remember: Boolean, val smartLockSaved: Boolean) : LoginResult()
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
                // A null response or null loginMethod, or any value other than the two strings, is
                // treated as a new account. For example, "magic_link" gives MAGIC_LINK and null
                // gives SIGNUP.
                loginType = when (repository.checkLoginMethod(email)?.loginMethod) {
                    "password" -> LoginType.EXISTING_EMAIL
                    "magic_link" -> LoginType.MAGIC_LINK
                    else -> LoginType.SIGNUP
                }
                // The check result is posted before any magic-link request, so observers see
                // LoginMethodCheckSuccess first and MagicLinkEmail* afterwards.
                loginResult.value = LoginMethodCheckSuccess(checkNotNull(loginType))
                if (loginType == LoginType.MAGIC_LINK) {
                    // Both branches pass noHolds as true. The hold variant is chosen when any hold
                    // offer or a hold code is present. createMagicLink* launch their own
                    // coroutines, so this try/finally neither waits for them nor catches their
                    // errors.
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
     * A blank or null value fails before the regex runs. Otherwise the whole string must match the
     * platform email pattern, not just a part of it.
     */
    fun isValidEmail(email: CharSequence?) = email.isNotNullOrBlank() &&
            PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()

    fun loginViaEmail(saveSmartLockUser: Boolean) {
        // The flag is set synchronously, before the coroutine starts, so an observer sees busy
        // immediately.
        loading.value = true
        viewModelScope.launch {
            try {
                LoginHelper.loginWithEmail(email?.trim(), password)
                // The user lookup comes after the sign-in and only feeds Sift and Segment
                // tracking. If the lookup throws, the whole login is still reported as LoginError.
                repository.getCurrentUser()?.let { user ->
                    SiftHelper.recordLogin(user.id.toString())
                    SegmentHelper().trackAuthEvent(LogEvent.LOGIN)
                }
                // On success, only the Smart Lock step posts a result. It catches its own errors,
                // so the catch below covers only the sign-in and tracking calls.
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
                // This reads the stored email property, and the outcome goes to
                // passwordResetResult rather than loginResult.
                LoginHelper.forgotPassword(email)
                passwordResetResult.value = kotlin.Result.success(true)
            } catch (error: Throwable) {
                passwordResetResult.value = kotlin.Result.failure(error)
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
                // A hold link in the response is kept in preferences as the redirect target for
                // the magic link. Without one, the request still counts as success.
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
                // A non-null getUser() result aborts with an exception, which the catch turns into
                // MagicLinkLoginError. The OAuth client credentials are chosen from remote config
                // by the repository's production flag.
                val loginResponse = repository.getUser()
                if (loginResponse != null) {
                    throw Exception("Error logging in with magic link")
                }
                val isProduction = repository.isProduction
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
                // This method never touches loading, so the screen has to show its own progress
                // while it runs.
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
                // loading is set inside the try. The finally still clears it on every path.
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
                // The postal code sent is the postalCode field of the stored PostalCode object, or
                // null when none was picked.
                LoginHelper.signupWithEmail(email?.trim(), password, postalCode?.postalCode)
                repository.getCurrentUser()?.let { user ->
                    SiftHelper.recordSignup(
                        user.id.toString(), user.email, user.postalCodes.firstOrNull()
                    )
                }
                // A successful signup is reported as LoginSuccess(false, …) by the Smart Lock
                // step, not as a signup-specific type. Failures before this point become
                // SignUpError.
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
                // Only credentials without an account type are used, which in the Credentials API
                // means password credentials rather than identity-provider ones. Anything else is
                // ignored and nothing is posted.
                PlayServices.Credentials.requestUserCredentials(getApplication<Application>())?.credential?.let { credential ->
                    if (credential.accountType == null) {
                        email = credential.id
                        password = credential.password
                        loginType = LoginType.EXISTING_EMAIL
                        // The screen is told the login type before loginViaEmail starts a separate
                        // coroutine. That coroutine saves the credential again with remember true.
                        loginResult.value = LoginResult.LoginMethodCheckSuccess(checkNotNull(loginType))
                        loginViaEmail(true)
                    }
                }
            } catch (error: Throwable) {
                logError("Error getting Smart Lock credentials", error)
                // Only resolvable failures reach the screen. Any other failure is just logged, and
                // the user continues with manual entry.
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
        if (email.isNotNullOrBlank() && password.isNotNullOrBlank()) {
            try {
                PlayServices.Credentials.saveUserCredentials(getApplication<Application>(), email, password)
                loginResult.value = LoginSuccess(showSuccessSnackBar, true)
            } catch (error: Throwable) {
                logError("Error saving Smart Lock credentials", error)
                // A resolvable failure asks the screen to resolve the save. Any other failure
                // still reports the login as done, with smartLockSaved false.
                error.findResolvableApiException()?.let {
                    loginResult.value = SmartLockSaveError(it)
                } ?: run {
                    loginResult.value = LoginResult.LoginSuccess(showSuccessSnackBar, false)
                }
            }
        }
    }

    // Result API of the older login screens (LoginActivity and its fragments, the older feed):
    // one LiveData carries every outcome; each screen clears it (value = null) once handled

    sealed class Result {
        object Loading : Result()
        class LoginResult(val isMagicLink: Boolean, val isSavedCredential: Boolean) : Result()
        class LoginError(val error: Throwable) : Result()
        class SmartLockResult(val _uri: String?, val _password: String?) : Result()
        class SmartLockError(val _resolvableException: ResolvableApiException?) : Result()
        class SignupResult(val credentialSaved: Boolean) : Result()
        class SignupError(val error: Throwable) : Result()
        class NewAccountResult : Result()
        class NewAccountError(val error: Throwable) : Result()
        class MagicLinkCreationResult : Result()
        class MagicLinkCreationError(val error: Throwable) : Result()
        class ResetPasswordResult : Result()
        class ResetPasswordError(val error: Throwable) : Result()
        class FacebookLoginToFacebookSuccessResult : Result()
        class FacebookLoginToGoldstarSuccessResult : Result()
        class FacebookConnectToGoldstarSuccessResult : Result()
        class FacebookNeedsMoreInfoResult(val needsEmail: Boolean, val needsZipCode: Boolean) : Result()
        class FacebookLoginError(val error: Throwable?) : Result()
    }

    /**
     * This is the one channel for every Result outcome. results() hands out this same instance,
     * not a copy.
     */
    val result = MutableLiveData<Result>()

    fun results() = result

    /**
     * This state belongs to the new-account step. createAccount uploads profileBitmap, and the
     * screen sets and reads the rest through the accessors below.
     */
    private var profileBitmap: Bitmap? = null
    private var photoToken: String? = null
    private var shouldShowPermissionsError = false

    fun profileBitmap() = profileBitmap
    fun setProfileBitmap(bitmap: Bitmap?) { profileBitmap = bitmap }
    fun setPhotoToken(token: String?) { photoToken = token }
    fun shouldShowPermissionsError() = shouldShowPermissionsError
    fun setShouldShowPermissionsError(value: Boolean) { shouldShowPermissionsError = value }

    /** force: the credentials were read from Smart Lock, not typed (they are not offered for saving again). */
    fun loginWithEmail(email: String?, password: String?, force: Boolean) {
        // Loading is posted synchronously before the coroutine, so the screen switches to its busy
        // state at once.
        result.value = Result.Loading
        viewModelScope.launch {
            try {
                LoginHelper.loginWithEmail(email?.trim(), password)
                repository.getCurrentUser()?.let { user ->
                    SiftHelper.recordLogin(user.id.toString())
                    SegmentHelper().trackAuthEvent(LogEvent.LOGIN)
                }
                // saveUserCredentials runs inside the same try as the sign-in, so a save failure
                // also ends in LoginError. In that case the resolvable exception, if one is found,
                // is passed in place of the original error.
                if (!force && email.isNotNullOrBlank() && password.isNotNullOrBlank()) {
                    PlayServices.Credentials.saveUserCredentials(getApplication<Application>(), email, password)
                }
                // isMagicLink is always false here. isSavedCredential echoes force.
                result.value = Result.LoginResult(false, force)
            } catch (error: Throwable) {
                result.value = Result.LoginError(error.findResolvableApiException() ?: error)
            }
        }
    }

    /** Offers the Smart Lock credentials saved for this app, when there are any. */
    fun onEmailLoginShown() {
        viewModelScope.launch {
            try {
                PlayServices.Credentials.requestUserCredentials(getApplication<Application>())?.credential?.let {
                    // Unlike getSmartLockCredentials, this only hands the id and password to the
                    // screen as SmartLockResult. It does not sign in.
                    if (it.accountType == null) result.value = Result.SmartLockResult(it.id, it.password)
                }
            } catch (error: Throwable) {
                logError("Error getting Smart Lock credentials", error)
                error.findResolvableApiException()?.let { result.value = Result.SmartLockError(it) }
            }
        }
    }

    fun signUp(email: String?, password: String?, zipCode: String?) {
        result.value = Result.Loading
        viewModelScope.launch {
            try {
                LoginHelper.signupWithEmail(email?.trim(), password, zipCode)
                repository.getCurrentUser()?.let { user ->
                    SiftHelper.recordSignup(user.id.toString(), user.email, user.postalCodes.firstOrNull())
                }
            } catch (error: Throwable) {
                result.value = Result.SignupError(error)
                // The return ends the coroutine, so no credential save is tried for a failed
                // signup. The second try runs only after a successful one.
                return@launch
            }
            try {
                // There is no blank check here, unlike saveSmartLockCredentials. The save is
                // attempted with whatever values were passed.
                PlayServices.Credentials.saveUserCredentials(getApplication<Application>(), email, password)
                result.value = Result.SignupResult(true)
            } catch (error: Throwable) {
                logError("Error saving Smart Lock credentials", error)
                // A resolvable save error goes to the screen to resolve; any other one still
                // counts as a finished signup, without a saved credential.
                result.value = error.findResolvableApiException()?.let { Result.SignupError(it) }
                    ?: Result.SignupResult(false)
            }
        }
    }

    /** Saves the new account's name and photo, and the push preference chosen with them. */
    fun createAccount(pushNotifications: Boolean, name: String?) {
        viewModelScope.launch {
            try {
                LoginHelper.saveNewAccountInfo(profileBitmap, name ?: "")
                // The caught errors cover both the profile save and the push setting. Either one
                // failing posts NewAccountError.
                NotificationHelper.setPushNotificationsEnabled(true, pushNotifications, false)
                result.value = Result.NewAccountResult()
            } catch (error: Throwable) {
                result.value = Result.NewAccountError(error)
            }
        }
    }

    /**
     * This overload takes the email as an argument and never stores it in the email property. It
     * is picked over createMagicLink(noHolds) by parameter type, String? versus Boolean.
     */
    fun createMagicLink(email: String?) {
        viewModelScope.launch {
            try {
                repository.createMagicLink(email)
                result.value = Result.MagicLinkCreationResult()
            } catch (error: Throwable) {
                logError("Error creating magic link", error)
                result.value = Result.MagicLinkCreationError(error)
            }
        }
    }

    /**
     * This differs from resetPassword(token, password) by arity. It sends the reset e-mail and
     * reports on result instead of passwordResetResult.
     */
    fun resetPassword(email: String?) {
        viewModelScope.launch {
            try {
                LoginHelper.forgotPassword(email)
                result.value = Result.ResetPasswordResult()
            } catch (error: Throwable) {
                result.value = Result.ResetPasswordError(error)
            }
        }
    }

    /** Receives the Facebook SDK's activity results (LoginActivity.onActivityResult hands them on). */
    val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    /**
     * This is replaced as a whole by completeFacebookLogin, then mutated in place by
     * completeFacebookLoginWithDetails. If the second runs first, it works on a default
     * FacebookLoginInfo.
     */
    private var facebookInfo = FacebookLoginInfo()

    /**
     * Signs in to Facebook; FacebookLoginToFacebookSuccessResult follows. With forceLogin false an
     * open Facebook session is used as it is (the feed's connect button); true always shows the
     * Facebook sign-in (the login screen).
     */
    fun loginWithFacebook(activity: Activity?, forceLogin: Boolean) {
        // With an existing access token and forceLogin false, success is posted synchronously and
        // the SDK is never called.
        if (!forceLogin && com.facebook.AccessToken.getCurrentAccessToken() != null) {
            result.value = Result.FacebookLoginToFacebookSuccessResult()
            return
        }
        FacebookHelper.logInWithFacebook(activity, callbackManager, object : FacebookCallback<com.facebook.login.LoginResult> {
            override fun onSuccess(result: com.facebook.login.LoginResult) {
                // The callback parameter named result shadows the property, which is why the
                // qualified this@LoginViewModel is needed to post.
                this@LoginViewModel.result.value = Result.FacebookLoginToFacebookSuccessResult()
            }

            override fun onCancel() {
                // A cancel is reported as FacebookLoginError with a null error, which lets the
                // screen tell it apart from a real failure.
                this@LoginViewModel.result.value = Result.FacebookLoginError(null)
            }

            override fun onError(error: FacebookException) {
                this@LoginViewModel.result.value = Result.FacebookLoginError(error)
            }
        })
    }

    /** Connects the signed-in account to the Facebook session. */
    fun connectToGoldstar(activity: Activity) {
        // A success is posted only after the connect request completes. Any error reuses
        // FacebookLoginError.
        FacebookHelper.postFacebookConnect(activity, object : Callback<Unit> {
            override fun onSuccess(result: Unit?) {
                this@LoginViewModel.result.value = Result.FacebookConnectToGoldstarSuccessResult()
            }

            override fun onError(t: Throwable) {
                this@LoginViewModel.result.value = Result.FacebookLoginError(t)
            }
        })
    }

    /**
     * Signs in with the Facebook session's profile. Without an account for it, the e-mail (when the
     * profile has none) and zip code are asked for: FacebookNeedsMoreInfoResult.
     */
    fun completeFacebookLogin(activity: Activity) {
        result.value = Result.Loading
        FacebookHelper.requestFacebookProfile { json, response ->
            if (json == null) {
                // A missing profile is reported with the response's exception, which may itself be
                // null.
                result.value = Result.FacebookLoginError(response?.error?.exception)
            } else {
                // JSONObject.optString returns an empty string for a missing key, so a blank email
                // becomes null. For example, a profile without "email" gives email null, which
                // drives needsEmail below.
                facebookInfo = FacebookLoginInfo(email = json.optString("email").takeIf { it.isNotBlank() },
                    name = json.optString("name"), facebookId = json.optString("id"))
                FacebookHelper.postFacebookLoginWithInfo(activity, facebookInfo, object : Callback<Unit> {
                    override fun onSuccess(result: Unit?) {
                        this@LoginViewModel.result.value = Result.FacebookLoginToGoldstarSuccessResult()
                    }

                    override fun onError(t: Throwable) {
                        logError("No account for the Facebook login", t)
                        // Any sign-in failure is treated as the profile having no account.
                        // needsZipCode is always true, and needsEmail is true only when the
                        // profile had no email.
                        this@LoginViewModel.result.value = Result.FacebookNeedsMoreInfoResult(facebookInfo.email == null, true)
                    }
                })
            }
        }
    }

    /** Signs up with the Facebook profile and the details asked for (signup false: only signs in). */
    fun completeFacebookLoginWithDetails(activity: Activity, signup: Boolean, email: String?, zipCode: String?) {
        // Null arguments keep the values already stored from the Facebook profile, so only the
        // details the user supplied overwrite them.
        email?.let { facebookInfo.email = it }
        zipCode?.let { facebookInfo.zipcode = it }
        val login = object : Callback<Unit> {
            override fun onSuccess(result: Unit?) {
                this@LoginViewModel.result.value = Result.FacebookLoginToGoldstarSuccessResult()
            }

            override fun onError(t: Throwable) {
                this@LoginViewModel.result.value = Result.FacebookLoginError(t)
            }
        }
        // Without signup, this is a plain sign-in with the updated info. The shared login callback
        // posts success or FacebookLoginError.
        if (!signup) {
            FacebookHelper.postFacebookLoginWithInfo(activity, facebookInfo, login)
            return
        }
        // The flag is set on the shared info before the signup request. It stays set for the
        // sign-in that follows.
        facebookInfo.isNewSignup = true
        FacebookHelper.postFacebookSignupWithInfo(activity, facebookInfo, object : Callback<Boolean> {
            override fun onSuccess(result: Boolean?) {
                // Only an explicit true result goes on to sign in. False or null posts
                // FacebookLoginError(null), the same shape as a cancel.
                if (result == true) FacebookHelper.postFacebookLoginWithInfo(activity, facebookInfo, login)
                else this@LoginViewModel.result.value = Result.FacebookLoginError(null)
            }

            override fun onError(t: Throwable) {
                this@LoginViewModel.result.value = Result.FacebookLoginError(t)
            }
        })
    }
}
