/*
 * Shows and edits the will-call details (first name, last name, phone) for one purchase, switching
 * between a read-only INFO layout and an editable EDIT layout as the view model's state LiveData
 * changes. The arguments set by newInstance supply the purchase id, whether editing is allowed,
 * and whether to open straight in EDIT. The toolbar actions either switch to EDIT or validate the
 * fields and pass them to changeWillCall, and pressing back while editing returns to INFO. A
 * WillCallHelper watches the phone field and holds the selected country code, which is used to
 * format the shown number and to convert it to E.164 before saving.
 */
package com.garlenex.ui.detail.ticket

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import com.garlenex.repository
import com.garlenex.R
import com.garlenex.ui.checkout.CountryCodeAdapter
import com.garlenex.ui.custom.PhoneSelectionEditText
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.PhoneFormatUtil
import com.garlenex.util.WillCallHelper
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.showFragmentErrorAlert
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class WillCallTicketFragment : GoldstarBaseFragment(R.layout.fragment_will_call_ticket) {
    /**
     * The factory gets the purchase id from the arguments, and a missing bundle or key gives 0.
     */
    private val viewModel by viewModels<WillCallViewModel> {
        WillCallViewModelFactory(repository, arguments?.getInt(purchaseIdKey) ?: 0)
    }

    /**
     * Starts disabled, and the state observer enables it only in EDIT, so back in EDIT returns to
     * INFO without saving while back in INFO is left to normal handling.
     */
    private val backCallback = object : OnBackPressedCallback(false){
        override fun handleOnBackPressed() {
            viewModel.state.value =
                WillCallViewModel.State.INFO
        }
    }
    /**
     * Hands backCallback to the base class through its overridden property.
     */
    override val backPressedCallback: OnBackPressedCallback
        get() = backCallback

    /**
     * Lazy because requireView throws before a view exists, so the first access must come after
     * onCreateView; onViewCreated is the first place that touches it.
     */
    val willCallHelper: WillCallHelper by lazy { WillCallHelper(requireView().findViewById<PhoneSelectionEditText>(R.id.phone_edit_text)) }

    /**
     * Always returns true, so every toolbar click counts as consumed, including ids that neither
     * branch matches.
     */
    private fun handleMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.action_edit -> {
                // Only sets the state; the state observer in onViewCreated swaps the layouts and
                // menu items.
                viewModel.state.value = WillCallViewModel.State.EDIT
            }

            R.id.action_done -> {
                // Rewrites the field with the formatted number first, so the E.164 conversion
                // below reads text in the selected country's format.
                hideKeyboardThen()
                // Format the phone number before extracting the text from it
                view?.findViewById<PhoneSelectionEditText>(R.id.phone_edit_text)?.setText(PhoneFormatUtil.formatNumber(
                    view?.findViewById<PhoneSelectionEditText>(R.id.phone_edit_text)?.text, willCallHelper.countryCode?.isoCode))

                // Null text falls back to "" so trim still works; the trimmed CharSequence is
                // turned into a String only when it is saved.
                val firstName = (view?.findViewById<TextInputEditText>(R.id.first_name_edit_text)?.text ?: "").trim()
                val lastName = (view?.findViewById<TextInputEditText>(R.id.last_name_edit_text)?.text ?: "").trim()
                // Computed before validation but used only when no field has an error.
                val phoneNumber = PhoneFormatUtil.formatNumberToE164(
                    view?.findViewById<PhoneSelectionEditText>(R.id.phone_edit_text)?.text, willCallHelper.countryCode?.isoCode)


                // validate required text fields
                var hasError = false
                // The checks are not short-circuited, so every empty field shows its error at
                // once; for example, " Ann " trims to "Ann" and passes, while "   " trims to empty
                // and fails.
                if (firstName.isBlank()) {
                    view?.findViewById<TextInputLayout>(R.id.first_name_input_layout)?.error = getString(R.string.required)
                    hasError=true
                }

                if (lastName.isBlank()) {
                    view?.findViewById<TextInputLayout>(R.id.last_name_input_layout)?.error = getString(R.string.required_last_name)
                    hasError=true
                }

                // Whether a phone number is present is decided by the helper, not by the
                // phoneNumber string built above.
                if (!willCallHelper.hasPhoneNumber()) {
                    view?.findViewById<TextInputLayout>(R.id.phone_input_layout)?.error = getString(R.string.required_phone)
                    hasError=true
                }

                // changeWillCall is reached only when all three checks pass.
                if (!hasError) viewModel.changeWillCall(firstName.toString(), lastName.toString(), phoneNumber.toString())
            }
        }

        return true
    }

    /**
     * Ignores actionId and event, so any editor action hides the keyboard and is reported as
     * handled.
     */
    private fun handleEditorAction(v: View, actionId: Int, event: KeyEvent?): Boolean {
        v.hideKeyboardThen()
        return true
    }

    /**
     * Clearing the flag in the arguments means a later re-creation does not force EDIT again, and
     * the view model keeps whatever state it already holds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If we are supposed to skip to editing...
        if (arguments?.getBoolean(skipToEditKey) == true) {
            // Go to the edit state
            viewModel.state.value =
                WillCallViewModel.State.EDIT
            // And then mark ourselves as not needing to do this again!
            arguments?.putBoolean(skipToEditKey, false)
        }
    }

    /**
     * Reports RESULT_OK with no data to the target fragment whether or not anything was saved.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Notify the target fragment that we are done
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
    }

    override fun onPause() {
        super.onPause()

        // Hides the keyboard whenever the fragment leaves the foreground.
        hideKeyboardThen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        addBackButtonToToolbar()

        // Inflate our menu
        toolbar?.inflateMenu(R.menu.will_call)

        // If we're not editable, then hide the edit button
        if (arguments?.getBoolean(editableKey, false) == false) {
            // editableKey defaults to false, so a bundle without the flag also hides the edit
            // action.
            toolbar?.menu?.findItem(R.id.action_edit)?.isVisible = false
        }

        // Register for the menu click
        toolbar?.setOnMenuItemClickListener { item -> handleMenuItemClick(item) }

        // Set up the country code adapter
        requireView().findViewById<Spinner>(R.id.country_code_spinner)?.apply {
            // The adapter's positions are the values passed to the helper when a country is
            // picked.
            adapter = CountryCodeAdapter(view.context)

            // Register for changes
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The spinner position goes to the helper unchanged, and this updates the
                    // country code used for formatting and E.164 conversion.
                    willCallHelper.selectCountryCode(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            // Select the helper's current country code, if it has one
            val countryCodeIndex = willCallHelper.indexOfCountryCode()
            // -1 means the helper has no matching country code, and the spinner then keeps its
            // default selection.
            if (countryCodeIndex > -1) setSelection(countryCodeIndex)
        }


        // Hide the keyboard on the editor action
        requireView().findViewById<PhoneSelectionEditText?>(R.id.phone_edit_text)?.setOnEditorActionListener {
            // Uses the same handler as any other editor action, so the keyboard is hidden and the
            // event is consumed.
            v, actionId, event ->
            handleEditorAction(v, actionId, event)
        }


        // Let the helper watch the phone number as the user types it
        requireView().findViewById<PhoneSelectionEditText?>(R.id.phone_edit_text)?.addTextChangedListener(willCallHelper)

        // Watch for ViewModel items
        viewModel.purchase?.observe(viewLifecycleOwner, { purchase ->
            requireView().findViewById<TextView?>(R.id.quantity_text)?.text = purchase?.quantity?.toString()
        })

        // Only a true value shows the loading view, and false or null hides it.
        viewModel.saving.observe(viewLifecycleOwner, {
            if (it == true) showLoadingView() else hideLoadingView()
        })

        // Show the name
        viewModel.fullName?.observe(viewLifecycleOwner, { str ->
            requireView().findViewById<TextView?>(R.id.full_name_text)?.text = str
        })

        // Set values from the ViewModel
        viewModel.firstName?.observe(viewLifecycleOwner, { str ->
            requireView().findViewById<TextInputEditText?>(R.id.first_name_edit_text)?.setText(str)
        })

        // Both name fields are filled from the view model, so they start from the saved values
        // each time they are shown.
        viewModel.lastName?.observe(viewLifecycleOwner, { str ->
            requireView().findViewById<TextInputEditText?>(R.id.last_name_edit_text)?.setText(str)
        })

        // The phone input shows the number formatted for the selected country code,
        // the phone text shows it as the ViewModel holds it
        viewModel.phone?.observe(viewLifecycleOwner, { str ->
            requireView().findViewById<PhoneSelectionEditText?>(R.id.phone_edit_text)?.setText(PhoneFormatUtil
                .formatNumber(str, willCallHelper.countryCode?.isoCode))
            // The read-only text keeps the value exactly as the view model holds it, while the
            // edit field above shows it formatted for the current country code.
            requireView().findViewById<TextView?>(R.id.phone_text)?.text = str
        })

        // Handle our state changes
        viewModel.state?.observe(viewLifecycleOwner, { state ->
            //First set it to not listening to button
            backPressedCallback.isEnabled = false
            // The callback was disabled just above, so only the EDIT branch turns it back on and
            // leaving EDIT always turns it off.
            when (state) {
                WillCallViewModel.State.INFO -> {

                    // INFO shows the read-only layout and only the edit action, if editable.
                    requireView().findViewById<TextView?>(R.id.header_text)?.setText(R.string.bullet_points)
                    requireView().findViewById<LinearLayout?>(R.id.info_layout)?.visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout?>(R.id.edit_layout)?.visibility = View.GONE

                    // Edit visibility is read again from the arguments on every switch to INFO, so
                    // a non-editable ticket never shows it.
                    toolbar?.menu?.findItem(R.id.action_edit)?.isVisible = arguments?.getBoolean(editableKey, false) == true
                    toolbar?.menu?.findItem(R.id.action_done)?.isVisible = false
                }
                WillCallViewModel.State.EDIT -> {

                    // Lets back leave EDIT through handleOnBackPressed instead of leaving the
                    // screen.
                    backPressedCallback.isEnabled = true
                    requireView().findViewById<TextView?>(R.id.header_text)?.setText(R.string.edit_details)
                    requireView().findViewById<LinearLayout?>(R.id.info_layout)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout?>(R.id.edit_layout)?.visibility = View.VISIBLE

                    // In EDIT only Done is offered, so Done is the only route to saving.
                    toolbar?.menu?.findItem(R.id.action_edit)?.isVisible = false
                    toolbar?.menu?.findItem(R.id.action_done)?.isVisible = true
                }
            }
        })

        // A null error is skipped, and any other value opens an alert with the generic load-failed
        // message.
        viewModel.errors.observe(viewLifecycleOwner, {
            // If it's null, that's okay!
            if (it == null) return@observe

            // Whoops, let's tell them
            showFragmentErrorAlert(it, this@WillCallTicketFragment.getString(R.string.dialog_error_message_load_failed))
        })
    }

    companion object {
        /**
         * Argument keys shared by newInstance, onCreate and onViewCreated; they must match for the
         * values to be read back.
         */
        private const val purchaseIdKey = "purchaseId"
        private const val editableKey = "editable"
        private const val skipToEditKey = "skipToEdit"

        /**
         * Builds the fragment with its three arguments, and this is the only place in the code
         * shown here that sets them.
         */
        fun newInstance(
            purchaseId: Int,
            editable: Boolean,
            skipToEdit: Boolean
        ): WillCallTicketFragment {
            val fragment = WillCallTicketFragment()
            val arguments = Bundle()
            arguments.putInt(purchaseIdKey, purchaseId)
            arguments.putBoolean(editableKey, editable)
            arguments.putBoolean(skipToEditKey, skipToEdit)
            // Arguments are set before the fragment is attached, and the view model factory reads
            // purchaseId lazily when the view model is first used.
            fragment.arguments = arguments
            return fragment
        }
    }
}
