/*
 * Ticks once a second, passing the model's current rush value and the milliseconds left to
 * refreshRushData. It passes 0 when the countdown finishes.
 */
package com.garlenex.ui.detail.event

import android.os.CountDownTimer

class RushCountDownTimer internal constructor(
        millis: Long,
        private val model: EventViewModel
) : CountDownTimer(millis, 1000) {
    override fun onFinish() {
        model.refreshRushData(model.rushLiveData.value, 0L)
    }
    override fun onTick(millisUntilFinished: Long) {
        model.refreshRushData(model.rushLiveData.value, millisUntilFinished)
    }
}
