/*
 * Shows a countdown in up to three two-digit sections and calls onCountdownFinished when it ends.
 * Setting startingTimeMilliseconds cancels any running timer, lays out the sections from the start
 * value and starts a new CountDownTimer that ticks once a second. Each tick splits the remaining
 * time into units and writes them into the sections that are visible. The number of sections
 * chosen at setup therefore holds for the whole run.
 */
package com.garlenex.ui

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.garlenex.R

class CountdownTimerView(context: Context, attributeSet: AttributeSet?) : LinearLayoutCompat(context, attributeSet) {
    /**
     * The old timer is cancelled before the views change, so a stale tick cannot write into the
     * new layout.
     */
    var startingTimeMilliseconds: Long = 0
        set(value) {
            field = value
            cancelTimer()
            setUpViews(value)
            startTimer(field)
        }
    var onCountdownFinished: () -> Unit = {}
    private var timer: CountDownTimer? = null

    init {
        inflate(context, R.layout.view_countdown_timer, this)
    }

    /**
     * Splits milliseconds into the largest three units present. For example, 90061000 gives 1 day,
     * 1 hour and 1 minute, so [1, 1, 1], and 125000 gives [2, 5] for minutes and seconds.
     */
    private fun splitTime(milli: Long, forInitialSetup: Boolean): MutableList<Long> {
        val days = milli / MS_PER_DAY
        val dayRemainder = milli % MS_PER_DAY
        val hours = dayRemainder / MS_PER_HOUR
        val hourRemainder = dayRemainder % MS_PER_HOUR
        val min = hourRemainder / (MS_PER_SECOND * 60)
        val minutesRemainder = hourRemainder % (MS_PER_SECOND * 60)
        val ss = minutesRemainder / MS_PER_SECOND

        var result: MutableList<Long> = when {
            // During ticks, a countdown that started at a day or more stays in days, hours and
            // minutes even after the days reach zero, matching the sections set up at the start.
            days > 0 || (!forInitialSetup && startingTimeMilliseconds >= MS_PER_DAY) -> {
                mutableListOf(days, hours, min)
            }
            hours > 0 -> {
                mutableListOf(hours, min, ss)
            }
            min > 0 -> {
                mutableListOf(min, ss)
            }
            ss > 0 -> {
                mutableListOf(ss)
            }
            else -> {
                mutableListOf()
            }
        }

        // Pads with leading zeros up to the visible section count; for example, [5, 10] with three
        // visible sections becomes [0, 5, 10], so each value stays in its section.
        if (!forInitialSetup) {
            while (visibleChildren.size > result.size) {
                result.add(0, 0)
            }
        }

        return result
    }

    private fun setSectionValue(section: View, value: Long) {
        val lastTwin = section.findViewById<TextView>(R.id.lastTwin) ?: return
        val firstTwin = section.findViewById<TextView>(R.id.firstTwin) ?: return

        // Zero, negative values and values over 99 all show as 00, since each section has only two
        // digit views.
        if (value <= 0 || value > 99) {
            lastTwin.text = "0"
            firstTwin.text = "0"
            return
        }

        // Set the values, convert them to a char array so we can split up tens and ones place values
        val chars: CharArray = value.toString().toCharArray()

        if (chars.size == 1) {
            // We are one digit, display a leading zero
            firstTwin.text = "0"
            lastTwin.text = chars[0].toString()
        }
        else {
            // Two digits, split into tens and ones
            firstTwin.text = chars[0].toString()
            lastTwin.text = chars[1].toString()
        }
    }

    private val visibleChildren: List<View>
        get() = listOf<View>(
            findViewById(R.id.firstSection),
            findViewById(R.id.secondSection),
            findViewById(R.id.thirdSection)
        ).filter { it.visibility == View.VISIBLE }

    private fun setUpViews(milli: Long) {
        val list = splitTime(milli, true)
        // Under one second there is no list, and no data to set up the views with.
        if (list.isEmpty()) {
            return
        }

        val days = findViewById<View>(R.id.firstSection)
        setSectionValue(days, list[0])

        // Sections fill from the left: one value uses only the first section, two add the second
        // with its separator, and three add the third.
        if (list.size == 3) {
            // We have all 3 values
            findViewById<View>(R.id.thirdSection).visibility = View.VISIBLE
            findViewById<View>(R.id.secondSeparator).visibility = View.VISIBLE
            setSectionValue(findViewById<View>(R.id.thirdSection), list[2])
        } else {
            findViewById<View>(R.id.thirdSection).visibility = View.GONE
            findViewById<View>(R.id.secondSeparator).visibility = View.GONE
        }

        if (list.size >= 2) {
            findViewById<View>(R.id.secondSection).visibility = View.VISIBLE
            findViewById<View>(R.id.firstSeparator).visibility = View.VISIBLE
            setSectionValue(findViewById<View>(R.id.secondSection), list[1])
        } else {
            findViewById<View>(R.id.secondSection).visibility = View.GONE
            findViewById<View>(R.id.firstSeparator).visibility = View.GONE
        }
    }

    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    private fun startTimer(startingTime: Long) {
        // CountDownTimer calls onTick about once a second with the time left and calls onFinish at
        // the end. A start time of zero or less goes straight to onFinish.
        timer = object : CountDownTimer(startingTime, MS_PER_SECOND) {
            override fun onTick(l: Long) {
                updateSections(l)
            }

            override fun onFinish() {
                onCountdownFinished()
            }
        }.start()
    }

    private fun updateSections(milli: Long) {
        // The visible sections here are the ones setUpViews chose, and splitTime pads its list to
        // the same count.
        val list = splitTime(milli, false)

        val views = listOf<View>(
            findViewById(R.id.firstSection),
            findViewById(R.id.secondSection),
            findViewById(R.id.thirdSection)
        ).filter { it.visibility == View.VISIBLE }

        views.forEachIndexed { index, view ->
            if (index < list.size) {
                setSectionValue(view, list[index])
            }
        }
    }

    companion object {
        private const val MS_PER_SECOND = 1000L
        private const val MS_PER_HOUR = 3600000L
        private const val MS_PER_DAY = 86400000L
    }
}
