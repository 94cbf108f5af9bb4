/*
 * Runs the assigned block, printing any Exception it throws instead of letting it escape.
 */
package com.garlenex.repository

class RepositoryImplDoInNewThread1 : Runnable {
    lateinit var block: () -> Unit

    override fun run() {
        try {
            block()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
