/*
 * Enumerates button states, each pairing a label with text and background color resources and a
 * highlight flag. Entries override only the defaults they differ from, and UNLOCK_RUSH swaps the
 * two default colors.
 */
package com.garlenex.ui.detail.event

import androidx.annotation.ColorRes
import com.garlenex.R

/**
 * The set of states the Rush Alert button can take.
 */
enum class RushAction(
    var label:String,
    @ColorRes val textColor:Int = 2131099891,
    @ColorRes val backgroundColor:Int = R.color.btn_white,
    val highlighted:Boolean = false
){
    TOGGLE_LET_ME_KNOW(label = "Set alert"),
    OPEN_RUSH(label = "Get Rush tickets", highlighted = true),
    UNLOCK_RUSH(label = "Unlock now", backgroundColor = 2131099891, textColor = R.color.btn_white),
    OPEN_SIGN_IN(label = "Get access");
}
