package com.garlenex.model.helper

import android.os.Parcel
import com.garlenex.model.rest.hal.HalTypeAdapterFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.Reader
import java.lang.reflect.Modifier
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

	/**
	 * Beans parcelled as their JSON (Event, Show, User, which the older screens put in intents):
	 * the same HAL-aware Gson, but it also keeps the @Transient fields (the star a bean holds once
	 * its like is loaded), which the server's JSON never carries. Link and embedded fields are
	 * written as plain fields, and read back so, as no _links/_embedded object is written.
	 */
	private val parcelGson: Gson =
		GsonBuilder()
			.registerTypeAdapterFactory(HalTypeAdapterFactory())
			.excludeFieldsWithModifiers(Modifier.STATIC)
			.create()

	fun writeToParcel(o: Any, parcel: Parcel) = parcel.writeString(parcelGson.toJson(o))

	fun <T> readFromParcel(parcel: Parcel, clazz: Class<T>): T = parcelGson.fromJson(parcel.readString(), clazz)
}
