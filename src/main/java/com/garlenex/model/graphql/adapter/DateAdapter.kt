/*
 * Apollo adapter for a date scalar. It reads either a full timestamp with an offset or a plain
 * date, and it always writes the full timestamp form.
 */
package com.garlenex.model.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateAdapter : Adapter<Date> {
	private val fullDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US)
	private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

	override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Date {
		val date = reader.nextString()
		// Values without a time part fall back to the date-only format
		return try {
			fullDateFormat.parse(date)!!
		} catch (t: Throwable) {
			dateFormat.parse(date)!!
		}
	}

	override fun toJson(
		writer: JsonWriter,
		customScalarAdapters: CustomScalarAdapters,
		value: Date,
	) {
		// A date-only value, read as local midnight, is written back with time 00:00:00 and the
		// device's offset.
		val date = fullDateFormat.format(value)
		writer.value(date)
	}
}
