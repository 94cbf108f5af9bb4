/*
 * Pages through one QrCodeFragment per voucher in a ViewPager, with two arrow icons and a
 * "position of count" label. newInstance copies the voucher and image lists into the arguments,
 * and the getters read them back, defaulting to empty lists. onViewCreated attaches the arrow
 * click handlers and a page-change listener that refreshes the label and enables or disables each
 * arrow. It then sets the adapter, disables the left arrow and writes the first label.
 * QrCodeTicketAdapter pairs vouchers and image URLs by list index.
 */
package com.garlenex.ui.detail.ticket

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Voucher
import com.garlenex.ui.adapter.ObtainableFragmentPagerAdapter
import com.garlenex.ui.custom.CheckoutFaqIcon
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.isSw720Dp
import kotlin.math.max
import kotlin.math.min

class QrCodeParentFragment : GoldstarBaseFragment(R.layout.fragment_qr_code_parent) {

    /**
     * A missing key yields an empty list, giving the pager zero pages.
     */
    val vouchers: List<Voucher>
        get() = arguments?.getParcelableArrayList(vouchersKey) ?: listOf()

    val images: List<String>
        get() = arguments?.getStringArrayList(imagesKey) ?: listOf()

    init {
        retainInstance = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        analytics.trackPageView(Analytics.userViewedMobileTicketEvent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<ViewPager>(R.id.e8)?.clearOnPageChangeListeners()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hideToolbar()

        if (isSw720Dp(context)) {
            hideChrome()
        }

        // Left arrow
        requireView().findViewById<CheckoutFaqIcon>(R.id.A)?.setOnClickListener {
            val viewPager = requireView().findViewById<ViewPager>(R.id.e8)
            if (viewPager != null) {
                // Clamped at 0, so a click on the first page keeps the pager where it is.
                viewPager.setCurrentItem(max(0, viewPager.currentItem - 1), true)
            }
        }

        // Right arrow
        requireView().findViewById<CheckoutFaqIcon>(R.id.f4)?.setOnClickListener {
            val viewPager = requireView().findViewById<ViewPager>(R.id.e8)

            if (viewPager != null) {
                // Without an adapter there is no page count to clamp against, so the click is
                // ignored.
                val count = viewPager.adapter?.count ?: return@setOnClickListener

                // With count 3 on page 2, min(2, 3) keeps the pager on the last page.
                viewPager.setCurrentItem(min(count - 1, viewPager.currentItem + 1), true)
            }
        }

        // Page listener
        requireView().findViewById<ViewPager>(R.id.e8)?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // view is null once the fragment's view is gone, in which case nothing is updated.
                val viewPager = view?.findViewById<ViewPager>(R.id.e8)

                if (viewPager != null) {
                    val count = viewPager.adapter?.count ?: return

                    // Skips writing a label such as "1 of 0" when the adapter has no pages.
                    if (count > 0) {
                        view?.findViewById<TextView>(R.id.j8)?.text =
                            getString(R.string.qr_code_number_value_with_format, position + 1, count)
                    }

                    // With count 3, page 0 disables only the left arrow, page 2 disables only the
                    // right arrow and page 1 enables both.
                    view?.findViewById<CheckoutFaqIcon>(R.id.A)?.isEnabled = position != 0
                    view?.findViewById<CheckoutFaqIcon>(R.id.f4)?.isEnabled = position < count - 1
                }
            }
        })

        // Only exactly one voucher hides E4; zero vouchers leave it visible.
        if (vouchers.size == 1) {
            requireView().findViewById<LinearLayout>(R.id.E4)?.visibility  = View.GONE
        }

        requireView().findViewById<ViewPager>(R.id.e8)?.adapter = QrCodeTicketAdapter(childFragmentManager, vouchers, images)

        // Sets the starting state for item 0; the page listener changes it once another page is
        // selected.
        requireView().findViewById<CheckoutFaqIcon>(R.id.A)?.isEnabled = false

        // With four vouchers this gives (1, 4); with no adapter the count argument falls back to
        // 0.
        requireView().findViewById<TextView>(R.id.j8)?.text =
            getString(
                R.string.qr_code_number_value_with_format,
                (requireView().findViewById<ViewPager>(R.id.e8)?.currentItem ?: 0) + 1,
                requireView().findViewById<ViewPager>(R.id.e8)?.adapter?.count ?: 0
            )
    }

    class QrCodeTicketAdapter(fm: FragmentManager, private val vouchers: List<Voucher>, private val urls: List<String>)
        : ObtainableFragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // getOrNull gives a null URL when fewer images than vouchers were passed; the page
            // then shows no barcode image.
            val voucher = vouchers.getOrNull(position)
            val url = urls.getOrNull(position)
            // The offer name is passed only when there are several pages, so a single ticket
            // leaves p4 as the layout defines it.
            val offerName = if (count > 1) voucher?.offerName else null

            return QrCodeFragment.newInstance(url, voucher, offerName)
        }

        override fun getCount(): Int {
            // The page count follows the vouchers alone, so images beyond the voucher count are
            // never shown.
            return vouchers.size
        }
    }

    companion object {
        private const val vouchersKey = "vouchers"
        private const val imagesKey = "images"

        /**
         * Null lists leave their keys absent, so the getters fall back to empty lists; each list
         * is copied into an ArrayList because the Bundle put methods take that type.
         */
        fun newInstance(images: List<String>?, vouchers: List<Voucher>?): QrCodeParentFragment {
            return QrCodeParentFragment().apply {
                arguments = Bundle().apply {
                    if (images != null) {
                        putStringArrayList(QrCodeParentFragment.imagesKey, ArrayList(images))
                    }
                    if (vouchers != null) {
                        putParcelableArrayList(QrCodeParentFragment.vouchersKey, ArrayList(vouchers))
                    }
                }
            }
        }
    }
}
