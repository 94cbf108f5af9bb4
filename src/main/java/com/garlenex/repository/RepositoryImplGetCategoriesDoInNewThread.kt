/*
 * Runs the given block, printing any Exception it throws instead of letting it escape.
 */
package com.garlenex.repository

class RepositoryImplGetCategoriesDoInNewThread(private val block: () -> Unit) : Runnable {
    override fun run() {
        try {
            block()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
