/*
 * Builds the first onboarding screen: it greets the current user by name when one is set and
 * renders today's day of month into a bitmap for the calendar icon. It also tints circular
 * backgrounds gold and blue behind the calendar and star icons. On first creation the icons scale
 * in one at a time. The factory attaches an empty argument bundle and, on Lollipop and later, a
 * slide-to-the-left exit transition.
 */
package com.garlenex.ui.fragment.onboarding

import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.garlenex.R
import com.garlenex.repository
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.BitmapUtil
import com.garlenex.util.getColor
import com.garlenex.util.getDrawableCompat
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.tint
import java.util.Calendar
import java.util.Random

class OnboardingStartFragment : GoldstarBaseFragment(R.layout.fragment_onboarding_start_older) {

    companion object {
        fun newInstance(): OnboardingStartFragment {
            val fragment = OnboardingStartFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            // The platform transition classes exist only from API 21, so older devices get the
            // fragment with no exit transition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fragment.exitTransition = android.transition.Slide(Gravity.LEFT)
            }
            return fragment
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        val user = repository.getCurrentUser()
        // A null user or a null or blank name such as "  " falls through to the title without a
        // name.
        if (user?.name.isNotNullOrBlank()) {
            view?.findViewById<TextView>(R.id.title)?.text = getString(R.string.welcome_to_goldstar_title, user?.name)
        } else {
            view?.findViewById<TextView>(R.id.title)?.setText(R.string.welcome_to_goldstar_title_no_name)
        }
        // The day comes from the device's default calendar, so the 7th renders the text "7" into
        // the icon layout's bitmap.
        val bitmap = BitmapUtil.createTextBitmap(activity, R.layout.view_calendar_icon_onboarding, Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString())
        view?.findViewById<ImageView>(R.id.calendarIcon)?.setImageDrawable(BitmapDrawable(resources, bitmap))
        view?.findViewById<ImageView>(R.id.calendarIcon)?.apply {
            background = getDrawableCompat(R.drawable.circle_background)?.tint(getColor(R.color.goldstar_gold))
        }
        view?.findViewById<ImageView>(R.id.starIcon)?.apply {
            background = getDrawableCompat(R.drawable.circle_background)?.tint(getColor(R.color.goldstar_blue))
        }
        // A non-null saved state means the fragment is being recreated, so the entrance animation
        // is skipped and the icons simply appear at full size.
        if (savedInstanceState == null) {
            animateIcons()
        }
    }

    // Scales the icons in one by one, in random order
    private fun animateIcons() {
        val iconLayout = view?.findViewById<RelativeLayout>(R.id.iconLayout)
        iconLayout?.apply {
            // These are the indices not yet scheduled; each pass removes one at random, so every
            // child animates exactly once.
            var removables = (0 until childCount).toMutableList()
            // The first child starts at 350 ms and each later one starts 100 ms after it, so with
            // three children the last starts at 550 ms and finishes at 900 ms.
            var startOffset = 350L
            val r = Random()
            while (removables.isNotEmpty()) {
                val view = getChildAt(removables.removeAt(r.nextInt(removables.size)))
                // The view grows from zero to full size around its own centre, and the overshoot
                // interpolator briefly passes full size before settling.
                val scale = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f).apply {
                    this.startOffset = startOffset
                    interpolator = OvershootInterpolator()
                    duration = 350
                }
                view.startAnimation(scale)
                startOffset += 100
            }
        }
    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
