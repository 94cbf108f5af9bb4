package com.garlenex.ui.profile

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.garlenex.model.GoldstarEnvironment
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.util.showFragmentErrorAlertWithActivity

object DeveloperOptions {
  /**
   * onError may get a null error.
   */
  interface OnServerChangedListener {
    fun onServerChanged(environment: GoldstarEnvironment)
    fun onError(error: Throwable?)
  }

  fun changeServer(activity: GoldstarBaseActivity?, listener: OnServerChangedListener) {
  }

  fun showSwitchError(fragment: Fragment, e: Throwable?) {
    fragment.showFragmentErrorAlertWithActivity(e, "Failed to switch environments")
  }

  fun showEnvironmentSwitched(context: Context?, env: GoldstarEnvironment) {
    // With a null context no toast is shown.
    context?.let {
      Toast.makeText(it, "Switched to ${env.name}", Toast.LENGTH_SHORT).show()
    }
  }
}
