/*
 * Shows one venue as a vertical card with photo, name, formatted address, map pin, optional
 * website link and two drop-in buttons. The host inflates the view, then calls setVenue with the
 * data. setVenue fills the text, starts the asynchronous map setup, and starts a background
 * location lookup whose result feeds setupButton for both buttons. Taps on the address or the map
 * read mapDirections, which builds its geo query from the address text shown on screen.
 */
package com.garlenex.ui.custom

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import com.google.android.material.snackbar.Snackbar
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.garlenex.GoldstarApplication
import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.helper.PlayServices
import com.garlenex.model.rest.bean.Venue
import com.garlenex.ui.DetailActivity
import com.garlenex.ui.detail.venue.VenueFragment
import com.garlenex.util.BitmapUtil
import com.garlenex.util.GeneralUtil
import com.garlenex.util.async
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.usebutton.sdk.ButtonContext
import com.usebutton.sdk.ButtonDropin

class VenueView constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val venuePhotoLayout : RelativeLayout
    private val venuePhoto : ImageView
    private val venueName : TextView
    /**
     * Public, unlike the other child views, so code outside this class can reach the MapView
     * directly.
     */
    val map : MapView
    private val address : TextView
    private val website : TextView
    private val uberButton : ButtonDropin
    private val parkingPandaButton : ButtonDropin
    private val imageScrim : View

    init {
        inflate(context, R.layout.view_venue, this)
        orientation = LinearLayout.VERTICAL

        venuePhotoLayout = findViewById<RelativeLayout>(R.id.venuePhotoLayout)
        venuePhoto = findViewById<ImageView>(R.id.venuePhoto)
        venueName = findViewById<TextView>(R.id.venueName)
        map = findViewById<MapView>(R.id.map)
        address = findViewById<TextView>(R.id.address)
        website = findViewById<TextView>(R.id.website)
        uberButton = findViewById<ButtonDropin>(R.id.uberButton)
        parkingPandaButton = findViewById<ButtonDropin>(R.id.parkingPandaButton)
        imageScrim = findViewById<View>(R.id.imageScrim)
        imageScrim.background = BitmapUtil.getScrimDrawable()
    }

    /**
     * A null venue returns before any view is touched, so whatever was shown earlier stays. The
     * url only drives the website link: a null or blank url hides it.
     */
    fun setVenue(venue: Venue?, url: String?) {
        if (venue == null) {
            return
        }

        venueName.text = venue.name

        if (venue.imageUrl.isNotNullOrBlank()) {
            venuePhoto.loadImage(venue.imageUrl)
        }

        val venueAddress = venue.address

        // A missing address gives an empty string, and mapDirections then does nothing. Otherwise
        // the parts join as street, locality, region and postal code, e.g. "1 Main St,
        // Springfield, IL 62701".
        address.text = if (venueAddress == null) "" else "" +
                venueAddress?.streetAddress + ", " +
                venueAddress?.locality + ", " +
                venueAddress?.region + " " +
                venueAddress?.postalCode

        // The map is hidden when Play services are unavailable or when either coordinate is
        // missing. So the async callback is only requested when both coordinates are set.
        if (!PlayServices.isAvailable()) {
            map.visibility = View.GONE
        } else if (venue.geocodeLatitude != null && venue.geocodeLongitude != null) {
            map.getMapAsync(OnMapReadyCallback { googleMap ->
                val latLng = LatLng(venue.geocodeLatitude?.toDouble() ?: 0.toDouble(), venue.geocodeLongitude?.toDouble() ?: 0.toDouble())
                // Hides the map toolbar, centers the camera on the venue and drops an azure marker
                // there. A tap on the map then starts directions, the same as a tap on the
                // address.
                val settings: UiSettings = googleMap!!.uiSettings
                settings.setMapToolbarEnabled(false)
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng))
                googleMap.addMarker(MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)))
                // The listener body only reads mapDirections; reading that property is what
                // launches the directions intent.
                googleMap.setOnMapClickListener {
                    mapDirections
                }
            })
        } else {
            map.visibility = View.GONE
        }

        website.visibility = if (url == null || url.isBlank()) View.GONE else View.VISIBLE
        website.setOnClickListener {
            GoldstarApplication.app.analytics.trackTicketEvent(Analytics.venueWebsiteClicked)
            GeneralUtil.openUrlInCustomTab(context as? Activity, url)
        }

        // Looks up the user's location, then prepares the ride and parking buttons with it
        async(context) {
            // The location may be null, in which case setupButton prepares each button without a
            // user location.
            val location = PlayServices.Location.getLastLocation(this@VenueView.context)
            setupButton(uberButton, venue, location)
            setupButton(parkingPandaButton, venue, location)
        }

        address.setOnClickListener { mapDirections }
        venuePhoto.setOnClickListener {
            // Inside a DetailActivity, the venue fragment is shown in place. From any other
            // Activity, a new DetailActivity is started with the venue's id and self link. A
            // context that is not an Activity does nothing.
            if(context is DetailActivity) {
                (context as DetailActivity).showDetail(VenueFragment.newInstanceForVenue(venue), false)
            } else {
                val intent = DetailActivity.Builder(context)
                        .id(venue.id)
                        .selfLink(venue.selfLink)
                        .build()
                (context as? Activity)?.startActivityForResult(intent, 0)
            }
        }
    }

    /**
     * A Unit property whose getter has side effects: each read encodes the address text into a geo
     * URI, e.g. "1 Main St" becomes geo:0,0?q=1%20Main%20St. A blank address does nothing.
     */
    private val mapDirections: Unit
        get() {
            if (address.text.isNotNullOrBlank()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address.text.toString())))

                val ctx = context
                // The intent is checked first so it is started, and the analytics event logged,
                // only when some app can handle geo URIs. Otherwise a Snackbar appears over the
                // activity content, or a Toast when the context is not an Activity.
                if (intent.resolveActivity(ctx.packageManager) != null) {
                    GoldstarApplication.app.analytics.trackTicketEvent(Analytics.userViewedDirectionsEvent)
                    ctx.startActivity(intent)
                } else if (ctx is Activity) {
                    Snackbar.make(ctx.findViewById<View>(android.R.id.content),
                            R.string.no_valid_app, Snackbar.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(ctx, R.string.no_valid_app, Toast.LENGTH_SHORT).show()
                }
            }
        }

    private fun setupButton(dropin: ButtonDropin, venue: Venue, location: Location?) {
        // The subject location uses the venue name and its coordinates, with 0.0 for any missing
        // coordinate.
        val context = ButtonContext.withSubjectLocation(
                com.usebutton.sdk.context.Location(venue.name, venue.geocodeLatitude?.toDouble()
                        ?: 0.0, venue.geocodeLongitude?.toDouble() ?: 0.0))

        if (location != null) {
            context.setUserLocation(com.usebutton.sdk.context.Location(location))
        }

        dropin.prepareForDisplay(context, object : ButtonDropin.Listener {
            override fun onPrepared(willDisplay: Boolean) {
                // The drop-in is hidden only when the SDK reports it will not display. A
                // displayable button keeps its current visibility.
                if (!willDisplay) {
                    dropin.visibility = View.GONE
                }
            }

            override fun onClick(button: ButtonDropin?) {

            }
        })
    }
}
