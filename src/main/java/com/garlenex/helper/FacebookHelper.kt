/*
 * Wraps the Facebook SDK for login, logout and Graph profile and picture requests, and passes the
 * current access token to the app repository for connect, signup, login and unlink calls. The
 * repository calls run inside async blocks keyed to a caller, falling back to this object when
 * none is given. They report through the app's Callback, with async errors forwarded to onError.
 * Graph requests run synchronously when no function is supplied and asynchronously otherwise.
 */
package com.garlenex.helper

import android.app.Activity
import android.os.Bundle
import com.facebook.AccessToken
import com.garlenex.analytics.TuneUtil
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.garlenex.GoldstarApplication
import com.garlenex.notification.NotificationHelper
import com.garlenex.ui.login.FacebookLoginInfo
import com.garlenex.util.Callback
import com.garlenex.util.async
import org.json.JSONObject

internal object FacebookHelper {
    /**
     * Resolved once, when the object is first used, so the application must already hold its
     * repository by then.
     */
    private val repository = GoldstarApplication.app.repository
    private val sessionActive = AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null
	
	/**
	 * A null activity does nothing. The callback is registered on the shared LoginManager before
	 * login starts, so the result reaches loginCallback through facebookCallbackManager.
	 */
	fun logInWithFacebook(activity: Activity?, facebookCallbackManager: CallbackManager, loginCallback: FacebookCallback<LoginResult>) {
		activity?.let {
			val facebookPermissions = arrayListOf("email", "public_profile", "user_location")
			LoginManager.getInstance().registerCallback(facebookCallbackManager, loginCallback)
			LoginManager.getInstance().logInWithReadPermissions(it, facebookPermissions)
		}
	}

	fun logOutOfFacebook() {
		LoginManager.getInstance().logOut()
	}
	
	fun postFacebookConnect(caller: Any?, callback: Callback<in Unit>?) {
		// The token is read on the calling thread before the async block starts, and it may be
		// null, in which case null is sent.
		val accessToken = AccessToken.getCurrentAccessToken()
		async(caller ?: this) {
			repository.facebookConnect(accessToken?.token)
			callback?.onSuccess(null)
		}.onError {callback?.onError(it)}
	}
	
	/**
	 * A null info forwards null email and id rather than failing early.
	 */
	fun postFacebookSignupWithInfo(caller: Any, info: FacebookLoginInfo?, callback: Callback<in Boolean>) {
		postFacebookSignup(caller, info?.email, info?.facebookId, info?.zipcode, callback)
	}
	
	fun postFacebookSignup(caller: Any?, email: String?, facebookId: String?, zipcode: String?, callback: Callback<in Boolean>?) {
		val accessToken = AccessToken.getCurrentAccessToken()
		async(caller ?: this) {
			val it = repository.facebookSignup(email, facebookId, accessToken?.token, zipcode)
			callback?.onSuccess(it)
		}.onError {callback?.onError(it)}
	}
	
	fun postFacebookLoginWithInfo(caller: Any?, info: FacebookLoginInfo?, callback: Callback<in Unit>?) {
		postFacebookLogin(caller, info?.email, info?.facebookId, callback)
	}
	
	fun postFacebookLogin(caller: Any?, email: String?, facebookId: String?, callback: Callback<in Unit>?) {
		val accessToken = AccessToken.getCurrentAccessToken()
		async(caller ?: this) {
			val it = repository.facebookLogin(email, facebookId, accessToken?.token)
			// After the repository login returns, registration is tracked with the current
			// territory and notification preferences are synced, all before onSuccess runs.
			TuneUtil.trackRegistration(it, repository.getCurrentTerritory())
			NotificationHelper.syncNotificationPreferences()
			callback?.onSuccess(null)
		}.onError {callback?.onError(it)}
	}
	
	/**
	 * If a callback is supplied, this function returns null immediately and executes async,
	 * otherwise, will execute synced and return [GraphResponse]
	 */
	fun requestFacebookProfile(function: ((jsonObject: JSONObject?, response: GraphResponse?) -> Unit)?): GraphResponse? {
		// The SDK callback is created only when function is given; the fields parameter limits
		// which profile fields the Graph API returns.
		val graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), function?.let {f -> GraphRequest.GraphJSONObjectCallback {jo, gr -> f(jo, gr)}} )
		graphRequest.parameters = (Bundle().apply {
			putString("fields", "id, name, email, location, picture")
		})
		return if (function == null) {
			// executeAndWait blocks the calling thread until the response arrives.
			graphRequest.executeAndWait()
		} else {
			graphRequest.executeAsync()
			null
		}
	}
	
	/**
	 * If a callback is supplied, this function returns null immediately and executes async,
	 * otherwise, will execute synced and return [GraphResponse]
	 */
	fun requestFacebookPicture(function: ((response: GraphResponse?) -> Unit)?): GraphResponse? {
		val accessToken = AccessToken.getCurrentAccessToken()
		val params = Bundle()
		// With redirect set to false, the Graph API answers with JSON describing the picture
		// instead of redirecting to the image.
		params.putString("redirect", "false")
		params.putString("type", "large")
		val httpMethod = HttpMethod.GET
		val callback = function?.let {f -> GraphRequest.Callback {f(it)}}
		val graphRequest = GraphRequest(accessToken, "/me/picture", params, httpMethod, callback)
		return if (function == null) {
			graphRequest.executeAndWait()
		} else {
			graphRequest.executeAsync()
			null
		}
	}
	
	fun unlinkFacebookAccount(activity: Activity?, callback: Callback<in Unit>?) {
		async(activity ?: this) {
			repository.unlinkFacebookAccount()
			callback?.onSuccess(null)
		}.onError { e -> callback?.onError(e)}
	}
}
