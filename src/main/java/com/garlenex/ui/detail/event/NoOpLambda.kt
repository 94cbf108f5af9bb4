/*
 * A function object with an empty body, for a () -> Unit parameter that needs no action.
 */
package com.garlenex.ui.detail.event

object NoOpLambda : () -> Unit {
    override fun invoke() {}
}
