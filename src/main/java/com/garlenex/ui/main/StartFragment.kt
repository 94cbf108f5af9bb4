/*
 * Runs the launch screen: it observes InitViewModel's loading, loaded, error and Smart Lock
 * LiveData and passes control to MainActivity once data is ready or a failure can be skipped. A
 * Smart Lock resolution started with credentialRequestCode comes back in onActivityResult, which
 * either logs in with the saved credential or moves on. Errors show an alert, move on, or offer a
 * retry snackbar. animationVisible is shared by the delayed animation callback, handleError and
 * goToMainActivity, so the animation appears only while the screen is still waiting.
 */
package com.garlenex.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.transition.Fade
import com.airbnb.lottie.LottieAnimationView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.app
import com.garlenex.repository
import com.garlenex.analytics.Analytics
import com.garlenex.model.GoldstarEnvironment
import com.garlenex.ui.MainActivity
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.profile.AccountUtil
import com.garlenex.util.logError
import com.garlenex.util.showFragmentErrorAlertWithActivity
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.material.snackbar.Snackbar

class StartFragment : GoldstarBaseFragment(R.layout.fragment_start) {

	override val isLightStatusBar get() = keepAlive

	override val isDismissalAllowed get() = backPressEnabled

	private var snackbar: Snackbar? = null
	private var backPressEnabled = false
	/**
	 * This code both starts the credential resolution and identifies its result in
	 * onActivityResult, so the two uses must match.
	 */
	private val credentialRequestCode = 1
	private val viewModel by viewModels<InitViewModel> { InitViewModelFactory(app, repository, analytics) }
	private var animationVisible: Boolean = true
	private val keepAlive = true

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		exitTransition = Fade()
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		// Only request code 2 starts a reload, and grantResults are not checked, so data loads
		// even if permission is denied.
		if (requestCode == 2) {
			viewModel.loadData()
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == credentialRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// Try to login with the username and password retrieved.
				// If it fails, go ahead to main activity
				val credential = data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
				if (credential != null) {
					val email = credential.id
					val password = credential.password.orEmpty()
					// A credential with no password becomes "" through orEmpty and fails this
					// check, so it falls through to goToMainActivity. A usable credential returns
					// early, and navigation then waits on the view model.
					if (email.isNotBlank() && password.isNotBlank()) {
						viewModel.login(email, password)
						return
					}
				} else {
					logError("Credential from Smart Lock was null")
				}
			} else {
				logError("Failed to read credential info")
				analytics.trackPageView(Analytics.smartLockFailedEvent)
			}

			goToMainActivity()
		}
	}

	override fun onResume() {
		super.onResume()
		analytics.trackScreenView(activity, Analytics.launchScreen)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		viewModel.loading?.observe(viewLifecycleOwner,  Observer<Boolean> {
			// Setting the value back to false stops LiveData from delivering the same true again
			// to a new observer after the view is recreated, which would navigate a second time.
			if (it == true) {
				viewModel.loading.value = false
				goToMainActivity()
			}
		})

		viewModel.loaded?.observe(viewLifecycleOwner, Observer<Boolean> {
			if (it == true) {
				goToMainActivity()
				viewModel.loaded.value = false
			}
		})

		viewModel.error?.observe(viewLifecycleOwner, Observer<Throwable> {
			if (it != null) {
				handleError(it)
			}
		})

		viewModel.smartLockError?.observe(viewLifecycleOwner, Observer<InitViewModel.SmartLockError> { error ->
			if (error != null) {
				when (error) {
					is InitViewModel.SmartLockError.ResolvableError -> {
						try {
							activity?.also {
								error.error.startResolutionForResult(it, credentialRequestCode)
							}
						} catch (e: Exception) {
							logError("Error finding resolution to credential error", e)
							goToMainActivity()
						}
					}
					is InitViewModel.SmartLockError.Failure -> {
						// Toast with error message
						activity?.also {
							Toast.makeText(it, getString(R.string.error_message_facebook_login), Toast.LENGTH_SHORT).show()
						}
					}
				}
			}
		})

		// After 5000 ms the Lottie view is shown only if an error or navigation has not cleared
		// animationVisible in the meantime.
		this.view?.postDelayed({
			if (animationVisible) {
				setAnimationVisible(true)
			}
		}, 5000)

		if (viewModel.canRequestPermissions()) {
			viewModel.checkPermissionsAndLoad(this)
		}
	}

	private fun handleError(t: Throwable) {
		animationVisible = false
		if (repository.getEnvironment() == GoldstarEnvironment.LOCAL) {
			// Likely connecting to a local server with the wrong IP address
			showFragmentErrorAlertWithActivity(t, "You may have input the wrong IP address. Check it out and try again.", true)
			AccountUtil.logout {  }
			goToMainActivity()
		} else {
			// If HAL links are already cached, the app can continue without this load. With none
			// cached, the user has to retry.
			val links = repository.getHalLinks()
			if (links != null) {
				goToMainActivity()
			} else {
				showRetrySnackbar(true)
			}
		}
	}

	private fun showRetrySnackbar(show: Boolean) {
		if (show) {
			view?.also { v ->
				snackbar = Snackbar.make(v, R.string.error_server_unreachable, Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.action_retry) {
						showRetrySnackbar(false)
						viewModel.loadData()
					}
				snackbar?.show()
			}
		} else {
			snackbar?.dismiss()
		}
	}

	private fun setAnimationVisible(visible: Boolean) {
		animationVisible = visible
		val lav = view?.findViewById<LottieAnimationView>(R.id.i5)
		lav?.visibility = if (animationVisible) View.VISIBLE else View.GONE
	}

	private fun goToMainActivity() {
		// Clearing the flag stops the pending delayed callback from showing the animation after
		// navigation begins. If the activity is not a MainActivity, nothing happens.
		animationVisible = false
		(activity as? MainActivity)?.startMainFragmentFromConfig()
	}
}
