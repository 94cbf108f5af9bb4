package com.garlenex.model.helper

import com.garlenex.model.rest.hal.HalTypeAdapterFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.Reader
import java.lang.reflect.Type

object JsonHelper {
	/**
	 * One shared instance, so HAL-aware parsing applies to every conversion here.
	 */
	private val gson: Gson =
		GsonBuilder()
			.registerTypeAdapterFactory(HalTypeAdapterFactory())
			.create()

	fun <T> fromReader(r: Reader, clazz: Class<T>): T? = gson.fromJson(r, clazz)

	/**
	 * A null string gives null rather than throwing.
	 */
	fun <T> fromString(
		s: String?,
		clazz: Class<T>,
	): T? = gson.fromJson(s, clazz)

	fun <T> fromType(
		s: String?,
		type: Type,
	): T? = gson.fromJson(s, type)

	fun toJson(o: Any?): String? = gson.toJson(o)
}
