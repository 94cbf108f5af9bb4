/*
 * Shows a loyalty rewards screen. It observes the user from an AccountViewModel, and each user
 * that arrives goes to bindAccount. bindAccount fills in the points count, a status line chosen by
 * rewards quantity and distance to the threshold, an events link and an about link, then drives
 * the progress ring. The wasRestored and animating flags are shared by onViewCreated and
 * updateProgress, so the ring animates on a fresh view and is set directly after a restore. Each
 * link only responds to taps because LinkMovementMethod is set on its TextView once the spans are
 * built.
 */
package com.garlenex.ui.rewards

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.TypefaceSpanCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.User
import com.garlenex.ui.MainActivity
import com.garlenex.ui.WebViewFragment
import com.garlenex.ui.custom.ClickableSpanCompat
import com.garlenex.ui.custom.GradientRingProgressView
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.profile.AccountViewModel
import com.garlenex.ui.profile.AccountViewModelFactory
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.commitFragment
import com.garlenex.util.isSw720Dp
import com.garlenex.analytics
import com.garlenex.repository

class RewardsFragment : GoldstarBaseFragment(R.layout.fragment_rewards) {
    /**
     * The viewModels delegate is lazy, so the factory and repository are used only when viewModel
     * is first accessed in onViewCreated.
     */
    private val viewModel: AccountViewModel by viewModels { AccountViewModelFactory(repository) }
    /**
     * True when the view was rebuilt from saved state; updateProgress then sets the ring without
     * animating.
     */
    private var wasRestored = false
    /**
     * Set while the ring animation runs and cleared by its completion callback; while true,
     * updateProgress drops new values.
     */
    private var animating = false

    override fun onResume() {
        super.onResume()

        analytics.trackScreenView(activity, Analytics.rewardsAccountPageScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Layouts with a smallest width of 720dp or more call hideChrome; smaller ones hide the
        // status text until bindAccount shows it again.
        if (isSw720Dp(context)) {
            hideChrome()
        } else {
            showErrorState()
        }

        requireView().findViewById<NestedScrollView>(R.id.p6)?.apply {
            applyBottomInsets()
        }

        // The observer is tied to the view lifecycle, so bindAccount never runs without a view;
        // null users are skipped and the last binding stays on screen.
        viewModel.user?.observe(viewLifecycleOwner) { user ->
            user?.also { bindAccount(it) }
        }

        // A non-null bundle marks a restore; clearing animating there lets updateProgress take its
        // direct-set branch.
        wasRestored = savedInstanceState != null
        if (savedInstanceState != null) {
            setAnimating(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    // Animates the ring on first display; after a restore the progress is set directly.
    fun updateProgress(progress: Int) {
        // Three cases: fresh and idle animates, restored and idle sets the value at once, and any
        // call during a running animation is ignored.
        if (!wasRestored && !animating) {
            setAnimating(true)

            view?.findViewById<GradientRingProgressView>(R.id.a6)?.animateToProgress(progress) {
                setAnimating(false)
            }
        } else if (wasRestored && !animating) {
            view?.findViewById<GradientRingProgressView>(R.id.a6)?.setProgress(progress)
        }
    }

    // The rewards text stays hidden until an account is bound.
    private fun showErrorState() {
        view?.findViewById<TextView>(R.id.u8)?.isVisible = false
    }

    fun setAnimating(animating: Boolean) {
        this.animating = animating
    }

    fun bindAccount(account: User) {
        view?.findViewById<TextView>(R.id.K0)?.text =
            "${account.loyaltyRewardsPointsAvailabile}"

        view?.findViewById<TextView>(R.id.u8)?.isVisible = true
        // Quantities 1 to 9 map to string resources, and any other value falls back to its digits;
        // the result is only used as the plural argument when the quantity is above zero.
        val numberEvents = when(account.loyaltyRewardsQuantityAvailable) {
            1 -> getString(if (account.loyaltyRewardsQuantityAvailable > 0) R.string.an else R.string.af)
            2 -> getString(R.string.ff)
            3 -> getString(R.string.fb)
            4 -> getString(R.string.c4)
            5 -> getString(R.string.c0)
            6 -> getString(R.string.f_)
            7 -> getString(R.string.f7)
            8 -> getString(R.string.aa)
            9 -> getString(R.string.bs)
            else -> "${account.loyaltyRewardsQuantityAvailable}"
        }
        // Three status messages: rewards available, within 100 points of the threshold, or the
        // fixed b8 text. Example: threshold 500 and 420 points gives 80 to go, so the second
        // branch runs.
        if (account.loyaltyRewardsQuantityAvailable > 0) {
            view?.findViewById<TextView>(R.id.u8)?.apply {
                text = this@RewardsFragment.resources.getQuantityString(
                    R.plurals.be, (account.loyaltyRewardsQuantityAvailable),
                    numberEvents
                )
                typeface = ResourcesCompat.getFont(context, R.font.open_sans)
            }
        } else if (account.loyaltyRewardsPointThreshold - account.loyaltyRewardsPointsAvailabile <= 100) {
            val pointsToGo = account.loyaltyRewardsPointThreshold - account.loyaltyRewardsPointsAvailabile
            val productString = resources.getQuantityString(
                R.plurals.a6, (pointsToGo),
                pointsToGo
            )

            val fullString = getString(R.string.aq, productString)
            fullString.apply {
                val buildingString = SpannableStringBuilder(this)

                // The regular typeface span covers only the embedded plural text, found by
                // searching the formatted string, while the bold font set below applies to the
                // rest.
                val productStart = buildingString.indexOf(productString)
                val productEnd = productStart + productString.length
                val typeface = ResourcesCompat.getFont(requireContext(), R.font.open_sans)
                buildingString.setSpan(
                    TypefaceSpanCompat(typeface),
                    productStart,
                    productEnd,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )


                view?.findViewById<TextView>(R.id.u8)?.apply {
                    text = buildingString
                    this.typeface = ResourcesCompat.getFont(context, R.font.open_sans_bold)
                }
            }
        } else {
            view?.findViewById<TextView>(R.id.u8)?.apply {
                setText(R.string.b8)
            }
        }

        // With rewards available, the events link is appended after the status text just written
        // to u8, and the clickable span is placed on LINK_TEXT within it.
        if (account.loyaltyRewardsQuantityAvailable > 0) {
            val initial: CharSequence =
                view?.findViewById<TextView>(R.id.u8)?.text ?: ""

            val eventsLinkText = SpannableStringBuilder(initial)
                .append(" ").append(getString(R.string.f0))

            val placeFound = eventsLinkText.also { buildingString ->
                val start = buildingString.indexOf(LINK_TEXT)
                val end = start + LINK_TEXT.length
                buildingString.setSpan(
                    ClickableSpanCompat { returnToHome() },
                    start,
                    end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }

            view?.findViewById<TextView>(R.id.c6)?.apply {
                text = placeFound
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bookmark, 0, 0, 0)
            }
            view?.findViewById<LinearLayout>(R.id.V6)?.apply {
                setBackgroundResource(R.drawable.bg_rewards_available_gradient)
            }
        } else {
            // Without rewards, the link text comes from c5 instead and its span starts where
            // LINK_TEXT2 is found.
            val placeFound = SpannableStringBuilder(getString(R.string.c5)).also { buildingString ->
                val start = buildingString.indexOf(LINK_TEXT2)
                // The span stops before the last character.
                val end = buildingString.lastIndex
                buildingString.setSpan(
                    ClickableSpanCompat { returnToHome() },
                    start,
                    end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            view?.findViewById<TextView>(R.id.c6)?.apply {
                text = placeFound
                setCompoundDrawables(null, null, null, null)
            }

            view?.findViewById<LinearLayout>(R.id.V6)?.apply {
                setBackgroundColor(context.getColor(R.color.icyMint_16))
            }
        }

        // Set after either branch so the ClickableSpanCompat span in c6 receives taps.
        view?.findViewById<TextView>(R.id.c6)?.apply {
            movementMethod = LinkMovementMethod.getInstance()
        }

        view?.findViewById<TextView>(R.id.l3)?.apply {
            val aboutLinkLabel = getString(R.string.az)
            val text: CharSequence? = SpannableStringBuilder(aboutLinkLabel)
                .append(" ")
                .append(getString(R.string.ca), ClickableSpanCompat {
                    // The links are read at tap time; if getHalLinks or rewardsAboutLink is null,
                    // the tap does nothing, otherwise a WebViewFragment opens on that link and the
                    // event is tracked.
                    repository.getHalLinks()?.apply {
                        rewardsAboutLink?.apply {
                            // When nested in a parent fragment, the manager holding this fragment
                            // pops its top entry before the web view is committed to it.
                            if (parentFragment != null) {
                                parentFragmentManager.popBackStackImmediate()
                            }
                            parentFragmentManager.commitFragment(
                                WebViewFragment.newInstance(
                                    this
                                )
                            )
                            analytics.trackPageView(Analytics.userViewedRewardsMarketingEvent)
                        }
                    }
                }, 0)
            this.text = text
        }

        view?.findViewById<TextView>(R.id.l3)?.apply {
            movementMethod = LinkMovementMethod.getInstance()
        }

        // Progress is the points within the current threshold cycle: 250 with a threshold of 100
        // gives 50, while exactly 100 of 100 stays 100 instead of wrapping to 0.
        updateProgress(
            if (account.loyaltyRewardsPointsAvailabile == account.loyaltyRewardsPointThreshold)
                account.loyaltyRewardsPointsAvailabile
            else
                account.loyaltyRewardsPointsAvailabile % account.loyaltyRewardsPointThreshold
        )
    }

    /**
     * Shared by both event links: pops the top entry when nested, then asks MainActivity to show
     * its main fragment; hosts of other types get only the pop.
     */
    fun returnToHome() {
        if (parentFragment != null) {
            parentFragmentManager.popBackStackImmediate()
        }
        (activity as? MainActivity)?.startMainFragment()
    }

    companion object {
        /**
         * bindAccount searches for this exact text with indexOf, so the appended f0 string has to
         * contain it for the span to land on it.
         */
        const val LINK_TEXT = "Find a fun event now"
        const val LINK_TEXT2 = "fun event"
    }
}
