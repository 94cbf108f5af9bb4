/*
 * Describes a GraphQL mutation that subscribes to a rush event. The event input is written out as
 * the $event variable, the document text is sent, and the JSON reply is parsed into the nested
 * Data, SubscribeRushEvent and Rush classes. The response adapter, the variables adapter and the
 * selections object are separate objects, and all three must match the document string.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.SubscribeRushEventMutation_ResponseAdapter
import com.garlenex.graphql.adapter.SubscribeRushEventMutation_VariablesAdapter
import com.garlenex.graphql.fragment.RushResult
import com.garlenex.graphql.type.FindEventInput

data class SubscribeRushEventMutation(
  val event: FindEventInput,
) : Mutation<SubscribeRushEventMutation.Data> {
  /**
   * Parses the whole response object into Data through the response adapter's Data entry.
   */
  override fun adapter(): Adapter<Data> = SubscribeRushEventMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.garlenex.graphql.type.Mutation.type
  )
  .selections(selections = com.garlenex.graphql.selections.SubscribeRushEventMutationSelections.INSTANCE.selections)
  .build()

  /**
   * Writes this instance's event field as the JSON variables object, using the custom scalar
   * adapters for any custom scalar types.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters):
      Unit = SubscribeRushEventMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)

  /**
   * RushResult pulls in RushShowResult and OfferResult, and its shows selection applies only when
   * the rush is an UnlockedRush.
   */
  override fun document(): String =
      "mutation SubscribeRushEvent(${'$'}event: FindEventInput!) { subscribeRushEvent(event: ${'$'}event) { errors rush { __typename ...RushResult } } }  fragment OfferResult on Offer { id name allowedQuantities }  fragment RushShowResult on Rush_RushShow { id fuzzyTime admissionType calendarDateAndTime localShowTime dayOfWeek daypart onDate minOurPrice offers { __typename ...OfferResult } }  fragment RushResult on Rush { __typename id active startsAt timezone subscribed content { body info rushStarted title } learnMoreContent ... on UnlockedRush { shows { nodes { __typename ...RushShowResult } } } }"

  override fun name(): String = "SubscribeRushEvent"

  override fun id(): String = "e12f221ad125c4bfa880ac36ae66bbf977e932c46e6649ae98ce83f9da4a7bc3"

  data class Data(
    val subscribeRushEvent: SubscribeRushEvent?,
  ) : Mutation.Data

  /**
   * errors is non-null, while rush may be null, so callers must check rush before reading it.
   */
  data class SubscribeRushEvent(
    val errors: List<String>,
    val rush: Rush?,
  )

  data class Rush(
    val __typename: String,
    val fragments: Fragments,
  ) {
    /**
     * rushResult is non-null, so every returned rush must parse as a full RushResult.
     */
    data class Fragments(
      val rushResult: RushResult,
    )
  }

  companion object
}
