/*
 * Backs a territory picker by resolving the device's last known location into a postal code or
 * territory, loading the territory list and remembered selection, and rebuilding a list of header
 * and row items as the search query or field focus changes. Setting query or changing focus calls
 * updateList, which cancels any rebuild still running before starting a new one, so only the
 * latest state is published. The alphabetical territory section stays empty until loadTerritories
 * has stored the list. Results and failures reach the UI through the LiveData fields.
 */
package com.garlenex.ui.listings

import android.app.Application
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.R
import com.garlenex.helper.PlayServices
import com.garlenex.model.rest.bean.PostalCode
import com.garlenex.model.rest.bean.Territory
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.ui.NonNullMutableLiveData
import com.garlenex.ui.OneShotLiveData
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TerritoryPickerViewModel(app: Application, private val repository: Repository) : GoldstarAppViewModel(app), View.OnFocusChangeListener {

    /**
     * Holds the value query had before its last assignment, so updateList can tell a real edit
     * from a rebuild triggered by focus alone.
     */
    private var previousQuery: String? = null
    var query: String? = null
        set(value) {
            previousQuery = field
            field = value
            updateList()
        }

    private var focused: Boolean = false

    val territoryItems = MutableLiveData<List<TerritoryItem>>()

    val territoriesError = MutableLiveData<Throwable>()

    /**
     * Guards both location loads: while either one runs, another call to either of them does
     * nothing.
     */
    val loading = NonNullMutableLiveData(false)
    val locationError = MutableLiveData<Throwable>()
    val locatedTerritory = OneShotLiveData<Territory>()
    val postalCode = MutableLiveData<PostalCode>()
    val selectedTerritory = MutableLiveData<Territory>()
    private var territories: List<Territory> = emptyList()

    fun loadPostalCodeByLocation() {
        if (!loading.value) {
            loading.value = true

            viewModelScope.launch {
                try {
                    // A missing last location is turned into an exception so it reaches
                    // locationError like any other failure.
                    val currentLocation = PlayServices.Location.getLastLocation(getApplication<Application>()) ?: throw Exception("No location found")
                    // Only the first postal code is kept; a null or empty result sets null.
                    postalCode.value = repository.getPostalCodesWithLatLong(currentLocation.latitude, currentLocation.longitude)?.firstOrNull()
                } catch (t: Throwable) {
                    logError("Error getting current location", t)
                    locationError.value = t
                } finally {
                    loading.value = false
                }
            }
        }
    }

    fun loadTerritoryByLocation() {
        if (!loading.value) {
            loading.value = true

            viewModelScope.launch {
                try {
                    val currentLocation = PlayServices.Location.getLastLocation(getApplication<Application>()) ?: throw Exception("No location found")
                    locatedTerritory.value = repository.getTerritoryAtCurrentLocation(currentLocation.latitude, currentLocation.longitude)
                } catch (t: Throwable) {
                    logError("Error getting current location", t)
                    locationError.value = t
                } finally {
                    loading.value = false
                }
            }
        }
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        focused = hasFocus
        updateList()
    }

    fun loadPostalCodeByTerritory(territory: Territory) {
        viewModelScope.launch {
            try {
                // Missing or unparseable coordinates fall back to 0.0; failures here are only
                // logged and set no error LiveData.
                postalCode.value = repository.getPostalCodesWithLatLong(territory.latitude?.toDoubleOrNull() ?: 0.0,
                        territory.longitude?.toDoubleOrNull() ?: 0.0)?.firstOrNull()
            } catch (t: Throwable) {
                logError("Error getting postal code for territory ${territory.name}", t)
            }
        }
    }

    fun loadTerritories() {
        viewModelScope.launch {
            try {
                // The remembered territory is published before the list is fetched, so if
                // getTerritories throws, selectedTerritory is already set while territories keeps
                // its previous value.
                selectedTerritory.value = repository.getRememberedTerritory()
                territories = repository.getTerritories()
            } catch (t: Throwable) {
                logError("Error getting territories", t)
                territoriesError.value = t
            }
        }
    }

    /**
     * True only until the first rebuild publishes, because the empty branches still publish an
     * empty list rather than null.
     */
    fun isTerritoryItemsMissing() = territoryItems.value == null

    private var updateJob: Job? = null
    fun updateList() {
        // Cancelling first stops a slower, earlier search from overwriting results for a newer
        // query.
        updateJob?.cancel()

        updateJob = viewModelScope.launch {
            try {
                if (query.isNotNullOrBlank()) {
                    // Debounce while the query is still changing
                    if (query != previousQuery) {
                        // Waits only when the query changed; a focus change with the same query
                        // rebuilds at once.
                        delay(350)
                    }
                    // A newer updateList call may have cancelled this job during the delay.
                    if (!isActive) return@launch

                    val newItems = mutableListOf<TerritoryItem>()

                    newItems.add(TerritoryItem(header = getApplication<Application>().getString(R.string.header_nearby_postal_codes)))

                    val postalCodeMatches = repository.getPostalCodesWithQuery(query?.trim())?.map {
                                TerritoryItem(postalCode = it, territory = it.territory,
                                        textLineOne = "${it.locality}, ${it.region}",
                                        textLineTwo = if (it.territory?.name?.contains(it.locality
                                                        ?: "") == true) {
                                            null
                                        } else {
                                            getApplication<Application>().getString(R.string.city_territory_format, it.territory?.name)
                                        })
                            }?.toList() ?: listOf()

                    if (postalCodeMatches.isNotEmpty()) {
                        newItems.addAll(postalCodeMatches)
                    } else {
                        newItems.add(TerritoryItem(noSuggestions = true))
                    }

                    // The full territory list, unfiltered by the query, is appended when the field
                    // is unfocused or no postal code matched; while focused with matches, only
                    // postal codes show.
                    if (!focused || postalCodeMatches.isEmpty()) {
                        newItems.add(TerritoryItem(header = getApplication<Application>().getString(R.string.header_territories)))

                        val territoryMatches = territories.map { TerritoryItem(territory = it) }
                                .sortedBy { it.territory?.name }

                        newItems.addAll(territoryMatches)
                    }

                    // Checked again because the repository call may have taken long enough for a
                    // newer job to replace this one.
                    if (isActive) {
                        territoryItems.value = newItems
                    }
                } else if (repository.getRecentlySetTerritories().isNotEmpty()) {
                    val newItems = mutableListOf<TerritoryItem>()

                    newItems.add(TerritoryItem(header = getApplication<Application>().getString(R.string.header_recent_territories)))

                    val territoryMatches = repository.getRecentlySetTerritories().map { TerritoryItem(territory = it) }
                    newItems.addAll(territoryMatches)

                    territoryItems.value = newItems
                } else {
                    // Publishes an empty list rather than null, so the picker shows no items.
                    territoryItems.value = emptyList()
                }
            } catch (t: Throwable) {
                logError("Error searching for territories", t)
            }
        }
    }
}
