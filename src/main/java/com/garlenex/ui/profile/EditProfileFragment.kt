/*
 * Lets the signed-in user edit their name, email, three postal code parts and password, and change
 * their profile photo. Each text field copies its text into the view model on every keystroke.
 * Saving runs from the toolbar save item or the confirm-password editor action: it clears the
 * field errors, runs the view model's local validation, and only if that passes calls
 * updateProfilePhoto. Results come back through three LiveData streams observed on the view
 * lifecycle. The viewState stream locks and unlocks the form, shows the success dialog or maps
 * backend field errors. Photo picks return through onActivityResult into the view model's
 * photoUri.
 */
package com.garlenex.ui.profile

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.app
import com.garlenex.helper.fixImageOrientation
import com.garlenex.helper.showPhotoChooser
import com.garlenex.model.rest.bean.User
import com.garlenex.repository
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.AlertUtil
import com.garlenex.util.BitmapUtil
import com.garlenex.util.disableAutoScroll
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.popBackStackSafely
import com.garlenex.util.setUnderline
import com.garlenex.util.showFragmentAlert
import com.garlenex.util.showFragmentErrorAlert
import com.garlenex.util.tintButtonsOnShow
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class EditProfileFragment : GoldstarBaseFragment(R.layout.activity_edit_profile) {

    /**
     * These request codes tell a camera capture apart from a gallery pick in onActivityResult.
     * Both are passed to showPhotoChooser, so they must stay distinct.
     */
    private val takePhotoRequestCode = 1123
    private val pickImageRequestCode = 1124

    /**
     * viewModels scopes the view model to this fragment, so field values and photoUri outlive
     * configuration changes while the fragment exists.
     */
    private val viewModel: EditProfileViewModel by viewModels { EditProfileViewModelFactory(
        app, repository) }

    /**
     * Each getter calls findViewById again on every access and yields null when the fragment has
     * no view. That is why every use below is null-safe.
     */
    private val editProfileScrollView get() = view?.findViewById<NestedScrollView>(R.id.editProfileScrollView)
    private val profilePhotoImageView get() = view?.findViewById<ImageView>(R.id.profilePhotoImageView)
    private val changePhotoButton get() = view?.findViewById<TextView>(R.id.changePhotoButton)
    private val logoutButton get() = view?.findViewById<TextView>(R.id.logoutButton)
    private val nameEditText get() = view?.findViewById<TextInputEditText>(R.id.nameEditText)
    private val emailEditText get() = view?.findViewById<TextInputEditText>(R.id.emailEditText)
    private val emailInputLayout get() = view?.findViewById<TextInputLayout>(R.id.emailInputLayout)
    private val postalCode1EditText get() = view?.findViewById<TextInputEditText>(R.id.postalCode1EditText)
    private val postalCode1InputLayout get() = view?.findViewById<TextInputLayout>(R.id.postalCode1InputLayout)
    private val postalCode2EditText get() = view?.findViewById<TextInputEditText>(R.id.postalCode2EditText)
    private val postalCode2InputLayout get() = view?.findViewById<TextInputLayout>(R.id.postalCode2InputLayout)
    private val postalCode3EditText get() = view?.findViewById<TextInputEditText>(R.id.postalCode3EditText)
    private val postalCode3InputLayout get() = view?.findViewById<TextInputLayout>(R.id.postalCode3InputLayout)
    private val passwordEditText get() = view?.findViewById<TextInputEditText>(R.id.passwordEditText)
    private val passwordInputLayout get() = view?.findViewById<TextInputLayout>(R.id.passwordInputLayout)
    private val confirmPasswordEditText get() = view?.findViewById<TextInputEditText>(R.id.confirmPasswordEditText)
    private val confirmPasswordInputLayout get() = view?.findViewById<TextInputLayout>(R.id.confirmPasswordInputLayout)

    /**
     * Returns true when errors were found, not when the form is valid. A null list from validate
     * counts as no errors. For example, INVALID_EMAIL plus PASSWORDS_DO_NOT_MATCH sets messages on
     * three layouts and returns true. The postal code layouts are never set here; only backend
     * responses fill them.
     */
    private fun validateForm(): Boolean {
        val errors = viewModel.validate()
        var errorsFound = false
        if (errors?.any {it == EditProfileViewModel.ValidationError.INVALID_EMAIL }==true) {
            emailInputLayout?.error = getString(R.string.please_enter_a_valid_email_address)
            errorsFound = true
        }
        if (errors?.any {it == EditProfileViewModel.ValidationError.PASSWORDS_DO_NOT_MATCH }==true) {
            passwordInputLayout?.error = getString(R.string.passwords_do_not_match)
            confirmPasswordInputLayout?.error = getString(R.string.passwords_do_not_match)
            errorsFound = true
        }
        return errorsFound
    }

    /**
     * This is the only path that starts a save. The toolbar save item and the confirm-password
     * editor action both reach it.
     */
    private fun submitForm() {
        // reset errors every time
        emailInputLayout?.error = null
        postalCode1InputLayout?.error = null
        postalCode2InputLayout?.error = null
        postalCode3InputLayout?.error = null
        passwordInputLayout?.error = null
        confirmPasswordInputLayout?.error = null
        // On local errors it returns early, so the messages just set stay visible and nothing is
        // sent.
        if (validateForm()) {
            return
        }

        // The view model's updateProfilePhoto starts the save. Its progress and outcome arrive
        // later through viewStateObserver and photoUploadResultObserver, not as a return value.
        viewModel.updateProfilePhoto()
    }

    /**
     * A non-null account only refreshes the photo and does not refill the text fields. A null
     * account shows a failure alert that also finishes the activity.
     */
    private val userObserver: Observer<User?> = Observer<User?> {
        if (it != null) {
            // load the profile photo
            refreshProfilePhoto()

        }else {
            showFragmentAlert(getString(R.string.edit_profile_failed), finishActivity = true)
        }
    }

    private val viewStateObserver: Observer<EditProfileViewModel.ViewState> = Observer {
        if(it==null) {
            return@Observer
        }

        // The value is true only for Loading, so every other state re-enables the form, hides the
        // loading view and allows going back again.
        setFormEnabled(it is EditProfileViewModel.ViewState.Loading)

        when(it) {
            is EditProfileViewModel.ViewState.Success -> {
                var message = getString(R.string.your_profile_has_been_updated)
                // This compares the edited email with the repository's current user. When they
                // differ, the message names the email held by the account LiveData rather than
                // viewModel.email.
                if(viewModel.email!=viewModel.accountPresenter.getCurrentUser()?.email) {
                    message = getString(R.string.we_sent_an_email_to_s_confirm,
                        viewModel.account.value?.email)
                }
                activity?.let {
                    // The dialog is not cancelable, so OK is the only way out. OK logs the edit,
                    // sends targetRequestCode with RESULT_OK to the target fragment, then pops the
                    // back stack, in that order.
                    val alertDialog = AlertDialog.Builder(it)
                        .setTitle(R.string.success).setMessage(message)
                        .setPositiveButton(R.string.ok) { _, _ ->
                            // notify the target fragment and pop the back stack
                            analytics.trackSettingsEvent(Analytics.userEditedProfileEvent)
                            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
                            parentFragmentManager.popBackStackSafely()
                        }
                        .setCancelable(false)
                        .create().tintButtonsOnShow()
                    alertDialog.show()
                }
            }
            is EditProfileViewModel.ViewState.Error -> {
                // When the error parses into a response, the first message of each list goes on
                // its layout. Postal code attribute lists 0, 1 and 2 map to fields 1, 2 and 3. The
                // confirm-password layout gets no backend message.
                val backendErrors = AlertUtil.toErrorResponse(it.error)?.also { response ->

                    postalCode1InputLayout?.error = response.postalCodeAttributes0.firstOrNull()
                    postalCode2InputLayout?.error = response.postalCodeAttributes1.firstOrNull()
                    postalCode3InputLayout?.error = response.postalCodeAttributes2.firstOrNull()
                    emailInputLayout?.error = response.email.firstOrNull()
                    passwordInputLayout?.error = response.password.firstOrNull()
                    showFragmentErrorAlert(it.error, getString(R.string.error_updating_profile))
                }
                // When the error cannot be converted, a generic alert is shown with a null error
                // instead of the original.
                if (backendErrors==null) {
                    showFragmentErrorAlert(null, getString(R.string.error_updating_profile))
                }
            }
            else -> {}
        }
    }

    /**
     * Only an upload Error is acted on. Every other result falls through to the empty branch.
     */
    private val photoUploadResultObserver: Observer<EditProfileViewModel.PhotoUploadResult> =
        Observer {
            if (it == null) {
                return@Observer
            }

            when (it) {
                is EditProfileViewModel.PhotoUploadResult.Error -> {
                    showFragmentErrorAlert(it.error, getString(R.string.error_uploading_photo))
                }
                else -> {}
            }

        }

    /** Shows the chosen photo if there is one, otherwise the user's current profile photo */
    private fun loadProfilePhoto() {
        // photoUri is set by launchPhotoPicker and onActivityResult, and is cleared when the
        // picker is cancelled.
        val photoUri = viewModel.photoUri
        if (photoUri != null) {
            // Any background drawable is removed before the chosen image is shown.
            profilePhotoImageView?.background = null
            profilePhotoImageView?.let { it.setImageURI(viewModel.photoUri) }
        } else {
            // Without a chosen photo, this falls back to the repository user's profilePhotoUrl.
            // When there is no current user, loadImage receives a null URL.
            BitmapUtil.loadImage(profilePhotoImageView, repository.getCurrentUser()?.profilePhotoUrl)
        }
    }

    /**
     * Passing true disables everything: each input field, the change-photo button and the save
     * menu item. It also shows the loading view and sets preventGoingBack on a
     * GoldstarBaseActivity host.
     */
    private fun setFormEnabled(disabled: Boolean) {
        changePhotoButton?.isEnabled = !disabled
        nameEditText?.isEnabled = !disabled
        emailEditText?.isEnabled = !disabled
        postalCode1EditText?.isEnabled = !disabled
        postalCode2EditText?.isEnabled = !disabled
        postalCode3EditText?.isEnabled = !disabled
        passwordEditText?.isEnabled = !disabled
        confirmPasswordEditText?.isEnabled = !disabled
        toolbar?.menu?.findItem(R.id.menu_item_save)?.let{ it.isEnabled = !disabled }

        if (disabled) {
            showLoadingView()
        } else {
            hideLoadingView()
        }
        (activity as? GoldstarBaseActivity)?.preventGoingBack = disabled
    }

    /**
     * Only delegates to loadProfilePhoto; the account observer calls it when a user arrives.
     */
    private fun refreshProfilePhoto() {
        loadProfilePhoto()
    }

    /**
     * showPhotoChooser's return value is stored right away. For a camera capture, onActivityResult
     * later reads this stored Uri, because that result is not taken from the Intent.
     */
    private fun launchPhotoPicker(isOptional: Boolean) {
        this.viewModel.photoUri = showPhotoChooser(isOptional, takePhotoRequestCode, pickImageRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancel with any request code clears the pending Uri, so loadProfilePhoto falls back to
        // the saved profile photo.
        if (resultCode == Activity.RESULT_CANCELED) viewModel.photoUri = null
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pickImageRequestCode) {
                viewModel.photoUri = data?.data
                loadProfilePhoto()
            } else if (requestCode == takePhotoRequestCode) {
                // For a camera capture, the Uri stored by launchPhotoPicker is passed through
                // fixImageOrientation with the current context. The result replaces the stored Uri
                // before display.
                viewModel.photoUri = viewModel.photoUri?.fixImageOrientation(context)
                loadProfilePhoto()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // If request is cancelled, the result arrays are empty.
        if (requestCode == 1) {
            // Only the first grant result is checked, and firstOrNull gives null on an empty
            // array. A grant for request code 1 opens the chooser with isOptional true, whereas
            // the change-photo button passes false.
            if (grantResults.firstOrNull()==PackageManager.PERMISSION_GRANTED) {
                            launchPhotoPicker(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A screen view is logged on every resume, not only on the first display.
        analytics.trackScreenView(activity, Analytics.userProfileSettingsScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        editProfileScrollView?.disableAutoScroll()

        addBackButtonToToolbar()
        toolbar?.inflateMenu(R.menu.menu_edit_profile)
        // The listener returns true for every item, so all menu clicks are consumed, but only the
        // save item does anything.
        toolbar?.setOnMenuItemClickListener { menuItem ->
            // Handle menu item selection
            when (menuItem.itemId) {
                R.id.menu_item_save -> {
                    submitForm()
                    true
                }
                else -> true
            }
        }

        // subscribe to the events
        viewModel.account?.observe(viewLifecycleOwner, userObserver)
        // The observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and attached again on recreation. Any value a LiveData still holds is then
        // delivered again.
        viewModel.viewState?.observe(viewLifecycleOwner, viewStateObserver)
        viewModel.photoUploadResult?.observe(viewLifecycleOwner, photoUploadResultObserver)

        // choose a new profile photo
        changePhotoButton?.setOnClickListener {
            launchPhotoPicker(false)
        }

        // Any editor action on the confirm-password field, not only "done", hides the keyboard and
        // then submits the form. The listener returns true to consume the action.
        confirmPasswordEditText?.setOnEditorActionListener(TextView.OnEditorActionListener { v, id, event ->
            v?.hideKeyboardThen()
            submitForm()
            true
        })

        // Initiate underline on buttons.
        logoutButton.setUnderline()
        // logout is called with true only when the host is a GoldstarBaseActivity; otherwise the
        // click does nothing.
        logoutButton?.setOnClickListener {
            (activity as? GoldstarBaseActivity)?.logout(true)
        }

        // setup all the initial state.
        nameEditText?.setText(viewModel.name)
        // The fields are filled from the view model, so values typed before recreation come back.
        // This happens before the watchers below are added, so these setText calls do not write
        // back into the view model.
        emailEditText?.setText(viewModel.email)
        postalCode1EditText?.setText(viewModel.postalCode1)
        postalCode2EditText?.setText(viewModel.postalCode2)
        postalCode3EditText?.setText(viewModel.postalCode3)
        passwordEditText?.setText(viewModel.password)
        confirmPasswordEditText?.setText(viewModel.confirmPassword)

        // save changes for each of the fields
        nameEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.name = s.toString()
            }
        })
        emailEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.email = s.toString()
            }
        })
        postalCode1EditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.postalCode1 = s.toString()
            }
        })
        postalCode2EditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.postalCode2 = s.toString()
            }
        })
        postalCode3EditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.postalCode3 = s.toString()
            }
        })
        passwordEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.password = s.toString()
            }
        })
        confirmPasswordEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.confirmPassword = s.toString()
            }
        })

    }
}
