/*
 * Shows ticket codes and vouchers in a vertical list while the screen is held at maximum
 * brightness. Builder writes image URLs and vouchers as extras; onCreate reads them back, or uses
 * mock data in test-all-screens mode. onCreate sets up window transitions on Lollipop and later,
 * and passes both lists to QrCodeAdapter. onStart raises the brightness and records the previous
 * level and auto mode, which onStop writes back, so those two fields carry state from one callback
 * to the other.
 */
package com.garlenex.ui

import android.animation.TimeInterpolator
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.transition.ChangeBounds
import android.transition.ChangeClipBounds
import android.transition.ChangeImageTransform
import android.transition.Slide
import android.transition.TransitionSet
import android.view.View
import android.widget.TextView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.helper.ScreenBrightnessHelper
import com.garlenex.model.rest.bean.Order
import com.garlenex.model.rest.bean.Voucher
import com.garlenex.ui.adapter.QrCodeAdapter

class QrCodeActivity : GoldstarBaseActivity(R.layout.activity_qr_code) {

    /**
     * Both with* calls are optional, and a missing extra becomes an empty list in onCreate.
     */
    class Builder(c: Context) {

        private val intent = Intent(c, QrCodeActivity::class.java)

        /**
         * A null list is still written as an extra, and onCreate reads it back as empty.
         */
        fun withImages(images:ArrayList<String>?): Builder {
            intent.putStringArrayListExtra(imagesKey, images)
            return this
        }

        /**
         * With null vouchers no extra is written at all.
         */
        fun withVouchers(vouchers: List<Voucher>?): Builder {
            vouchers?.let {
                intent.putParcelableArrayListExtra(vouchersKey, ArrayList(vouchers))
            }
            return this
        }

        fun build() = intent
    }

    companion object {
        /**
         * Keys shared by Builder and onCreate, so the two must stay in step.
         */
        private val imagesKey = "images"
        private val vouchersKey = "vouchers"
    }

    /**
     * If maximizeBrightness returns null these stay at 0 and false, and onStop restores those
     * defaults.
     */
    private var brightnessLevel = 0
    private var brightnessAuto = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        analytics.trackScreenView(this, Analytics.qrCodeLabel)
        analytics.trackPageView(Analytics.userViewedMobileTicketEvent)

        val images:ArrayList<String>
        val vouchers:List<Voucher>

        // Test mode ignores the intent and shows one fixed image plus the vouchers of a mock
        // order.
        if (isTestAllScreensMode) {
            images = arrayListOf("https://assets.example/images/barcodes/0fb5b5d6c430eed2b3f17d2c5a0192c9bfc926b4.png")
            vouchers = Order.createMockOrder().vouchers!!
        } else {
            // Missing extras fall back to empty lists, so the adapter always gets non-null lists.
            images = intent.getStringArrayListExtra(imagesKey) ?: arrayListOf()
            vouchers = intent.getParcelableArrayListExtra<Voucher>(vouchersKey) ?: arrayListOf()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.run {
                allowEnterTransitionOverlap = true
                // The shared-element morph from the launching screen is set only for zero or one
                // image. With two or more images the window keeps its default shared-element
                // transition.
                if (images.size <= 1) {
                    sharedElementEnterTransition = TransitionSet()
                            .addTransition(ChangeImageTransform())
                            .addTransition(ChangeBounds())
                            .addTransition(ChangeClipBounds())
                            .setInterpolator(FastOutSlowInInterpolator())
                }
                // The navigation bar background is excluded so that it does not slide with the
                // content.
                enterTransition = Slide().setInterpolator(FastOutSlowInInterpolator())
                        .excludeTarget(android.R.id.navigationBarBackground, true)
            }
        }

        findViewById<TextView>(R.id.brightnessNotice)?.run {
            // The brightness notice is shown only on Android M (API 23) and later.
            visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) View.VISIBLE else View.GONE
        }

        findViewById<RecyclerView>(R.id.recyclerView)?.run {
            layoutManager = LinearLayoutManager(this@QrCodeActivity)
        }

        findViewById<RecyclerView>(R.id.recyclerView)?.run {
            adapter = QrCodeAdapter(vouchers, images)
        }
    }

    override fun onStart() {
        super.onStart()

        // maximize screen brightness
        ScreenBrightnessHelper.maximizeBrightness(contentResolver)?.let {
            // first is the previous brightness level and second is the previous auto-brightness
            // flag.
            brightnessLevel = it.first
            brightnessAuto = it.second
        }
    }

    /**
     * Pairs with onStart, so brightness is raised only while the screen is visible.
     */
    override fun onStop() {
        super.onStop()

        // restore screen brightness
        ScreenBrightnessHelper.restoreBrightness(contentResolver, brightnessLevel, brightnessAuto)
    }
}
