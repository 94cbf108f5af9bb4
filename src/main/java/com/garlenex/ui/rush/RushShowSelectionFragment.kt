package com.garlenex.ui.rush

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garlenex.R
import com.garlenex.util.DateUtil
import com.google.android.material.bottomsheet.RushInnerFragmentBase
import com.google.android.material.button.MaterialButton

/**
 * Rush sheet listing the rush showtimes of an event; picking one moves on to the quantity sheet.
 */
class RushShowSelectionFragment : RushInnerFragmentBase(R.layout.fragment_rush_show_selection) {

    /**
     * One showtime of the rush: the show id and its time as the server sends it (ISO date and time).
     */
    class ShowTimeDisplayItem(val showId: Int, val time: String) : Parcelable {

        /** The time formatted for display; a time that does not parse is shown as it is. */
        val displayTime: String
            get() = try {
                DateUtil.instance.dateTimeFormat().format(DateUtil.instance.isoDateTimeFormat().parse(time)!!)
            } catch (e: Exception) {
                time
            }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(showId)
            parcel.writeString(time)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ShowTimeDisplayItem> {
                override fun createFromParcel(parcel: Parcel) =
                    ShowTimeDisplayItem(parcel.readInt(), parcel.readString() ?: "")

                override fun newArray(size: Int) = arrayOfNulls<ShowTimeDisplayItem>(size)
            }
        }
    }

    companion object {
        fun newInstance(
            items: Array<ShowTimeDisplayItem>,
            eventName: String,
            enabled: Boolean
        ) = RushShowSelectionFragment().apply {
            arguments = Bundle().apply {
                putParcelableArray("items", items)
                putString("eventName", eventName)
                putBoolean("enabled", enabled)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        // enabled is true when the sheet may be dismissed, as after the unlock confirmation.
        val enabled = args.getBoolean("enabled")
        view.findViewById<TextView>(R.id.titleText).text = args.getString("eventName")
        view.findViewById<View>(R.id.closeButton).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<View>(R.id.learnMoreButton).setOnClickListener { viewModel.showLearnMore() }

        val showtimes = view.findViewById<LinearLayout>(R.id.showtimesLayout)
        showtimes.removeAllViews()
        args.getParcelableArray("items")?.filterIsInstance<ShowTimeDisplayItem>()?.forEach { item ->
            showtimes.addView(MaterialButton(view.context).apply {
                text = item.displayTime
                setOnClickListener { viewModel.selectShow(item.showId, dismissable = enabled) }
            })
        }
    }
}
