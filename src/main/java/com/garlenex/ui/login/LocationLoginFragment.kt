/*
 * Lets a user pick a location during login in one of three ways: typing a search query, tapping a
 * territory or postal code in a list, or using the device's coarse location. The search field
 * feeds the query into TerritoryPickerViewModel, and each new territoryItems list rebuilds the
 * list adapter. Tapping a territory asks the view model for that territory's postal code. Both
 * that path and the location path deliver a postal code through the postalCode LiveData back into
 * onItemClick. The chosen code is stored on the login view model shared with the parent fragment,
 * and then ConfirmLoginFragment is shown.
 */
package com.garlenex.ui.login

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.app
import com.garlenex.repository
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.PostalCode
import com.garlenex.model.rest.bean.Territory
import com.garlenex.ui.listings.TerritoryAdapter
import com.garlenex.ui.listings.TerritoryPickerViewModel
import com.garlenex.ui.listings.TerritoryPickerViewModelFactory
import com.garlenex.util.askForCoarseLocationPermission
import com.garlenex.util.focusAndShowKeyboard
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isCoarseLocationGrantedForFragment
import com.garlenex.util.setOnDoneAction

class LocationLoginFragment : LoginChildFragment(R.layout.fragment_log_in_fragment_location),
    TerritoryAdapter.OnItemClickListener {
    companion object {
        fun newInstance(): LocationLoginFragment = LocationLoginFragment()
    }

    /**
     * Keeps the view with this id out of the slide part of the enter transition that the base
     * class builds.
     */
    override fun getTransitionViewIds(): List<Int> = listOf(R.id.slide_excluded_view)

    /**
     * Scoped to this fragment by the default owner, so the query and territory list survive
     * configuration changes but are not shared with sibling login fragments.
     */
    private val territoryViewModel: TerritoryPickerViewModel by viewModels {
        TerritoryPickerViewModelFactory(app, repository)
    }

    /**
     * Loads the postal code from location only when permission is already held. Otherwise it only
     * asks, and the load happens later through onRequestPermissionsResult.
     */
    private fun requestLocation() {
        if (isCoarseLocationGrantedForFragment()) {
            territoryViewModel.loadPostalCodeByLocation()
        } else {
            askForCoarseLocationPermission()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked. On a grant, requestLocation runs again and now takes
        // the load branch. A denial or an empty result leaves the screen unchanged.
        grantResults.firstOrNull()?.let {
            if (it == PackageManager.PERMISSION_GRANTED) {
                requestLocation()
            }
        }
    }

    /**
     * A postal code wins when both arguments are non-null. Tapping a territory only starts a load,
     * and the result comes back through the postalCode observer. That observer calls this method
     * again with the code alone, which reaches ConfirmLoginFragment.
     */
    override fun onItemClick(territory: Territory?, postalCode: PostalCode?) {
        if (postalCode != null) {
            loginViewModel.postalCode = postalCode
            showFragment(ConfirmLoginFragment())
        } else if (territory != null) {
            // Load the postal code for the selected territory
            territoryViewModel.loadPostalCodeByTerritory(territory)
        }
    }

    override fun onResume() {
        super.onResume()
        analytics.trackScreenView(
            this.activity,
            Analytics.loginSelectLocationScreen
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.territory_list)
            ?.layoutManager = LinearLayoutManager(context)

        // Each edit pushes the full text to the view model, which produces the territoryItems
        // updates observed below.
        view.findViewById<EditText>(R.id.territory_search)
            ?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    territoryViewModel.query = s.toString()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) = Unit
            })
        // On the keyboard's done action, the keyboard is hidden and focus is dropped, while the
        // typed query stays as it is.
        view.findViewById<EditText>(R.id.territory_search)?.setOnDoneAction {
            hideKeyboardThen()
            it.clearFocus()
        }

        view.findViewById<Button>(R.id.use_location_button)
            ?.setOnClickListener {
                analytics.snowplow.trackUseLocationClick()
                requestLocation()
            }
        // Each new item list replaces the adapter instead of updating the existing one, with
        // enforceSearchQueryLengthMinimum set to false.
        territoryViewModel.territoryItems
            ?.observe(viewLifecycleOwner) { localTerritoryItems ->
                localTerritoryItems?.let {
                    view.findViewById<RecyclerView>(R.id.territory_list)
                        ?.adapter = TerritoryAdapter(
                        it,
                        this,
                        enforceSearchQueryLengthMinimum = false
                    )
                    // The data-change notice is posted to the view's message queue, so it runs
                    // after the new adapter has been attached.
                    view.findViewById<RecyclerView>(R.id.territory_list)
                        ?.post {
                            view.findViewById<RecyclerView>(R.id.territory_list)
                                ?.adapter
                                ?.notifyDataSetChanged()
                        }
                }
            }
        // Copies this view model's loading flag into the login view model that is shared with the
        // parent fragment.
        territoryViewModel.loading
            ?.observe(viewLifecycleOwner) { loading ->
                loading?.let { isLoading ->
                    loginViewModel.loading.value = isLoading
                }
            }
        // A location error only relabels the button. The list and the query are left untouched.
        territoryViewModel.locationError
            ?.observe(viewLifecycleOwner) { locationError ->
                locationError?.let {
                    view.findViewById<Button>(R.id.use_location_button)
                        ?.setText(
                            R.string.location_error
                        )
                }
            }
        territoryViewModel.postalCode
            ?.observe(viewLifecycleOwner) { postalCode ->
                postalCode?.let {
                    onItemClick(
                        null,
                        it
                    )
                    // Clearing the value stops an observer on a re-created view from receiving the
                    // same code again and navigating a second time.
                    territoryViewModel.postalCode.value = null
                }
            }
        // Territories are loaded only when the view model does not already hold them, so a
        // re-created view reuses the existing list.
        if (territoryViewModel.isTerritoryItemsMissing())
            territoryViewModel.loadTerritories()

        // open the keyboard
        view.findViewById<EditText>(R.id.territory_search)
            ?.focusAndShowKeyboard()
    }
}
