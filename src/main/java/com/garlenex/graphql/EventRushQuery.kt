/*
 * Fetches the rush details for a single event chosen by its numeric id. The query takes eventId as
 * its only variable, which the variables adapter serializes, and the response adapter builds Data
 * → Event → Rush from the reply. Both the event and its rush are nullable, so either one can be
 * missing from the result. The rush's own fields are reached only through the RushResult fragment.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.EventRushQuery_ResponseAdapter
import com.garlenex.graphql.adapter.EventRushQuery_VariablesAdapter
import com.garlenex.graphql.fragment.RushResult

/**
 * eventId is passed to the event field's id argument.
 */
data class EventRushQuery(
  val eventId: Int
) : Query<EventRushQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    EventRushQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = EventRushQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.garlenex.graphql.type.Query.type
  )
  .selections(selections = com.garlenex.graphql.selections.EventRushQuerySelections.INSTANCE.selections)
  .build()

  @Suppress("UNUSED_PARAMETER")
  companion object {
    const val OPERATION_ID: String =
        "7ed31892231d99065c2b98245961d277a52262db8d270b2887197816cd5e1448"

    // RushResult nests RushShowResult, which in turn nests OfferResult, so a single request
    // returns each show's offers too; shows are only selected when the rush is an UnlockedRush.
    val OPERATION_DOCUMENT: String =
        "query EventRush(${'$'}eventId: Int!) { event(id: ${'$'}eventId) { id rush { __typename ...RushResult } } }  fragment OfferResult on Offer { id name allowedQuantities }  fragment RushShowResult on Rush_RushShow { id fuzzyTime admissionType calendarDateAndTime localShowTime dayOfWeek daypart onDate minOurPrice offers { __typename ...OfferResult } }  fragment RushResult on Rush { __typename id active startsAt timezone subscribed content { body info rushStarted title } learnMoreContent ... on UnlockedRush { shows { nodes { __typename ...RushShowResult } } } }"

    val OPERATION_NAME: String = "EventRush"
  }

  /**
   * event is null when the server returns no event for the requested id.
   */
  data class Data(
    val event: Event?
  ) : Query.Data

  data class Event(
    val id: Int,
    val rush: Rush?
  )

  /**
   * __typename tells which Rush type came back, and therefore whether the fragment's UnlockedRush
   * shows can be present.
   */
  data class Rush(
    val __typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val rushResult: RushResult
    )
  }
}
