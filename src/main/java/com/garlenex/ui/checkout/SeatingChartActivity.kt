package com.garlenex.ui.checkout

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.isTestAllScreensMode
import com.garlenex.util.BitmapUtil
import com.garlenex.util.hasText
import com.garlenex.util.showAlert
import kotlinx.android.synthetic.main.activity_seating_chart.*

class SeatingChartActivity : GoldstarBaseActivity() {
    // Builds the launch intent. loadSeatingChart reads the imageUrl extra.
    class Builder(c: Context){
        private val intent = Intent(c, SeatingChartActivity::class.java)

        fun withImageUrl(imageUrl: String?): Builder {
            intent.putExtra("imageUrl", imageUrl)
            return this
        }

        fun build(): Intent = intent
    }

    override fun getLayoutId(): Int = R.layout.activity_seating_chart

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics.trackScreen(this, Analytics.SCREEN_SEATING_CHART)

        setupToolbar(true, getString(R.string.title_seating_chart))
        loadSeatingChart()
    }

    private fun loadSeatingChart() {
        // Test-all-screens mode replaces the extra with the fixed test image.
        val url = if (isTestAllScreensMode(this)) TEST_URL else intent.getStringExtra("imageUrl")
        // Without a URL, an error is shown and the screen finishes once the alert is dismissed.
        if (url.hasText()) {
            BitmapUtil.loadBitmap(this, url) {
                seatingChart?.setImageBitmap(it)
                // Zoom is reset to 1 for each loaded bitmap.
                seatingChart?.setZoom(1.0f)
            }
        }
        else {
            showAlert(getString(R.string.error_seating_chart), finishOnDismiss = true)
        }

        // Runs on both paths without waiting for the bitmap.
        onSetupComplete()
    }

    companion object {
        private const val TEST_URL = "https://images.example/media/116/0/1452733982-seating-nba_lac.jpg"
    }
}
