/*
 * Shows one attendance record on the detail screen. When the user is signed in, it fetches the
 * attendance by the id argument and fills the venue map, event title, attendee list, review, first
 * tip and photo strip from it. A signed-out user gets the sign-in dialog first, and a successful
 * result from it runs the same load-or-bind step in onActivityResult. The fetched attendance and
 * user are kept through saveState and restoreState, so after recreation the views are bound again
 * from memory without a new request. Views are looked up on every access and are null once the
 * view is gone, so each use is null-safe.
 */
package com.garlenex.ui.fragment.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Attendance
import com.garlenex.model.rest.bean.User
import com.garlenex.repository
import com.garlenex.ui.DetailActivity
import com.garlenex.ui.adapter.PhotoAdapter
import com.garlenex.ui.custom.ReviewView
import com.garlenex.ui.custom.TicketFriendView
import com.garlenex.ui.custom.TipView
import com.garlenex.ui.custom.VenueView
import com.garlenex.ui.detail.event.EventFragment
import com.garlenex.util.HtmlCompat
import com.garlenex.util.LogUtil
import com.garlenex.util.async
import com.garlenex.util.dpToPx
import com.garlenex.util.getColor
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.showAlert
import com.garlenex.util.showErrorAlert

class AttendanceFragment : DetailFragment(R.layout.fragment_attendance) {

    private val venueView: VenueView? get() = view?.findViewById(R.id.venueView)
    private val eventTitleLayout: View? get() = view?.findViewById(R.id.eventTitleLayout)
    private val eventTitle: TextView? get() = view?.findViewById(R.id.eventTitle)
    private val attendeesLayout: LinearLayout? get() = view?.findViewById(R.id.attendeesLayout)
    private val reviewView: ReviewView? get() = view?.findViewById(R.id.reviewView)
    private val tipLayout: View? get() = view?.findViewById(R.id.tipLayout)
    private val tipView: TipView? get() = view?.findViewById(R.id.tipView)
    private val photosLayout: View? get() = view?.findViewById(R.id.photosLayout)
    private val photoRecyclerView: RecyclerView? get() = view?.findViewById(R.id.photoRecyclerView)

    // Request code for the login screen
    private val requestCode = 234

    private val attendanceKey = "attendance"
    private val userStateKey = "user"

    private var attendance: Attendance? = null
    private var user: User? = null

    // Argument key of the user passed in with the attendance id
    private val userKey = "user"

    /**
     * Values come from the map that saveState built. A missing or wrongly typed entry leaves the
     * field null through the safe cast, which makes onViewCreated fetch again.
     */
    override fun restoreState(savedState: Map<String, Any?>) {
        super.restoreState(savedState)

        try {
            attendance = savedState[attendanceKey] as? Attendance
            user = savedState[userStateKey] as? User
        } catch (e: Exception) {
            LogUtil.logError(fragmentTag, "Error restoring instance state", e)
        }
    }

    /**
     * Stores the loaded attendance and user under their keys, on top of whatever the base class
     * puts in the map.
     */
    override fun saveState(): MutableMap<String, Any?> {
        val savedState = super.saveState()

        savedState[attendanceKey] = attendance
        savedState[userStateKey] = user

        return savedState
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        analytics.trackScreenView(activity, Analytics.attendanceScreen)

        // The map inside the venue view gets the saved bundle here and in onSaveInstanceState, so
        // it can keep its own state across recreation.
        val mapView = venueView?.map
        mapView?.let { it.onCreate(savedInstanceState) }

        activity?.window?.statusBarColor = getColor(R.color.white)

        // Nothing is loaded until sign-in; the dialog's result comes back in onActivityResult
        // under requestCode.
        if (!repository.isLoggedIn)
            showSignInDialog(true, requestCode)
        else {
            val id = arguments?.getString(DetailActivity.idKey)
            // A missing id only shows an alert; the flow goes on, and loadAttendance then does
            // nothing for a null id.
            if (id == null)
                activity.showAlert(getString(R.string.error_attendance))

            eventTitleLayout?.setOnClickListener {
                openEvent()
            }

            // Restored state skips the network: a null attendance hides the content and fetches
            // it, otherwise binding happens at once without the reveal animation.
            if (attendance == null) {
                (activity as? DetailActivity)?.animateContent(false, false, null)
                loadAttendance(id)
            } else bindAttendance(false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val mapView = venueView?.map
        mapView?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    private fun loadAttendance(attendanceId: String?) {
        attendanceId?.let {
            // The repository call runs in the async block. The user comes from the arguments, not
            // from the response, and the review card needs it to appear.
            async(this) {
                        attendance = repository.getAttendance(attendanceId)
                        user = arguments?.getParcelable(userKey)
                        bindAttendance(true)
                    }
                    .onError { e ->
                        LogUtil.logError(fragmentTag, "Error loading attendance", e)
                        activity.showErrorAlert(e, getString(R.string.error_attendance))
                    }
        }
    }

    /**
     * doReveal is true only after a fresh fetch, so restored content is bound without calling
     * showContent. Each section stays as the layout defines it unless its data is present.
     */
    private fun bindAttendance(doReveal: Boolean) {
        eventTitle?.text = HtmlCompat.fromHtml2(attendance?.event?.headlineAsHtml)
        (activity as? DetailActivity)?.setToolbarTitle(HtmlCompat.fromHtml2(attendance?.event?.headlineAsHtml))

        // The hero image is loaded only for a non-blank URL.
        if (attendance?.event?.imageUrl.isNotNullOrBlank())
            (activity as? DetailActivity)?.loadHeroImage(attendance?.event?.imageUrl)

        if (attendance?.venue != null)
            venueView?.setVenue(attendance?.venue, attendance?.event?.website)
        else venueView?.visibility = View.GONE

        // For three attendees, this adds three friend views and two dividers, each inserted before
        // the layout's last child. In a layout that starts with two children, the first attendee
        // goes to index 1.
        val attendees = attendance?.attendees
        if (attendees?.isNotEmpty() == true) {
            attendeesLayout?.visibility = View.VISIBLE

            activity?.let { activity ->
                attendees.forEachIndexed { index, user ->
                    val attendee = TicketFriendView(activity)
                    attendee.setUser(user)

                    // Keep the layout's last child at the end
                    attendeesLayout?.addView(attendee, (attendeesLayout?.childCount ?: 1) - 1)

                    // Divider between attendees
                    if (index != attendees.size - 1) {
                        val divider = View(activity)
                        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1)).apply {
                            marginStart = dpToPx(80)
                        }
                        divider.layoutParams = params
                        divider.setBackgroundColor(Color.BLACK)
                        divider.alpha = 0.2f
                        divider.setPaddingRelative(dpToPx(80), 0, 0, 0)
                        attendeesLayout?.addView(divider, (attendeesLayout?.childCount ?: 1) - 1)
                    }
                }
            }
        }

        // The review card needs both a review and the user from the arguments; a missing rating
        // shows as 0.
        if (attendance?.review != null && user != null) {
            reviewView?.visibility = View.VISIBLE
            reviewView?.review = attendance?.review
            reviewView?.rating = attendance?.rating?.toFloat() ?: 0F
            reviewView?.user = user
            reviewView?.setIsEditable(false)
        }

        val tips = attendance?.tips
        if (tips?.isNotEmpty() == true) {
            tipLayout?.visibility = View.VISIBLE
            // Only the first tip is shown, and it is read-only.
            tipView?.setTip(tips[0], false)
        }

        val photos = attendance?.photos
        if (photos?.isNotEmpty() == true) {
            photosLayout?.visibility = View.VISIBLE
            photoRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The photos are copied into a new ArrayList for the adapter and shown in a horizontal
            // row.
            photoRecyclerView?.adapter = PhotoAdapter(ArrayList(photos))
        }

        // The activity is told the content has loaded before the optional reveal.
        onContentReady()

        if (doReveal) showContent()
    }

    /**
     * Opens the event's detail with its self link and id. It does nothing while the attendance or
     * its event is null.
     */
    private fun openEvent() {
        val event = attendance?.event
        event?.let {
            (activity as? DetailActivity)?.showDetail(EventFragment.newInstance(it.selfLink, it.id), false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the sign-in request reruns the load-or-bind step from
        // onViewCreated; other results are ignored here.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            val id = arguments?.getString(DetailActivity.idKey)
            if (id == null)
                activity.showAlert(getString(R.string.error_attendance))

            if (attendance == null) {
                (activity as? DetailActivity)?.animateContent(false, false, null)
                loadAttendance(id)
            } else bindAttendance(false)
        }
    }

    companion object {
        /**
         * Both factories store the arguments. The string form puts the attendance id under
         * DetailActivity.idKey, which onViewCreated and onActivityResult read back.
         */
        fun newInstance(args: Bundle) = AttendanceFragment().apply {
            arguments = args
        }

        fun newInstance(attendanceId: String?) = newInstance(Bundle().apply { putString(DetailActivity.idKey, attendanceId) })
    }
}
