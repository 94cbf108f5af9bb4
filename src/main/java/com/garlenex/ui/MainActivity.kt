/*
 * Hosts the app's fragment screens in one activity and routes incoming links to them. On creation
 * it asks InitViewModel whether an update is required, then either blocks with a dialog pointing
 * to the Play Store or shows the start screen. Later, startMainFragment installs MainFragment as
 * the root and, once that commit runs, passes any deep link to handleLink; links arriving through
 * onNewIntent take the same path. Separately, handleDynamicLink records Firebase dynamic link
 * opens and first-install attribution, using pendingLink to skip repeats. showMessage,
 * openAccountScreens and handleLink first empty the back stack, so new screens stack on a bare
 * root, while repository logout signals show a snackbar chosen by the fragment in the container.
 */
package com.garlenex.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.analytics.SegmentHelper
import com.garlenex.app
import com.garlenex.helper.DeepLinkHelper
import com.garlenex.helper.FirebaseHelper
import com.garlenex.preferences
import com.garlenex.repository
import com.garlenex.ui.detail.ticket.TicketFragment
import com.garlenex.ui.listings.HomeViewModel
import com.garlenex.ui.listings.HomeViewModelFactory
import com.garlenex.ui.login.LoginParentFragment
import com.garlenex.ui.main.InitViewModel
import com.garlenex.ui.main.InitViewModelFactory
import com.garlenex.ui.main.StartFragment
import com.garlenex.ui.mytickets.YourTicketsFragment
import com.garlenex.ui.paymentmethods.PaymentMethodsViewModel
import com.garlenex.ui.paymentmethods.PaymentMethodsViewModelFactory
import com.garlenex.ui.profile.AccountFragment
import com.garlenex.ui.profile.EditProfileViewModel
import com.garlenex.ui.profile.EditProfileViewModelFactory
import com.garlenex.util.commitFragment
import com.garlenex.util.getRootContentView
import com.garlenex.util.logError
import com.garlenex.util.popBackStackImmediately
import com.garlenex.util.tintButtonsOnShow
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase

/**
 * Screens are fragments committed into the container of activity_main, and this activity owns
 * their back stack and the view models declared below.
 */
class MainActivity : GoldstarBaseActivity() {
    companion object {
        // Older screens (MyTicketsFragment): the place navigateTo moves to
        /**
         * The events: the main screen (home or listings), beneath every screen stacked on it.
         */
        const val eventsTab = 0

        // Older listings host (ListingsParentFragment): set on an intent that opens the comp
        // queue page
        const val userReleaseNotification = "userReleaseNotification"
    }

    /**
     * Describes how to launch this activity: createIntent turns the fields into an Intent, and
     * onNewIntent and startMainFragment later read those values back.
     */
    data class Arguments(
        val deepLink: String? = null,
        val popTopFragment: Boolean = false,
        val notTrack: Boolean = false
    ) : ActivityArguments {
        override fun createIntent(context: Context) = Intent(context, MainActivity::class.java).apply {
            // A null deepLink leaves the intent's data unset, so isDeepLinkIntent returns false
            // for it.
            deepLink?.let {
                data = Uri.parse(it)
            }
            // Both extras are always written, even when false; readers call getBooleanExtra with a
            // false default, so a missing extra and false behave alike.
            putExtra("popTopFragment", popTopFragment)
            putExtra("notTrack", notTrack)
        }
    }

    /**
     * Each view model is created lazily on first access and scoped to this activity, so it is
     * shared with any fragment that requests it from the activity's store.
     */
    private val initViewModel by viewModels<InitViewModel> {
        InitViewModelFactory(
            application,
            repository,
            analytics
        )
    }

    private val homeViewModel by viewModels<HomeViewModel> {
        HomeViewModelFactory(repository)
    }

    private val paymentMethodsViewModel by viewModels<PaymentMethodsViewModel> {
        PaymentMethodsViewModelFactory(repository, app)
    }

    private val editProfileViewModel by viewModels<EditProfileViewModel> {
        EditProfileViewModelFactory(application, repository)
    }

    /**
     * Null whenever no fragment is registered under MainFragment's class name as its tag;
     * handleLink then skips scheduling the link.
     */
    private val mainFragment: MainFragment? get() = (supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as? MainFragment)

    /**
     * Set to true by showMessage and openAccountScreens before they rebuild the stack; nothing in
     * this class resets it.
     */
    var isPendingNavigation: Boolean = false

    /**
     * Last dynamic link URI seen by handleDynamicLink, kept as a string so repeats are detected
     * across onCreate, onStart and onNewIntent.
     */
    var pendingLink: String? = null

    /**
     * Commits an empty back stack entry, then pops with a null name and POP_BACK_STACK_INCLUSIVE,
     * which removes every entry. Fragments added without a back stack entry, such as the root,
     * stay in place.
     */
    private fun clearBackStack() {
        supportFragmentManager.beginTransaction().addToBackStack(null).commitAllowingStateLoss()
        supportFragmentManager.popBackStackImmediately(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * Moves to [tab] of the app: for [eventsTab], back to the main screen. The older tickets
     * screen's empty view calls it.
     */
    fun navigateTo(tab: Int) {
        // Any other tab value does nothing.
        if (tab == eventsTab) {
            clearBackStack()
        }
    }

    /**
     * Marks a pending navigation and resets to the root, then posts to the root view so showStatus
     * runs on a later pass; it is only reached if the container then holds a MainFragment.
     */
    fun showMessage(show: Boolean = true, message: String = "") {
        isPendingNavigation = true
        clearBackStack()

        getRootContentView()?.post {
            (supportFragmentManager.findFragmentById(R.id.container) as? MainFragment)?.showStatus(show, message)
        }
    }

    /**
     * Builds the ticket link from the API base URL: purchase 42 gives the base followed by
     * /purchases/42.
     */
    fun openPurchase(purchaseID: Int) {
        openAccountScreens(repository.apiBaseUrl + "/purchases/" + purchaseID)
    }

    /**
     * The three commits run in this order, so the ticket ends on top of the tickets list, which
     * sits on the account screen, above the cleared root.
     */
    fun openAccountScreens(link: String) {
        isPendingNavigation = true
        clearBackStack()

        supportFragmentManager.commitFragment(AccountFragment())

        supportFragmentManager.commitFragment(YourTicketsFragment())

        supportFragmentManager.commitFragment(TicketFragment.newInstance(deepLinkPath = link))
    }

    private fun handleDynamicLink() {
        // Runs from onCreate, onStart and onNewIntent, so one link can arrive more than once.
        // The listener is bound to this activity and is dropped when it stops.
        Firebase.dynamicLinks.getDynamicLink(intent).addOnSuccessListener(this) { data ->
            data?.link?.let { uri ->
                // Handle possible data accompanying the link
                if (pendingLink == uri.toString()) {
                    // A repeat of the last link is not tracked again. The stored link is kept, so
                    // later starts with the same link are not tracked either.
                    return@let
                } else {
                    pendingLink = uri.toString()

                    // Install attribution is sent at most once per stored preference: because &&
                    // short-circuits, consumeFirstLaunch is only called, and the flag only
                    // flipped, when the link reports a first open.
                    if (isFirstOpenFromDynamicLink(data.extensions) && consumeFirstLaunch()) {
                        SegmentHelper().trackInstallAttributed(uri, "firebase")
                    }

                    // Every new link is tracked as opened, whether or not it also counted as an
                    // install.
                    SegmentHelper().trackDeepLinkOpened(uri, "firebase")
                }
            }
        }
    }

    /**
     * The work is posted to the root view, so it runs after the current pass; when deepLink is
     * null, the intent's data string is used instead.
     */
    fun handleLink(deepLink: String?) {
        getRootContentView()?.post {
            (deepLink ?: intent?.dataString)?.let {
                // Tried in order: an email change link confirms the token in its last path
                // segment; a link whose first path segment is password_resets opens login in
                // change-password mode, e.g. a path of /password_resets/abc; any other non-blank
                // link clears the stack and goes to MainFragment.
                if (DeepLinkHelper.isEmailChangeLink(it)) {
                    DeepLinkHelper.lastPathSegment(it)?.let { token ->
                        editProfileViewModel.confirmEmailChange(token)
                    }
                } else if (Uri.parse(it).pathSegments.firstOrNull() == "password_resets") {
                    LoginParentFragment.newInstance(changePasswordLink = it).addToParentManager(supportFragmentManager)
                } else if (it.isNotBlank()) {
                    clearBackStack()
                    mainFragment?.scheduleYourTickets(it)
                }
            }
        }

        // Clears the intent data, so later reads of dataString and isDeepLinkIntent see no link.
        intent?.data = null
    }

    /**
     * Resets only the listings and payment methods view models; the profile and init models keep
     * their state.
     */
    fun refreshData() {
        homeViewModel.reset()
        paymentMethodsViewModel.reset()
    }

    private fun showStartFragment() {
        // Committed without a back stack entry, so back does not return to the screen it
        // displaced.
        supportFragmentManager.commitFragment(StartFragment(), addToBackStack = false)
    }

    /**
     * True only when the extensions hold a dynamic_link_first_open bundle inside scionData; a null
     * bundle at either level gives false.
     */
    private fun isFirstOpenFromDynamicLink(extensions: Bundle?): Boolean {
        return extensions?.getBundle("scionData")?.getBundle("dynamic_link_first_open") != null
    }

    /**
     * Returns true on the first call per stored preference; once setTrackInstall(true) has run,
     * getTrackInstall makes every later call return false.
     */
    private fun consumeFirstLaunch(): Boolean {
        if (preferences.getTrackInstall()) return false

        // mark that first launch by opening a dynamic link is no more first
        preferences.setTrackInstall(true)

        return true
    }

    /**
     * The pop and the commit are both queued on the fragment manager, so they run in that order:
     * the stack empties, then StartFragment is shown.
     */
    override fun openMainActivity() {
        // Clear back stack and show start screen
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        showStartFragment()
    }

    /**
     * Picks the logged-in or guest variant from the repository's current login state.
     */
    fun startMainFragmentFromConfig() {
        startMainFragment(repository.isLoggedIn)
    }

    fun startMainFragment(isLoggedIn: Boolean = true) {
        getRootContentView()?.post {
            val nextFragment = MainFragment.newInstance(isLoggedIn)
            // MainFragment becomes the root without a back stack entry. allowStateLoss lets the
            // posted commit go through even if state was saved meanwhile. As the primary
            // navigation fragment it gets back presses for the screens stacked in its container.
            supportFragmentManager.commitFragment(
                nextFragment,
                addToBackStack = false,
                allowStateLoss = true,
                configureTransaction = { setPrimaryNavigationFragment(nextFragment) },
                onCommit = {
                    DeepLinkHelper.handleIntent(this@MainActivity) { deepLink ->
                        intent?.let {
                            // A link is tracked here only when the launcher did not set notTrack
                            // and the intent carries no Firebase dynamic link data, since
                            // handleDynamicLink already tracks those.
                            if (!it.getBooleanExtra("notTrack", false)) {
                                if (!it.hasExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")) {
                                    SegmentHelper().trackDeepLinkOpened(Uri.parse(deepLink))
                                }
                            }
                        }
                        // Handled whether or not it was tracked.
                        handleLink(deepLink)
                    }
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The result arrives asynchronously through the success listener, bound to this activity.
        handleDynamicLink()

        // A null value means no answer yet or already handled; true blocks with a dialog that
        // cannot be cancelled, false shows the start screen. Once handled, the value is set back
        // to null, so a later redelivery to a new observer does nothing.
        initViewModel.appNeedsUpdate.observe(this) { update ->
            update?.let { needsUpdate ->
                val appPackageName = "com.garlenex"
                val playStoreIntent =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    )
                // Targets the Play Store app: if nothing can handle the intent, startActivity
                // throws, and the catch falls back to the normal start screen.
                playStoreIntent.setPackage("com.android.vending")

                if (needsUpdate) {
                    AlertDialog
                        .Builder(this)
                        .setTitle(R.string.title_need_update)
                        .setMessage(R.string.body_need_update)
                        .setPositiveButton(R.string.btn_update) { _, _ ->
                            try {
                                analytics.trackPageView(Analytics.forcedAppUpdateEvent)
                                startActivity(playStoreIntent)
                                // Reached only after startActivity returns without throwing.
                                finish()
                            } catch (e: Throwable) {
                                logError(this@MainActivity, "Error opening Play Store", e)
                                // fallback to normal screen flow
                                showStartFragment()
                                initViewModel.appNeedsUpdate.value = null
                            }
                        }
                        .setCancelable(false)
                        .show()
                } else {
                    showStartFragment()
                    initViewModel.appNeedsUpdate.value = null
                }
            }
        }

        // Each unauthorized signal cancels loading. Then a MainFragment in the container gets the
        // snackbar and a reset to the start screen, an AccountFragment only the snackbar, and any
        // other screen except StartFragment the snackbar with a Login action; an empty container
        // or StartFragment gets nothing.
        repository.getUnauthorizedLiveData().observe(this) {
            homeViewModel.cancelLoading()
            // Null when there is no root content view; then no snackbar shows, but the other steps
            // still run.
            val snackBar = getRootContentView()?.let { view ->
                Snackbar.make(
                    view,
                    "There was an error communicating with Brightseat. You have been logged out.",
                    Snackbar.LENGTH_LONG
                )
            }

            val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
            if (currentFragment is MainFragment) {
                snackBar?.show()
                openMainActivity()
            } else if (currentFragment is AccountFragment) {
                snackBar?.show()
            } else if (currentFragment != null && currentFragment !is StartFragment) {
                snackBar?.setAction("Login") { showSignInScreen() }?.show()
            }
        }

        // Only on a fresh start, so a recreated activity does not repeat the check.
        if (savedInstanceState == null) {
            initViewModel.checkIfAppNeedsUpdate()
        }

        // True shows the success dialog. False shows a failure dialog only when errorMessage is
        // non-empty, then clears it. Either way the result is reset to null, so each outcome is
        // shown once.
        editProfileViewModel.emailChangeResult.observe(this) { result ->
            result?.let {
                if (it == true) {
                    val successDialog = AlertDialog
                        .Builder(this)
                        .setTitle(R.string.address_confirmation_success)
                        .setMessage(R.string.address_confirmation_success_message_format)
                        .setPositiveButton(R.string.btn_ok, null)
                        .create().tintButtonsOnShow()

                    successDialog.show()
                    editProfileViewModel.emailChangeResult.value = null
                } else {
                    val message = editProfileViewModel.errorMessage
                    if (message != "") {
                        val failureDialog = AlertDialog
                            .Builder(this)
                            .setTitle(R.string.address_confirmation_failure)
                            .setMessage(message)
                            .setPositiveButton(R.string.btn_ok, null)
                            .create().tintButtonsOnShow()

                        failureDialog.show()
                        editProfileViewModel.errorMessage = ""
                    }
                    editProfileViewModel.emailChangeResult.value = null
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so handleDynamicLink, handleLink, the extras checks and
        // isDeepLinkIntent all read the new one.
        setIntent(intent)
        // Reset to the start screen when the intent asks for it
        intent?.let {
            if (it.getBooleanExtra("popTopFragment", false)) {
                showStartFragment()
                // Removing the extra keeps the reset from repeating if this intent is read again.
                it.removeExtra("popTopFragment")
            }
        }
        handleDynamicLink()
        DeepLinkHelper.handleIntent(this) { deepLink ->
            intent?.let {
                if (!it.getBooleanExtra("notTrack", false)) {
                    if (!it.hasExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")) {
                        SegmentHelper().trackDeepLinkOpened(Uri.parse(deepLink))
                    }
                }
            }
            handleLink(deepLink)
        }
    }

    override fun onResume() {
        super.onResume()
        // Remote config values are fetched again each time the activity resumes.
        FirebaseHelper.RemoteConfig.fetchValuesInBackground()
    }

    override fun onStart() {
        super.onStart()
        // Checks for a dynamic link again on each return to the foreground; pendingLink keeps a
        // repeated link from being tracked twice.
        handleDynamicLink()
    }

    // Older listings host (ListingsParentFragment): what started this activity, and the layout's
    // bottom navigation (id bottomBar) when it has one
    fun isSearchIntent() = intent?.action == Intent.ACTION_SEARCH

    /**
     * True while the intent carries a data URI; after handleLink clears it, this returns false.
     */
    fun isDeepLinkIntent() = intent?.data != null

    /**
     * Null when the layout has no view with that id or the view is not a BottomNavigationView.
     */
    fun bottomNavigationBar() = findViewById<android.view.View>(R.id.bottomBar) as? BottomNavigationView

    // Older feed (FeedFragment): once its view exists, the bottom bar shows, as for the older
    // tabbed tickets screen
    fun onFeedViewCreated() = showBottomNavigation()

    // Older feed (FeedFragment): the layout's likes drawer (id drawerLayout) when it has one
    fun drawerLayout() = findViewById<android.view.View>(R.id.drawerLayout) as? androidx.drawerlayout.widget.DrawerLayout
}
