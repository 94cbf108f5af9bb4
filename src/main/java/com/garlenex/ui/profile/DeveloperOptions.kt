/*
 * Developer menu for switching the server environment. switchEnvironment keeps the previous
 * environment and address, writes the new ones, then runs changeServerEnvironment in the
 * activity's lifecycleScope. That call reports through OnServerChangedListener and restores the
 * previous values on failure.
 */
package com.garlenex.ui.profile

import android.content.Context
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.garlenex.R
import com.garlenex.model.GoldstarEnvironment
import com.garlenex.repository
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.util.showFragmentErrorAlertWithActivity
import kotlinx.coroutines.launch

object DeveloperOptions {
  /**
   * onServerChanged comes after the repository has initialised against the new server; onError
   * comes once the old settings are restored.
   */
  interface OnServerChangedListener {
    fun onServerChanged(environment: GoldstarEnvironment)
    fun onError(error: Throwable?)
  }

  /**
   * Lets the user pick a server environment. The last entry asks for the address of a local
   * server. The choice is stored, then the links are fetched from it (changeServerEnvironment).
   */
  fun changeServer(activity: GoldstarBaseActivity?, listener: OnServerChangedListener) {
    // Without an activity no dialog opens and the listener is never called.
    activity ?: return
    val environments = GoldstarEnvironment.values()
    // "Other..." follows every enum name, so its index equals the environment count; with three
    // environments, rows 0 to 2 map to environments[which] and row 3 opens the address dialog.
    val names = environments.map { it.name } + "Other..."
    val current = repository.getEnvironment()
    // While LOCAL is active the "Other..." row is preselected; otherwise ordinal matches the row
    // because names follows values() order.
    val selectedIndex = if (current == GoldstarEnvironment.LOCAL) names.lastIndex else current.ordinal
    AlertDialog.Builder(activity)
      .setTitle("Pick Environment")
      .setSingleChoiceItems(names.toTypedArray(), selectedIndex) { dialog, which ->
        dialog.dismiss()
        // The address row always reopens the address dialog, even when LOCAL is already active, so
        // the address can be edited.
        if (which == names.lastIndex) {
          val editText = EditText(activity).apply { setText(repository.getServerAddress()) }
          AlertDialog.Builder(activity)
            .setTitle("Set IP address")
            .setView(editText)
            .setPositiveButton(R.string.ok) { _, _ ->
              if (editText.text.isNotBlank()) {
                // Blank input changes nothing.
                switchEnvironment(activity, listener, GoldstarEnvironment.LOCAL, editText.text.toString())
              }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
        } else if (which != selectedIndex) {
          // Re-picking the preselected row only dismisses the dialog.
          switchEnvironment(activity, listener, environments[which])
        }
      }
      .setNegativeButton(R.string.cancel, null)
      .show()
  }

  private fun switchEnvironment(activity: GoldstarBaseActivity, listener: OnServerChangedListener, environment: GoldstarEnvironment, address: String? = null) {
    val previousEnvironment = repository.getEnvironment()
    val previousAddress = repository.getServerAddress()
    // The address is stored only when one is passed, as in the local case.
    address?.let { repository.setServerAddress(it) }
    repository.setEnvironment(environment)
    // Cancelled along with the activity's lifecycle.
    activity.lifecycleScope.launch {
      changeServerEnvironment(listener, environment, activity, previousEnvironment, previousAddress)
    }
  }

  fun showSwitchError(fragment: Fragment, e: Throwable?) {
    fragment.showFragmentErrorAlertWithActivity(e, "Failed to switch environments")
  }

  fun showEnvironmentSwitched(context: Context?, env: GoldstarEnvironment) {
    context?.let {
      Toast.makeText(it, "Switched to ${env.name}", Toast.LENGTH_SHORT).show()
    }
  }
}
