package com.garlenex.util

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the block given to [async] on the main thread; [await] moves a piece of work to a
 * background thread. Error and completion listeners are set after [async] returns, which is why
 * the block only starts on a later turn of the main loop.
 */
class AsyncController internal constructor() {
    private var errorListener: ((Throwable) -> Unit)? = null
    private var completeListener: (() -> Unit)? = null

    fun onError(listener: (Throwable) -> Unit) = apply { errorListener = listener }

    fun onComplete(listener: () -> Unit) = apply { completeListener = listener }

    suspend fun <R> await(block: () -> R): R = withContext(Dispatchers.IO) { block() }

    fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    internal suspend fun run(block: suspend AsyncController.() -> Unit) {
        try {
            block()
        } catch (t: Throwable) {
            errorListener?.invoke(t)
        } finally {
            completeListener?.invoke()
        }
    }
}

/**
 * A lifecycle owner bounds the work: it is cancelled once the owner is destroyed.
 */
fun async(owner: Any, block: suspend AsyncController.() -> Unit): AsyncController {
    val controller = AsyncController()
    val scope = (owner as? LifecycleOwner)?.lifecycleScope ?: MainScope()
    scope.launch(Dispatchers.Main) { controller.run(block) }
    return controller
}
