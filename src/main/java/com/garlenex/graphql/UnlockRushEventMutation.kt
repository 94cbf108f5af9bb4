/*
 * Describes a GraphQL mutation that unlocks a rush event. The event input becomes the $event
 * variable, and the reply is parsed into Data, UnlockRushEvent and a Rush holding a RushResult
 * fragment. It sends the same fragment text as the subscribe mutation, but under its own operation
 * name and id, with its own adapters and selections.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.UnlockRushEventMutation_ResponseAdapter
import com.garlenex.graphql.adapter.UnlockRushEventMutation_VariablesAdapter
import com.garlenex.graphql.fragment.RushResult
import com.garlenex.graphql.type.FindEventInput

data class UnlockRushEventMutation(
  val event: FindEventInput,
) : Mutation<UnlockRushEventMutation.Data> {
  /**
   * Parses the whole response object into Data through the response adapter's Data entry.
   */
  override fun adapter(): Adapter<Data> = UnlockRushEventMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.garlenex.graphql.type.Mutation.type
  )
  .selections(selections = com.garlenex.graphql.selections.UnlockRushEventMutationSelections.INSTANCE.selections)
  .build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters):
      Unit = UnlockRushEventMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)

  /**
   * The shows selection inside RushResult applies only when the returned rush is an UnlockedRush,
   * so other rush types carry no show data.
   */
  override fun document(): String =
      "mutation UnlockRushEvent(${'$'}event: FindEventInput!) { unlockRushEvent(event: ${'$'}event) { errors rush { __typename ...RushResult } } }  fragment OfferResult on Offer { id name allowedQuantities }  fragment RushShowResult on Rush_RushShow { id fuzzyTime admissionType calendarDateAndTime localShowTime dayOfWeek daypart onDate minOurPrice offers { __typename ...OfferResult } }  fragment RushResult on Rush { __typename id active startsAt timezone subscribed content { body info rushStarted title } learnMoreContent ... on UnlockedRush { shows { nodes { __typename ...RushShowResult } } } }"

  override fun name(): String = "UnlockRushEvent"

  override fun id(): String = "fad590e4115e65078bf7840b53d0017ac8f10e0cd4f52897a11e52d9624d2c5f"

  /**
   * unlockRushEvent may be null, so callers must check it before reading errors or rush.
   */
  data class Data(
    val unlockRushEvent: UnlockRushEvent?,
  ) : Mutation.Data

  data class UnlockRushEvent(
    val errors: List<String>,
    val rush: Rush?,
  )

  data class Rush(
    val __typename: String,
    val fragments: Fragments,
  ) {
    /**
     * rushResult is nullable here, unlike in the subscribe mutation, so a rush can arrive without
     * fragment data and callers must check it.
     */
    data class Fragments(
      val rushResult: RushResult?,
    )
  }

  companion object
}
