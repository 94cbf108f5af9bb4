/*
 * Keeps one Bundle of state inside a fragment, so that a map of named values can be saved and read
 * back. newInstance marks the fragment as retained, so that Bundle lives as long as the fragment
 * object. saveAll replaces the Bundle's whole content, passing each non-null value to putValue,
 * which picks a Bundle setter from the value's runtime type: first as a container, then as a
 * single value. toMap copies the stored entries back into a plain HashMap. Tearing down the view
 * empties only the view cache and leaves the Bundle alone.
 */
package com.garlenex.ui.state

import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import androidx.fragment.app.Fragment
import android.util.Size
import android.util.SizeF
import android.util.SparseArray
import com.garlenex.util.LogUtil
import java.io.Serializable

class InstanceStateFragment: Fragment() {

	companion object {
		// InstanceStateFragment identifier
		val simpleName:String = InstanceStateFragment::class.java.simpleName
		/**
		 * retainInstance keeps this fragment object, and so stateBundle, when its host is
		 * recreated; a fragment built with the plain constructor does not get this.
		 */
		fun newInstance(): InstanceStateFragment {
			val fragment = InstanceStateFragment()
			fragment.retainInstance = true
			return fragment
		}
	}

	// region memory management
	//--------------------------------------------------------------------------------------------------------
	private var stateBundle = Bundle()

	/**
	 * Cache that is cleared when the view is destroyed.
	 */
	private var viewCache: HashMap<*, *>? = null

	fun saveAll(things: Map<String, Any?>) {
		// Clearing first means keys missing from things, or mapped to null, are dropped rather
		// than left over from an earlier save.
		stateBundle.clear()
		for ((key, value) in things) {
			if (value != null) {
				putValue(key, value)
			}
		}
	}

	fun toMap(): Map<String, Any> {
		return bundleToMap()
	}

	private fun putValue(key: String, value: Any) {
		// Containers are checked first because arrays and ArrayLists are also Serializable and
		// would otherwise take the single-value Serializable branch.
		if (isContainer(value)) {
			if (value is Array<*>) {
				// Array
				val firstElement = value.firstOrNull()
				if (firstElement is CharSequence) {
					stateBundle.putCharSequenceArray(key, value as Array<CharSequence>)
				} else if (firstElement is Parcelable) {
					stateBundle.putParcelableArray(key, value as Array<Parcelable>)
				} else if (firstElement is String) {
					stateBundle.putStringArray(key, value as Array<String>)
				}
			} else if (value is SparseArray<*>) {
				// Only a non-empty SparseArray whose value at index 0 is Parcelable is stored; any
				// other SparseArray leaves no entry.
				if (value.size() > 0 && value.valueAt(0) is Parcelable) {
					stateBundle.putSparseParcelableArray(key, value as SparseArray<out Parcelable>)
				}
			} else if (value is ArrayList<*>) {
				// List
				when (value.lastOrNull()) {
					is CharSequence -> stateBundle.putCharSequenceArrayList(key, value as ArrayList<CharSequence>)
					is Int -> stateBundle.putIntegerArrayList(key, value as ArrayList<Int>)
					is Parcelable -> stateBundle.putParcelableArrayList(key, value as ArrayList<Parcelable>)
					is String -> stateBundle.putStringArrayList(key, value as ArrayList<String>)
					else -> try {
						// last ditch attempt to preserve state by serializing them all
						stateBundle.putSerializable(key, value)
					} catch (ex: Exception) {
						// For an ArrayList, the last element decides the setter; a list ending in
						// null or another type goes through putSerializable, and any exception
						// there is logged and the key gets no value.
						LogUtil.logError(simpleName, "Error serializing list of objects", ex)
					}
				}
			} else if (value is Serializable) {
				// Non-ArrayList collections and maps arrive here; a HashMap, for example, is
				// Serializable and is stored whole.
				try {
					stateBundle.putSerializable(key, value)
				} catch (ex: Exception) {
					LogUtil.logError(simpleName, "Error serializing object of type ${value.javaClass.name}", ex)
				}
			} else {
				LogUtil.logError(simpleName, "Unsupported collection type to save instance of: ${value.javaClass.name}")
			}
		} // Not a collection
		else {
			// Bundle's Size and SizeF setters exist only from API 21, so these checks sit behind
			// the guard and return early when they match.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				if (value is Size) {
					stateBundle.putSize(key, value)
					return
				} else if (value is SizeF) {
					stateBundle.putSizeF(key, value)
					return
				}
			}
			// The first matching check picks the setter, so a value that is both Parcelable and
			// Serializable is stored as Parcelable.
			if (value is IBinder) {
				stateBundle.putBinder(key, value)
			} else if (value is Boolean) {
				stateBundle.putBoolean(key, value)
			} else if (value is BooleanArray) {
				stateBundle.putBooleanArray(key, value)
			} else if (value is Bundle) {
				stateBundle.putBundle(key, value)
			} else if (value is Byte) {
				stateBundle.putByte(key, value)
			} else if (value is ByteArray) {
				stateBundle.putByteArray(key, value)
			} else if (value is Char) {
				stateBundle.putChar(key, value)
			} else if (value is CharArray) {
				stateBundle.putCharArray(key, value)
			} else if (value is CharSequence) {
				stateBundle.putCharSequence(key, value)
			} else if (value is Double) {
				stateBundle.putDouble(key, value)
			} else if (value is DoubleArray) {
				stateBundle.putDoubleArray(key, value)
			} else if (value is Float) {
				stateBundle.putFloat(key, value)
			} else if (value is FloatArray) {
				stateBundle.putFloatArray(key, value)
			} else if (value is Int) {
				stateBundle.putInt(key, value)
			} else if (value is IntArray) {
				stateBundle.putIntArray(key, value)
			} else if (value is Long) {
				stateBundle.putLong(key, value)
			} else if (value is LongArray) {
				stateBundle.putLongArray(key, value)
			} else if (value is Parcelable) {
				stateBundle.putParcelable(key, value)
			} else if (value is Serializable) {
				stateBundle.putSerializable(key, value)
			} else if (value is Short) {
				stateBundle.putShort(key, value)
			} else if (value is ShortArray) {
				stateBundle.putShortArray(key, value)
			} else if (value is String) {
				stateBundle.putString(key, value)
			} else {
				LogUtil.logError(simpleName, "Unsupported value type to save instance of: ${value.javaClass.name}")
			}
		}
	}

	/**
	 * A value that fails to unparcel is logged and mapped to Unit, so every key comes back and
	 * callers must tell Unit apart from real values.
	 */
	private fun bundleToMap(): Map<String, Any> {
		val map = HashMap<String, Any>()
		for (key in stateBundle.keySet()) {
			val value = try {
				stateBundle.get(key)
			} catch (ex: Exception) {
				LogUtil.logError(simpleName, "Error unparcelizing value", ex)
				// values that cannot be read are stored as Unit
				Unit
			}
			map[key] = value
		}
		return map
	}

	/**
	 * Collection and Map both count as containers, though putValue has its own branches only for
	 * Array, SparseArray and ArrayList.
	 */
	private fun isContainer(value: Any): Boolean {
		return value is Collection<*> || value is Map<*, *> || value is Array<*>
				|| value is SparseArray<*>
	}

	/**
	 * Clear viewCache if needed
	 */
	fun clearCache() {
		viewCache?.clear()
	}

	/**
	 * For a retained fragment this can run while the fragment itself, and its stateBundle,
	 * survives.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		clearCache()
	}

	//--------------------------------------------------------------------------------------------------------
	// endregion memory management
}
