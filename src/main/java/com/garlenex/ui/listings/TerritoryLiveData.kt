/*
 * Holds a Territory as LiveData and passes every value set or posted, null included, to
 * repository.saveTerritory.
 */
package com.garlenex.ui.listings

import androidx.lifecycle.MutableLiveData
import com.garlenex.model.rest.bean.Territory
import com.garlenex.repository.Repository

class TerritoryLiveData(private val repository: Repository): MutableLiveData<Territory>() {

    override fun setValue(value: Territory?) {
        super.setValue(value)
        repository.saveTerritory(value)
    }

    override fun postValue(value: Territory?) {
        // The save runs at once on the calling thread, before the posted value reaches observers.
        super.postValue(value)
        repository.saveTerritory(value)
    }

}
