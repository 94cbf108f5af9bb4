package com.garlenex.util

import android.os.Handler
import android.os.Looper
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Random
import java.util.UUID

inline fun <reified E> MutableList<E>.addIfNotNull(o: E?) : Boolean {
    // Returns false for null, and also when the list rejects the add.
    o?.let { return this.add(it) }
    return false
}

inline fun <reified E> MutableSet<E>.addToSetIfNotNull(o: E?) : Boolean {
    o?.let { return this.add(it) }
    return false
}

inline fun <reified E> MutableList<E>.addAllIfNotNull(c: Collection<E>?) : Boolean {
    c?.let { return this.addAll(it) }
    return false
}

/**
 * Always runs the block on the main thread, whatever the calling thread; the receiver is unused.
 */
fun Any.postDelayedOnMainThread(delayMillis: Long, runnable: () -> Unit) =
    Handler(Looper.getMainLooper()).postDelayed({ runnable() }, delayMillis)

suspend fun <T> Any.runWithContext(runnable: suspend CoroutineScope.() -> T) : T =
    withContext(Dispatchers.Default, runnable)

@JvmName("runWithContextFor")
suspend fun <T> runWithContext(receiver: Any, runnable: suspend CoroutineScope.() -> T) : T =
    receiver.runWithContext(runnable)

fun isNotNullOrBlank(a: CharSequence?): Boolean {
    return !a.isNullOrBlank()
}

@JvmName("isNotNullOrBlankExtension")
fun CharSequence?.isNotNullOrBlank(): Boolean = isNotNullOrBlank(this)

fun Any.randomBoolean(): Boolean {
    return Random().nextBoolean()
}

fun Any.randomInt(): Int {
    return Random().nextInt()
}

fun Any.randomFloat(): Float {
    return Random().nextFloat()
}

fun Any.randomUuid(): String {
    return UUID.randomUUID().toString()
}

/**
 * "a.b.c" gives "c", "abc" gives null, and "abc." gives an empty string.
 */
fun CharSequence?.substringAfterLastDot(): CharSequence? {
    if (this == null) {
        return null
    } else {
        val words = this.split(".")
        return if (words.size > 1) words.last() else null
    }
}

// Captures the full generic type so Gson can parse generic lists into the proper types
inline fun <reified T> genericType() = object : TypeToken<T>() {}.type

// Older login screens (EmailAndOrZipCodeFragment, NewAccountFragment)
/** A US ZIP code: five digits, or ZIP+4 (five digits, a hyphen and four digits). */
fun isValidZipCode(zipCode: CharSequence?): Boolean =
    zipCode != null && Regex("\\d{5}(-\\d{4})?").matches(zipCode.trim())

/** A name to save on a profile: any text beyond white space. */
fun CharSequence.isValidName(): Boolean = isNotBlank()
