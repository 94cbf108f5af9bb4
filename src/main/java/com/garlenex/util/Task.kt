package com.garlenex.util

import java.lang.ref.WeakReference

/**
 * The block receives this task, so it can check isCancelled or call postToController while
 * running.
 */
open class Task<out T : Any>(internal val block: (Task<@UnsafeVariance T>) -> T) {
    internal var successListener: ((@UnsafeVariance T) -> Unit)? = null
    var errorListener: ((Throwable) -> Unit)? = null
        private set
    private var completeListener: (() -> Unit)? = null
    private var controller: AsyncController? = null

    private var cancelled = false
    val isCancelled: Boolean get() = cancelled
    private var detached = false
    val isDetached: Boolean get() = detached

    fun runWithOwner(oowner: Any?) = apply {
        // Only this weak reference is checked by the callbacks below; if the owner is already
        // gone, nothing runs.
        val ownerRef = WeakReference<Any>(oowner)
        val owner = ownerRef.get() ?: return@apply
        // Run the task asynchronously, bound to the owner
        async(owner) {
            controller = this
            val result = await { block(this@Task) }

            // Only notify if the owner hasn't been gc'd
            if (ownerRef.get() != null) {
                successListener?.invoke(result)
            }

        }?.onError { e ->
            // Only notify if the owner hasn't been gc'd
            if (ownerRef.get() != null) {
                errorListener?.invoke(e)
            }

        }?.onComplete {
            // Cleared on completion, so postToController becomes a no-op once the task finishes.
            controller = null
            if (ownerRef.get() != null) {
                completeListener?.invoke()
            }
        }
    }

    /** Runs the task synchronously */
    open fun compute(): T? = block(this)

    fun onSuccess(callback: (T) -> Unit) = apply { successListener = callback }
    fun onError(callback: (Throwable) -> Unit) = apply { errorListener = callback }
    fun onComplete(callback: () -> Unit) = apply { completeListener = callback }

    /** Marks the task cancelled */
    fun cancel() = apply { cancelled = true }

    /** Marks the task detached from its owner */
    fun detach() = apply {
        detached = true
    }

    /**
     * Does nothing unless called while runWithOwner is running.
     */
    fun postToController(block: () -> Unit) { controller?.post(block) }
}
