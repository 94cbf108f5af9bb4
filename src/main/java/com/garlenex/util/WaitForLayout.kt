/*
 * Wraps a settable lambda as a Runnable; callback must be assigned before run executes, or it
 * throws.
 */
package com.garlenex.util

class WaitForLayout : Runnable {
	lateinit var callback: () -> Unit

	override fun run() {
		callback()
	}
}
