package com.garlenex.ui

import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garlenex.R
import com.garlenex.ui.profile.ProfileActivity
import com.garlenex.model.rest.bean.User
import com.garlenex.analytics
import com.garlenex.helper.SiftHelper
import com.garlenex.model.rest.bean.Star
import com.garlenex.preferences
import com.garlenex.repository
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.login.LoginParentFragment
import com.garlenex.ui.profile.AccountUtil
import com.garlenex.util.GeneralUtil
import com.garlenex.util.getRootContentView
import com.garlenex.util.isPortrait
import com.garlenex.util.isSw600Dp
import com.garlenex.util.setDefaultColorScheme
import com.garlenex.util.tintButtonsOnShow
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.SoftReference

/**
 * [contentLayoutId], when not 0, is the layout that onCreate sets as the content view.
 */
abstract class GoldstarBaseActivity @JvmOverloads constructor(@LayoutRes contentLayoutId: Int = 0) : AppCompatActivity(contentLayoutId),
        FragmentManager.OnBackStackChangedListener {

    var preventGoingBack = false
    var stateSaved = false
        private set
    /**
     * Soft references may be cleared under memory pressure, so every reader must handle null even
     * after a view was remembered.
     */
    private var optionsMenu = SoftReference<Menu?>(null)

    /**
     * A resource to hold the bottom navigation bar of this activity
     */
    private var bottomBar = SoftReference<View?>(null)
    /**
     * A resource to hold the footer view for this activity
     */
    private var footerView = SoftReference<View?>(null)
    /**
     * A resource to hold the toolbar for this activity
     */
    private var toolbar = SoftReference<Toolbar?>(null)

    protected open fun getCurrentFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.container)
    }

    /**
     * Tag of this activity, used for Sift page views
     */
    protected lateinit var TAG: String

    var pendingResult: PendingActivityResult? = null

    companion object {

        private const val PREVENT_GOING_BACK_KEY = "shouldPreventGoingBack"
        private const val SAVED_STATE_KEY = "savedStateKey"

        /**
         * What [saveState] returned for each saved activity, until [restoreState] of its
         * recreated instance takes it (values need not fit in a Bundle). Kept in memory only: after
         * the process ends there is nothing to restore.
         */
        private val savedStates = HashMap<String, Map<String, Any?>>()

        /**
         * Runs once per process, when the class is first loaded and before any instance exists. On
         * Q and later the system setting is followed; older releases use the stored preference,
         * and later changes to that preference are not applied here.
         */
        init
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
            else
            {
                AppCompatDelegate.setDefaultNightMode(preferences.getDarkMode())
            }
        }
    }

    open fun recordSiftPageView(props: Map<String, String>? = null) {
        SiftHelper.recordPageView(TAG, props)
    }

    /**
     * Fragments that are not GoldstarBaseFragment are skipped, because the safe cast yields null
     * and null is never equal to false.
     */
    override fun onBackStackChanged() {
        // Update the system UI from the last laid out fragment that does not opt out
        (supportFragmentManager.fragments.lastOrNull {
            (it as? GoldstarBaseFragment)?.isUiSuppressed == false && it.isInLayout
        } as? GoldstarBaseFragment)?.updateSystemUi()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On Q and later, in portrait or on a sw600dp screen, the layout extends behind a
        // transparent navigation bar. Otherwise it extends only behind the status bar.
        val systemUiVisibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (isSw600Dp(this) || isPortrait(this)))
        {
            window.navigationBarColor = Color.TRANSPARENT

            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        else
        {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        window.decorView.systemUiVisibility = systemUiVisibility

        TAG = javaClass.simpleName

        // A page view is recorded only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            recordSiftPageView()
        }

        stateSaved = false

        // Restores the back-blocking flag saved in onSaveInstanceState. The default is false if
        // the key is absent.
        if (savedInstanceState != null) {
            preventGoingBack = savedInstanceState.getBoolean(PREVENT_GOING_BACK_KEY)
        }

        SiftHelper.openSift(this, repository.getCurrentUser()?.id?.toString())
        SiftHelper.collectSift()

        supportFragmentManager.addOnBackStackChangedListener(this)

        savedInstanceState?.getString(SAVED_STATE_KEY)?.let { savedStates.remove(it) }?.let { restoreState(it) }

        // Callbacks fire only for validated internet networks over cellular, Wi-Fi or Ethernet.
        // Each instance registers its own callback here and unregisters it in onDestroy.
        NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .build()
            .also {
                getSystemService(ConnectivityManager::class.java).registerNetworkCallback(it, networkCallback)
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        SiftHelper.closeSift()
        supportFragmentManager.removeOnBackStackChangedListener(this)

        getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(networkCallback)
        if (isFinishing) {
            savedStates.remove(stateKey)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent() calls see the newest intent rather than
        // the one that created the activity.
        setIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        SiftHelper.pauseSift()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        rememberOptionsMenu(menu)

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forward to current fragment
        (getCurrentFragment())?.also {
            it.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forward the result to the last GoldstarBaseFragment on the fragment stack
        supportFragmentManager.fragments.lastOrNull {
            it is GoldstarBaseFragment
        }?.also {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        // A result parked in pendingResult is delivered once through onActivityResult and then
        // cleared, so a second resume does not replay it.
        pendingResult?.also {
            onActivityResult(it.requestCode, it.resultCode, it.data)
            pendingResult = null
        }
        super.onResume()
        SiftHelper.resumeSift(this)
        stateSaved = false
    }

    override fun onBackPressed() {
        // Back is ignored while preventGoingBack is set or after the fragment manager has saved
        // state, since popping the back stack after state is saved throws IllegalStateException.
        if (!preventGoingBack && !supportFragmentManager.isStateSaved) {
            super.onBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Cleared again in onCreate and onResume, so it is true only between a save and the next
        // resume.
        stateSaved = true
        outState.putBoolean(PREVENT_GOING_BACK_KEY, preventGoingBack)
        saveState().takeIf { it.isNotEmpty() }?.let {
            savedStates[stateKey] = it
            outState.putString(SAVED_STATE_KEY, stateKey)
        }
    }

    private val stateKey = "${javaClass.name}@${System.identityHashCode(this)}"

    /**
     * The state to keep when this activity is recreated: each entry comes back to [restoreState]
     * of the new instance, called at the end of onCreate. Subclasses add to super's map.
     */
    open fun saveState(): MutableMap<String, Any?> = HashMap()

    /**
     * Called at the end of onCreate with what [saveState] returned before the activity was
     * recreated; not called on a first start or when nothing was saved.
     */
    open fun restoreState(map: Map<String, Any?>) {
    }

    /**
     * The toolbar of the content view (id toolbar), or null when the layout has none.
     */
    fun getToolbar(): Toolbar? = toolbar.get()

    /**
     * Hides the toolbar (GoldstarBaseFragment.hideToolbar for an activity's own toolbar).
     */
    fun hideToolbar() {
        getToolbar()?.visibility = View.GONE
    }

    /**
     * Makes [toolbar] the action bar, with an up button when [displayHomeAsUp] (it goes back) and
     * [title] when one is given.
     */
    fun setupToolbar(displayHomeAsUp: Boolean = true, title: CharSequence? = null, toolbar: Toolbar? = getToolbar()) {
        toolbar ?: return
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(displayHomeAsUp)
        title?.let { supportActionBar?.title = it }
    }

    // Older screens (ShowtimesActivity, MyTicketsTabbedFragment): content shown once bound, the
    // data-load step, the bottom bar
    /**
     * Hides the layout's loading view (id loading) once the screen's content is bound.
     */
    open fun showContent() {
        findViewById<View>(R.id.loading)?.visibility = View.GONE
    }

    /**
     * The step that loads what a screen shows beyond its intent extras; a screen that fetches its
     * data overrides it. Nothing to load by default.
     */
    open fun loadData() {
    }

    /**
     * Shows the bottom bar of the layout (id bottomBar), remembered at setContentView; the
     * older tabbed tickets screen calls it. Nothing happens when the layout has none.
     */
    fun showBottomNavigation() {
        bottomBar.get()?.visibility = View.VISIBLE
    }

    /** The layout's bottom bar (id bottomBar); the older account menu disables it while it switches servers. */
    fun getBottomNavigationBar(): View? = bottomBar.get()

    // Older screens (LoginActivity, NewAccountFragment, RedVelvetActivity, AccountPopupMenu): the
    // busy state, shown by the layout's loading view (id loading) when it has one
    fun showProgress() {
        findViewById<View>(R.id.loading)?.visibility = View.VISIBLE
    }

    open fun hideProgress() {
        findViewById<View>(R.id.loading)?.visibility = View.GONE
    }

    fun isProgressShown() = findViewById<View>(R.id.loading)?.visibility == View.VISIBLE

    /** Older screens (CheckoutActivity, ProfileActivity): started for a link (the intent's data). */
    fun isFromDeepLink() = intent?.data != null

    /**
     * Older account menu (AccountPopupMenu): what follows a logout made elsewhere, as [logout] does
     * once the account is cleared.
     */
    fun onLoggedOut(showWelcome: Boolean = true) {
        if (this is MainActivity) {
            refreshData()
        }
        if (showWelcome) {
            openMainActivity()
        }
    }

    /** Older screens (ContentLayout): opens the user's public profile. */
    fun showUser(user: User?) {
        startActivity(ProfileActivity.Builder(this).setUserHref(user?.selfLink).build())
    }

    /**
     * Older screens (RedVelvetActivity on a tablet): the window sized as a dialog, in the
     * proportions GoldstarBaseFragment gives its dialogs on a tablet.
     */
    fun setupAsDialog() {
        val metrics = resources.displayMetrics
        val portrait = isPortrait(this)
        window.setLayout((metrics.widthPixels * (if (portrait) 0.7 else 0.5)).toInt(),
            (metrics.heightPixels * (if (portrait) 0.6 else 0.9)).toInt())
    }

    // Older card form (CreditCardActivity) on tablets: an overlay over the screen beneath, sized
    // as the other older tablet screens' dialogs and without its toolbar
    fun setupTabletOverlay() {
        setupAsDialog()
        hideToolbar()
    }

    protected fun rememberBottomBarView(bottomBar: View?) {
        this.bottomBar = SoftReference(bottomBar)
    }

    protected fun rememberFooterView(footerView: View?) {
        this.footerView = SoftReference(footerView)
    }

    protected fun rememberOptionsMenu(optionsMenu: Menu?) {
        this.optionsMenu = SoftReference(optionsMenu)
    }

    protected fun rememberToolbar(toolbar: Toolbar?) {
        this.toolbar = SoftReference(toolbar)
    }

    /**
     * The views are looked up once, right after inflation. A layout lacking one of them stores a
     * reference to null.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        rememberToolbar(findViewById(2131363173))
        rememberFooterView(findViewById(2131362332))
        rememberBottomBarView(findViewById(2131362243))
    }

    /**
     * Call this function to setup the RecyclerView:
     * - Set the default color scheme
     * - Use DefaultItemAnimator to animate changes in the RecyclerView
     *
     * @param recyclerView The RecyclerView to setup.
     */
    fun setupRecyclerView(recyclerView: RecyclerView?) {

        recyclerView?.itemAnimator = DefaultItemAnimator()
        (recyclerView?.parent as? SwipeRefreshLayout)?.also {
            it.setDefaultColorScheme()

            if (isSw600Dp(this)) {
                it.setSize(SwipeRefreshLayout.LARGE)
            }
        }
    }

    /**
     * Show the sign in dialog
     */
    fun showSignInDialog(finish: Boolean = false, requestCode: Int = -1) {
        // The dialog cannot be dismissed by back or outside touch. Declining finishes the activity
        // only when finish is true.
        AlertDialog.Builder(this)
                .setTitle(R.string.sign_in_title)
                .setPositiveButton(R.string.sign_in_title_short) { _, _ ->
                    showSignInScreen(requestCode)
                }
                .setNegativeButton(R.string.no_thanks) { _, _ ->
                    if (finish) {
                        finish()
                    }
                }
                .setCancelable(false)
                .create()
                .tintButtonsOnShow()
                .show()
    }

    fun star(star: Star?) {
        // A null star records nothing.
        if (star != null) {
            analytics.snowplow.trackStarred(star.starrableType)
        }
    }

    /**
     * Show the signin screen
     */
    open fun showSignInScreen(requestCode: Int = -1) {
        LoginParentFragment.newInstance().addToParentManager(supportFragmentManager)
    }

    data class PendingActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)

    /**
     * Logs out of the app
     */
    fun logout(showWelcome: Boolean = true) {
        AccountUtil.logout {
            // MainActivity refreshes its own data before a new MainActivity is possibly started.
            if (this is MainActivity) {
                refreshData()
            }
            if (showWelcome) {
                openMainActivity()
            }
        }
    }

    /**
     * Opens the main activity
     */
    open fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        GeneralUtil.addDefaultFlags(intent)
        startActivity(intent)
        // Zero for both animations makes the switch appear without a transition.
        overridePendingTransition(0, 0)
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {

        private var connected: Boolean = false

        private fun updateConnected(connected: Boolean) {
            this.connected = connected

            // The warning is shown only on loss of connectivity and only while the activity is
            // alive. If there is no root content view, nothing is shown.
            if (!connected && !isFinishing && !isDestroyed) {
                Snackbar.make(getRootContentView() ?: return
                    , R.string.no_network_warning
                    , Snackbar.LENGTH_LONG)
                    .show()
            }
        }

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            updateConnected(true)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            updateConnected(false)
        }

        override fun onUnavailable() {
            super.onUnavailable()
            updateConnected(false)
        }
    }
}
