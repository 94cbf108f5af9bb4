/*
 * Builds the account popup menu and sends each chosen item to an activity launch, a dialog or a
 * fragment. Which menu groups show depends on the login state, and debug options are hidden. The
 * popup is its own click listener, view and server-change listener, and hands repository work to
 * an AccountTabPresenter that calls back into it. Context is held only weakly, so each action
 * first resolves it and silently does nothing once it is gone or is not the activity type that
 * action needs. A server change runs from the dialog to changeServer, then to the presenter, and
 * ends in onServerChanged (toast and logout) or onServerChangeError (alert).
 */
package com.garlenex.ui.profile

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.IconPopupMenu
import androidx.appcompat.widget.PopupMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import com.garlenex.R
import com.garlenex.model.GoldstarEnvironment
import com.garlenex.model.rest.bean.Territory
import com.garlenex.repository.Repository
import com.garlenex.ui.AboutActivity
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.MainActivity
import com.garlenex.ui.PaymentMethodsActivity
import com.garlenex.ui.fragment.HelpFragment
import com.garlenex.ui.login.LoginActivity
import com.garlenex.ui.mailingpreferences.MailingPreferencesActivity
import com.garlenex.ui.main.DebugFragment
import com.garlenex.ui.redvelvet.RedVelvetActivity
import com.garlenex.util.showErrorAlert
import com.garlenex.util.tintButtonsOnShow

import java.lang.ref.WeakReference

internal class AccountPopupMenu(context: Context, anchor: View, gravity: Int,
                                private val repository: Repository) :
        IconPopupMenu(context, anchor, gravity),
        PopupMenu.OnMenuItemClickListener,
        AccountTabContracts.OnServerChangeListener,
        AccountTabContracts.View {

    /**
     * Built from the same repository this menu reads, so environment and territory values the
     * presenter writes are the ones seen here.
     */
    private val presenter = AccountTabPresenter(repository)

    /**
     * Held weakly so the popup does not keep the activity alive; get() returns null once it is
     * collected, and every use below checks for that.
     */
    private val contextRef = WeakReference<Context>(context)

    init {
        inflate(R.menu.menu_account)
        with(menu) {
            // Debug options are both disabled and hidden here, and nothing in this class turns
            // them back on.
            setGroupEnabled(R.id.debugOptions, false)
            setGroupVisible(R.id.debugOptions, false)
            // Exactly one of the logged-in and logged-out groups stays visible; when logged out,
            // the logout item is also hidden by id, apart from its group.
            if (repository.isLoggedIn) {
                setGroupVisible(R.id.loggedOutGroup, false)
            } else {
                setGroupVisible(R.id.loggedInGroup, false)
                findItem(R.id.logout)?.isVisible = false
            }
            // A forced territory id of 0 means none is forced (the presenter stores 0 for null),
            // so only a nonzero id puts the territory name in the title.
            if (repository.getForcedTerritoryId() != 0) {
                findItem(R.id.forceTerritory).title = "Force Territory (${repository.getForcedTerritory()?.name})"
            }
        }

        setOnMenuItemClickListener(this)
    }

    override fun onMenuItemClick(item: MenuItem?) : Boolean {
        when (item?.itemId) {
            R.id.profile -> openProfile()
            R.id.redVelvet -> openRedVelvet()
            R.id.paymentMethods -> openPaymentMethods()
            R.id.mailingPreferences -> openMailingPreferences()
            R.id.login -> openLogin()
            R.id.help -> showHelp()
            R.id.about -> openAbout()
            R.id.changeServer -> showChangeServerOptions()
            R.id.debugMenu -> showDebugFragment()
            // Territories load through the presenter, which hands the list to showTerritoryPicker.
            R.id.forceTerritory -> presenter.getTerritories(this::showTerritoryPicker)
            R.id.logout -> logout()
        }
        // Returns true for every item, including ids not matched above, so the click always counts
        // as handled.
        return true
    }

    /**
     * Logout has two steps: the presenter logs the account out, and in its callback logOut tells
     * the host activity.
     */
    private fun logout() {
        presenter.logOut {
            logOut()
        }
    }

    internal fun openProfile() {
        contextRef.get()?.let { context ->
            repository.getUser()?.let { account ->
                val activity = ProfileActivity.Builder(context).setUserHref(account.selfLink)
                        .setAccount()
                        .build()
                context.startActivity(activity)
            }
        }
    }

    internal fun openRedVelvet() {
       contextRef.get()?.let { context ->
            if (repository.getUser() != null) {
                context.startActivity(Intent(context, RedVelvetActivity::class.java))
            }
        }
    }

    /**
     * Unlike the launches around it, this one does not require a stored user.
     */
    internal fun openPaymentMethods() {
        contextRef.get()?.let { context ->
            context.startActivity(Intent(context, PaymentMethodsActivity::class.java))
        }
    }

    internal fun openMailingPreferences() {
        contextRef.get()?.let { context ->

            if (repository.getUser() != null) {
                context.startActivity(Intent(context, MailingPreferencesActivity::class.java))
            }
        }
    }

    /**
     * Needs a FragmentActivity host for its fragment manager; any other context skips the dialog.
     */
    internal fun showHelp() {
        (contextRef.get() as? FragmentActivity)?.let { activity ->
            HelpFragment().show(activity.supportFragmentManager, HelpFragment::class.java.simpleName)
        }
    }

    internal fun openAbout() {
        contextRef.get()?.let { context ->
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }

    /**
     * Only a GoldstarBaseActivity host is told about the logout; other contexts are ignored.
     */
    internal fun logOut() {
        (contextRef.get() as? GoldstarBaseActivity)?.onLoggedOut()
    }

    internal fun openLogin() {
        contextRef.get()?.let { context ->
            context.startActivity(
                    LoginActivity.Builder(context).build
            )
        }
    }

    internal fun showChangeServerOptions() {
        (contextRef.get() as? GoldstarBaseActivity)?.let { activity ->
            val environmentNames = GoldstarEnvironment.values().map(GoldstarEnvironment::name).toMutableList().apply {
                add("Other...")
            }

            // Names are built from values() in declaration order, so a list index equals the enum
            // ordinal for every entry except the appended last one. Example: with three
            // environments, indices 0 to 2 map to them and index 3 is Other....
            var selectedIndex = environmentNames.indexOf(repository.getEnvironment().name)

            // LOCAL goes with a typed address, so the Other... entry is preselected for it instead
            // of its own name.
            if (repository.getEnvironment() == GoldstarEnvironment.LOCAL) {
                selectedIndex = environmentNames.lastIndex
            }

            val serverNames = environmentNames.toTypedArray()
            AlertDialog.Builder(activity).apply {
                setTitle("Pick Environment")
                // Tapping the preselected entry only dismisses the dialog, so while on LOCAL,
                // choosing Other... again does not open the address prompt.
                setSingleChoiceItems(serverNames, selectedIndex, DialogInterface.OnClickListener { dialog, which ->
                    if (which != selectedIndex) {
                        // The last entry lets the user type in a local server address
                        if (which == serverNames.lastIndex) {
                            dialog.dismiss()

                            val inflater = LayoutInflater.from(activity)
                            val view = inflater.inflate(R.layout.view_edittext, null) as ViewGroup
                            val editText = view.findViewById<EditText>(R.id.editText)
                            // Fills the prompt with the stored address so it can be edited rather
                            // than retyped.
                            editText.setText(repository.getServerAddress())
                            val ipAddressDialog = AlertDialog.Builder(activity).apply {
                                setTitle("Set IP address")
                                setView(view)
                                // A blank entry just closes the prompt and changes nothing;
                                // otherwise LOCAL is applied with the typed address.
                                setPositiveButton(R.string.ok) { d, _ ->
                                    if (editText.text.toString().isNotBlank()) {
                                        changeServer(GoldstarEnvironment.LOCAL, editText.text.toString())
                                    }
                                    d.dismiss()
                                }
                                setNegativeButton(R.string.cancel, null)
                            }.create()
                            ipAddressDialog.tintButtonsOnShow()
                            ipAddressDialog.show()
                        } else {
                            // Relies on the index-to-ordinal mapping above; which is never the
                            // last index in this branch.
                            changeServer(GoldstarEnvironment.values()[which])
                            dialog.dismiss()
                        }
                    } else {
                        dialog.dismiss()
                    }
                })
                setNegativeButton(R.string.cancel, null)
            }.create().tintButtonsOnShow().show()
        }
    }

    /**
     * Shows progress and disables navigation before the presenter starts, and the result comes
     * back through onServerChanged or onServerChangeError on this object.
     */
    private fun changeServer(environment: GoldstarEnvironment, address: String? = null) {
        disableNavigation()
        presenter.changeServer(environment, address, this)
    }

    /**
     * Each cast is checked on its own: any GoldstarBaseActivity shows progress, but only
     * MainActivity has a bottom bar to disable.
     */
    private fun disableNavigation() {
        (contextRef.get() as? GoldstarBaseActivity)?.showProgress()

        (contextRef.get() as? MainActivity)?.getBottomNavigationBar()?.let { bar ->
            bar.isEnabled = false
        }
    }

    internal fun showSwitchError(e: Throwable?) {
        (contextRef.get() as? GoldstarBaseActivity)?.let { activity ->
            activity.showErrorAlert(e, "Failed to switch environments")
        }
    }

    internal fun showEnvironmentSwitched(environment: GoldstarEnvironment) {
        contextRef.get()?.let { context ->
            Toast.makeText(context, "Switched to ${environment.name}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Replaces the whole activity content and adds the transaction to the back stack, so Back
     * returns to the previous screen.
     */
    internal fun showDebugFragment() {
        (contextRef.get() as? FragmentActivity)?.let { activity ->
            activity.supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, DebugFragment())
                    .addToBackStack(null)
                    .commit()
        }
    }

    internal fun showTerritoryPicker(territories: List<Territory>) {
        // -1 leaves no item checked in the single-choice list, and it stays -1 when no territory
        // has the forced id.
        var selectedIndex = -1
        val currentTerritoryId = repository.getForcedTerritoryId()
        // Only the first match is kept, so duplicate ids preselect the earliest one. Example: ids
        // [3, 7, 7] with forced id 7 give index 1.
        territories.forEachIndexed { index, territory ->
            if (selectedIndex == -1 && territory.id == currentTerritoryId) {
                selectedIndex = index
            }
        }
        val names = territories.map { it.name }
        contextRef.get()?.let { context ->
            AlertDialog.Builder(context)
                    .setTitle(R.string.select_a_city)
                    .setSingleChoiceItems(names.toTypedArray(), selectedIndex, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // Indexes the same list the names came from, so which selects the
                            // matching territory.
                            presenter.forceTerritory(territories[which])
                            dialog.dismiss()
                        }
                    }).setNeutralButton("Don't Force", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // Clears the forced territory; the presenter turns null into 0.
                            presenter.forceTerritory(null)
                        }
                    }).setNegativeButton(R.string.cancel, null)
                    .create().tintButtonsOnShow().show()
        }

    }

    /**
     * After a successful switch, the user gets a toast, then goes through the same two-step logout
     * as the menu item.
     */
    override fun onServerChanged(environment: GoldstarEnvironment) {
        showEnvironmentSwitched(environment)
        logout()
    }

    override fun onServerChangeError(e: Throwable?) {
        showSwitchError(e)
    }

}
