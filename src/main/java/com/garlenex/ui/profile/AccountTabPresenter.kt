/*
 * Carries out account-tab actions on the repository for the popup menu: switching environments
 * with rollback on failure, loading territories, storing a forced territory and logging out.
 * Switching and territory loading run inside async blocks and report back through the listener or
 * callback they are given.
 */
package com.garlenex.ui.profile

import com.garlenex.model.GoldstarEnvironment
import com.garlenex.model.rest.bean.Territory
import com.garlenex.repository.Repository
import com.garlenex.util.LogUtil
import com.garlenex.util.async

class AccountTabPresenter(private val repository: Repository) : AccountTabContracts.Presenter {

    fun changeServer(environment: GoldstarEnvironment, address: String?, listener: AccountTabContracts.OnServerChangeListener) {
        // Kept so the previous environment can be restored if reinitialising fails.
        val currentEnvironment = repository.getEnvironment()

        // Settings are written before init runs, so the repository initialises against the new
        // environment and address; a null address keeps the stored one.
        repository.setEnvironment(environment)
        address?.let {
            repository.setServerAddress(it)
        }

        // The listener hears of success only after init has returned.
        async(this) {
                    repository.init()
                    /**
                     * Log out and reset state.
                     */
                    listener.onServerChanged(environment)
                }
                .onError { e ->
                    LogUtil.error(javaClass.simpleName, "Error changing environments", e)
                    repository.setEnvironment(currentEnvironment) // revert to old environment
                    listener.onServerChangeError(e)
                }
    }

    fun getTerritories(callback: (List<Territory>) -> Unit)  {
        async(this) {
             val territories = repository.getTerritories()
            callback(territories)
        }
    }

    fun forceTerritory(territory: Territory?) {
        // 0 stands for no forced territory, matching the check in the popup menu.
        repository.setForcedTerritoryId(territory?.id ?: 0)
    }

    fun logOut(callback: () -> Unit) {
        AccountUtil.logout(callback)
    }

}
