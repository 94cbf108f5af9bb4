/*
 * Shows one voucher's entry credential together with its offer name and seat details. Its inputs
 * come from the arguments Bundle that newInstance fills, and the getters re-read that Bundle on
 * every access. onViewCreated shows either a SecureEntryView holding the voucher's token, or a
 * barcode image plus the deliverable code. It then shows the offer name and the section, row and
 * seat texts. onResume records a screen view each time the fragment comes back to the foreground.
 */
package com.garlenex.ui.detail.ticket

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Voucher
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.loadImage
import com.ticketmaster.presence.SecureEntryView

class QrCodeFragment : GoldstarBaseFragment(R.layout.fragment_qr_code) {

    /**
     * Null when the arguments or the voucher entry are absent, which sends onViewCreated down the
     * barcode branch and leaves every seat field blank.
     */
    val voucher: Voucher?
        get() = arguments?.getParcelable(voucherKey)

    val image: String?
        get() = arguments?.getString(imageKey)

    val offerName: String?
        get() = arguments?.getString(offerNameKey)

    override fun onResume() {
        super.onResume()
        analytics.trackScreenView(activity, Analytics.qrCodeLabel)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any null link in this chain gives null, so a voucher without procurement or secure-entry
        // data falls back to the image-and-code display.
        val secureEntryToken = voucher?.procurementData?.secureEntryData?.token

        if (secureEntryToken != null) {
            requireView().findViewById<SecureEntryView>(R.id.F6)?.visibility =
                View.VISIBLE
            requireView().findViewById<SecureEntryView>(R.id.F6)?.setToken(secureEntryToken)
            requireView().findViewById<View>(R.id.s5)?.visibility =
                View.GONE
        } else {
            requireView().findViewById<SecureEntryView>(R.id.F6)?.visibility =
                View.GONE
            // The ImageView q5 is made visible only when an image URL was passed; otherwise its
            // visibility stays as the layout defines it.
            image?.let { barcodeUrl ->
                requireView().findViewById<ImageView>(R.id.q5)?.visibility =
                    View.VISIBLE

                requireView().findViewById<ImageView>(R.id.q5)?.loadImage(barcodeUrl)
            }
            requireView().findViewById<View>(R.id.s5)?.visibility =
                View.VISIBLE

            // The same s5 view is fetched as a TextView here; its text becomes null if the voucher
            // or its deliverable is missing.
            requireView().findViewById<TextView>(R.id.s5)?.text = voucher?.deliverable?.code
        }

        // Offer name
        offerName?.let {
            requireView().findViewById<TextView>(R.id.p4)?.text = it
        }

        // isNullOrBlank treats a null voucher, null procurementData and whitespace-only text
        // alike, so a section of "  " hides E6.
        val isSectionBlank = voucher?.procurementData?.section.isNullOrBlank()
        val isRowBlank = voucher?.procurementData?.row.isNullOrBlank()
        val isSeatBlank = voucher?.procurementData?.seat.isNullOrBlank()

        requireView().findViewById<TextView>(R.id.E6)?.visibility =
            if (isSectionBlank) View.GONE else View.VISIBLE
        // The text is assigned even when the view is hidden, so a later visibility change would
        // show the current value.
        requireView().findViewById<TextView>(R.id.E6)?.text =
            voucher?.procurementData?.section

        requireView().findViewById<TextView>(R.id.f6)?.visibility =
            if (isRowBlank) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.f6)?.text =
            voucher?.procurementData?.row

        requireView().findViewById<TextView>(R.id.x6)?.visibility =
            if (isSeatBlank) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.x6)?.text =
            voucher?.procurementData?.seat

        // The seat block is hidden only when section, row and seat are all blank
        requireView().findViewById<ConstraintLayout>(R.id.B6)?.visibility =
            if (isSectionBlank && isRowBlank && isSeatBlank) View.GONE else View.VISIBLE
    }

    companion object {
        private const val voucherKey = "voucher"
        private const val imageKey = "image"
        private const val offerNameKey = "offerName"

        /**
         * Null image or offerName values are stored as null, so the matching getters return null
         * and those branches in onViewCreated are skipped.
         */
        fun newInstance(image: String?, voucher: Voucher?, offerName: String?): QrCodeFragment {
            return QrCodeFragment().apply {
                arguments = Bundle().apply {
                    putString(imageKey, image)
                    putString(offerNameKey, offerName)
                    putParcelable(voucherKey, voucher)
                }
            }
        }
    }
}
