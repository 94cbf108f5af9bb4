/*
 * A ConstraintLayout card that shows a place's name and address, an about button that hands a
 * venue to a callback, a directions button that opens a map intent, and two Button SDK drop-in
 * buttons whose groups become visible when an action comes back. setLocation and setVenue both
 * lead into setupView, which sets the texts and visibilities, recomputes the bottom border margin,
 * and, until a load has finished, launches a coroutine that reads the last device location and
 * requests both drop-in actions. The view is its own coroutine scope, and onDetachedFromWindow
 * cancels the children of that scope. resetLayout and applyCompactStyle change margins, padding
 * and text size apart from the data calls.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.helper.PlayServices
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.Venue
import com.garlenex.util.dpToPx
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import com.garlenex.util.logDebug
import com.usebutton.sdk.Button
import com.usebutton.sdk.DropinButton
import com.usebutton.sdk.action.ActionQuery
import com.usebutton.sdk.action.ActionRequest
import com.usebutton.sdk.context.Location as ButtonLocation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LocationView(
        context: Context,
        attrs: AttributeSet?
) : ConstraintLayout(context, attrs), CoroutineScope by MainScope() {

    /**
     * Inflation must run before the property initializers below, because Kotlin runs init blocks
     * and initializers in declaration order and each findViewById needs the inflated children.
     */
    init {
        inflate(context, R.layout.location_view, this)
    }

    private val nameView: TextView = findViewById(R.id.locationName)
    private val addressView: TextView = findViewById(R.id.locationAddress)
    private val aboutButton: TextView = findViewById(R.id.aboutButton)
    private val directionsButton: TextView = findViewById(R.id.directionsButton)
    private val parkingPandaGroup: Group = findViewById(R.id.parkingPandaButtonGroup)
    private val uberGroup: Group = findViewById(R.id.uberButtonGroup)
    private val uberButton: DropinButton = findViewById(R.id.uberButton)
    private val uberBorder: View = findViewById(R.id.uberButtonBorder)
    private val parkingPandaButton: DropinButton = findViewById(R.id.parkingPandaButton)
    private val parkingPandaBorder: View = findViewById(R.id.parkingPandaButtonBorder)
    private val bottomBorder: View = findViewById(R.id.bottomButtonBorder)
    private val buttonLayout: ConstraintLayout = findViewById(R.id.buttonLayout)
    private val aboutLogo: ImageView = findViewById(R.id.aboutLogo)
    private val aboutHeaderText: TextView = findViewById(R.id.aboutHeaderText)

    /**
     * The border sits flush (0) while either text button is showing. When both are GONE it gets
     * 16dp converted to pixels. The params are reassigned only when the top margin actually
     * changes.
     */
    private fun updateBottomBorderMargin() {
        val params = bottomBorder.layoutParams as ViewGroup.MarginLayoutParams
        val margin = when {
            aboutButton.visibility != View.GONE || directionsButton.visibility != View.GONE -> 0
            else -> context.dpToPx(16)
        }
        if (params.topMargin != margin) {
            params.setMargins(params.marginStart, margin, params.marginEnd, params.bottomMargin)
            bottomBorder.layoutParams = params
        }
    }

    private fun openMapDirections(latitude: Double, longitude: Double) {
        // No intent is sent for a null or blank address. The query is the encoded address text, so
        // "1 Main St" becomes q=1%20Main%20St after the coordinates.
        if (addressView.text.isNotNullOrBlank()) {
            val gmmIntentUri = Uri.parse("geo:$latitude,$longitude?q=${Uri.encode(addressView.text?.toString().orEmpty())}")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // If no app handles the intent, startActivity throws and the failure branch shows a
            // toast. The analytics event is tracked only after a successful start.
            runCatching {
                context.startActivity(mapIntent)
                analytics.trackTicketEvent(Analytics.userViewedDirectionsEvent)
            }.onFailure {
                logDebug("")
                Toast.makeText(context, R.string.couldnt_open_maps, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun clearHorizontalMargins(view: View) {
        (view.layoutParams as? MarginLayoutParams)?.apply {
            marginStart = 0
            marginEnd = 0
            view.layoutParams = this
        }
    }

    private fun fetchButtonAction(
            button: DropinButton,
            actionId: String,
            venueName: String?,
            latitude: Double,
            longitude: Double,
            location: Location?
    ) {
        // The subject is the venue's coordinates. The user's position is added only when a last
        // location is known.
        val actionQuery = ActionQuery.withSubjectLocation(
                ButtonLocation(venueName, latitude, longitude))
        location?.let { actionQuery.setUserLocation(ButtonLocation(it)) }

        // In the callback an error is only logged. A non-null action shows the group matching the
        // button and prepares the button. The two results are handled independently.
        Button.actions().fetch(ActionRequest(actionId, actionQuery)) { action, error ->
            error?.let { logError("Error setting up Button", it, false) }
            action?.let {
                when (button) {
                    parkingPandaButton -> parkingPandaGroup.visibility = View.VISIBLE
                    uberButton -> uberGroup.visibility = View.VISIBLE
                    else -> Unit
                }
                button.prepareWithAction(it)
            }
        }
    }

    /**
     * Once true, later setupView calls skip the location lookup and both fetches.
     */
    private var buttonsLoaded = false

    private fun setupView(
            name: String?,
            address: String?,
            venue: Venue?,
            starsCount: Int,
            star: Star?,
            coordinates: Pair<Double, Double>,
            showAbout: Boolean,
            onVenueClick: ((Venue) -> Unit)?
    ) {
        // Only a null name hides the view, so a blank name still shows.
        nameView.visibility = if (name != null) View.VISIBLE else View.GONE
        nameView.text = name
        addressView.text = address

        // The true branch sets only the header text and leaves the logo and header visibility as
        // they are.
        if (showAbout) {
            aboutHeaderText.text = name
        } else {
            aboutLogo.visibility = View.GONE
            aboutHeaderText.visibility = View.GONE
        }

        if (venue != null) {
            aboutButton.visibility = View.VISIBLE
            // The listener captures this venue. With a null callback a click does nothing.
            aboutButton.setOnClickListener { onVenueClick?.invoke(venue) }
        } else {
            aboutButton.visibility = View.GONE
        }

        if (address.isNotNullOrBlank()) {
            directionsButton.visibility = View.VISIBLE
            directionsButton.setOnClickListener { openMapDirections(coordinates.first, coordinates.second) }
        } else {
            directionsButton.visibility = View.GONE
        }

        // Must follow both visibility updates above, since the margin is computed from them.
        updateBottomBorderMargin()

        if (!buttonsLoaded) {
            launch {
                try {
                    val lastLocation = PlayServices.Location.getLastLocation(context)

                    // Both fetches share the same coordinates and location. The venue name is null
                    // when called through setLocation.
                    fetchButtonAction(uberButton, context.getString(R.string.button_uber_id), venue?.name, coordinates.first, coordinates.second, lastLocation)
                    fetchButtonAction(parkingPandaButton, context.getString(R.string.button_parking_panda_id), venue?.name, coordinates.first, coordinates.second, lastLocation)
                } finally {
                    // The flag is set in finally, so a failed location lookup or fetch is not
                    // retried on later setupView calls. A lookup cancelled by detaching can run again.
                    if (isActive) buttonsLoaded = true
                }
            }
        }
    }

    /**
     * Undoes compact-style spacing: horizontal margins go to 0, and only the start padding is
     * zeroed, keeping top, end and bottom.
     */
    fun resetLayout() {
        // clear margin set for compact style
        listOf(nameView, addressView, aboutButton, directionsButton, bottomBorder, parkingPandaBorder, uberBorder)
                .forEach(::clearHorizontalMargins)

        // clear paddings set for compact style
        listOf(aboutButton, directionsButton).forEach { view ->
            view.setPaddingRelative(0, view.paddingTop, view.paddingEnd, view.paddingBottom)
        }

        // The set clones the current constraints, zeroes the directions button's start margin, and
        // writes them back to buttonLayout.
        ConstraintSet().apply {
            clone(buttonLayout)
            setMargin(R.id.directionsButton, ConstraintSet.START, 0)
        }.applyTo(buttonLayout)
    }

    /**
     * A null location gives null name and address and coordinates (0.0, 0.0), so the name and
     * directions button are hidden. No venue is passed, so the about button is hidden too.
     */
    fun setLocation(location: com.garlenex.model.rest.bean.Location?, showAbout: Boolean = false) {
        setupView(location?.name, location?.getFullAddress(), null, 0, null, location?.getCoordinates()
                ?: 0.0 to 0.0, showAbout, null)
    }

    fun setVenue(venue: Venue?, showAbout: Boolean = false, onVenueClick: ((Venue) -> Unit)?) {
        setupView(venue?.name, venue?.fullAddress, venue, venue?.starsCount ?: 0, venue?.star, venue?.coordinates
                ?: 0.0 to 0.0, showAbout, onVenueClick)
    }

    fun applyCompactStyle() {
        // The float overload of setTextSize is in sp. A later setupView with a non-null venue
        // makes the about button visible again.
        nameView.textSize = 24F
        aboutButton.visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the children are cancelled, so the scope can launch again after reattaching. A
        // cancelled load leaves buttonsLoaded false, because its finally block checks isActive.
        coroutineContext.cancelChildren()
    }
}
