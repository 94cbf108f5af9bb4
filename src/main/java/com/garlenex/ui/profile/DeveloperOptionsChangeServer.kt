package com.garlenex.ui.profile

import com.garlenex.model.GoldstarEnvironment
import com.garlenex.repository
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.util.logError
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.changeServerEnvironment(
  listener: DeveloperOptions.OnServerChangedListener,
  environment: GoldstarEnvironment,
  activity: GoldstarBaseActivity?,
  previousEnvironment: GoldstarEnvironment,
  previousAddress: String? = null
) {
  try {
    // The links are fetched before the listener is told. If fetching fails, the listener gets
    // onError instead of onServerChanged (init has no fallback to the links held before).
    repository.init()
    listener.onServerChanged(environment)
    activity?.logout(true)
  } catch (e: Throwable) {
    logError("Error changing environments", e)
    // Fall back to the environment (and the local server address) active before the switch
    repository.apply {
      setEnvironment(previousEnvironment)
      setServerAddress(previousAddress)
    }
    // The listener is only told after the previous environment is back.
    listener.onError(e)
  }
}
