/*
 * Collects a display name, an optional profile photo and a notification preference, then creates
 * the account. The fragment gets the activity-scoped LoginViewModel, and photo capture is handed
 * to a PhotoUploadFragment found by its class-name tag, which reports back through the listener
 * callbacks. The bitmap and token are kept in the view model so a new view can show them again.
 * Submitting checks the name, shows the activity's progress view and calls createAccount; the
 * observed result then finishes the activity with RESULT_OK or shows an error. onViewCreated reads
 * the viewModel that onCreate sets.
 */
package com.garlenex.ui.login

import android.app.Activity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.appcompat.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.transition.Slide
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView

import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.helper.checkPermissionsAndOpenPhotoPicker
import com.garlenex.repository
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.fragment.PhotoUploadFragment
import com.garlenex.util.BitmapUtil
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isValidName
import com.garlenex.util.showAlert

class NewAccountFragment : GoldstarBaseFragment(R.layout.fragment_new_account), Observer<LoginViewModel.Result?>, TextWatcher, PhotoUploadFragment.OnPhotoTakenListener {

    /**
     * These getters look the view up on every access, so they return null when there is no view
     * and always point at the current view after it is recreated.
     */
    private val profilePic: ImageView? get() = view?.findViewById(R.id.profilePic)
    private val name: EditText? get() = view?.findViewById(R.id.name)
    private val createProfileButton: Button? get() = view?.findViewById(R.id.createProfileButton)

    private lateinit var viewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = activity
        if (activity != null) {
            // Scoping to the activity shares this view model and its stored bitmap and token with
            // the activity, so they outlive this fragment's view.
            viewModel = ViewModelProvider(activity, LoginViewModelFactory(activity.application, repository)).get(LoginViewModel::class.java)
            viewModel.results().observe(this, this)
        }

        // An upload fragment that already exists, for example after recreation, gets this fragment
        // as its listener again so its photo result still arrives here.
        val fragment = parentFragmentManager.findFragmentByTag(PhotoUploadFragment::class.java.simpleName) as? PhotoUploadFragment
        fragment?.listener = this
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        analytics.trackScreenView(activity, Analytics.newAccountScreen)
        // Gives the image a shared-element name so a transition can match it with a view using the
        // same name.
        ViewCompat.setTransitionName(v.findViewById(R.id.profilePic), "profilePic")

        val appCompatActivity = activity as? AppCompatActivity
        appCompatActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(false)

        name?.addTextChangedListener(this)
        name?.setOnEditorActionListener { _, _, _ ->
            submitProfile()
            true
        }

        profilePic?.setOnClickListener {
            triggerPhotoPicker()
        }

        v.findViewById<Button>(R.id.changePhotoButton)?.setOnClickListener {
            triggerPhotoPicker()
        }

        createProfileButton?.setOnClickListener {
            submitProfile()
        }

        // A photo already picked in this flow takes priority over the current user's stored photo
        // URL; clearing the background stops the placeholder showing behind the bitmap.
        if (viewModel.profileBitmap() != null) {
            profilePic?.background = null
            profilePic?.setImageBitmap(viewModel.profileBitmap())
        } else {
            BitmapUtil.loadImage(profilePic, repository.getCurrentUser()?.profilePhotoUrl)
        }

        updateSubmitButton()
        setProgressVisible((activity as? GoldstarBaseActivity)?.isProgressShown() == true)
    }

    override fun onResume() {
        super.onResume()
        val appCompatActivity = activity as? AppCompatActivity
        appCompatActivity?.supportActionBar?.setTitle(R.string.welcome)
    }

    private fun triggerPhotoPicker() {
        // The permission-error flag passed here is set by onRequestPermissionsResult after a
        // denial; the height is 0 when there is no view.
        checkPermissionsAndOpenPhotoPicker(this, viewModel.shouldShowPermissionsError(), profilePic?.height ?: 0, this)
    }

    override fun onPhotoTaken(token: String?, photoUrl: String?, bitmap: Bitmap?) {
        // Storing the bitmap and token in the view model lets onViewCreated redisplay the photo,
        // and the upload fragment is removed once its result has been handled.
        viewModel.setProfileBitmap(bitmap)
        viewModel.setPhotoToken(token)
        profilePic?.background = null
        profilePic?.setImageBitmap(viewModel.profileBitmap())

        parentFragmentManager.findFragmentByTag(PhotoUploadFragment::class.java.simpleName)?.let {
            parentFragmentManager
                    .beginTransaction()
                    .remove(it)
                    .commit()
        }
    }

    override fun onPhotoTakenFailed(error: String?) {
        // Clearing both values makes onViewCreated fall back to the stored photo URL.
        activity.showAlert(error)
        viewModel.setPhotoToken(null)
        viewModel.setProfileBitmap(null)
        parentFragmentManager.findFragmentByTag(PhotoUploadFragment::class.java.simpleName)?.let {
            parentFragmentManager
                    .beginTransaction()
                    .remove(it)
                    .commit()
        }
    }

    private fun submitProfile() {
        // This re-checks the name because the keyboard action calls here directly and skips the
        // disabled button.
        if (updateSubmitButton()) {
            name.hideKeyboardThen()
            setProgressVisible(true)
            // A missing or unchecked box gives false.
            val phoneBlastPushPref = view?.findViewById<CheckBox>(R.id.notificationCheckBox)?.isChecked ?: false
            val fullName = name?.text?.toString()?.trim()
            viewModel.createAccount(phoneBlastPushPref, fullName)
        }
    }

    override fun onChanged(result: LoginViewModel.Result?) {
        // Both outcomes hide the progress view; any other result, including null, is ignored.
        when (result) {
            is LoginViewModel.Result.NewAccountResult -> {
                setProgressVisible(false)
                analytics.trackAccountEvent(Analytics.accountCreatedEvent)
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
            is LoginViewModel.Result.NewAccountError -> {
                setProgressVisible(false)
                showErrorAlert(R.string.error_updating_profile, result.error)
            }
            else -> {}
        }
    }

    private fun updateSubmitButton() : Boolean {
        // The value applied to the button is also returned, so submitProfile can use it as its
        // guard.
        val enabled = name?.text?.isValidName()!!
        createProfileButton?.isEnabled = enabled
        return enabled
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // No-op
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The button state is re-evaluated on every edit of the name.
        updateSubmitButton()
    }

    override fun afterTextChanged(s: Editable?) {
        // No-op
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1 with at least one result is handled, and only the first grant result
        // is read: a grant reopens the picker, and a denial sets the flag passed on the next
        // triggerPhotoPicker call.
        if (requestCode == 1 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                triggerPhotoPicker()
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                viewModel.setShouldShowPermissionsError(true)
            }
        }
    }

    private fun setProgressVisible(visible: Boolean) {
        // The activity's loading view is the busy state, so it also tells a new view of this
        // fragment whether a request is still running
        if (visible) {
            (activity as? GoldstarBaseActivity)?.showProgress()
        } else {
            (activity as? GoldstarBaseActivity)?.hideProgress()
        }
    }

    companion object {

        fun newInstance(): NewAccountFragment {
            val fragment = NewAccountFragment()
            // Transitions are set only on API 21 and above; with overlap off, each transition
            // waits for the other fragment's transition to finish, sliding in from the right and
            // out to the left.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fragment.allowEnterTransitionOverlap = false
                fragment.allowReturnTransitionOverlap = false
                fragment.enterTransition = Slide(Gravity.RIGHT)
                fragment.exitTransition = Slide(Gravity.LEFT)
            }
            return fragment
        }
    }
}
