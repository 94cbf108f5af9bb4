/*
 * Wraps a mutable map so each indexed write calls onChange afterward, while reads do not.
 */
package com.garlenex.ui.gifts

class ObservableMap<K, V>(val map: MutableMap<K, V>, private val onChange: (() -> Unit)) {

    operator fun get(key: K): V? {
        return map[key]
    }

    operator fun set(key: K, value: V) {
        map[key] = value
        onChange()
    }
}
