package com.garlenex.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation

import androidx.activity.OnBackPressedCallback
import androidx.annotation.ColorInt
import androidx.annotation.ContentView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView

import com.garlenex.repository
import com.garlenex.stripFragmentSuffix
import com.garlenex.analytics.SegmentHelper
import com.garlenex.helper.SiftHelper
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.login.LoginParentFragment
import com.garlenex.util.GeneralUtil
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.getDrawableCompat
import com.garlenex.util.getRootContentView
import com.garlenex.util.isFragmentInDarkMode
import com.garlenex.util.isPortrait
import com.garlenex.util.isSw720Dp
import com.garlenex.util.showFragmentErrorAlert
import com.garlenex.util.tintActivityChrome
import com.garlenex.util.tintButtonsOnShow
import com.garlenex.util.tint
import com.garlenex.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class GoldstarBaseFragment @ContentView @JvmOverloads constructor(@LayoutRes private val layoutRes: Int = 0) : DialogFragment(),
    CoroutineScope {

    /**
     * An [OnBackPressedCallback], or leave null to have default back button handling behavior.
     */
    protected open val backPressedCallback: OnBackPressedCallback? = null

    /**
     * Should the status bar icons be dark on top of a light status bar?
     */
    protected open val isLightStatusBar = false

    /**
     * This Goldstar base fragment has no UI of its own _and_ its child Goldstar base fragment should be used for UI cues.
     * This fragment should not update system chrome, just delegate to a child that should.
     */
    protected open val isDelegatingToChildren = false

    /**
     * Should this fragment's UI not affect status bar color?
     */
    open val isUiSuppressed = false

    /**
     * Does this fragment allow dismissal?
     */
    open val isDismissalAllowed = true

    @StyleRes
    protected open val defaultTheme = 2131951630

    /**
     * Should the base give this fragment's toolbar a back button when the view is created?
     */
    protected open val showsToolbar = false

    /**
     * Should this dialog be resized on sw720dp tablets?
     */
    protected open val isAdjustForKeyboard = true

    var toolbar: Toolbar? = null
    private var optionsMenu: Menu? = null
    private var loadingView: View? = null

    /**
     * The simple class name is used as the Sift page name.
     */
    protected val fragmentTag = javaClass.simpleName
    private var siftPageRecorded = false

    init {
        // The instance survives configuration changes, so onCreate and onDestroy run once per real
        // lifetime. This pairs the Sift open and close and keeps siftPageRecorded from being
        // reset.
        retainInstance = true
    }

    /**
     * [CoroutineScope]
     */
    override val coroutineContext = Dispatchers.Main + SupervisorJob()

    fun logout(shouldNavigateHome: Boolean = true) {
        (activity as? GoldstarBaseActivity)?.logout(shouldNavigateHome)
    }

    fun openSupportPage() {
        GeneralUtil.openUrlInCustomTab(activity, "https://support.app.example/")
    }

    fun openNewTicket() {
        GeneralUtil.openUrlInCustomTab(activity, "https://support.app.example/support/tickets/new/")
    }

    open fun recordSiftPageView(properties: Map<String, String>? = null) {
        // Records at most one page view per instance, even if overrides or callers invoke this
        // repeatedly.
        if (!siftPageRecorded) {
            siftPageRecorded = true
            SiftHelper.recordPageView(fragmentTag, properties)
        }
    }

    /**
     * Hides the toolbar and its related chrome view.
     */
    fun hideChrome() = with(this) {
        toolbar?.visibility = View.GONE
        view?.findViewById<View>(2131363174)?.visibility = View.GONE
    }

    /**
     * Locks the activity to portrait, as MainFragment does on screens below sw600dp.
     */
    protected fun lockOrientation() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Subclasses that cache the views they look up drop that cache here.
     */
    open fun clearViewCache() {
    }

    /**
     * Shows the toolbar and its related chrome view again (the inverse of [hideChrome]).
     */
    fun showChrome() = with(this) {
        toolbar?.visibility = View.VISIBLE
        view?.findViewById<View>(2131363174)?.visibility = View.VISIBLE
    }

    /**
     * Hides the toolbar alone; its chrome view stays.
     */
    fun hideToolbar() {
        toolbar?.visibility = View.GONE
    }

    protected fun setLoadingView(view: View?) {
        loadingView = view
    }

    fun setLightStatusBar(lightStatusBar: Boolean) {
        activity?.window?.decorView?.let {
            if (lightStatusBar)
                // Or sets the flag and the inverted mask clears only it, keeping the other system
                // UI flags.
                it.systemUiVisibility = it.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else
                it.systemUiVisibility = it.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    fun bindRecyclerView(recyclerView: RecyclerView?) {
        (activity as? GoldstarBaseActivity)?.setupRecyclerView(recyclerView)
    }

    fun showErrorAlert(@StringRes resId: Int, throwable: Throwable?) {
        try {
            // getString and the alert can throw when the fragment is detached. Any throwable is
            // printed and swallowed.
            showFragmentErrorAlert(throwable, getString(resId))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    open fun showLoadingView() {
        loadingView?.visibility = View.VISIBLE
    }

    open fun hideLoadingView() {
        loadingView?.visibility = View.GONE
    }

    fun showSignInDialog(endSession: Boolean = false, targetRequestCode: Int = -1) {
        activity?.let {
            AlertDialog.Builder(it)
                .setMessage(2131887303)
                .setPositiveButton(2131886997) { dialog, which ->
                    LoginParentFragment.newInstance().apply {
                        // The login fragment reports back to this fragment with targetRequestCode,
                        // which defaults to -1.
                        setTargetFragment(this@GoldstarBaseFragment, targetRequestCode)
                    }.addToParentManager(it.supportFragmentManager)
                }
                .setNegativeButton(2131886311) { dialog, which ->
                    if (endSession)
                        parentFragmentManager.beginTransaction().remove(this).commit()
                }
                .setCancelable(false)
                .create()
                .tintButtonsOnShow()
                .show()
        }
    }

    fun tintToolbar(@ColorInt color: Int) {
        // The options menu and the toolbar's own menu are tinted separately. The navigation icon
        // is replaced by a tinted copy, and a null icon stays null.
        optionsMenu?.let {
            (activity as? AppCompatActivity).tintActivityChrome(it, color)
        }

        toolbar?.menu?.let {
            (activity as? AppCompatActivity).tintActivityChrome(it, color)
        }

        toolbar?.let {
            it.navigationIcon = it.navigationIcon?.tint(color)
        }
    }

    /**
     * Sets the status bar appearance for this fragment, or delegates to its topmost child.
     */
    fun updateSystemUi() {
        // Dark mode always clears the light-status-bar flag, even when the UI is suppressed or
        // delegating.
        if (isFragmentInDarkMode()) {
            setLightStatusBar(false)
        } else if (!isUiSuppressed) {
            // Forwards only to the last child that is a GoldstarBaseFragment and stops here. With
            // no such child, the status bar is left unchanged.
            if (isDelegatingToChildren) {
                (childFragmentManager.fragments.lastOrNull { it is GoldstarBaseFragment } as? GoldstarBaseFragment)?.updateSystemUi()
                return
            }
            if (!showsDialog) {
                // A nested fragment applies its own setting only when its parent delegates to
                // children. A fragment with no parent applies it directly.
                if (parentFragment != null && (parentFragment as? GoldstarBaseFragment)?.isDelegatingToChildren != true)
                    return
                setLightStatusBar(isLightStatusBar)
            }
        }
    }

    /**
     * Creates an [AppCompatDialog] without a title.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AppCompatDialog(requireActivity(), R.style.Theme_MaterialComponents_Light_Dialog_MinWidth).apply {
            setStyle(STYLE_NO_FRAME, defaultTheme)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    /**
     * Applies the dialog style to an [AppCompatDialog] through its support window features.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        if (dialog is AppCompatDialog) {
            // STYLE_NO_INPUT makes the window neither focusable nor touchable. That style,
            // STYLE_NO_TITLE and STYLE_NO_FRAME all drop the title, while STYLE_NORMAL changes
            // nothing.
            if (style == STYLE_NO_INPUT) {
                dialog.window?.addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
            }
            if (style == STYLE_NO_TITLE || style == STYLE_NO_FRAME || style == STYLE_NO_INPUT) {
                dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
            }
        } else {
            super.setupDialog(dialog, style)
        }
    }

    /**
     * Adds this dialog through [transaction], setting the [DialogFragment] state by reflection.
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        // Writes private DialogFragment fields by name. If any name is absent, getDeclaredField
        // throws and the catch falls back to super.show; fields already written before the throw
        // stay written. The order matters: two flags are set before transaction.add, one after,
        // and the int from transaction.commit() is stored and returned.
        try {
            var field = DialogFragment::class.java.getDeclaredField("mDismissed")
            field.isAccessible = true
            field.setBoolean(this, false)
            field = DialogFragment::class.java.getDeclaredField("mShownByMe")
            field.isAccessible = true
            field.setBoolean(this, true)
            transaction.add(this, tag)
            field = DialogFragment::class.java.getDeclaredField("mViewDestroyed")
            field.isAccessible = true
            field.setBoolean(this, false)
            field = DialogFragment::class.java.getDeclaredField("mBackStackId")
            field.isAccessible = true
            field.setInt(this, transaction.commit())
            return field.getInt(this)
        } catch (e: Exception) {
            e.printStackTrace()
            return super.show(transaction, tag)
        }

    }

    /**
     * Forwards activity results to the topmost child [GoldstarBaseFragment].
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after this fragment's own handling. Each child forwards in turn, so results walk
        // down the chain of topmost children.
        childFragmentManager.fragments.lastOrNull { it is GoldstarBaseFragment }?.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    /**
     * Runs here because setLightStatusBar needs the activity window.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateSystemUi()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SiftHelper.run {
            // The user id is null when no one is signed in.
            openSift(activity, repository.getCurrentUser()?.id?.toString())
            collectSift()
        }

        // A null savedInstanceState means first creation. A restored fragment does not record a
        // second page view.
        if (savedInstanceState == null) {
            recordSiftPageView()
        }

        savedInstanceState?.getString(SAVED_STATE_KEY)?.let { savedStates.remove(it) }?.let { restoreState(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveState().takeIf { it.isNotEmpty() }?.let {
            savedStates[stateKey] = it
            outState.putString(SAVED_STATE_KEY, stateKey)
        }
    }

    private val stateKey = "${javaClass.name}@${System.identityHashCode(this)}"

    /**
     * The state to keep when this fragment is recreated: each entry comes back to [restoreState]
     * of the new instance, called at the end of onCreate. Subclasses add to super's map.
     */
    open fun saveState(): MutableMap<String, Any?> = HashMap()

    /**
     * Called at the end of onCreate with what [saveState] returned before the fragment was
     * recreated; not called on a first creation or when nothing was saved.
     */
    open fun restoreState(map: Map<String, Any?>) {
    }

    companion object {
        private const val SAVED_STATE_KEY = "savedStateKey"

        /**
         * What [saveState] returned for each saved fragment, until [restoreState] of its
         * recreated instance takes it (values need not fit in a Bundle). Kept in memory only.
         */
        private val savedStates = HashMap<String, Map<String, Any?>>()
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return when (transit) {
            FragmentTransaction.TRANSIT_FRAGMENT_OPEN -> {
                // shareInterpolator is false, so each child keeps its own linear or
                // fast-out-slow-in curve.
                AnimationSet(false).apply {
                    // Fade.
                    addAnimation(AlphaAnimation(if (enter) 0f else 1f, if (enter) 1f else 0.4f).apply {
                        // With fillEnabled, fillBefore holds the start alpha during startOffset
                        // and fillAfter keeps the end value once finished.
                        fillAfter = true
                        fillBefore = true
                        isFillEnabled = true
                        interpolator = LinearInterpolator()
                        // Exit fade waits 33 + 50 = 83 ms and runs 167 ms, ending at 250 ms on 0.4
                        // alpha. Enter fade runs from 50 to 100 ms. Both run inside the 350 ms
                        // scale.
                        startOffset = if (enter) 50 else 33 + 50
                        duration = if (enter) 50L else 167L
                    })

                    // Scale.
                    addAnimation(ScaleAnimation(
                        if (enter) 0.85f else 1f, if (enter) 1f else 1.05f,
                        if (enter) 0.85f else 1f, if (enter) 1f else 1.05f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                    ).apply {
                        fillAfter = true
                        fillBefore = true
                        isFillEnabled = true
                        interpolator = FastOutSlowInInterpolator()
                        duration = 350
                    })
                }
            }
            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE -> {
                AnimationSet(false).apply {
                    // Fade.
                    if (!enter) {
                        // On close, the exiting view draws above the entering one while it fades 1
                        // to 0 between 33 and 83 ms and shrinks to 0.9. The entering view only
                        // scales from 1.1 to 1.
                        zAdjustment = Animation.ZORDER_TOP
                        addAnimation(AlphaAnimation(1f, 0f).apply {
                            fillAfter = true
                            fillBefore = true
                            isFillEnabled = true
                            interpolator = LinearInterpolator()
                            startOffset = 33
                            duration = 50L
                        })
                    }

                    // Scale.
                    addAnimation(ScaleAnimation(
                        if (enter) 1.1f else 1f, if (enter) 1f else 0.9f,
                        if (enter) 1.1f else 1f, if (enter) 1f else 0.9f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                    ).apply {
                        fillAfter = true
                        fillBefore = true
                        isFillEnabled = true
                        interpolator = FastOutSlowInInterpolator()
                        duration = 350
                    })
                }
            }
            else -> super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        optionsMenu = menu
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A layoutRes of 0 means the subclass supplies no view here. Missing loading or toolbar
        // ids leave those fields null.
        return if (layoutRes != 0) inflater.inflate(layoutRes, container, false)?.let { view ->
            setLoadingView(view.findViewById(2131362332))
            toolbar = view.findViewById(2131363173)
            return view
        } else null
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clean up SIFT data.
        SiftHelper.closeSift()

        if (isRemoving || activity?.isFinishing == true) {
            savedStates.remove(stateKey)
        }

        // Cancel coroutines started in this scope.
        coroutineContext.cancel()
    }

    override fun onDestroyView() {
        // Keeps a retained dialog from being dismissed when its view is destroyed.
        if (retainInstance)
            dialog?.setDismissMessage(null)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        SiftHelper.pauseSift()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Kept from both create and prepare so tintToolbar uses the latest menu instance.
        optionsMenu = menu
    }

    override fun onResume() {
        super.onResume()
        SiftHelper.resumeSift(requireContext())

        /**
         * On sw720dp tablets, size the dialog relative to the root content view.
         */
        if (showsDialog && isAdjustForKeyboard && isSw720Dp(context)) {
            // Deferred with post so view and root sizes are read after layout rather than as 0.
            view?.post {
                view?.let { view ->
                    activity?.let { activity ->
                        activity.getRootContentView()?.let { root ->
                            val portrait = isPortrait(this@GoldstarBaseFragment.activity)
                            val width = view.width
                            // Example: a portrait root of 1000 x 1600 gives px 700 and pz 960. The
                            // width becomes max(view.width, 700), and the height is capped at 960.
                            val px = (root.width * (if (portrait) 0.7 else 0.5)).toInt()
                            val pz = (root.height * (if (portrait) 0.6 else 0.9)).toInt()

                            dialog?.window?.setLayout(Math.max(width, px), Math.max(view.height, pz).coerceAtMost(pz))
                        }
                    }
                }
            }
        }

        // Applied on every resume. It is skipped when there is no dialog.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        val selectedTerritoryId = repository.selectedTerritory()?.id
        // If no territory matches the selected id, null is passed to trackScreen.
        val territory = repository.territories.firstOrNull { it.id == selectedTerritoryId }

        SegmentHelper().trackScreen(javaClass.name.stripFragmentSuffix(), territory)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Apply the bottom inset to the chrome view if it fits system windows.
        view.findViewById<View>(2131363174)?.let { constrained ->
            if (constrained.fitsSystemWindows) {
                constrained.applyBottomInsets()
            }
        }

        if (showsToolbar) {
            addBackButtonToToolbar()
        }

        // Apply back button handling.
        backPressedCallback?.let { callback ->
            activity?.onBackPressedDispatcher?.addCallback(this, callback)
        }
    }

    /**
     * Shows this dialog through [manager], setting the [DialogFragment] state by reflection.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // Same reflective flag writes as show(transaction, tag), then adds and commits through
        // manager. Any exception falls back to super.show without undoing fields already set.
        try {
            var field = DialogFragment::class.java.getDeclaredField("mDismissed")
            field.isAccessible = true
            field.setBoolean(this, false)
            field = DialogFragment::class.java.getDeclaredField("mShownByMe")
            field.isAccessible = true
            field.setBoolean(this, true)
            manager.beginTransaction().add(this, tag).commit()
        } catch (e: Exception) {
            e.printStackTrace()
            super.show(manager, tag)
        }

    }

    fun addBackButtonToToolbar(useBlackIcon: Boolean = false, navigationListener: (() -> Unit)? = null) {
        toolbar?.let {
            // The icon is first tinted white and retinted black on request. A given listener
            // replaces the default back press, and without a toolbar nothing happens.
            val icon = getDrawableCompat(2131231044)?.tint(Color.WHITE)
            it.setNavigationIcon(if (useBlackIcon) icon?.tint(Color.BLACK) else icon)
            it.setNavigationOnClickListener {
                if (navigationListener != null) navigationListener.invoke()
                else activity?.onBackPressed()
            }
        }
    }
}
