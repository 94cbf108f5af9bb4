/*
 * Shows a zoomable seating chart image whose address comes from the intent that Builder fills
 * under the "imageUrl" extra. onCreate logs the screen view, sets up the toolbar and starts
 * loading. The bitmap is fetched synchronously inside an async block and then placed in the view
 * at zoom 1.0. If the address is missing or blank, an alert that closes the activity is shown
 * instead.
 */
package com.garlenex.ui.checkout

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.custom.TouchImageView
import com.garlenex.ui.isTestAllScreensMode
import com.garlenex.util.BitmapUtil
import com.garlenex.util.async
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.showAlert

class SeatingChartActivity : GoldstarBaseActivity(R.layout.activity_seating_chart) {
    class Builder(c: Context){
        private val intent = Intent(c, SeatingChartActivity::class.java)

        fun withImageUrl(imageUrl: String?): Builder {
            intent.putExtra("imageUrl", imageUrl)
            return this
        }

        fun build(): Intent = intent
    }

    /**
     * The view is looked up on every access and is null-safe, so a layout without this id simply
     * skips the image calls.
     */
    private val seatingChart: TouchImageView? get() = findViewById(R.id.seatingChart)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics.trackScreenView(this, Analytics.seatingChartScreen)

        setupToolbar(true, getString(R.string.checkout_seating_chart))
        loadSeatingChart()
    }

    private fun loadSeatingChart() {
        // In test-all-screens mode, the fixed TEST_URL replaces the extra.
        val url = if (isTestAllScreensMode) TEST_URL else intent.getStringExtra("imageUrl")
        if (url.isNotNullOrBlank()) {
            async(this) {
                val it = BitmapUtil.getImageAsBitmapSynchronously(this@SeatingChartActivity, url)
                seatingChart?.setImageBitmap(it)
                seatingChart?.setZoom(1.0f)
            }
        }
        else {
            showAlert(getString(R.string.seating_chart_empty_title), finishActivity = true)
        }

        // This is called on both branches, including the one that shows the alert and finishes the
        // activity.
        onSetupComplete()
    }

    /** Setup is done (the chart itself may still be loading): reported to the system as fully drawn. */
    private fun onSetupComplete() = reportFullyDrawn()

    companion object {
        private const val TEST_URL = "https://images.example/media/116/0/1452733982-seating-nba_lac.jpg"
    }
}
