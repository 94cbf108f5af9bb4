/*
 * Presents a bottom sheet listing every activity that can handle a plain-text send, sorted by
 * display name, and launches the one picked. onViewCreated builds a single send intent from the
 * arguments and hands the resolved targets, with this fragment, to ShareAdapter. shareToTarget
 * takes one of those ResolveInfo entries, rewrites that same intent for the target, records the
 * choice with analytics, starts it and dismisses the sheet. shareToTarget depends on shareIntent,
 * which is only built in onViewCreated. Views come from a cache cleared in onDestroyView.
 */
package com.garlenex.ui.fragment

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.ui.adapter.ShareAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Collections
import kotlin.math.min

class ShareDialogFragment : BottomSheetDialogFragment() {
    companion object {
        private const val shareTextKey = "shareText"
        private const val shareTypeKey = "shareType"
        private const val shareNameKey = "shareName"
        private const val intentSubjectKey = "intentSubject"
        private const val socialTextKey = "socialText"
        private const val isEventKey = "isEvent"
        private const val isVenueKey = "isVenue"
        private const val isSitWithFriendsKey = "isSitWithFriends"
        private const val accountIdKey = "accountId"
    }
    /**
     * Built in onViewCreated and then altered in place by shareToTarget, so the category, flags,
     * component and text set for one pick stay on this instance.
     */
    private var shareIntent: Intent? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setTitle(R.string.share)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val content = inflater.inflate(R.layout.fragment_share_dialog, parent, false)
        // Once laid out, cap the sheet's peek height and pin it to the top center.
        content?.post {
            view?.let { parentView ->
                val contentMeasuredHeight = parentView.measuredHeight

                // Peek height is the smaller of the measured height and 512: a measured 800 gives
                // 512, while 300 stays 300.
                val peekHeight = min(
                    contentMeasuredHeight,
                    512
                )

                // The fragment's view sits inside the sheet container, so its parent is the view
                // that BottomSheetBehavior is attached to.
                val bottomSheetBehavior =
                    BottomSheetBehavior.from(parentView.parent as View)
                bottomSheetBehavior.peekHeight = peekHeight

                val bottomSheet = parentView.parent as View
                val coordinatorLayoutLayoutParams =
                    bottomSheet.layoutParams as? CoordinatorLayout.LayoutParams
                coordinatorLayoutLayoutParams?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
        }

        return content
    }

    override fun onResume() {
        super.onResume()

        analytics.trackScreenView(activity, Analytics.shareScreen)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(
                Intent.EXTRA_SUBJECT,
                arguments?.getString(intentSubjectKey)
            )
            putExtra(Intent.EXTRA_TEXT, arguments?.getString(shareTextKey))
            // The same share text also goes under sms_body for messaging apps that read that extra
            // instead of EXTRA_TEXT.
            putExtra("sms_body", arguments?.getString(shareTextKey))
        }

        shareIntent = intent

        val theContext = context

        if (theContext != null && shareIntent != null) {
            val pm = theContext.packageManager
            // Copied into a mutable list so it can be sorted in place with the package manager's
            // display-name comparator.
            val filteredActivities = mutableListOf<ResolveInfo>().apply {
                addAll(pm.queryIntentActivities(shareIntent!!, 0))
            }

            Collections.sort(filteredActivities, ResolveInfo.DisplayNameComparator(pm))

            // The column count comes from a resource integer. The three lookups go through the
            // view cache, so the list is searched for only once.
            findCachedView<RecyclerView>(R.id.shareTargetList)?.layoutManager = GridLayoutManager(theContext, resources.getInteger(R.integer.share_icons_per_column))
            findCachedView<RecyclerView>(R.id.shareTargetList)?.adapter = ShareAdapter(this, filteredActivities)
            findCachedView<RecyclerView>(R.id.shareTargetList)?.isNestedScrollingEnabled = true
        }
    }

    fun shareToTarget(info: ResolveInfo?) {
        // A null info does nothing and leaves the sheet open.
        if (info != null) {
            val activityInfo = info.activityInfo
            val name = ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name)

            // Setting the component makes the launch explicit, so only the picked activity
            // receives the intent.
            shareIntent?.addCategory(Intent.CATEGORY_LAUNCHER)
            shareIntent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            shareIntent?.component = name

            val shareTarget: String
            val sharedText = arguments?.getString(socialTextKey)

            // Targets are classified by package-name substrings in order: email or android.gm,
            // then twitter, then facebook. Anything else reports its raw package name. Only
            // android.gm packages get their type changed to message/rfc822.
            if (name.packageName.contains("email") || name.packageName.contains("android.gm")) {
                shareTarget = "email"
                if (name.packageName.contains("android.gm")) {
                    shareIntent?.type = "message/rfc822"
                }
            } else if (name.packageName.contains("twitter")) {
                shareTarget = "twitter"
                // Event or venue shares append a ref query built from accountId: 42 gives
                // ?ref=sub42&mar=andtwt, and -1 drops the id to give ?ref=sub&mar=andtwt. A
                // missing accountId reads as 0. Sit-with-friends shares swap andemail for andtwt
                // instead, and other shares pass the social text unchanged.
                val textWithRef =  if (arguments?.getBoolean(isEventKey) == true || arguments?.getBoolean(isVenueKey) == true) {
                    val accountId =  if (arguments?.getInt(accountIdKey) != -1) {
                        arguments?.getInt(accountIdKey).toString()
                    }  else { "" }

                    sharedText + "?ref=sub$accountId&mar=andtwt"
                } else {
                    if (arguments?.getBoolean(isSitWithFriendsKey) == true) {
                        sharedText?.replace("andemail", "andtwt")
                    } else {
                        sharedText
                    }
                }

                // Replaces the shareText placed in EXTRA_TEXT by onViewCreated with this target's
                // social text.
                shareIntent?.putExtra(Intent.EXTRA_TEXT, textWithRef)
            } else if (name.packageName.contains("facebook")) {
                shareTarget = "facebook"

                // Same rule as the twitter branch, with andfb as the tag.
                val textWithRef =  if (arguments?.getBoolean(isEventKey) == true || arguments?.getBoolean(isVenueKey) == true) {
                    val accountId =  if (arguments?.getInt(accountIdKey) != -1) {
                        arguments?.getInt(accountIdKey).toString()
                    }  else { "" }

                    sharedText + "?ref=sub$accountId&mar=andfb"
                } else {
                    if (arguments?.getBoolean(isSitWithFriendsKey) == true) {
                        sharedText?.replace("andemail", "andfb")
                    } else {
                        sharedText
                    }
                }

                shareIntent?.putExtra(Intent.EXTRA_TEXT, textWithRef)
            } else {
                // Other targets keep the original shareText and are reported under their package
                // name.
                shareTarget = name.packageName
            }


            // Logged before launch, with the target lowercased.
            analytics.setUserProfile(arguments?.getString(shareTypeKey),  arguments?.getString(shareNameKey), shareTarget.lowercase())

            // startActivity runs only while the fragment is attached to an activity. The sheet is
            // dismissed either way.
            activity?.startActivity(shareIntent)

            dismiss()
        }
    }

    // MEMORY CACHING OF VIEWS

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns the cached view for id, else finds it in the current view and caches it. It returns
     * null, and caches nothing, when there is no view or no match.
     */
    fun <T: View> findCachedView(id: Int): T? {
        return viewCache[id] as? T
            ?: view?.findViewById<T>(id)?.also {
                viewCache[id] = it
            }
    }
}
